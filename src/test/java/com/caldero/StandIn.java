package com.caldero;

import com.caldero.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;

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
			// Retrofit picks its platform once, by the VM's name: as on a phone, replies then arrive on the main looper
			String vm = System.getProperty("java.vm.name");
			System.setProperty("java.vm.name", "Dalvik");
			try {
				new Retrofit.Builder();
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
}
