package com.caldero.kangchun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.info.KangChunInfo;
import com.caldero.library.KangChunAudioControl;
import com.caldero.storage.FileUtil;
import com.caldero.jjan.JJanCertActivity;
import com.caldero.stubserver.Store;
import com.caldero.view.MoreActivity;
import com.caldero.view.web.EtcView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class KangChunTest {
	static {
		StandIn.server();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reading-room web login page of a started KangChunWebView, with its page links. */
	static PostWebView web(KangChunWebView v) {
		return Shadow.extract(v.findViewById(R.id.webView));
	}

	static void link(KangChunWebView v, String query) {
		WebView w = v.findViewById(R.id.webView);
		web(v).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://dotong?cmd=" + query);
	}

	@Test
	public void entersThroughTheSmsCertificationAndTheWebLogin() {
		Store.User u = Member.login("dave");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.kangChunLy).performClick();
		confirm();
		JJanCertActivity cert = Robolectric.buildActivity(JJanCertActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		TextView time = cert.findViewById(R.id.timeTxt);
		StandIn.await(() -> time.getText().toString().contains("남은시간"));
		String sms = StandIn.server().store().sms.get(u.hp1 + u.hp2 + u.hp3);
		((EditText) cert.findViewById(R.id.editCert)).setText(sms.replaceAll("\\D", ""));
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(cert::isFinishing);

		Intent login = shadowOf(cert).getNextStartedActivity();
		assertEquals(KangChunWebView.WEB_MODE.LOGIN, login.getSerializableExtra("mode"));
		KangChunWebView v = Robolectric.buildActivity(KangChunWebView.class, login).setup().get();
		assertEquals(StandIn.server().baseUrl() + "/m/KangChun/Login.aspx", web(v).postedUrl);
		assertTrue(web(v).postedData.startsWith("userId=dave&"));
		link(v, "logincompleted&idx=&menu=theme");
		Intent main = shadowOf(v).getNextStartedActivity();
		assertEquals(KangChunMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("theme", main.getStringExtra("menu"));
		assertTrue(v.isFinishing());
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static KangChunInfo row(ListView list, int i) {
		return (KangChunInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	static Intent intent(Class<?> c, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
	}

	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	@Test
	public void browsesTheListsByPageAndTabWithTheDrawerCounts() {
		Member.login("dave");
		KangChunMainActivity main = Robolectric.buildActivity(KangChunMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.kangchunList);
		TextView bookmarks = main.findViewById(R.id.bookmarkCnt), reading = main.findViewById(R.id.readingCnt), read = main.findViewById(R.id.hadReadCnt);
		StandIn.await(() -> rows(list) == 10 && bookmarks.getText().length() > 0);
		assertEquals("12", row(list, 0).idx);
		assertEquals("2/1/1", bookmarks.getText() + "/" + reading.getText() + "/" + read.getText());

		main.findViewById(R.id.nextBtnImg).performClick();
		StandIn.await(() -> rows(list) == 2);
		assertEquals(View.GONE, main.findViewById(R.id.nextBtnImg).getVisibility());
		main.findViewById(R.id.tabLy03).performClick();
		StandIn.await(() -> rows(list) == 4);
		assertEquals("11", row(list, 0).idx);
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(KangChunView.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("contIdx"));
	}

	@Test
	public void searchesTheTitlesAndSubjects() {
		Member.login("dave");
		KangChunTypeActivity t = Robolectric.buildActivity(KangChunTypeActivity.class, intent(KangChunTypeActivity.class, "mode", "search")).setup().get();
		((EditText) t.findViewById(R.id.searchTxt)).setText("1장");
		t.findViewById(R.id.searchBtnLy).performClick();
		ListView list = t.findViewById(R.id.kangChunList);
		StandIn.await(() -> rows(list) == 2);
		assertEquals("11", row(list, 0).idx);
		assertEquals("2", ((TextView) t.findViewById(R.id.searchResultCnt)).getText().toString());
	}

	@Test
	public void showsMyListsAndDeletesABookmark() {
		Member.login("bob");
		KangChunTypeActivity reading = Robolectric.buildActivity(KangChunTypeActivity.class, intent(KangChunTypeActivity.class, "mode", "reading")).setup().get();
		KangChunTypeActivity read = Robolectric.buildActivity(KangChunTypeActivity.class, intent(KangChunTypeActivity.class, "mode", "open")).setup().get();
		ListView readingList = reading.findViewById(R.id.kangChunList), readList = read.findViewById(R.id.kangChunList);
		StandIn.await(() -> rows(readingList) == 1 && rows(readList) == 1);
		assertEquals("10/9", row(readingList, 0).idx + "/" + row(readList, 0).idx);

		KangChunBookMark b = Robolectric.buildActivity(KangChunBookMark.class).setup().get();
		ListView list = b.findViewById(R.id.bookmarkList);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemDelLy).performClick();
		confirm();
		StandIn.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(b.getString(R.string.delete_bookmark_kangchun), ShadowToast.getTextOfLatestToast());
		KangChunBookMark again = Robolectric.buildActivity(KangChunBookMark.class).setup().get();
		ListView left = again.findViewById(R.id.bookmarkList);
		StandIn.await(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
		assertEquals("7", ((KangChunInfo) left.getAdapter().getItem(0)).idx);
	}

	@Test
	public void readsATextAndBookmarksIt() {
		Member.login("alice");
		KangChunView v = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "12")).setup().get();
		TextView title = v.findViewById(R.id.mainTitle);
		StandIn.await(() -> title.getText().toString().equals("강천 12장"));
		assertEquals(null, dialogMessage());
		v.findViewById(R.id.bottomBookmarkImg).performClick();
		StandIn.await(() -> v.getString(R.string.delete_bookmark_kangchun).equals(ShadowToast.getTextOfLatestToast()));

		KangChunView other = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "10")).setup().get();
		StandIn.await(() -> ((TextView) other.findViewById(R.id.mainTitle)).getText().length() > 0);
		other.findViewById(R.id.bottomBookmarkImg).performClick();
		StandIn.await(() -> other.getString(R.string.insert_bookmark_kangchun).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDailyLimitAndTheViewingPeriodCloseTheText() {
		Member.login("carol"); // read ten texts today
		KangChunView again = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "5")).setup().get();
		StandIn.await(() -> ((TextView) again.findViewById(R.id.mainTitle)).getText().length() > 0);
		assertEquals(null, dialogMessage());

		KangChunView eleventh = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "11")).setup().get();
		StandIn.await(() -> dialogMessage() != null);
		assertTrue(dialogMessage().startsWith("오늘 열람 가능한 강천 한도"));
		confirm();
		assertTrue(eleventh.isFinishing());

		KangChunView closed = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "3")).setup().get();
		StandIn.await(() -> dialogMessage() != null);
		assertTrue(dialogMessage().contains("열람기간이 지난"));
		confirm();
		assertTrue(closed.isFinishing());
	}

	static KangChunWebView web(KangChunWebView.WEB_MODE mode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KangChunWebView.class).putExtra("mode", mode);
		return Robolectric.buildActivity(KangChunWebView.class, i).setup().get();
	}

	@Test
	public void opensTheAccountPagesAndTheInquiry() {
		Member.login("dave");
		KangChunMainActivity main = Robolectric.buildActivity(KangChunMainActivity.class).setup().get();
		int[] rows = {R.id.leftPwChangeLy, R.id.leftNoticeLy, R.id.leftGuidingLy};
		String[] pages = {"/m/KangChun/SetSimplePwd.aspx", "/m/KangChun/SetAlert.aspx", "/m/KangChun/Guide.aspx"};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			KangChunWebView v = Robolectric.buildActivity(KangChunWebView.class, shadowOf(main).getNextStartedActivity()).setup().get();
			assertEquals(StandIn.server().baseUrl() + pages[i], web(v).postedUrl);
			assertEquals(i == 0 ? "simplePwd=" : "userId=dave", web(v).postedData);
		}
		main.findViewById(R.id.leftInquiryLy).performClick();
		Intent inquiry = shadowOf(main).getNextStartedActivity();
		assertEquals(EtcView.ETC_MODE.INQUIRE, inquiry.getSerializableExtra("mode"));
		assertEquals("03005", inquiry.getStringExtra("cd"));
	}

	@Test
	public void theWebPageKeepsTheCredentialsUntilLogout() {
		Member.login("dave");
		KangChunWebView first = web(KangChunWebView.WEB_MODE.LOGIN);
		link(first, "idpwdexchange&userPwd=kc pw&simplePwd=1234&regDtm=20261218");
		assertEquals("javascript:idPwdExchangeFinished();", web(first).getLastLoadedUrl());
		assertEquals("userId=dave&userPwd=kc pw&regDtm=20261218&simplePwd=1234", web(web(KangChunWebView.WEB_MODE.LOGIN)).postedData);
		assertEquals("simplePwd=1234", web(web(KangChunWebView.WEB_MODE.EXCHANGEPWD)).postedData);

		KangChunMainActivity main = Robolectric.buildActivity(KangChunMainActivity.class).setup().get();
		main.findViewById(R.id.leftLogoutLy).performClick();
		confirm();
		assertTrue(main.isFinishing());
		assertEquals("userId=dave&userPwd=&regDtm=&simplePwd=", web(web(KangChunWebView.WEB_MODE.LOGIN)).postedData);
	}

	@Test
	public void aPasswordWithPlusAndAmpersandReachesTheWebLoginWhole() {
		Member.login("dave");
		link(web(KangChunWebView.WEB_MODE.LOGIN), "idpwdexchange&userPwd=kc%2Bp%26w&simplePwd=1234&regDtm=20261218");
		assertEquals("userId=dave&userPwd=kc%2Bp%26w&regDtm=20261218&simplePwd=1234", web(web(KangChunWebView.WEB_MODE.LOGIN)).postedData);
	}

	@Test
	public void leavingATextWithoutAudioWhileInTheBackgroundDoesNotCrash() {
		Member.login("alice");
		ActivityController<KangChunView> c = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "10")).setup();
		StandIn.await(() -> ((TextView) c.get().findViewById(R.id.mainTitle)).getText().length() > 0);
		ECTKApplication.INSTANCE.setRunningKcBackground(true);
		c.pause();
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void downloadsAndPlaysTheAudioWithSeekPreviousAndNext() {
		Member.login("alice");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
		KangChunView v = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "12")).setup().get();
		StandIn.await(() -> ((TextView) v.findViewById(R.id.mainTitle)).getText().length() > 0);
		v.findViewById(R.id.bottomAudioImg).performClick();
		ListView audio = v.findViewById(R.id.kcaAudiioList);
		for (String file : new String[] {"kc_1201.kca", "kc_1202.kca"}) {
			audio.performItemClick(null, file.equals("kc_1201.kca") ? 0 : 1, 0);
			StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1201 + (file.equals("kc_1201.kca") ? 0 : 1), KangChunAudioControl.getMetadata(new File(FileUtil.INSTANCE.getInternalPath(), file)).getJtaIdx());
		}

		audio.performItemClick(null, 0, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KangChunAudioService.class.getName(), started.getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = started.getComponent();
		shadowOf((ActivityManager) v.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		Robolectric.buildService(KangChunAudioService.class, started).create().startCommand(0, 1);
		assertEquals(95000, KangChunAudioService.getTotalDuration());

		SeekBar bar = v.findViewById(R.id.kcaSeekBar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		seek.onProgressChanged(bar, 30000, true);
		seek.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(KangChunAudioService.getCurrentDuration() >= 30000);

		audio.getAdapter().getView(0, null, audio);
		v.findViewById(R.id.kcaNextBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1202, KangChunAudioControl.SONG_IDX);
		audio.getAdapter().getView(1, null, audio);
		v.findViewById(R.id.kcaPreBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1201, KangChunAudioControl.SONG_IDX);
	}

	@Test
	public void sharesATextWithAChatFriend() {
		Member.login("dave");
		Intent i = intent(KangChunShare.class, "contIdx", "12").putExtra("shareTxt", "제목 : 강천 12장");
		KangChunShare share = Robolectric.buildActivity(KangChunShare.class, i).setup().get();
		ListView list = share.findViewById(R.id.shareList);
		StandIn.await(() -> list.getAdapter().getCount() == 1);
		((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.itemTgBtn)).setChecked(true);
		shadowOf(share).clickMenuItem(R.id.msgConfirm);
		confirm();
		StandIn.await(() -> dialogMessage() != null && dialogMessage().startsWith("1명에게"));
		Store.User alice = StandIn.server().store().user("alice");
		assertTrue(StandIn.server().store().pendingPushes(alice.otoId).stream().anyMatch(p -> p.msg.contains("dotong/?cmd=view&idx=12")));
	}

	@Test
	public void closingKangChunStopsTheIdleTimerAndClosesItsScreens() {
		Member.login("dave");
		KangChunMainActivity main = Robolectric.buildActivity(KangChunMainActivity.class).setup().get();
		KangChunView v = Robolectric.buildActivity(KangChunView.class, intent(KangChunView.class, "contIdx", "12")).setup().get();
		assertTrue(ECTKApplication.INSTANCE.getKcTimer() != null);
		shadowOf(v).clickMenuItem(R.id.kangchun_close_menu);
		confirm();
		assertEquals(null, ECTKApplication.INSTANCE.getKcTimer());
		assertTrue(main.isFinishing() && v.isFinishing());
	}
}
