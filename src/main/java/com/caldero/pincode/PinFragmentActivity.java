package com.caldero.pincode;

import androidx.fragment.app.FragmentActivity;

/**
 *  onResume / onPause 를 등록된 LifeCycleInterface 에 알리는 FragmentActivity
 */
public class PinFragmentActivity extends FragmentActivity {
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
