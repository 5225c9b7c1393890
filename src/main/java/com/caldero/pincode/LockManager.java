package com.caldero.pincode;

public class LockManager {
	private static LockManager mInstance;

	private AppLock mAppLocker;

	public static LockManager getInstance() {
		synchronized (LockManager.class) {
			if (mInstance == null) {
				mInstance = new LockManager();
			}
			return mInstance;
		}
	}

	public void enableAppLock() {
		if (mAppLocker != null) {
			mAppLocker.disable();
		}
		mAppLocker = AppLockImpl.getInstance();
		mAppLocker.enable();
	}

	public AppLock getAppLock() {
		return mAppLocker;
	}
}
