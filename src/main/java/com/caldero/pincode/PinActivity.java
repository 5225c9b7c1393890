package com.caldero.pincode;

import android.app.Activity;

/**
 *  onResume / onPause 를 등록된 LifeCycleInterface 에 알리는 Activity
 */
public class PinActivity extends Activity {
	private static LifeCycleInterface mLifeCycleListener;

	public static void setListener(LifeCycleInterface listener) {
		mLifeCycleListener = listener;
	}

	public static void clearListeners() {
		mLifeCycleListener = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onActivityResumed(this);
		}
	}

	@Override
	protected void onPause() {
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onActivityPaused(this);
		}
		super.onPause();
	}
}
