package com.caldero.ectkFriends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.tab.EctkFriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class FriendsFeedTest {
	static {
		Member.standIn();
	}

	/** The feed tab, as TabMainActivity shows it when its tab 2 is selected. */
	static EctkFriendsFragment feed() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setTheme(R.style.AppTheme);
		EctkFriendsFragment tab = new EctkFriendsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		tab.initEctkFriendsPage();
		return tab;
	}

	/** Follows a feed link; returns the screen it opened, started. */
	@SuppressWarnings("unchecked")
	static <T extends android.app.Activity> T follow(EctkFriendsFragment tab, String query) throws Exception {
		WebView w = tab.getView().findViewById(R.id.mWebView);
		((PostWebView) Shadow.extract(w)).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://ectkfriends?cmd=" + query);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	@Test
	public void theFeedTabOpensAnArticleWhereAFeelingIsCounted() throws Exception {
		Member.login("alice");
		EctkFriendsFragment tab = feed();
		PostWebView web = Shadow.extract(tab.getView().findViewById(R.id.mWebView));
		String base = StandIn.server().baseUrl();
		assertEquals(base + "/M/Friends/Default.aspx", web.postedUrl);
		assertEquals("userId=alice", web.postedData);

		A_View_Type_Activity a = follow(tab, "aview&contIdx=5&contentType=news&contentUrl=" + base + "/M/Friends/View.aspx");
		PostWebView article = Shadow.extract(a.findViewById(R.id.mWebView));
		assertEquals(base + "/M/Friends/View.aspx?userId=alice", article.getLastLoadedUrl());
		TextView good = a.findViewById(R.id.goodCntTex), best = a.findViewById(R.id.bestCntTex);
		StandIn.await(() -> "1".equals(best.getText().toString()));
		a.findViewById(R.id.emoGoodLy).performClick();
		StandIn.await(() -> "1".equals(good.getText().toString()));
		assertEquals("javascript:setRecommendCallback('2', 'alice');", article.getLastLoadedUrl());
		a.findViewById(R.id.emoGoodLy).performClick();
		StandIn.await(() -> "0".equals(good.getText().toString()));
	}

	@Test
	public void theFeedOpensTheListBAndCPagesAndTheSnsWritePage() throws Exception {
		Member.login("alice");
		EctkFriendsFragment tab = feed();
		String base = StandIn.server().baseUrl();
		A_List_Type_Activity list = follow(tab, "alist&contentUrl=" + base + "/M/Friends/View.aspx?list=1");
		assertEquals(base + "/M/Friends/View.aspx?list=1", ((PostWebView) Shadow.extract(list.findViewById(R.id.mWebView))).getLastLoadedUrl());

		BType_Activity b = follow(tab, "b&contIdx=5&contentType=news&contentUrl=" + base + "/M/Friends/View.aspx");
		assertEquals(base + "/M/Friends/View.aspx?userId=alice", ((PostWebView) Shadow.extract(b.findViewById(R.id.mWebView))).getLastLoadedUrl());
		TextView company = b.findViewById(R.id.companyNmTxt);
		StandIn.await(() -> "Caldero News".equals(company.getText().toString()));

		CType_Activity c = follow(tab, "c&contentUrl=" + base + "/M/Friends/View.aspx");
		assertEquals(base + "/M/Friends/View.aspx?userId=alice", ((PostWebView) Shadow.extract(c.findViewById(R.id.mWebView))).getLastLoadedUrl());
		shadowOf(c).clickMenuItem(R.id.insertSNS);
		Intent write = shadowOf(c).getNextStartedActivity();
		MySnsView sns = Robolectric.buildActivity(MySnsView.class, write).setup().get();
		assertEquals(base + "/M/Friends/SNS/SNSWrite.aspx?userId=alice&fileUploadYn=Y", ((PostWebView) Shadow.extract(sns.findViewById(R.id.mWebView))).getLastLoadedUrl());
	}
}
