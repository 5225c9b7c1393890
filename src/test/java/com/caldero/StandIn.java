package com.caldero;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.stubserver.Store;
import com.caldero.stubserver.StubServer;
import com.rentalor.opentalkon.OTOApp;

import java.util.function.BooleanSupplier;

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
	 * registration (token, otoId, own row in the DB), then the app's own 3-day load of rooms and messages from the stand-in.
	 */
	public static Store.User loggedIn(String userId) {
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
		// the first test of a run may have started the application before server() set the property
		OTOApp.Companion.getInstance().setupSateliteHost();
		OTOControl.getSharedInstance().load3DaysMsgs();
		await(() -> !OTOControl.getSharedInstance().isLoading3DaysMsg);
		return u;
	}
}
