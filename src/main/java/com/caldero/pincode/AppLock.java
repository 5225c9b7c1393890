package com.caldero.pincode;

import android.app.Activity;

import java.util.HashSet;

public abstract class AppLock {
	// CustomPinActivity 의 "type" extra 값
	public static final String EXTRA_TYPE = "type";
	public static final int ENABLE_PINLOCK = 0;
	public static final int UNLOCK_PIN = 4;

	// 잠금 대상에서 제외할 Activity 클래스 이름
	protected HashSet<String> mIgnoredActivities = new HashSet<>();

	public abstract boolean pinChallengeCancelled();
	public abstract void setPinChallengeCancelled(boolean backedOut);
	public abstract void enable();
	public abstract void disable();
	public abstract boolean checkPasscode(String passcode);
	public abstract void setPasscode(String passcode);
	public abstract boolean isIgnoredActivity(Activity activity);
}
