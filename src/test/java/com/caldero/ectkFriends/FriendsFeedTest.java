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

	@Test
	public void theFeedTabOpensAnArticleWhereAFeelingIsCounted() {
		Member.login("alice");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setTheme(R.style.AppTheme);
		EctkFriendsFragment tab = new EctkFriendsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		tab.initEctkFriendsPage(); // as TabMainActivity does when its tab 2 is selected
		WebView w = tab.getView().findViewById(R.id.mWebView);
		PostWebView web = Shadow.extract(w);
		String base = StandIn.server().baseUrl();
		assertEquals(base + "/M/Friends/Default.aspx", web.postedUrl);
		assertEquals("userId=alice", web.postedData);

		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://ectkfriends?cmd=aview&contIdx=5&contentType=news&contentUrl=" + base + "/M/Friends/View.aspx");
		Intent open = shadowOf(host).getNextStartedActivity();
		A_View_Type_Activity a = Robolectric.buildActivity(A_View_Type_Activity.class, open).setup().get();
		PostWebView article = Shadow.extract(a.findViewById(R.id.mWebView));
		assertEquals(base + "/M/Friends/View.aspx?userId=alice", article.getLastLoadedUrl());
		TextView good = a.findViewById(R.id.goodCntTex);
		StandIn.await(() -> "0".equals(good.getText().toString()));
		a.findViewById(R.id.emoGoodLy).performClick();
		StandIn.await(() -> "1".equals(good.getText().toString()));
		assertEquals("javascript:setRecommendCallback('1', 'alice');", article.getLastLoadedUrl());
		a.findViewById(R.id.emoGoodLy).performClick();
		StandIn.await(() -> "0".equals(good.getText().toString()));
	}
}
