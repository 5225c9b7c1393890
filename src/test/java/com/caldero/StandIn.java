package com.caldero;

import com.caldero.stubserver.StubServer;
import com.rentalor.opentalkon.OTOApp;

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
			// the first test's application starts before its test class: the satellite client reads the setting again
			if (OTOApp.Companion.getInstance().getContext() != null) OTOApp.Companion.getInstance().setupSateliteHost();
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
}
