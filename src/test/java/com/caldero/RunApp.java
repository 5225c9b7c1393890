package com.caldero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone does (README: mvn -B -q test -Dtest=RunApp): the application from the manifest, then its launcher,
 * granting the permissions the launcher asks for, and prints the screen it reaches with the texts on it. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	static {
		StandIn.server();
	}

	@Test
	public void run() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		ShadowEnvironment.addExternalDir("sdcard");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
		if (asked != null && next != null && next.getComponent() == null) {
			// the user allows what the launcher asks for
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			next = shadowOf(c.get()).getNextStartedActivity();
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) System.out.println("  " + t.getText());
			else if (t.getHint() != null && t.getHint().length() > 0) System.out.println("  (" + t.getHint() + ")");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
