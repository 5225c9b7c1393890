package com.caldero.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EtcViewTest.PostingWebView.class)
public class EtcViewTest {
	static {
		StandIn.server();
	}

	/** Keeps what postUrl sends (the framework shadow does not). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	private static EtcView open(EtcView.ETC_MODE mode, String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EtcView.class).putExtra("mode", mode);
		if (url != null) i.putExtra("url", url).putExtra("title", "T");
		return Robolectric.buildActivity(EtcView.class, i).setup().get();
	}

	private static WebView web(EtcView v) {
		return v.findViewById(R.id.webView);
	}

	private static int status(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	@Test
	public void eachModeLoadsItsPageFromTheStandIn() throws Exception {
		StandIn.loggedIn("alice");
		String base = StandIn.server().baseUrl();
		Map<EtcView.ETC_MODE, String> pages = new LinkedHashMap<>();
		pages.put(EtcView.ETC_MODE.HELP, "/M/HelpNotice/Notice.aspx?contGbn=1&os=android&contIdx=null");
		pages.put(EtcView.ETC_MODE.INQUIRE, "/M/HelpNotice/Inquiry.aspx?userId=alice&cd=03001");
		pages.put(EtcView.ETC_MODE.INTEGRATION_TERMS, "/M/Member/popup_coterms.htm?ref=app");
		pages.put(EtcView.ETC_MODE.USETERMS, "/M/Member/popup_MemAgreement.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember");
		pages.put(EtcView.ETC_MODE.INFORMATIONPOLICY, "/M/Member/popup_MemPersonInfo.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember");
		pages.put(EtcView.ETC_MODE.PASSWORDCHANGE, "/M/HSPMember/PwdChange1.aspx?ref=app&UserId=alice");
		pages.put(EtcView.ETC_MODE.GIFT_TERMSOF, "/M/Mall/agree.htm?gbn=useterm");
		pages.put(EtcView.ETC_MODE.COMPANYINFO, "/M/Mall/agree.htm?gbn=company");
		pages.put(EtcView.ETC_MODE.USERINFOMATION, "/M/Mall/agree.htm?gbn=cancelagree");
		pages.put(EtcView.ETC_MODE.SNSEMPEROR, "/M/SNSEmperor/SNSEmperorInsert.aspx?userId=alice");
		pages.put(EtcView.ETC_MODE.HEALINGLIFE, "/M/SNSEmperor/SNSNavelHealingInsert.aspx?userId=alice");
		pages.put(EtcView.ETC_MODE.BIRTHDAY, "/M/User/UserbirthDayUpdate.aspx?userId=alice");
		pages.put(EtcView.ETC_MODE.NODECD, "/M/SNSEmperor/RecomCdInsert.aspx?userId=alice");
		for (Map.Entry<EtcView.ETC_MODE, String> e : pages.entrySet()) {
			String loaded = shadowOf(web(open(e.getKey(), null))).getLastLoadedUrl();
			assertEquals(e.getKey().name(), base + e.getValue(), loaded);
			assertEquals(e.getKey().name(), 200, status(loaded));
		}
		assertEquals(base + "/M/HelpNotice/Notice.aspx?title=T", shadowOf(web(open(EtcView.ETC_MODE.NATIVE, base + "/M/HelpNotice/Notice.aspx?title=T"))).getLastLoadedUrl());

		// withdrawal is a form POST of the user id
		PostingWebView post = Shadow.extract(web(open(EtcView.ETC_MODE.MEMBERWITHDRAWRLY, null)));
		assertEquals(base + "/Member/MemberLeave.aspx", post.postedUrl);
		assertEquals("userId=alice", new String(post.postedData, StandardCharsets.UTF_8));
		assertEquals(200, status(post.postedUrl));
	}

	@Test
	public void thePageDrivesTheScreenThroughAppLinks() {
		StandIn.loggedIn("alice");
		EtcView v = open(EtcView.ETC_MODE.NATIVE, StandIn.server().baseUrl() + "/M/HelpNotice/Notice.aspx");
		WebViewClient client = shadowOf(web(v)).getWebViewClient();
		client.onPageFinished(web(v), StandIn.server().baseUrl() + "/M/HelpNotice/Notice.aspx?title=Hello");
		assertEquals("Hello", v.getSupportActionBar().getTitle().toString());

		assertTrue(client.shouldOverrideUrlLoading(web(v), "com.ectk.14051501://common?cmd=newbrowser&url=http://news.example/a"));
		Intent browser = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a", browser.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(v), "applink://GOURL/http%3A%2F%2Fnews.example%2Fb"));
		assertEquals("http://news.example/b", shadowOf(v).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(v), "com.ectk.14051501://common?cmd=close"));
		assertTrue(v.isFinishing());
	}

	@Test
	public void aChangedPasswordIsSavedUnderAFreshKey() throws Exception {
		Store.User alice = StandIn.loggedIn("alice");
		EtcView v = open(EtcView.ETC_MODE.PASSWORDCHANGE, null);
		shadowOf(web(v)).getWebViewClient().shouldOverrideUrlLoading(web(v), "applink://PWDCHANGED/newpass99");
		StandIn.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "비밀 번호가 변경되었습니다.".equals(shadowOf(d).getMessage().toString());
		});
		// the key is the pk the stand-in issued for this request
		assertEquals("newpass99", new AES256Cipher().decrypt(Preferences.INSTANCE.getAppPreferencesString("d872feO"), alice.pk));
	}

	@Test
	public void theWithdrawalLinkSignsOutAndRestartsTheApp() {
		StandIn.loggedIn("alice");
		EtcView v = open(EtcView.ETC_MODE.MEMBERWITHDRAWRLY, null);
		shadowOf(web(v)).getWebViewClient().shouldOverrideUrlLoading(web(v), "com.ectk.14051501://member?cmd=withdraw");
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("d872feO"));
		assertEquals(null, ECTKTableDBbase.ShareInstance().userInfo(1001));
		Intent restart = shadowOf(v).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
	}
}
