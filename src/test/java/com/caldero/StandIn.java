package com.caldero;

import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.stubserver.Store;
import com.caldero.stubserver.StubServer;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.opentalkon.data.TAPreference;
import com.rentalor.pushpackets.protobuf.Packets;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The stand-in servers for the tests: started once, on 127.0.0.1, with the app's setting pointed at them. */
public final class StandIn {
	private static StubServer server;

	private StandIn() {
	}

	/** Call before the application starts (a static block of the test class), so the app reads the setting at start. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("caldero.server", server.baseUrl());
			// Retrofit picks its platform once, by java.vm.name: as "Dalvik" it delivers callbacks on the main looper, as on a device
			String vm = System.getProperty("java.vm.name");
			System.setProperty("java.vm.name", "Dalvik");
			try {
				new retrofit2.Retrofit.Builder();
			} finally {
				System.setProperty("java.vm.name", vm);
			}
		}
		return server;
	}

	/** Runs the main looper, where replies arrive, until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The state the app keeps after sign-in and token registration (ids in LoginControl, the stand-in's token in TAPreference), then the 3-day load. */
	public static Store.User signedIn(String userId) {
		Store st = server().store();
		OTOApp.Companion.getInstance().setupSateliteHost(); // the application may start before the test class sets caldero.server
		Store.User u = st.user(userId);
		st.register(u, "test-device");
		LoginControl lc = LoginControl.ShareInstance();
		lc.setSaveUserId(userId);
		lc.setUserId(userId);
		lc.setNickNm(u.nickNm);
		lc.setAdminRoomId(u.adminRoomId);
		lc.setSelfRoomId(u.selfRoomId);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", u.token);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", u.otoId);
		TAPreference pref = OTOApp.Companion.getInstance().getGetPref();
		pref.getToken().setValue(u.token);
		pref.getUser_id().setValue(u.otoId);
		pref.getAppCode().setValue(1);
		ECTKTableDBbase.ShareInstance().userInsert(u.otoId, u.nickNm, "", u.introDesc, userId);
		OTOControl.getSharedInstance().load3DaysMsgs();
		await(() -> !OTOControl.getSharedInstance().isLoading3DaysMsg);
		return u;
	}

	/** Hands the talk messages and read notices queued for otoId to the app's push client, as its socket does, and acknowledges them. */
	public static void deliverPushes(long otoId) {
		List<Packets.TalkMessage> list = new ArrayList<>();
		for (Store.Push p : server().store().pendingPushes(otoId)) {
			list.add(Packets.TalkMessage.newBuilder().setMsgId(p.msgId).setRoomId(p.roomId).setSenderId(p.senderId).setTime(p.time).setMsg(p.msg).build());
			server().store().ackPush(otoId, p.msgId);
		}
		if (!list.isEmpty()) OTOApp.Companion.getInstance().getGetPushClient().onSendMessageReceived(list);
		List<Packets.NotifyRead> reads = new ArrayList<>();
		for (Store.Read r : server().store().takeReads(otoId)) reads.add(Packets.NotifyRead.newBuilder().setMsgId(r.msgId).setUnReadCount(r.unread).build());
		if (!reads.isEmpty()) OTOApp.Companion.getInstance().getGetPushClient().onNotify(reads);
		ShadowLooper.idleMainLooper();
	}
}
