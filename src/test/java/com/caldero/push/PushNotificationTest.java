package com.caldero.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.OTOControl;
import com.caldero.stubserver.Store;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.pushservice.appclient.PushTokenClient;
import com.rentalor.pushpackets.protobuf.Packets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	static {
		StandIn.server();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void settings() {
		StandIn.loggedIn("alice");
		Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyPopup", true);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyVibration", true);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("notifySound", true); // SplashActivity's default
		// the app is in the background
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
	}

	@After
	public void stopPushClient() {
		if (PushTokenClient.getInstance() != null) PushTokenClient.getInstance().stopTokenClient();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void bobSays(String text) throws Exception {
		Store.User bob = StandIn.server().store().user("bob");
		if (bob.token == null) StandIn.server().store().register(bob, "bob-device");
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/sendmessage").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("token=" + bob.token + "&roomId=500&transactId=0&apnsMsg=x&msg=" + text).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void aPushedMessageIsNotifiedAndPoppedUp() throws Exception {
		OTOApp.Companion.getInstance().getGetPushClient().restartTokenClient(); // as the push service does
		bobSays("hello");
		StandIn.await(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("hello"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
		PushPopupActivity shown = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.pms_txt_msg)).getText().toString().contains("hello"));
		shown.findViewById(R.id.pms_btn_detail).performClick();
		assertEquals(500L, shadowOf(shown).getNextStartedActivity().getLongExtra("intentRoomId", 0));
	}

	private static Packets.TalkMessage message(long id, long sender, String text) {
		return Packets.TalkMessage.newBuilder().setMsgId(id).setRoomId(500).setSenderId(sender).setTime(System.currentTimeMillis())
				.setMsg("{\"name\":\"text_message\",\"msg\":\"" + text + "\"}").build();
	}

	@Test
	public void theSettingsAndTheOpenRoomDecideWhatIsShown() {
		// no popup when the setting is off: the notification only
		Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyPopup", false);
		OTOControl.getSharedInstance().onMsgReceived(Collections.singletonList(message(3000001, 1002, "one")));
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		assertNull(shadowOf(app).getNextStartedActivity());

		// nothing for my own message, a muted room or the room on screen
		notifications().cancelAll();
		OTOControl.getSharedInstance().onMsgReceived(Collections.singletonList(message(3000002, 1001, "mine")));
		ECTKTableDBbase.ShareInstance().update_tbPushSetting(500, 0); // the room's alarm switched off in its drawer
		OTOControl.getSharedInstance().onMsgReceived(Collections.singletonList(message(3000004, 1002, "muted")));
		ECTKTableDBbase.ShareInstance().update_tbPushSetting(500, 1);
		ECTKApplication.INSTANCE.setCurrentRoomId(500);
		OTOControl.getSharedInstance().onMsgReceived(Collections.singletonList(message(3000003, 1002, "open room")));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}
}
