package com.caldero;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;
import com.caldero.login.LoginMember;
import com.caldero.stubserver.StubServer;
import com.rentalor.opentalkon.OTOApp;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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
		LoginMember m = Robolectric.buildActivity(LoginMember.class).setup().get();
		((EditText) m.findViewById(R.id.editId)).setText(userId);
		((EditText) m.findViewById(R.id.editPwd)).setText(server().store().user(userId).pwd);
		m.findViewById(R.id.loginBtn).performClick();
		await(m::isFinishing);
		shadowOf(m).getNextStartedActivity();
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
}
