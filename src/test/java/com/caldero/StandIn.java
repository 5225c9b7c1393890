package com.caldero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldero.login.LoginMember;
import com.caldero.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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
		}
		return server;
	}

	/** Signs in through the app's login screen (typed id and password) and waits until it moves on to the next screen. */
	public static void login(String userId, String pwd) {
		Activity login = Robolectric.buildActivity(LoginMember.class).setup().get();
		((EditText) login.findViewById(R.id.editId)).setText(userId);
		((EditText) login.findViewById(R.id.editPwd)).setText(pwd);
		Intent before = shadowOf(login).peekNextStartedActivity();
		login.findViewById(R.id.loginBtn).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != before);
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
}
