package com.caldero.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.ChatApi;
import com.caldero.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
	static {
		StandIn.server();
	}

	private Store st;
	private Store.Room room;

	@Before
	public void setUp() {
		st = StandIn.server().store();
		room = st.newRoom(List.of(1001L, 1002L, 1003L), 1001, "");
		room.name = "Hiking";
		StandIn.loggedIn("alice");
	}

	private <T extends Activity> T start(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("roomId", room.roomId).putExtra("groupNm", room.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void renamesTheGroup() {
		ChangeGroupNameActivity a = start(ChangeGroupNameActivity.class);
		((EditText) a.findViewById(R.id.edt_name)).setText("Weekend hikes");
		a.findViewById(R.id.tv_ok).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Weekend hikes", room.name);
		confirm();
		assertTrue(a.isFinishing());
	}

	@Test
	public void asksToReceiveTheRoomsMessages() {
		GroupMsgRequest a = start(GroupMsgRequest.class);
		((EditText) a.findViewById(R.id.contentTxt)).setText("please add me");
		a.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(a::isFinishing);
		assertEquals("please add me", ChatApi.requests.get(ChatApi.requests.size() - 1).get("content").getAsString());
		assertEquals(" 메시지를(수신/해지) 신청 하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavesTheGroupHereAndOnTheServer() {
		GroupWithdraw a = start(GroupWithdraw.class);
		a.findViewById(R.id.delBtn).performClick();
		confirm();
		StandIn.await(() -> !room.members.contains(1001L));
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().roomInfo(room.roomId) == null);
		assertTrue(ECTKTableDBbase.ShareInstance().roomMemberList(room.roomId).isEmpty());
	}

	@Test
	public void reportsAMemberOnlyWithTargetTextAndConsent() {
		ReportUser a = start(ReportUser.class);
		a.findViewById(R.id.reportBtn).performClick();
		assertEquals("신고 대상자를 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AutoCompleteTextView target = a.findViewById(R.id.reportTargetUser);
		target.setText("Car"); // the dropdown narrows to Carol, the second member
		StandIn.await(() -> target.getAdapter().getCount() == 1);
		target.showDropDown();
		ShadowLooper.idleMainLooper();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		((EditText) a.findViewById(R.id.reportDescription)).setText("spam links");
		a.findViewById(R.id.reportBtn).performClick();
		assertEquals("대화내용 자동첨부에 동의해 주세요!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((ToggleButton) a.findViewById(R.id.agreeBtn)).setChecked(true);
		int before = ChatApi.reports.size();
		a.findViewById(R.id.reportBtn).performClick();
		confirm();
		StandIn.await(() -> ChatApi.reports.size() == before + 1);
		assertEquals(room.roomId, ChatApi.reports.get(before).get("roomId").getAsLong());
		assertEquals("carol", ChatApi.reports.get(before).get("declareUserId").getAsString());
	}

	@Test
	public void theRoomsSettingsCloseWhenTheMemberLeavesFromAnotherDevice() {
		GroupSettingList a = start(GroupSettingList.class);
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("name", "exit_room_notify");
		m.add("kickedUser", new com.google.gson.Gson().toJsonTree(List.of(1001L)));
		st.post(room, 1001, m, false);
		StandIn.deliverPushes(1001);
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("finish", false));
	}

	private AuthSetting auth(AuthSetting.MANDATE_MODE mode, long otoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthSetting.class).putExtra("roomId", room.roomId).putExtra("groupNm", room.name).putExtra("mode", mode);
		AuthSetting a = Robolectric.buildActivity(AuthSetting.class, intent).setup().get();
		android.widget.ListView list = a.findViewById(R.id.acthList);
		int row = 0;
		while (!((com.caldero.info.GroupMemberInfo) list.getAdapter().getItem(row)).otoId.equals(String.valueOf(otoId))) row++;
		list.performItemClick(null, row, row);
		confirm(); // 예
		return a;
	}

	@Test
	public void theOwnerAppointsASubOperatorKicksAMemberAndHandsOverTheRoom() {
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), com.caldero.view.GroupView.class).putExtra("roomId", room.roomId); // settings open over the room
		Robolectric.buildActivity(com.caldero.view.GroupView.class, chat).setup();
		auth(AuthSetting.MANDATE_MODE.ADMIN, 1002);
		StandIn.await(() -> room.admins.contains(1002L));
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().roomMemberAuthority(room.roomId, 1002).adminYn.equals("Y"));

		auth(AuthSetting.MANDATE_MODE.LEAVE, 1003);
		StandIn.await(() -> !room.members.contains(1003L));

		AuthSetting a = auth(AuthSetting.MANDATE_MODE.OWNER, 1002);
		StandIn.await(() -> room.owner == 1002);
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("위임"));
		confirm();
		assertEquals("N", ECTKTableDBbase.ShareInstance().roomMemberAuthority(room.roomId, 1001).ownerYn);
		assertEquals("Y", ECTKTableDBbase.ShareInstance().roomMemberAuthority(room.roomId, 1002).ownerYn);
		assertTrue(a.isFinishing());
	}

	@Test
	public void deletesAllMessagesOfTheRoomFromTheDrawersSettings() {
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("name", "text_message");
		m.addProperty("msg", "old news");
		st.post(room, 1002, m, true);
		StandIn.deliverPushes(1001);
		org.robolectric.android.controller.ActivityController<com.caldero.view.GroupView> chat = Robolectric.buildActivity(com.caldero.view.GroupView.class,
				new Intent(RuntimeEnvironment.getApplication(), com.caldero.view.GroupView.class).putExtra("roomId", room.roomId)).setup();
		android.widget.ListView messages = chat.get().findViewById(R.id.contentList);
		assertTrue(messages.getAdapter().getCount() > 0);
		chat.get().findViewById(R.id.rightSettingMenu).performClick();
		Intent next = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		GroupSettingList settings = Robolectric.buildActivity(GroupSettingList.class, next).setup().get();
		android.widget.ListView list = settings.findViewById(R.id.setting_list);
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof SettingMenu && "대화 내용 모두 삭제".equals(((SettingMenu) list.getAdapter().getItem(row)).title))) row++;
		list.performItemClick(null, row, row);
		confirm();
		assertTrue(settings.isFinishing());
		assertTrue(ECTKTableDBbase.ShareInstance().messageList(room.roomId, 0, 20).isEmpty());
		chat.pause().resume();
		assertEquals(0, messages.getAdapter().getCount());
	}

	@Test
	public void setsTheGroupsPictureFromTheAlbumThroughTheCropScreenAndRemovesIt() throws Exception {
		org.robolectric.android.controller.ActivityController<com.caldero.view.GroupView> chat = Robolectric.buildActivity(com.caldero.view.GroupView.class,
				new Intent(RuntimeEnvironment.getApplication(), com.caldero.view.GroupView.class).putExtra("roomId", room.roomId)).setup();
		chat.get().findViewById(R.id.rightSettingMenu).performClick();
		GroupSettingList settings = Robolectric.buildActivity(GroupSettingList.class, shadowOf(chat.get()).getNextStartedActivityForResult().intent).setup().get();
		android.widget.ListView list = settings.findViewById(R.id.setting_list);
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof SettingMenu && "그룹 대표이미지 관리".equals(((SettingMenu) list.getAdapter().getItem(row)).title))) row++;
		list.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 앨범
		Intent album = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

		java.io.File picked = new java.io.File(settings.getCacheDir(), "hike.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		com.caldero.view.ImageCropActivity c = Robolectric.buildActivity(com.caldero.view.ImageCropActivity.class, crop).setup().get();
		c.findViewById(R.id.okBtn).performClick();
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());

		StandIn.await(() -> !room.thumb.isEmpty() && ECTKTableDBbase.ShareInstance().roomInfo(room.roomId).roomThumb.equals(room.thumb));
		java.io.File sent = new java.io.File(shadowOf(c).getResultIntent().getStringExtra("filePath"));
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(sent.toPath()), new java.net.URL(StandIn.server().baseUrl() + room.thumb).openStream().readAllBytes());
		assertTrue(st.pendingPushes(1002).stream().anyMatch(p -> p.msg.contains("roomInfoChange") && p.msg.contains(room.thumb)));

		list.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 삭제
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().roomInfo(room.roomId).roomThumb.isEmpty());
		assertEquals("", room.thumb);
		assertEquals("썸네일이 삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
	}
}
