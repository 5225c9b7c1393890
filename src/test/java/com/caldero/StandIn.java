package com.caldero;

import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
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
	 * Leaves the app as a typed sign-in with "keep me signed in" (LoginMember) and the token registration that follows
	 * (TabMainActivity.setOTOsetting) leave it, without their screens: the stand-in issues the token.
	 */
	public static Store.User login(String userId) {
		Store.User u = server().store().user(userId);
		server().store().register(u, "robolectric");
		LoginControl lc = LoginControl.ShareInstance();
		lc.setSaveUserId(u.userId);
		lc.setUserId(u.userId);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);
		ECTKTableDBbase.ShareInstance().userInsert(u.otoId, u.nickNm, u.thumb, u.introDesc, u.userId);
		OTOApp.Companion.getInstance().getGetPref().getToken().setValue(u.token);
		OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(u.otoId);
		OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", u.token);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", u.otoId);
		lc.setUserThumbUrl(u.thumb);
		lc.setNickNm(u.nickNm);
		lc.setIntroDesc(u.introDesc);
		lc.setAdminRoomId(u.adminRoomId);
		lc.setIsPCUser(u.isPCUser);
		lc.setSelfRoomId(u.selfRoomId);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", u.realNickNm);
		return u;
	}
}
