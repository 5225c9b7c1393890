// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
