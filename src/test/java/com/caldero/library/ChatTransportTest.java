package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.push.ECTKService;
import com.caldero.push.PushPopupActivity;
import com.caldero.stubserver.PushServer;
import com.caldero.stubserver.Store;
import com.google.gson.JsonObject;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import com.rentalor.pushservice.appclient.PushTokenClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Chat transport: satellite request -> stand-in -> push broker and server -> PushTokenClient -> OTOControl -> local store. */
@RunWith(RobolectricTestRunner.class)
public class ChatTransportTest {
	static {
		StandIn.server();
	}

	private static final long ALICE = 1001, BOB = 1002, STUDY_ROOM = 500; // room 500: alice, bob, carol (seed)

	private final Store store = StandIn.server().store();
	private final PushServer push = StandIn.server().push();

	@After
	public void stopPushClient() {
		OTOControl.getSharedInstance().setOTOMsgHandler_List(null);
		if (PushTokenClient.getInstance() != null) PushTokenClient.getInstance().stopTokenClient();
	}

	@Test
	public void textFromAnotherUserIsStoredAcknowledgedAndNotified() throws Exception {
		signIn("bob");
		String alice = token("alice");
		long roomId = satellite(s -> s.doGetOrMakeRoom(alice, List.of(BOB))).getJSONObject("data").getLong("room_id");
		long msgId = satellite(s -> s.doSendMessage(alice, roomId, "안녕 밥", 1, "Alice: 안녕 밥")).getJSONObject("data").getLong("msg_id");

		StandIn.await(() -> row(roomId, msgId) != null && store.pendingPushes(BOB).isEmpty());
		EctkDbMsgInfo row = row(roomId, msgId);
		assertEquals("안녕 밥", row.msg);
		assertEquals(ALICE, row.senderId);
		assertEquals(1, ECTKTableDBbase.ShareInstance().roomInfo(roomId).unreadCnt);
		assertEquals("안녕 밥", chatNotificationText());
	}

	@Test
	public void messageInTheOpenRoomIsStoredWithoutNotification() throws Exception {
		signIn("bob");
		ECTKApplication.INSTANCE.setCurrentRoomId(STUDY_ROOM);
		String alice = token("alice");
		long msgId = satellite(s -> s.doSendMessage(alice, STUDY_ROOM, "보고 있지?", 1, "")).getJSONObject("data").getLong("msg_id");

		StandIn.await(() -> row(STUDY_ROOM, msgId) != null);
		assertNull(chatNotificationText());
	}

	@Test
	public void withThePopupSettingAndTheAppInTheBackgroundAMessageOpensThePopup() throws Exception {
		signIn("bob");
		Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyPopup", true);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo("com.caldero", Process.myPid(), null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) ECTKApplication.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
		String alice = token("alice");
		satellite(s -> s.doSendMessage(alice, STUDY_ROOM, "팝업으로", 1, ""));

		StandIn.await(() -> shadowOf(ECTKApplication.INSTANCE).peekNextStartedActivity() != null);
		Intent popup = shadowOf(ECTKApplication.INSTANCE).getNextStartedActivity();
		assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("팝업으로", popup.getStringExtra("otoMsg"));
		assertEquals(ALICE, popup.getLongExtra("otoSendId", 0));
	}

	@Test
	public void readNoticesLowerTheUnreadCountOfTheSentMessage() throws Exception {
		signIn("bob");
		String bob = OTOControl.getSharedInstance().getToken(false), alice = token("alice"), carol = token("carol");
		long msgId = satellite(s -> s.doSendMessage(bob, STUDY_ROOM, "다들 읽어줘", 1, "")).getJSONObject("data").getLong("msg_id");
		StandIn.await(() -> row(STUDY_ROOM, msgId) != null);

		satellite(s -> s.doSetMsgToRead(alice, List.of(msgId), List.of(msgId)));
		StandIn.await(() -> row(STUDY_ROOM, msgId).unreadCnt == 1);
		satellite(s -> s.doSetMsgToRead(carol, List.of(msgId), List.of(msgId)));
		StandIn.await(() -> row(STUDY_ROOM, msgId).unreadCnt == 0);
	}

