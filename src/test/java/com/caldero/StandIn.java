package com.caldero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.login.LoginMember;
import com.caldero.stubserver.Store;
import com.rentalor.pushpackets.protobuf.Packets;
import com.caldero.stubserver.StubServer;
import com.rentalor.opentalkon.OTOApp;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.shadows.ShadowLooper;

/** The stand-in servers for the tests: started once, on 127.0.0.1, with the app's setting pointed at them. */
public final class StandIn {
	private static StubServer server;

	private StandIn() {
	}

	/**
	 * Call in a static block of the test class. One server per Robolectric sandbox (each has its own copy of these classes), none
	 * for the runner's own look at the test class outside it. A sandbox's first application starts before the test class is set up
	 * there, so the satellite address it read at start is read again once the server is up.
	 */
	public static synchronized StubServer server() {
		if (!(StandIn.class.getClassLoader() instanceof SandboxClassLoader)) return null;
		androidRetrofit();
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// the setting is one for the JVM, the servers one per sandbox: point it at this sandbox's
		if (!server.baseUrl().equals(System.getProperty("caldero.server"))) {
			System.setProperty("caldero.server", server.baseUrl());
			if (OTOApp.Companion.getInstance().getContext() != null) OTOApp.Companion.getInstance().setupSateliteHost();
		}
		return server;
	}

	/**
	 * Retrofit hands replies to the main thread only on a Dalvik VM (retrofit2.Platform, read once); elsewhere it calls back on
	 * OkHttp's threads. So it is first loaded here under that VM name, as on a device; the name is put back at once.
	 */
	private static void androidRetrofit() {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform", true, StandIn.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally {
			System.setProperty("java.vm.name", vm);
		}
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

	/**
	 * The state the app leaves after a typed sign-in (saved id and encrypted password, auto-login), the profile step and the token
	 * registration (token, otoId, own row in the DB).
	 */
	public static Store.User registered(String userId) {
		Store.User u = server().store().user(userId);
		server().store().register(u, "test-device");
		u.pk = u.loginPk = "0123456789abcdef0123456789abcdef";
		LoginControl lc = LoginControl.ShareInstance();
		lc.setSaveUserId(u.userId);
		lc.setUserId(u.userId);
		ECTKApplication.INSTANCE.setPk(u.loginPk);
		try {
			lc.setSavePwd(new AES256Cipher().encrypt(u.pwd, u.loginPk));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ECTKApplication.INSTANCE.setPk(null);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", u.realNickNm);
		OTOApp.Companion.getInstance().getGetPref().getToken().setValue(u.token);
		OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(u.otoId);
		OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", u.token);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", u.otoId);
		lc.setNickNm(u.nickNm);
		lc.setUserThumbUrl(u.thumb);
		lc.setIntroDesc(u.introDesc);
		lc.setAdminRoomId(u.adminRoomId);
		lc.setSelfRoomId(u.selfRoomId);
		lc.setIsPCUser(false);
		ECTKTableDBbase.ShareInstance().userInsert(u.otoId, u.nickNm, u.thumb, u.introDesc, u.userId);
		return u;
	}

	/** As registered, then the app's own 3-day load of rooms and messages from the stand-in. */
	public static Store.User loggedIn(String userId) {
		Store.User u = registered(userId);
		// the first test of a run may have started the application before server() set the property
		OTOApp.Companion.getInstance().setupSateliteHost();
		OTOControl.getSharedInstance().load3DaysMsgs();
		await(() -> !OTOControl.getSharedInstance().isLoading3DaysMsg);
		return u;
	}

	/** The app's singletons live as long as its process; under Robolectric they outlive each test's application: call in @Before. */
	public static void newProcess() {
		try {
			for (String[] f : new String[][] {{"com.caldero.library.ECTKTableDBbase", "instance"}, {"com.caldero.library.LoginControl", "userId"}}) {
				Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in as a seed user through the app's login screen, then registers the push token as the main screen does. */
	public static void login(String userId) {
		shadowOf(login(userId, server().store().user(userId).pwd)).getNextStartedActivity();
		String[] reply = new String[1];
		RetrofitController.INSTANCE.getUserToken(userId, new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {
				reply[0] = data;
			}

			@Override
			public void onFailure(int code) {
				reply[0] = "";
			}

			@Override
			public void onError(Throwable t) {
				reply[0] = "";
			}
		});
		await(() -> reply[0] != null);
		try {
			JSONObject o = new JSONObject(reply[0]);
			String token = URLDecoder.decode(o.getString("token"), "UTF-8");
			long otoId = Long.parseLong(URLDecoder.decode(o.getString("otoId"), "UTF-8"));
			OTOApp.Companion.getInstance().getGetPref().getToken().setValue(token);
			OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(otoId);
			Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", token);
			Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", otoId);
			LoginControl.ShareInstance().setNickNm(URLDecoder.decode(o.getString("nickNm"), "UTF-8"));
			LoginControl.ShareInstance().setAdminRoomId(o.getLong("adminRoomId"));
			LoginControl.ShareInstance().setSelfRoomId(o.getLong("selfRoomId"));
		} catch (Exception e) {
			throw new AssertionError(reply[0], e);
		}
	}

	/** Signs in through the app's login screen (typed id and password) and waits until it moves on to the next screen. */
	public static Activity login(String userId, String pwd) {
		Activity login = Robolectric.buildActivity(LoginMember.class).setup().get();
		((EditText) login.findViewById(R.id.editId)).setText(userId);
		((EditText) login.findViewById(R.id.editPwd)).setText(pwd);
		Intent before = shadowOf(login).peekNextStartedActivity();
		login.findViewById(R.id.loginBtn).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != before);
		return login;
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
