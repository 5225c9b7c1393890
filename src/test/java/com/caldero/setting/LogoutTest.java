package com.caldero.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.push.ECTKService;
import com.caldero.comm.util.Preferences;
import com.caldero.library.OTOControl;
import com.caldero.login.LoginMember;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;
import com.caldero.view.MoreActivity;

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

	@Test
	public void logOutInTheSettingsEndsTheSessionAndRestartsAtTheLoginScreen() throws Exception {
		TabMainActivity tab = Tabs.start("alice").get();
		long otoId = StandIn.server().store().user("alice").otoId;
		Robolectric.buildService(ECTKService.class, shadowOf(ECTKApplication.INSTANCE).getNextStartedService()).create().startCommand(0, 1);
		StandIn.await(() -> StandIn.server().push().isOnline(otoId));

		shadowOf(tab).clickMenuItem(R.id.more_view);
		MoreActivity more = Tabs.next(tab);
		more.findViewById(R.id.settingLy).performClick();
		Intent settings = shadowOf(more).getNextStartedActivity();
		SettingMain s = Robolectric.buildActivity(SettingMain.class, settings).setup().get();
		s.findViewById(R.id.logInOutBtn).performClick();
		confirm();
		assertTrue(s.isFinishing());
		assertTrue(tab.isFinishing());
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("userId"));
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("d872feO"));
		assertFalse(Preferences.INSTANCE.getAppPreferencesBoolean("isAutoLogin"));
		assertEquals("", OTOControl.getSharedInstance().getToken());
		StandIn.await(() -> !StandIn.server().push().isOnline(otoId));

		shadowOf(more).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent restart = shadowOf(more).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
		StandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(LoginMember.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
