package com.caldero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Message actions, viewers, link cards and the live view of the chat room (GroupView). */
@RunWith(RobolectricTestRunner.class)
public class GroupViewActionsTest {
	static {
		StandIn.server();
	}

	private Store st;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// as on a device, the public folders (Download, ...) lie inside the external storage the file provider shares
		File sdcard = ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
		st = StandIn.server().store();
	}

	private long post(long senderId, String name, String msg, JsonObject append) {
		JsonObject m = new JsonObject();
		m.addProperty("name", name);
		m.addProperty("msg", msg);
		if (append != null) m.add("append_data", append);
		return st.post(st.room(500), senderId, m, true).msgId;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private long postFile(byte[] bytes, String name) {
		return post(1002, "text_message_with_append_data", "", obj("type", "file", "file_url", st.saveFile(bytes, ".pdf", false), "file_name", name));
	}

	private long postCard(String title, String link) {
		return post(1002, "text_message_with_append_data", "", obj("type", "msgButton", "msg", "Read this", "btn_title", title, "btn_link", link));
	}

	private GroupView open() {
		StandIn.deliverPushes(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupView.class).putExtra("MODE", GroupView.MODE.GENERAL).putExtra("roomId", 500L);
		return Robolectric.buildActivity(GroupView.class, intent).setup().get();
	}

	/** The row of msgId as the list shows it (laid out, so posted work on it runs). */
	private static View row(GroupView v, long msgId) {
		ListView list = v.findViewById(R.id.contentList);
		for (int i = 0; i < v.arrMsg.size(); i++) {
			if (v.arrMsg.get(i).msgId != msgId) continue;
			list.setSelection(i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View child = list.getChildAt(i - list.getFirstVisiblePosition());
			if (child != null) return child;
			return list.getAdapter().getView(i, null, list);
		}
		throw new AssertionError("no row " + msgId);
	}

	private static void choose(View bubble, int item) {
		bubble.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Intent next(GroupView v) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(v).getNextStartedActivity();
	}

	@Test
	public void forwardsATextAsItIsAndAFileByItsUrlToAFriend() {
		st.addFriend("alice", "bob", "S");
		StandIn.loggedIn("alice");
		long text = post(1003, "text_message", "see the minutes", null);
		long file = postFile(new byte[] {1, 2, 3}, "minutes.pdf");
		GroupView v = open();
		StandIn.await(() -> !ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "").isEmpty());

		choose(row(v, text).findViewById(R.id.otherWord), 1); // 전달
		Intent fwd = next(v);
		assertEquals(com.caldero.delivery.DeliveryTabActivity.class.getName(), fwd.getComponent().getClassName());
		assertEquals("see the minutes", ((EctkDbMsgInfo) fwd.getSerializableExtra("msgInfo")).msg);
		assertFalse(fwd.getBooleanExtra("appendType", false));

		choose(row(v, file).findViewById(R.id.otherContentLy), 0); // 전달
		fwd = next(v);
		assertTrue(fwd.getBooleanExtra("appendType", false));
		com.caldero.delivery.DeliveryTabActivity d = Robolectric.buildActivity(com.caldero.delivery.DeliveryTabActivity.class, fwd).setup().get();
		androidx.fragment.app.Fragment friends = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		com.caldero.tab.Tabs.row(friends.getView().findViewById(R.id.recyclerView), "Bob").findViewById(R.id.inviteBtn).performClick();
		shadowOf(d).clickMenuItem(R.id.msgConfirm);
		StandIn.await(d::isFinishing);
		String url = ((EctkDbMsgInfo) fwd.getSerializableExtra("msgInfo")).fileUrl;
		StandIn.await(() -> st.pendingPushes(1002).stream().anyMatch(p -> p.senderId == 1001 && p.msg.contains(url) && p.msg.contains("minutes.pdf")));
	}

	@Test
	public void sharesATextToAnotherAppWithTheDownloadLink() {
		StandIn.loggedIn("alice");
		android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
		other.activityInfo = new android.content.pm.ActivityInfo();
		other.activityInfo.packageName = "org.example.notes";
		other.activityInfo.name = "org.example.notes.Share";
		other.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		other.activityInfo.applicationInfo.packageName = other.activityInfo.packageName;
		other.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), other);
		long text = post(1002, "text_message", "lunch at noon", null);
		GroupView v = open();

		choose(row(v, text).findViewById(R.id.otherWord), 0); // 공유
		android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(0);
		Intent sent = next(v);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.notes", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("lunch at noon\n"));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/AppDown/?app_Idx=11"));
	}

	@Test
	public void aFileMessageIsDownloadedThenOpened() throws Exception {
		StandIn.loggedIn("alice");
		byte[] bytes = "minutes of the meeting".getBytes("UTF-8");
		long file = postFile(bytes, "minutes.pdf");
		GroupView v = open();
		row(v, file).findViewById(R.id.otherContentLy).performClick();

		DownloadManager dm = (DownloadManager) v.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		DownloadManager.Request req = sdm.getRequest(com.caldero.storage.StorageUtil.INSTANCE.getMDownloadQueueId());
		ShadowDownloadManager.ShadowRequest r = shadowOf(req);
		// the download service fetches the file from the stand-in into the destination and reports
		HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
		File dest = new File(r.getDestination().getPath());
		dest.getParentFile().mkdirs();
		java.nio.file.Files.write(dest.toPath(), c.getInputStream().readAllBytes());
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		v.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId()));
		Intent open = next(v);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertNotNull(ECTKTableDBbase.ShareInstance().getFileDownload(file));
		assertEquals(new String(bytes, "UTF-8"), new String(java.nio.file.Files.readAllBytes(dest.toPath()), "UTF-8"));
	}

	@Test
	public void aDownloadThatEndsWhileTheRoomIsAwayDoesNotBlockTheNextOne() {
		StandIn.loggedIn("alice");
		long file = postFile(new byte[] {1, 2, 3}, "minutes.pdf");
		StandIn.deliverPushes(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupView.class).putExtra("MODE", GroupView.MODE.GENERAL).putExtra("roomId", 500L);
		org.robolectric.android.controller.ActivityController<GroupView> c = Robolectric.buildActivity(GroupView.class, intent).setup();
		row(c.get(), file).findViewById(R.id.otherContentLy).performClick();
		long first = com.caldero.storage.StorageUtil.INSTANCE.getMDownloadQueueId();
		c.pause(); // the download service reports while another screen is in front
		c.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		c.resume();
		row(c.get(), file).findViewById(R.id.otherContentLy).performClick();
		assertTrue(com.caldero.storage.StorageUtil.INSTANCE.getMDownloadQueueId() != first); // a second download, not the downloading toast
	}

	@Test
	public void aLongTextOpensWhole() {
		StandIn.loggedIn("alice");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 60; i++) sb.append("line ").append(i).append('\n');
		String longText = sb.toString().trim();
		long id = post(1002, "text_message", longText, null);
		long shortOne = post(1002, "text_message", "short", null);
		GroupView v = open();
		assertEquals(View.GONE, row(v, shortOne).findViewById(R.id.otherShowMsgLy).getVisibility());
		View more = row(v, id).findViewById(R.id.otherShowMsgLy);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent all = next(v);
		ShowAllMsgView s = Robolectric.buildActivity(ShowAllMsgView.class, all).setup().get();
		assertEquals(longText, ((TextView) s.findViewById(R.id.allMsgTxt)).getText().toString());
	}

	private static void tap(GroupView v, long card) {
		row(v, card).findViewById(R.id.otherShareBtnLy).performClick();
	}

	@Test
	public void cardsOpenWebLinksInTheBrowserAndRouteAppLinks() {
		StandIn.loggedIn("alice");
		long web = postCard("Today's news", "https://news.example/today");
		long profile = postCard("Bob", "com.ectk.14051501://msg?cmd=profile&otoId=1002");
		long past = postCard("Live", "com.ectk.14051501://etc?cmd=onair&endDtm=" + (System.currentTimeMillis() - 60000));
		long live = postCard("Live", "com.ectk.14051501://etc?cmd=onair&endDtm=" + (System.currentTimeMillis() + 3600000));
		GroupView v = open();
		View card = row(v, web);
		assertEquals(View.VISIBLE, card.findViewById(R.id.otherShareLy).getVisibility());
		assertEquals("Today's news", ((TextView) card.findViewById(R.id.otherShareTitle)).getText().toString());
		assertEquals("Read this", ((TextView) card.findViewById(R.id.otherShareWord)).getText().toString());
		tap(v, web);
		Intent browser = next(v);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example/today", browser.getDataString());

		tap(v, profile);
		Intent p = next(v);
		assertEquals(com.caldero.profile.MemberProfileView.class.getName(), p.getComponent().getClassName());
		assertEquals(1002L, p.getLongExtra("otoId", 0));

		tap(v, past);
		assertEquals("시청 시간이 지난 방송 입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		org.junit.Assert.assertNull(next(v));
		tap(v, live);
		assertEquals(LandScapeView.class.getName(), next(v).getComponent().getClassName());
	}

	@Test
	public void aSlideLinkShowsTheServersImagesInTheViewer() throws Exception {
		StandIn.loggedIn("alice");
		long slides = postCard("Slides", "com.ectk.14051501://slideimg?imgArrUrl=" + java.net.URLEncoder.encode("/SmartPhoneApp/Json/Message/SlideImgList.aspx?slideIdx=1", "UTF-8"));
		GroupView v = open();
		tap(v, slides);
		StandIn.await(() -> shadowOf(v).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(v).getNextStartedActivity();
		assertEquals(com.caldero.view.imgview.MultImageView.class.getName(), viewer.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<EctkDbMsgInfo> imgs = (ArrayList<EctkDbMsgInfo>) viewer.getSerializableExtra("arrPfImg");
		assertEquals(List.of("/res/slides/1-1.png", "/res/slides/1-2.png", "/res/slides/1-3.png"), imgs.stream().map(m -> m.fileUrl).collect(java.util.stream.Collectors.toList()));
		com.caldero.view.imgview.MultImageView m = Robolectric.buildActivity(com.caldero.view.imgview.MultImageView.class, viewer).setup().get();
		assertEquals(3, ((ExtendedViewPager) m.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	@Test
	public void theDrawerOffersTheLiveViewWhileTheRoomIsOnAir() {
		Store.Room quiet = st.newRoom(List.of(1001L, 1002L, 1003L), 1001, ""); // no broadcast
		StandIn.loggedIn("alice");
		GroupView v = open();
		StandIn.await(() -> v.findViewById(R.id.rightLiveLy).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.rightLiveLy).performClick();
		LandScapeView live = Robolectric.buildActivity(LandScapeView.class, next(v)).setup().get();
		String url = shadowOf((android.webkit.WebView) live.findViewById(R.id.liveWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/M/OnAir/OnAirIframe.aspx"));

		GroupView q = Robolectric.buildActivity(GroupView.class, new Intent(RuntimeEnvironment.getApplication(), GroupView.class).putExtra("roomId", quiet.roomId)).setup().get();
		StandIn.await(() -> q.findViewById(R.id.media_Ly).getVisibility() == View.GONE);
		assertEquals(View.GONE, q.findViewById(R.id.rightLiveLy).getVisibility());
	}

	@Test
	public void aMembersPictureOpensInTheSingleViewerAndSavesFullSize() {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		st.user("bob").thumb = st.saveFile(png.toByteArray(), ".png", true);
		StandIn.loggedIn("alice");
		long hi = post(1002, "text_message", "hi", null);
		GroupView v = open();
		row(v, hi).findViewById(R.id.otherImg).performClick();
		com.caldero.profile.MemberProfileView p = Robolectric.buildActivity(com.caldero.profile.MemberProfileView.class, next(v)).setup().get();
		StandIn.await(() -> {
			p.findViewById(R.id.headerThumb).performClick();
			return shadowOf(p).peekNextStartedActivity() != null && !android.text.TextUtils.isEmpty(shadowOf(p).peekNextStartedActivity().getStringExtra("previewUrl"));
		});
		com.caldero.view.imgview.SingleImgView s = Robolectric.buildActivity(com.caldero.view.imgview.SingleImgView.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals("Bob", ((TextView) s.findViewById(R.id.groupNm)).getText().toString());
		s.findViewById(R.id.imgFile).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.topInfoLy).getVisibility());
		s.findViewById(R.id.imgFile).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.topInfoLy).getVisibility());

		ShadowDownloadManager sdm = shadowOf((DownloadManager) s.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
		s.findViewById(R.id.saveBtn).performClick();
		StandIn.await(() -> sdm.getRequestCount() == 1);
		String saved = shadowOf(sdm.getRequest(com.caldero.storage.StorageUtil.INSTANCE.getMDownloadQueueId())).getUri().toString();
		assertEquals(StandIn.server().baseUrl() + st.user("bob").thumb.replace("_thumb", ""), saved);
	}

	private static long touch(View v, int action, long down, long t, float x, float y) {
		android.view.MotionEvent e = android.view.MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		return t;
	}

	private static void doubleTap(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		touch(v, android.view.MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(v, android.view.MotionEvent.ACTION_UP, t, t + 50, x, y);
		touch(v, android.view.MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
		touch(v, android.view.MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
	}

	private static void drag(View v, float x, float y, float dx) {
		long t = android.os.SystemClock.uptimeMillis() + 1000;
		touch(v, android.view.MotionEvent.ACTION_DOWN, t, t, x, y);
		for (int i = 1; i <= 10; i++) touch(v, android.view.MotionEvent.ACTION_MOVE, t, t + i * 10, x + dx * i / 10, y);
		touch(v, android.view.MotionEvent.ACTION_UP, t, t + 110, x + dx, y);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aZoomedPictureIsMovedInsteadOfTurningThePage() {
		StandIn.loggedIn("alice");
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++) {
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			ids[i] = post(1002, "text_message_with_append_data", "", obj("type", "image", "img_url", st.saveFile(png.toByteArray(), ".png", true)));
		}
		GroupView v = open();
		row(v, ids[1]).findViewById(R.id.otherThumb).performClick();
		com.caldero.view.imgview.MultImageView m = Robolectric.buildActivity(com.caldero.view.imgview.MultImageView.class, next(v)).setup().get();
		ExtendedViewPager pager = m.findViewById(R.id.view_pager);
		TouchImageView[] page = new TouchImageView[1];
		StandIn.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).getLeft() == pager.getScrollX() && ((TouchImageView) pager.getChildAt(i)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) page[0] = (TouchImageView) pager.getChildAt(i);
			return page[0] != null;
		});
		float cx = pager.getWidth() / 2f, cy = pager.getHeight() / 2f;
		assertFalse(page[0].canScrollHorizontally(1));
		doubleTap(pager, cx, cy);
		assertTrue(page[0].canScrollHorizontally(1) && page[0].canScrollHorizontally(-1));
		android.graphics.Matrix zoomed = new android.graphics.Matrix(page[0].getImageMatrix());
		drag(pager, cx, cy, pager.getWidth() / 3f);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(zoomed.equals(page[0].getImageMatrix()));

		doubleTap(pager, cx, cy); // back to the whole picture: the same drag turns the page
		assertFalse(page[0].canScrollHorizontally(-1));
		drag(pager, cx, cy, pager.getWidth() / 3f);
		assertEquals(0, pager.getCurrentItem());
	}
}
