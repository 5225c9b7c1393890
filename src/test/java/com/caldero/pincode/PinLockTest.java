package com.caldero.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.login.LoginMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
	private static final int[] DIGITS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
			R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7, R.id.pin_code_button_8,
			R.id.pin_code_button_9};

	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static CustomPinActivity pinScreen(Intent i) {
		return Robolectric.buildActivity(CustomPinActivity.class, i).setup().get();
	}

	private static void type(Activity a, String pin) {
		for (char c : pin.toCharArray()) a.findViewById(DIGITS[c - '0']).performClick();
	}

	private static String step(Activity a) {
		return ((TextView) a.findViewById(R.id.pin_code_step_textview)).getText().toString();
	}

	@Test
	public void theRightPinUnlocks() {
		AppLockImpl.getInstance().setPasscode("1234");
		CustomPinActivity pin = pinScreen(new Intent().putExtra("type", 4));
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
	}

	@Test
	public void returningToTheAppAsksForThePin() {
		AppLockImpl.getInstance().setPasscode("1234");
		ActivityController<LoginMember> c = Robolectric.buildActivity(LoginMember.class).setup();
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
		c.windowFocusChanged(false);
		c.pause().stop().restart().resume();
		Intent lock = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(CustomPinActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(4, lock.getIntExtra("type", -1));
	}

	@Test
	public void settingsTurnThePinOnChangeItAndTurnItOff() {
		ActivityController<PinCodeSettingActivity> c = Robolectric.buildActivity(PinCodeSettingActivity.class).setup();
		PinCodeSettingActivity s = c.get();
		TextView status = s.findViewById(R.id.pinCodeStatusTxt);
		assertEquals("사용 안함", status.getText().toString());
		((SwitchCompat) s.findViewById(R.id.pinCodeSwith)).setChecked(true);
		Intent create = shadowOf(s).getNextStartedActivity();
		assertEquals(0, create.getIntExtra("type", -1));
		CustomPinActivity pin = pinScreen(create);
		type(pin, "1234");
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		assertTrue(AppLockImpl.getInstance().checkPasscode("1234"));

		c.pause().resume();
		assertEquals("사용", status.getText().toString());
		s.findViewById(R.id.pinCodeChangeLy).performClick();
		pin = pinScreen(shadowOf(s).getNextStartedActivity());
		type(pin, "5678");
		type(pin, "5678");
		assertTrue(AppLockImpl.getInstance().checkPasscode("5678"));

		((SwitchCompat) s.findViewById(R.id.pinCodeSwith)).setChecked(false);
		assertEquals("사용 안함", status.getText().toString());
		assertTrue(AppLockImpl.getInstance().checkPasscode(""));
	}

	@Test
	public void aWrongPinOrAMismatchedRepeatIsRefused() {
		AppLockImpl.getInstance().setPasscode("1234");
		CustomPinActivity unlock = pinScreen(new Intent().putExtra("type", 4));
		type(unlock, "1235");
		assertFalse(unlock.isFinishing());
		assertEquals("암호가 틀렸습니다. 다시 입력해 주세요", step(unlock));

		CustomPinActivity create = pinScreen(new Intent().putExtra("type", 0));
		type(create, "4321");
		type(create, "4322");
		assertFalse(create.isFinishing());
		assertEquals("암호가 일치하지 않습니다. 새 암호를 입력해 주세요", step(create));
		assertTrue(AppLockImpl.getInstance().checkPasscode("1234"));
	}
}
