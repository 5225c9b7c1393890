package com.caldero.ectkFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.gift.GoodsDetailView;
import com.caldero.gift.PaymentsPage;
import com.caldero.info.GoodsInfo;
import com.caldero.tab.EctkFriendsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class FriendsFeedTest {
	static {
		StandIn.server();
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

	static String link(android.app.Activity screen, String query) {
		WebView w = screen.findViewById(R.id.mWebView);
		PostWebView web = Shadow.extract(w);
		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://" + query);
		return web.getLastLoadedUrl();
	}

	static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theBPageAddsItsPlusFriend() throws Exception {
		Member.login("bob");
		String article = "b&contIdx=5&contentType=news&contentUrl=" + StandIn.server().baseUrl() + "/M/Friends/View.aspx";
		BType_Activity b = follow(feed(), article);
		View add = b.findViewById(R.id.plusFriendAddBtn);
		StandIn.await(() -> add.hasOnClickListeners());
		assertEquals(R.drawable.icon_plusfriend, image(add));
		add.performClick();
		StandIn.await(() -> image(add) == R.drawable.transparent);
		synchronized (StandIn.server().store()) {
			assertTrue(StandIn.server().store().user("bob").plusFriends.contains(9001L));
		}

		BType_Activity again = follow(feed(), article); // now received: no button
		TextView company = again.findViewById(R.id.companyNmTxt);
		StandIn.await(() -> "Caldero News".equals(company.getText().toString()));
		assertEquals(R.drawable.transparent, image(again.findViewById(R.id.plusFriendAddBtn)));
		assertFalse(again.findViewById(R.id.plusFriendAddBtn).hasOnClickListeners());
	}

	@Test
	public void theBPageCountsItsShares() throws Exception {
		Member.login("alice");
		BType_Activity b = follow(feed(), "b&contIdx=5&contentType=news&contentUrl=" + StandIn.server().baseUrl() + "/M/Friends/View.aspx");
		TextView title = b.findViewById(R.id.titleTxt);
		StandIn.await(() -> "오늘의 소식".equals(title.getText().toString()));
		b.findViewById(R.id.shareBtn).performClick();
		assertEquals("공유하기", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		JsonObject item = StandIn.server().store().seed.getAsJsonObject("friendsFeed").getAsJsonObject("contents").getAsJsonObject("5");
		StandIn.await(() -> {
			synchronized (StandIn.server().store()) {
				return item.has("shareCnt") && item.get("shareCnt").getAsInt() == 1;
			}
		});
	}

	@Test
	public void theArticleGiftButtonAndGiftLinkOpenTheGoodsAndThePayment() throws Exception {
		Member.login("bob");
		String base = StandIn.server().baseUrl();
		A_View_Type_Activity plain = follow(feed(), "aview&contIdx=5&contentType=news&contentUrl=" + base + "/M/Friends/View.aspx");
		StandIn.await(() -> plain.findViewById(R.id.bottomMenuLy).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, plain.findViewById(R.id.giftLy).getVisibility());

		A_View_Type_Activity a = follow(feed(), "aview&contIdx=6&contentType=news&contentUrl=" + base + "/M/Friends/View.aspx");
		View gift = a.findViewById(R.id.giftLy);
		StandIn.await(() -> gift.getVisibility() == View.VISIBLE);
		gift.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("G001", detail.getStringExtra("goodsCD"));

		link(a, "ectkfriends?cmd=giftsend&goodsCd=G001&otoId=1001&userId=alice&nickNm=Alice");
		StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentsPage.class.getName(), pay.getComponent().getClassName());
		assertEquals("G001", ((GoodsInfo) pay.getSerializableExtra("goodsInfo")).goodsCd);
		assertEquals(1001L, pay.getLongExtra("receiveOtoId", 0));
		assertEquals("alice", pay.getStringExtra("receiveUserId"));
	}

	@Test
	public void theArticleSharesItsLinkAndTellsThePage() throws Exception {
		Member.login("alice");
		ResolveInfo self = new ResolveInfo();
		self.activityInfo = new ActivityInfo();
		self.activityInfo.packageName = "com.caldero";
		self.activityInfo.name = DeliveryTabActivity.class.getName();
		self.activityInfo.applicationInfo = new ApplicationInfo();
		self.activityInfo.applicationInfo.packageName = "com.caldero";
		self.nonLocalizedLabel = "Caldero";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), self);
		A_View_Type_Activity a = follow(feed(), "aview&contIdx=5&contentType=news&contentUrl=" + StandIn.server().baseUrl() + "/M/Friends/View.aspx");
		StandIn.await(() -> a.findViewById(R.id.bottomMenuLy).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.shareLy).performClick();
		assertEquals("javascript:shareContentsCallback('alice');", ((PostWebView) Shadow.extract(a.findViewById(R.id.mWebView))).getLastLoadedUrl());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("공유하기", shadowOf(chooser).getTitle().toString());
		shadowOf(chooser).clickOnItem(0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryTabActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("data").contains("cmd=ectkFriends&viewType=AView&contentType=news&contIdx=5"));
	}

	@Test
	public void theArticlePlusFriendMenuAsksThePageAndGoesWhenAdded() throws Exception {
		Member.login("bob");
		A_View_Type_Activity a = follow(feed(), "aview&contIdx=5&contentType=news&contentUrl=" + StandIn.server().baseUrl() + "/M/Friends/View.aspx");
		StandIn.await(() -> a.findViewById(R.id.bottomMenuLy).getVisibility() == View.VISIBLE);
		MenuItem add = shadowOf(a).getOptionsMenu().findItem(R.id.addPlusFriendsMenu);
		assertTrue(add.isVisible());
		shadowOf(a).clickMenuItem(R.id.addPlusFriendsMenu);
		assertEquals("javascript:setPlusFriendCallback('bob');", ((PostWebView) Shadow.extract(a.findViewById(R.id.mWebView))).getLastLoadedUrl());
		link(a, "ectkfriends?cmd=plusfriendadd&result=success");
		assertFalse(add.isVisible());
	}

	@Test
	public void theArticlePlusFriendMenuAsksThePageAgainAfterAFailedAdd() throws Exception {
		Member.login("bob");
		A_View_Type_Activity a = follow(feed(), "aview&contIdx=5&contentType=news&contentUrl=" + StandIn.server().baseUrl() + "/M/Friends/View.aspx");
		StandIn.await(() -> a.findViewById(R.id.bottomMenuLy).getVisibility() == View.VISIBLE);
		WebView w = a.findViewById(R.id.mWebView);
		shadowOf(a).clickMenuItem(R.id.addPlusFriendsMenu);
		assertTrue(((PostWebView) Shadow.extract(w)).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://ectkfriends?cmd=plusfriendadd&result=fail"));
		w.loadUrl("about:blank");
		shadowOf(a).clickMenuItem(R.id.addPlusFriendsMenu);
		assertEquals("javascript:setPlusFriendCallback('bob');", ((PostWebView) Shadow.extract(w)).getLastLoadedUrl());
	}
}
