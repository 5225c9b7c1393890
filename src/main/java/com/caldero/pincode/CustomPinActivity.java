/*
 * Pin screen subclass with empty forgot-dialog and failure hooks that keeps the inherited PIN
 * length.
 */
package com.caldero.pincode;

public class CustomPinActivity extends AppLockActivity {

	@Override
	public void showForgotDialog() {
	}

	@Override
	public void onPinFailure(int attempts) {

	}

	@Override
	public int getPinLength() {
		return super.getPinLength();
	}
	
}
