package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.emoticon.EmoticonDownLoadList;
import com.caldero.view.MoreActivity;
import com.caldero.view.web.EtcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class IntentBannerControllerTest {
	static {
		StandIn.server();
	}

	private static HashMap<String, String> banner(String link) {
		HashMap<String, String> b = new HashMap<>();
		b.put("imgUrl", StandIn.server().baseUrl() + "/banner.png");
		b.put("linkUrl", link);
		b.put("adIdx", "7");
		b.put("title", "Banner");
		return b;
	}

	@Test
	public void aMoreScreenBannerOpensTheEmoticonMarket() {
		StandIn.loggedIn("alice");
		ECTKApplication.INSTANCE.getMoreBanner().add(banner("com.ectk.14051501://emoticon?cmd=down"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		((ViewGroup) more.findViewById(R.id.moreBannerLy)).getChildAt(0).performClick();
		assertEquals(EmoticonDownLoadList.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksGoToTheirScreens() {
		StandIn.loggedIn("alice");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		IntentBannerController c = new IntentBannerController();

		c.dataKindsClassify(a, "com.ectk.14051501://notice?cmd=view&contIdx=12", null, 0);
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(EtcView.ETC_MODE.NOTICE, notice.getSerializableExtra("mode"));
		assertEquals("12", notice.getStringExtra("contIdx"));

		c.dataKindsClassify(a, "http://news.example/a", null, 0);
		assertEquals("http://news.example/a", shadowOf(a).getNextStartedActivity().getDataString());
		c.dataKindsClassify(a, "com.ectk.14051501://url?cmd=move&url=http%3A%2F%2Fnews.example%2Fb", null, 0);
		assertEquals("http://news.example/b", shadowOf(a).getNextStartedActivity().getDataString());

		String page = StandIn.server().baseUrl() + "/M/HelpNotice/Notice.aspx?x=1";
		c.dataKindsClassify(a, "com.ectk.14051501://banner?cmd=native&notitlebar=Y&device=android&userId=u7&url=" + android.net.Uri.encode(page), banner(""), 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(EtcView.ETC_MODE.NATIVE, web.getSerializableExtra("mode"));
		assertEquals(page + "&userId=u7&device=android", web.getStringExtra("url"));
		assertEquals("Banner", web.getStringExtra("title"));
		assertTrue(web.getBooleanExtra("notitleBar", false));
	}

	@Test
	public void aLinkWithItsAdNumberOrWithoutABannerOpensThePage() {
		StandIn.loggedIn("alice");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		IntentBannerController c = new IntentBannerController();

		c.dataKindsClassify(a, "com.ectk.14051501://url?cmd=move&url=http%3A%2F%2Fnews.example%2Fb&adIdx=3", null, 0);
		assertEquals("http://news.example/b", shadowOf(a).getNextStartedActivity().getDataString());

		String page = StandIn.server().baseUrl() + "/M/HelpNotice/Notice.aspx?x=1";
		c.dataKindsClassify(a, "com.ectk.14051501://banner?cmd=native&url=" + android.net.Uri.encode(page), null, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(EtcView.class.getName(), web.getComponent().getClassName());
		assertEquals(page, web.getStringExtra("url"));
	}
}
