/*
 * Implements the app lock as a lazily created singleton whose PIN and challenge-cancelled flag
 * live in the shared Preferences store. The PIN entry is keyed by the logged-in user's id, so each
 * user has a separate entry, and checkPasscode compares against whoever is logged in at call time.
 * enable and disable attach or detach this object as the listener of both pin activities. The
 * lifecycle callbacks skip activities whose class name is in the ignored set and otherwise only
 * log.
 */
package com.caldero.pincode;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;

public class AppLockImpl<T extends AppLockActivity> extends AppLock implements LifeCycleInterface {
	public static final String TAG = "AppLockImpl";

    // Passcode is stored per user
    private static final String PASSWORD_SALT_PREFERENCE_KEY = "PASSWORD_SALT_PREFERENCE_KEY_";

    /**
     * The key is the fixed prefix plus the current user id and is built on every call, so reads
     * and writes follow the user logged in at that moment.
     */
    private static String passcodeKey() {
        return PASSWORD_SALT_PREFERENCE_KEY + LoginControl.ShareInstance().getUserId();
    }

    private static final String PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY = "PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY";

	private static AppLockImpl mInstance;

	/**
	 * @return this instance as singleton
	 */
	public static AppLockImpl getInstance() {
		// Creates the single instance inside a lock on LockManager.class, so concurrent first
		// calls cannot build two objects.
		synchronized (LockManager.class) {
			if (mInstance == null) {
				mInstance = new AppLockImpl<>();
			}
			return mInstance;
		}
	}

    @Override
    public boolean pinChallengeCancelled() {
        return Preferences.INSTANCE.getAppPreferencesBoolean(PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY);
    }
    @Override
    public void setPinChallengeCancelled(boolean backedOut) {
        Preferences.INSTANCE.setAppPreferencesPrimiteve(PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY, backedOut);
    }

    @Override
	public void enable() {
		PinActivity.setListener(this);
		PinFragmentActivity.setListener(this);
	}

	@Override
	public void disable() {
		PinActivity.clearListeners();
		PinFragmentActivity.clearListeners();
	}

	@Override
	public boolean checkPasscode(String passcodeToCheck) {
        String passcode = getPasscode();
        // Calls equals on the argument, so a null argument throws NullPointerException.
        if (passcodeToCheck.equals(passcode)) {
		    return true;
        }
		return false;
	}

    private String getPasscode(){
        return Preferences.INSTANCE.getAppPreferencesString(passcodeKey());
    }
    @Override
    public void setPasscode(String passcode) {
        Preferences.INSTANCE.setAppPreferencesPrimiteve(passcodeKey(), passcode);
    }

    public String getPinCodeKey(){
        return passcodeKey();
    }

    @Override
	public boolean isIgnoredActivity(Activity activity) {
        String activityClassName = activity.getClass().getName();
		if (mIgnoredActivities.contains(activityClassName)) {
			Log.d(TAG, "ignore activity " + activityClassName);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (isIgnoredActivity(activity)) 
			return;

			Log.d(TAG, "onActivityPaused " + activity.getClass().getName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isIgnoredActivity(activity)) 
			return;

		Log.d(TAG, "onActivityResumed " + activity.getClass().getName());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		}
	}
}
