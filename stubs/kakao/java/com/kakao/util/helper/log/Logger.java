// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
	public static void d(String msg) {
		Log.d("kakao_sdk", msg);
	}
}
