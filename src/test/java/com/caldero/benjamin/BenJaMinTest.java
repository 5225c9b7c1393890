package com.caldero.benjamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.view.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class BenJaMinTest {
	static {
		StandIn.server();
	}

	static BenJaMinRecord open(Intent i) {
		return Robolectric.buildActivity(BenJaMinRecord.class, i).setup().get();
	}

	static PostWebView web(BenJaMinRecord b) {
		return Shadow.extract(b.findViewById(R.id.webView));
	}

	static void link(BenJaMinRecord b, String query) {
		web(b).getWebViewClient().shouldOverrideUrlLoading((WebView) b.findViewById(R.id.webView), "com.ectk.14051501://benjamin?cmd=" + query);
	}

	@Test
	public void opensWithTheAutomaticLoginAndKeepsTheCredentialsTheSiteHandsBack() {
		Member.login("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.benJaMinLy).performClick();
		BenJaMinRecord b = open(shadowOf(more).getNextStartedActivity());
		assertEquals(StandIn.server().baseUrl() + "/HOME/Common/AutoLogin", web(b).postedUrl);
		assertEquals("userId=&pwd=&bwUserID=alice&extData=", web(b).postedData);

		link(b, "idpwdexchange&userId=bj1&pwd=p w&moveUrl=/HOME/Main");
		assertEquals(StandIn.server().baseUrl() + "/HOME/Main", web(b).getLastLoadedUrl());
		Intent again = new Intent(RuntimeEnvironment.getApplication(), BenJaMinRecord.class).putExtra("extData", "a=1");
		assertEquals("userId=bj1&pwd=p+w&bwUserID=alice&extData=a%3D1", web(open(again)).postedData);

		link(b, "logout");
		assertEquals("userId=&pwd=&bwUserID=alice&extData=", web(b).postedData);
		link(b, "close");
		assertTrue(b.isFinishing());
	}
}
