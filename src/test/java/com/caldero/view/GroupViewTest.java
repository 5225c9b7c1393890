package com.caldero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.OTOControl;
import com.caldero.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupViewTest {
	static {
		StandIn.server();
	}

	private Store st;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		st = StandIn.server().store();
	}

	@After
	public void dropTheRoomsHandler() {
		OTOControl.getSharedInstance().setOTOMsgHandler_View(null); // the test's screen is not destroyed and would take the next test's messages
	}

	private long say(long roomId, long senderId, String text) {
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("name", "text_message");
		m.addProperty("msg", text);
		return st.post(st.room(roomId), senderId, m, true).msgId;
	}

	private List<Long> post(long roomId, long senderId, int n) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) ids.add(say(roomId, senderId, "hello " + i));
		return ids;
	}

	private GroupView open(long roomId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupView.class);
		intent.putExtra("MODE", GroupView.MODE.GENERAL);
		intent.putExtra("roomId", roomId);
		ActivityController<GroupView> c = Robolectric.buildActivity(GroupView.class, intent).setup();
		return c.get();
	}

	@Test
	public void opensARoomWithItsLatestPageReadMarksNoticeAndMembers() {
		StandIn.loggedIn("alice");
		List<Long> ids = post(500, 1002, 25);
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		ListView list = v.findViewById(R.id.contentList);
		StandIn.await(() -> st.message(ids.get(24)).unread.size() == 1);
		assertEquals("Study group 3", v.getSupportActionBar().getTitle().toString());
		assertTrue(list.getAdapter().getCount() >= 20 && list.getAdapter().getCount() <= 21);
		assertEquals(2, st.message(ids.get(0)).unread.size());
		StandIn.await(() -> ((TextView) v.findViewById(R.id.notice_Word)).getText().toString().equals("Meeting on Friday"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.include_noticeLy).getVisibility());
		assertEquals(3, ((ListView) v.findViewById(R.id.right_list)).getAdapter().getCount());
	}

	private static long lastId(GroupView v) {
		return v.arrMsg.isEmpty() ? 0 : v.arrMsg.get(v.arrMsg.size() - 1).msgId;
	}

	private void send(GroupView v, String text) {
		((EditText) v.findViewById(R.id.bottomTxt)).setText(text);
		v.findViewById(R.id.confirmLy).performClick();
	}

	@Test
	public void sendsTextAndTheRowTakesTheServerId() {
		StandIn.loggedIn("alice");
		GroupView v = open(500);
		send(v, "see you at six");
		StandIn.await(() -> lastId(v) > 0);
		Store.Message m = st.message(lastId(v));
		assertEquals(1001, m.senderId);
		assertTrue(m.msg.contains("see you at six"));
		assertEquals("", ((EditText) v.findViewById(R.id.bottomTxt)).getText().toString());
	}

	@Test
	public void showsLiveMessagesMarksThemReadAndLowersReadCounts() {
		StandIn.loggedIn("alice");
		GroupView v = open(500);
		send(v, "anyone there?");
		StandIn.await(() -> lastId(v) > 0);
		long mine = lastId(v);
		long theirs = post(500, 1002, 1).get(0);
		StandIn.deliverPushes(1001);
		StandIn.await(() -> lastId(v) == theirs && !st.message(theirs).unread.contains(1001L)
			&& v.arrMsg.stream().anyMatch(m -> m.msgId == theirs && m.unreadCnt == 1)); // the app has the reply too
		st.message(mine).unread.remove(1002L); // bob reads it: the satellite sends alice a read notice
		st.enqueueRead(1001, mine, 1);
		StandIn.deliverPushes(1001);
		assertEquals(1, v.arrMsg.stream().filter(m -> m.msgId == mine).findFirst().get().unreadCnt);
	}

	private GroupView create(Long... otoIds) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupView.class);
		intent.putExtra("MODE", GroupView.MODE.CREATEROOM);
		intent.putExtra("arrInviteOtoId", new ArrayList<>(List.of(otoIds)));
		return Robolectric.buildActivity(GroupView.class, intent).setup().get();
	}

	@Test
	public void theFirstMessageOfANewConversationMakesTheRoom() {
		StandIn.loggedIn("alice");
		GroupView one = create(1001L, 1004L); // from dave's profile
		send(one, "hi dave");
		StandIn.await(() -> lastId(one) > 0);
		Store.Room pair = st.room(st.message(lastId(one)).roomId);
		assertTrue(pair.oneToOne);
		assertEquals(java.util.Set.of(1001L, 1004L), pair.members);

		GroupView group = create(1002L, 1003L, 1001L); // from the invite screen
		send(group, "welcome all");
		StandIn.await(() -> lastId(group) > 0);
		Store.Message m = st.message(lastId(group));
		assertTrue(m.msg.contains("welcome all"));
		Store.Room room = st.room(m.roomId);
		assertEquals(1001, room.owner);
		assertEquals(java.util.Set.of(1001L, 1002L, 1003L), room.members);
		assertEquals("Y", com.caldero.library.ECTKTableDBbase.ShareInstance().roomMemberAuthority(m.roomId, 1001).ownerYn);
	}

	@Test
	public void aNewConversationsDrawerTakesAFriendListReloadAndOpensOwnProfile() {
		StandIn.loggedIn("alice");
		GroupView v = create(1001L, 1011L); // identity1 is not alice's friend yet
		ListView drawer = v.findViewById(R.id.right_list);
		StandIn.await(() -> drawer.getCount() == 1);
		st.addFriend("alice", "identity1", "S");
		com.caldero.library.FriendsController.ShareInstance().beginLoadFriendsList("alice", true); // as the address book sync reloads it
		StandIn.await(() -> drawer.getAdapter().getCount() == 2);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long t = android.os.SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)); // alice's own row
		drawer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		StandIn.await(() -> shadowOf(v).peekNextStartedActivity() != null);
		Intent profile = shadowOf(v).getNextStartedActivity();
		assertEquals(com.caldero.profile.MemberProfileView.class.getName(), profile.getComponent().getClassName());
		assertEquals(1001, profile.getLongExtra("otoId", 0));
	}

	@Test
	public void aFailedSendIsKeptAndSentAgainOnReconnect() {
		StandIn.loggedIn("alice");
		GroupView v = open(500);
		com.rentalor.opentalkon.satelite.TASatelite.Companion.setupSateliteHost("http://127.0.0.1:1"); // the network is down
		send(v, "are you there");
		StandIn.await(() -> com.caldero.library.ECTKTableDBbase.ShareInstance().failMessageList(500).size() == 1);
		networkUp(); // reported up, but the server is still out of reach: the resend fails and is kept again
		StandIn.await(() -> com.caldero.library.ECTKTableDBbase.ShareInstance().failMessageList(500).size() == 1);
		com.rentalor.opentalkon.OTOApp.Companion.getInstance().setupSateliteHost();
		networkUp();
		StandIn.await(() -> lastId(v) > 0 && st.message(lastId(v)).msg.contains("are you there"));
		assertEquals(1001, st.message(lastId(v)).senderId);
		assertEquals("are you there", v.arrMsg.get(v.arrMsg.size() - 1).msg);
		assertEquals(0, com.caldero.library.ECTKTableDBbase.ShareInstance().failMessageList(500).size());
	}

	@Test
	public void searchPullsOlderPagesUntilAHitOrSaysThereIsNone() {
		StandIn.loggedIn("alice");
		long needle = say(500, 1003, "the needle is here");
		post(500, 1002, 25);
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		assertTrue(v.arrMsg.stream().noneMatch(x -> x.msgId == needle));
		androidx.appcompat.widget.SearchView search = searchBox(v);
		search.setQuery("hello", true); // hits on the loaded page
		search.setQuery("needle", true);
		StandIn.await(() -> v.arrMsg.stream().anyMatch(x -> x.msgId == needle));
		assertEquals(View.VISIBLE, v.findViewById(R.id.bottomSearchLy).getVisibility());

		search.setQuery("haystack", true);
		StandIn.await(() -> "검색 결과가 없습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	private static androidx.appcompat.widget.SearchView searchBox(GroupView v) {
		android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) v.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchMenu);
		item.expandActionView();
		return (androidx.appcompat.widget.SearchView) item.getActionView();
	}

	private static int at(GroupView v, long msgId) {
		for (int i = 0; i < v.arrMsg.size(); i++) if (v.arrMsg.get(i).msgId == msgId) return i;
		return -1;
	}

	@Test
	public void aHitThatArrivesDuringASearchIsReachedByTheArrows() {
		StandIn.loggedIn("alice");
		long first = say(500, 1003, "needle one");
		post(500, 1002, 3);
		long second = say(500, 1002, "needle two");
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		ListView list = v.findViewById(R.id.contentList);
		searchBox(v).setQuery("needle", true);
		v.findViewById(R.id.upMoveBtn).performClick();
		StandIn.await(() -> list.getSelectedItemPosition() == at(v, first));

		long third = say(500, 1002, "a third needle");
		StandIn.deliverPushes(1001);
		StandIn.await(() -> lastId(v) == third);
		v.findViewById(R.id.downMoveBtn).performClick();
		StandIn.await(() -> list.getSelectedItemPosition() == at(v, second));
		v.findViewById(R.id.downMoveBtn).performClick();
		StandIn.await(() -> list.getSelectedItemPosition() == at(v, third));
	}

	@Test
	public void olderHitsLoadedAfterALiveHitKeepTheirRows() {
		StandIn.loggedIn("alice");
		List<Long> ids = post(500, 1002, 25);
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		ListView list = v.findViewById(R.id.contentList);
		searchBox(v).setQuery("hello 2", true); // hits hello 20 to 24
		long late = say(500, 1003, "hello 2 again");
		StandIn.deliverPushes(1001);
		StandIn.await(() -> lastId(v) == late);
		for (int i = 0; i < 5; i++) v.findViewById(R.id.upMoveBtn).performClick(); // the fifth loads the older page
		StandIn.await(() -> list.getSelectedItemPosition() == at(v, ids.get(2)));
		v.findViewById(R.id.downMoveBtn).performClick();
		StandIn.await(() -> list.getSelectedItemPosition() == at(v, ids.get(20)));
	}

	@Test
	public void aFailedSendIsListedOnceAfterAnOlderPageLoads() {
		StandIn.loggedIn("alice");
		long older = say(500, 1003, "before the failure");
		post(500, 1002, 25);
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		com.rentalor.opentalkon.satelite.TASatelite.Companion.setupSateliteHost("http://127.0.0.1:1"); // the network is down
		send(v, "this one fails");
		StandIn.await(() -> com.caldero.library.ECTKTableDBbase.ShareInstance().failMessageList(500).size() == 1);
		com.rentalor.opentalkon.OTOApp.Companion.getInstance().setupSateliteHost();
		searchBox(v).setQuery("before the failure", true); // loads the older page
		StandIn.await(() -> at(v, older) >= 0);
		assertEquals(1, v.arrMsg.stream().filter(m -> m.msg.equals("this one fails")).count());
	}

	private View row(GroupView v, long msgId) {
		ListView list = v.findViewById(R.id.contentList);
		int i = at(v, msgId);
		if (i < 0) throw new AssertionError("no row " + msgId);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void messageActionsCopySetTheNoticeAndDelete() {
		StandIn.loggedIn("alice");
		GroupView v = open(500);
		send(v, "bring snacks");
		StandIn.await(() -> lastId(v) > 0);
		long id = lastId(v);

		row(v, id).findViewById(R.id.userWord).performLongClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 복사
		android.content.ClipboardManager clip = (android.content.ClipboardManager) v.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("bring snacks", clip.getPrimaryClip().getItemAt(0).getText().toString());

		row(v, id).findViewById(R.id.userWord).performLongClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 공지
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> !st.pendingPushes(1001).isEmpty() && st.pendingPushes(1001).get(st.pendingPushes(1001).size() - 1).msg.contains("roomNotice"));
		StandIn.deliverPushes(1001);
		StandIn.await(() -> ((TextView) v.findViewById(R.id.notice_Word)).getText().toString().equals("bring snacks"));

		row(v, id).findViewById(R.id.userDelTxt).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> v.arrMsg.stream().noneMatch(x -> x.msgId == id));
		assertTrue(st.message(id).deleted);
	}

	@Test
	public void theDrawerInvitesMembersAndTurnsTheRoomsPushOff() {
		Store.Room room = st.newRoom(List.of(1001L, 1002L, 1003L), 1001, "");
		room.name = "Book club";
		StandIn.loggedIn("alice");
		GroupView v = open(room.roomId);
		v.findViewById(R.id.rightTopInvitedLy).performClick();
		Intent invite = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(com.caldero.groupCreate.GroupInvite.class.getName(), invite.getComponent().getClassName());
		shadowOf(v).receiveResult(invite, android.app.Activity.RESULT_OK, new Intent().putExtra("arrAddMemberId", "1004"));
		StandIn.await(() -> room.members.contains(1004L) && v.getSupportActionBar().getTitle().toString().equals("Book club 4"));

		v.findViewById(R.id.rightAlarmMenu).performClick();
		assertTrue(com.caldero.library.ECTKTableDBbase.ShareInstance().select_tbPushSetting().stream()
				.anyMatch(r -> r.get("roomId").equals(String.valueOf(room.roomId)) && r.get("gbn").equals("0")));
	}

	@Test
	public void aOneToOneRoomWithANonFriendOffersAddFriendAndReport() {
		StandIn.loggedIn("alice");
		GroupView first = create(1001L, 1004L);
		send(first, "hello again");
		StandIn.await(() -> lastId(first) > 0);
		long roomId = st.message(lastId(first)).roomId;
		st.addFriend("alice", "dave", "R");
		GroupView v = open(roomId);
		StandIn.await(() -> v.findViewById(R.id.include_nofriendLy).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.addFriendsLy).performClick();
		StandIn.await(() -> v.findViewById(R.id.include_nofriendLy).getVisibility() == View.GONE);
		assertEquals("S", st.friend("alice", "dave").status);
		v.findViewById(R.id.reportLy).performClick();
		assertEquals(com.caldero.setting.ReportUser.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
	}

	private static void networkUp() {
		Intent up = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		up.putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(up);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsAFileWithUploadProgress() throws Exception {
		StandIn.loggedIn("alice");
		GroupView v = open(500);
		networkUp();
		java.io.File picked = new java.io.File(v.getCacheDir(), "minutes.pdf");
		byte[] bytes = new byte[50000];
		java.util.Arrays.fill(bytes, (byte) 7);
		java.nio.file.Files.write(picked.toPath(), bytes);
		v.onActivityResult(6, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked))); // the file picker's answer
		assertEquals(View.VISIBLE, v.findViewById(R.id.include_progress).getVisibility());
		assertEquals("파일 업로드 중입니다...", ((TextView) v.findViewById(R.id.progressBarTitle)).getText().toString());
		StandIn.await(() -> v.findViewById(R.id.include_progress).getVisibility() == View.GONE);
		Store.Push sent = st.pendingPushes(1001).get(st.pendingPushes(1001).size() - 1);
		assertEquals(1001, sent.senderId);
		assertTrue(sent.msg.contains("\"file_name\":\"minutes.pdf\""));
		String path = com.google.gson.JsonParser.parseString(sent.msg).getAsJsonObject().getAsJsonObject("append_data").get("file_url").getAsString();
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandIn.server().baseUrl() + path).openConnection();
		assertEquals(50000, c.getInputStream().readAllBytes().length);
	}

	private long postImage(long roomId, long senderId) {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		com.google.gson.JsonObject append = new com.google.gson.JsonObject();
		append.addProperty("type", "image");
		append.addProperty("img_url", st.saveFile(png.toByteArray(), ".png", true));
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("name", "text_message_with_append_data");
		m.addProperty("msg", "");
		m.add("append_data", append);
		return st.post(st.room(roomId), senderId, m, true).msgId;
	}

	@Test
	public void tappingAnImageOpensTheViewerAtItWithItsNeighbour() {
		StandIn.loggedIn("alice");
		postImage(500, 1002);
		long second = postImage(500, 1002);
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		row(v, second).findViewById(R.id.otherThumb).performClick();
		Intent viewer = shadowOf(v).getNextStartedActivity();
		assertEquals(com.caldero.view.imgview.MultImageView.class.getName(), viewer.getComponent().getClassName());
		com.caldero.view.imgview.MultImageView m = Robolectric.buildActivity(com.caldero.view.imgview.MultImageView.class, viewer).setup().get();
		androidx.viewpager.widget.ViewPager pager = m.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Study group", ((TextView) m.findViewById(R.id.groupNm)).getText().toString());
	}
}
