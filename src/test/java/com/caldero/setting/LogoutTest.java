package com.caldero.setting;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.OTOControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anInvalidTokenLogsOut() {
		StandIn.login("alice");
		// signed in on another phone: the server issues a new token
		StandIn.server().store().register(StandIn.server().store().user("alice"), "other-phone");
		GroupWithdraw w = Robolectric.buildActivity(GroupWithdraw.class, new Intent().putExtra("roomId", 500L).putExtra("groupNm", "Study group")).setup().get();
		w.findViewById(R.id.delBtn).performClick();
		confirm();
		StandIn.await(() -> Preferences.INSTANCE.getAppPreferencesString("otoToken").isEmpty());
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("userId"));
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("d872feO"));
		assertEquals("", OTOControl.getSharedInstance().getToken());
	}
}