	@Test
	public void tokenMadeInvalidBySignInElsewhereLogsOut() {
		signIn("bob");
		token("bob"); // bob signs in on another device: the server issues a new token

		StandIn.await(() -> OTOApp.Companion.getInstance().getGetToken().isEmpty());
		assertEquals(0, LoginControl.ShareInstance().getOTOId());
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("otoToken"));
		assertFalse(push.isOnline(BOB));
	}

	@Test
	public void unacknowledgedMessageComesAgainAfterReconnectAndIsHandledOnce() throws Exception {
		signIn("bob");
		List<Long> handled = new ArrayList<>();
		OTOControl.getSharedInstance().setOTOMsgHandler_List((msg, roomId) -> handled.add(msg.getMsgId()));
		ShadowLooper.idleMainLooper();

		JsonObject text = new JsonObject();
		text.addProperty("name", "text_message");
		text.addProperty("msg", "연결 끊기 전에");
		long msgId = store.post(store.room(STUDY_ROOM), ALICE, text, true).msgId;
		// the client has it but the main thread has not handled (nor acknowledged) it yet: the connection drops
		sleepUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		push.drop(BOB);
		sleepUntil(() -> push.isOnline(BOB));
		Thread.sleep(500); // the server sends what was not acknowledged right after the login

		StandIn.await(() -> store.pendingPushes(BOB).isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(msgId), handled);
		assertEquals("연결 끊기 전에", row(STUDY_ROOM, msgId).msg);
	}

	/** Waits without running the main looper (so nothing pushed is handled meanwhile); fails after 15 s. */
	private static void sleepUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
		}
	}

	/** The user signed in: the token registration stored as TabMainActivity.setOTOsetting stores it, then the push service started. */
	private static void signIn(String userId) {
		LoginControl.ShareInstance().setUserId(userId);
		LoginControl.ShareInstance().setSaveUserId(userId);
		JSONObject[] reply = new JSONObject[1];
		RetrofitController.INSTANCE.getUserToken(userId, new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {
				try {
					reply[0] = new JSONObject(data);
				} catch (org.json.JSONException e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onFailure(int code) {
				throw new AssertionError(code);
			}

			@Override
			public void onError(Throwable t) {
				throw new AssertionError(t);
			}
		});
		StandIn.await(() -> reply[0] != null);
		String token = reply[0].optString("token");
		long otoId = Long.parseLong(reply[0].optString("otoId"));
		OTOApp.Companion.getInstance().getGetPref().getToken().setValue(token);
		OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(otoId);
		OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", token);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", otoId);
		LoginControl.ShareInstance().setSelfRoomId(reply[0].optLong("selfRoomId"));
		LoginControl.ShareInstance().setAdminRoomId(reply[0].optLong("adminRoomId"));

		ECTKApplication.INSTANCE.pushServiceStart();
		Robolectric.buildService(ECTKService.class, shadowOf(ECTKApplication.INSTANCE).getNextStartedService()).create().startCommand(0, 1);
		StandIn.await(() -> StandIn.server().push().isOnline(otoId));
	}

	/** Signs the user in on the stand-in as another device would; returns the new token. */
	private String token(String userId) {
		store.register(store.user(userId), "other-device");
		return store.user(userId).token;
	}

	/** A satellite request made through the app's TASatelite; returns the reply. */
	private static JSONObject satellite(Consumer<TASatelite> request) {
		JSONObject[] reply = new JSONObject[1];
		request.accept(new TASatelite(new TASateliteHandler() {
			@Override
			public void onHttpPacketReceived(JSONObject data, Object obj) {
				reply[0] = data;
			}

			@Override
			public void onHttpException(Exception ex, JSONObject data, String addr, Object obj) {
				throw new AssertionError(ex);
			}

			@Override
			public void onHttpException(Exception ex, TAMultiData data, String addr, Object obj) {
				throw new AssertionError(ex);
			}

			@Override
			public void onTokenIsNotValid(JSONObject data) {
			}
		}));
		StandIn.await(() -> reply[0] != null);
		assertEquals("ok", reply[0].optString("state"));
		return reply[0];
	}

	private static EctkDbMsgInfo row(long roomId, long msgId) {
		for (EctkDbMsgInfo m : ECTKTableDBbase.ShareInstance().messageList(roomId, msgId - 1, msgId)) return m;
		return null;
	}

	private static String chatNotificationText() {
		NotificationManager nm = (NotificationManager) ECTKApplication.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("message".equals(n.getChannelId())) return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return null;
	}
}
