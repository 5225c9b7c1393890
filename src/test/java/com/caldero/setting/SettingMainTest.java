package com.caldero.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;
import com.caldero.pincode.AppLockImpl;
import com.caldero.pincode.CustomPinActivity;
import com.caldero.pincode.PinCodeSettingActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	@Test
	public void savesNotificationsTextSizeAndBirthdayPushAndShowsTheVersion() {
		LoginControl.ShareInstance().setUserId("alice");
		SettingMain s = Robolectric.buildActivity(SettingMain.class).setup().get();
		TextView latest = s.findViewById(R.id.newVerTxt);
		StandIn.await(() -> "5.892".equals(latest.getText().toString()));
		assertEquals("5.892", ((TextView) s.findViewById(R.id.nowVerTxt)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.updateAppBtn).getVisibility());

		s.findViewById(R.id.notifySoundBtn).performClick();
		s.findViewById(R.id.notifyVibrationBtn).performClick();
		s.findViewById(R.id.notifyPopupBtn).performClick();
		assertTrue(Preferences.INSTANCE.getAppPreferencesBoolean("notifySound"));
		assertTrue(Preferences.INSTANCE.getAppPreferencesBoolean("notifyVibration"));
		assertTrue(Preferences.INSTANCE.getAppPreferencesBoolean("notifyPopup"));

		s.findViewById(R.id.changeTxtSizeBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView rows = d.findViewById(R.id.dialogListView);
		rows.performItemClick(null, 3, 3);
		d.findViewById(R.id.confirmBtn).performClick();
		assertEquals(21, Preferences.INSTANCE.getAppPreferencesInt("txtSize"));

		boolean before = LoginControl.ShareInstance().getBirthDayReceivePushYn();
		s.findViewById(R.id.notifyBirthDayBtn).performClick();
		StandIn.await(() -> LoginControl.ShareInstance().getBirthDayReceivePushYn() != before);
		assertEquals(!before, StandIn.server().store().user("alice").birthDayReceivePushYn);
		StandIn.server().store().user("alice").birthDayReceivePushYn = true;
	}

	@Test
	public void thePinRowAsksForTheSetPinBeforeItsSettings() {
		LoginControl.ShareInstance().setUserId("alice");
		AppLockImpl.getInstance().setPasscode("1234");
		SettingMain s = Robolectric.buildActivity(SettingMain.class).setup().get();
		s.findViewById(R.id.pinCodeSettingLy).performClick();
		Intent ask = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(CustomPinActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(4, ask.getIntExtra("type", -1));
		while (shadowOf(s).getNextStartedActivity() != null) ;
		shadowOf(s).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(PinCodeSettingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearingTheCacheDeletesCachedMedia() throws Exception {
		SettingMain s = Robolectric.buildActivity(SettingMain.class).setup().get();
		File cached = new File(s.getCacheDir(), "img.jpg");
		assertTrue(cached.createNewFile());
		s.findViewById(R.id.clearCacheLy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cached.exists());
		assertEquals(View.VISIBLE, s.findViewById(R.id.noFileMsg).getVisibility());
	}
}
