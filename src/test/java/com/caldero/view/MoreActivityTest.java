package com.caldero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.setting.SettingMain;
import com.caldero.view.web.EtcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	static {
		StandIn.server();
	}

	@Test
	public void theNoticeRowOpensTheNoticePageAndClearsItsBadge() {
		StandIn.loggedIn("alice");
		Preferences.INSTANCE.setAppPreferencesPrimiteve("alicenoticeNewBtn", 1);
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		assertEquals(View.VISIBLE, more.get().findViewById(R.id.newNoticeImg).getVisibility());

		more.get().findViewById(R.id.noticeLy).performClick();
		Intent next = shadowOf(more.get()).getNextStartedActivity();
		assertEquals(EtcView.ETC_MODE.NOTICE, next.getSerializableExtra("mode"));
		EtcView page = Robolectric.buildActivity(EtcView.class, next).setup().get();
		WebView web = page.findViewById(R.id.webView);
		assertEquals(StandIn.server().baseUrl() + "/M/HelpNotice/Notice.aspx?contGbn=0&os=android&contIdx=null", shadowOf(web).getLastLoadedUrl());

		more.pause().resume();
		assertEquals(View.GONE, more.get().findViewById(R.id.newNoticeImg).getVisibility());
	}

	@Test
	public void invitingNeedsAnotherAppAndChangedSettingsRestartTheApp() {
		StandIn.loggedIn("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.inviteLy).performClick();
		assertEquals("공유할 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.settingLy).performClick();
		Intent settings = shadowOf(more).getNextStartedActivity();
		assertEquals(SettingMain.class.getName(), settings.getComponent().getClassName());
		shadowOf(more).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(SplashActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}
}
