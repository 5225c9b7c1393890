package com.caldero.jjan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.JJanController;
import com.caldero.storage.StorageUtil;
import com.caldero.stubserver.Store;
import com.caldero.view.GroupView;
import com.caldero.view.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostWebView.class, JJanTest.PickedFiles.class})
public class JJanTest {
	static {
		StandIn.server();
	}

	/** What the WebView's file chooser hands back for a picker's result (Robolectric has no WebView provider to ask). */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class PickedFiles {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
		}
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMoreScreenShowsJJanToMembersWithTheirUnreadMail() {
		Member.login("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> JJanController.ShareInstance().isJJanCheckFinished);
		assertEquals(View.VISIBLE, more.findViewById(R.id.jjanLy).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.newJJanImg).getVisibility());

		Member.login("bob");
		MoreActivity other = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> JJanController.ShareInstance().isJJanCheckFinished);
		assertEquals(View.GONE, other.findViewById(R.id.jjanLy).getVisibility());
	}

	@Test
	public void certifiesByPhoneAndOpensJJanWithItsLogin() {
		Store.User u = Member.login("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> more.findViewById(R.id.jjanLy).getVisibility() == View.VISIBLE);
		more.findViewById(R.id.jjanLy).performClick();
		confirm();
		JJanCertActivity cert = Robolectric.buildActivity(JJanCertActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		TextView time = cert.findViewById(R.id.timeTxt);
		StandIn.await(() -> time.getText().toString().contains("남은시간"));
		((EditText) cert.findViewById(R.id.editCert)).setText("0000".equals(code(u)) ? "0001" : "0000");
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && "인증번호가 올바르지 않습니다.".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((EditText) cert.findViewById(R.id.editCert)).setText(code(u));
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(cert::isFinishing);

		Intent open = shadowOf(cert).getNextStartedActivity();
		assertEquals(JJanView.class.getName(), open.getComponent().getClassName());
		JJanView v = Robolectric.buildActivity(JJanView.class, open).setup().get();
		PostWebView web = Shadow.extract(v.findViewById(R.id.webView));
		assertEquals(StandIn.server().baseUrl() + "/m/LoginInit.aspx", web.postedUrl);
		assertEquals("userId=&userPwd=&bcUserId=alice&regDtm=&simplePwd=&rpUserId=", web.postedData);
	}

	static String code(Store.User u) {
		return StandIn.server().store().sms.get(u.hp1 + u.hp2 + u.hp3).replaceAll("\\D", "");
	}

	@Test
	public void theWebServiceKeepsItsIdAndShowsTheMenuCountsAndBoxes() {
		Member.login("alice");
		JJanView v = Robolectric.buildActivity(JJanView.class, new Intent(RuntimeEnvironment.getApplication(), JJanView.class)).setup().get();
		WebView w = v.findViewById(R.id.webView);
		PostWebView web = Shadow.extract(w);
		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://jjan?cmd=idpwdexchange&userId=alice&userPwd=jj pw&regDtm=20261218");
		assertEquals("javascript:idPwdExchangeFinished();", web.getLastLoadedUrl());
		String home = JJanController.ShareInstance().getJJanHomeUrl();
		w.loadUrl(home);
		web.getWebViewClient().onPageFinished(w, home);
		StandIn.await(() -> v.findViewById(R.id.leftHansegaeLy).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, v.findViewById(R.id.leftUserSearchLy).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.leftGoodNewsLy).getVisibility());
		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://jjan?cmd=opensidemenu");
		assertEquals("2", ((TextView) v.findViewById(R.id.leftInboxCnt)).getText().toString());
		v.findViewById(R.id.leftInboxLy).performClick();
		assertEquals(StandIn.server().baseUrl() + "/m/mail/maillist.aspx?schBoxType=inbox", web.getLastLoadedUrl());

		JJanView again = Robolectric.buildActivity(JJanView.class, new Intent(RuntimeEnvironment.getApplication(), JJanView.class)).setup().get();
		assertEquals("userId=alice&userPwd=jj+pw&bcUserId=alice&regDtm=20261218&simplePwd=&rpUserId=",
				((PostWebView) Shadow.extract(again.findViewById(R.id.webView))).postedData);
	}

	static JJanView open() {
		return Robolectric.buildActivity(JJanView.class, new Intent(RuntimeEnvironment.getApplication(), JJanView.class)).setup().get();
	}

	/** The page follows a link; returns the address the WebView loaded last. */
	static String link(JJanView v, String url) {
		WebView w = v.findViewById(R.id.webView);
		PostWebView web = Shadow.extract(w);
		web.getWebViewClient().shouldOverrideUrlLoading(w, url);
		shadowOf(Looper.getMainLooper()).idle();
		return web.getLastLoadedUrl();
	}

	@Test
	public void downloadsAFileThePageLinksAndOpensItWhenDone() {
		Member.login("alice");
		// as on a phone, the public folders lie in the external storage (Robolectric keeps them apart)
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		JJanView v = open();
		link(v, "com.ectk.14051501://jjan?cmd=filedown&url=" + StandIn.server().baseUrl() + "/m/mail/file.pdf");
		assertEquals(v.getString(R.string.file_infomation_is_incorrect), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		String url = StandIn.server().baseUrl() + "/m/mail/FileDown.aspx?fileIdx=3";
		link(v, "com.ectk.14051501://jjan?cmd=filedown&url=" + Uri.encode(url) + "&fileNm=report.pdf");
		link(v, "com.ectk.14051501://jjan?cmd=filedown&url=" + Uri.encode(url) + "&fileNm=report.pdf"); // still downloading: ignored
		DownloadManager dm = (DownloadManager) v.getSystemService(Activity.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		assertEquals(1, shadowDm.getRequestCount());
		long id = StorageUtil.INSTANCE.getMDownloadQueueId();
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDm.getRequest(id));
		assertEquals(url, request.getUri().toString());
		assertEquals("report.pdf", request.getTitle().toString());
		assertTrue(request.getDestination().getPath().endsWith("/JiTalk/report.pdf"));

		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		v.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
		assertTrue(opened.getData().toString().endsWith("/JiTalk/report.pdf"));
	}

	@Test
	public void aKakaoShareWithoutKakaoTalkOffersItsStorePage() {
		Member.login("alice");
		JJanView v = open();
		String share = "com.ectk.14051501://share?cmd=kakao&menuNm=게시판&title=회의&btnTitle=보기&url=" + StandIn.server().baseUrl() + "/m/board/1";
		link(v, share);
		assertEquals("market://details?id=com.kakao.talk", shadowOf(v).getNextStartedActivity().getDataString());

		ResolveInfo talk = new ResolveInfo();
		talk.activityInfo = new ActivityInfo();
		talk.activityInfo.packageName = "com.kakao.talk";
		talk.activityInfo.name = "com.kakao.talk.Main";
		talk.activityInfo.applicationInfo = new ApplicationInfo();
		talk.activityInfo.applicationInfo.packageName = "com.kakao.talk";
		shadowOf(v.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk"), talk);
		link(v, share); // the Kakao SDK stand-in answers that it cannot send: nothing opens
		assertEquals(null, shadowOf(v).getNextStartedActivity());
		assertTrue(!v.isFinishing());
	}

	@Test
	public void chatsWithAFriendThePageNames() {
		Member.login("alice");
		FriendsController.ShareInstance().beginLoadFriendsList("alice", true);
		StandIn.await(() -> !ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "bob").isEmpty());
		JJanView v = open();
		assertEquals("javascript:jitalkSendable(true);", link(v, "com.ectk.14051501://jjan?cmd=jitalksendable&bcLogId=bob"));
		assertEquals("javascript:jitalkSendable(false);", link(v, "com.ectk.14051501://jjan?cmd=jitalksendable&bcLogId=dave"));
		assertEquals("javascript:jitalkSendable(false);", link(v, "com.ectk.14051501://jjan?cmd=jitalksendable&bcLogId=alice"));

		link(v, "com.ectk.14051501://jjan?cmd=jitalksend&bcLogId=bob");
		Intent room = shadowOf(v).getNextStartedActivity();
		assertEquals(GroupView.class.getName(), room.getComponent().getClassName());
		assertEquals(GroupView.MODE.CREATEROOM, room.getSerializableExtra("MODE"));
		assertEquals(new ArrayList<>(Arrays.asList(1001L, 1002L)), room.getSerializableExtra("arrInviteOtoId"));
	}

	@Test
	public void phoneLinksOpenTheDialler() {
		Member.login("alice");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		JJanView v = open();
		link(v, "com.ectk.14051501://jjan?cmd=phonecall&no=0212345678");
		Intent dial = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		link(v, "com.ectk.14051501://jjan?cmd=tel&number=01012345678");
		assertEquals("tel:01012345678", shadowOf(v).getNextStartedActivity().getDataString());
	}

	@Test
	public void thePageUploadsAFileTheUserPicks() {
		Member.login("alice");
		JJanView v = open();
		assertEquals("javascript:fileUploadable(true);", link(v, "com.ectk.14051501://jjan?cmd=fileuploadable"));
		Uri[][] picked = new Uri[1][];
		WebView w = v.findViewById(R.id.webView);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
			public Intent createIntent() { return pick; }
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {"*/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		}));
		ShadowActivity.IntentForResult asked = shadowOf(v).getNextStartedActivityForResult();
		assertEquals(pick, asked.intent);
		Uri file = Uri.parse("content://media/external/file/7");
		shadowOf(v).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0][0]);
	}

	@Test
	public void thePageOpensPopupWindowsAndAlerts() {
		Member.login("alice");
		JJanView v = open();
		WebView w = v.findViewById(R.id.webView);
		WebChromeClient chrome = shadowOf(w).getWebChromeClient();
		WebView.WebViewTransport transport = w.new WebViewTransport();
		boolean[] delivered = new boolean[1];
		Message msg = Message.obtain(new Handler(Looper.getMainLooper(), m -> delivered[0] = true), 1, transport);
		assertTrue(chrome.onCreateWindow(w, false, true, msg));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing() && delivered[0]);
		WebView inPopup = transport.getWebView();
		assertTrue(inPopup.getParent() != null && inPopup.getRootView() == popup.getWindow().getDecorView());
		shadowOf(inPopup).getWebChromeClient().onCloseWindow(inPopup);
		assertTrue(!popup.isShowing());

		boolean[] confirmed = new boolean[1];
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(chrome.onJsAlert(w, "", "저장되었습니다", result));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("저장되었습니다", shadowOf(alert).getMessage().toString());
		confirm();
		assertTrue(confirmed[0]);
	}

	@Test
	public void theHiddenKeypadTypesTheSimplePasswordIntoThePage() {
		Member.login("alice");
		JJanView v = open();
		EditText keypad = v.findViewById(R.id.editKeyPad);
		String before = link(v, "com.ectk.14051501://jjan?cmd=exchangesimplepwd&callback=setSimplePwd&val=12");
		assertTrue(keypad.hasFocus());
		assertEquals("12", keypad.getText().toString());
		assertEquals(before, ((PostWebView) Shadow.extract(v.findViewById(R.id.webView))).getLastLoadedUrl());
		keypad.append("3");
		assertEquals("javascript:setSimplePwd('123');", ((PostWebView) Shadow.extract(v.findViewById(R.id.webView))).getLastLoadedUrl());
		assertEquals("javascript:setSimplePwd('123');", link(v, "com.ectk.14051501://jjan?cmd=exchangesimplepwdcompleted"));
		assertEquals("", keypad.getText().toString());
	}
}
