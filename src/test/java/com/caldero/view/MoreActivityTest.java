package com.caldero.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.view.web.EtcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
