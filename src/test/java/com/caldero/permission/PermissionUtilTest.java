package com.caldero.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.caldero.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
	static {
		StandIn.server();
	}

	@Test
	public void grantedGoesOnAndDeniedAsksForIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(PermissionUtil.INSTANCE.checkCameraPermission(activity));
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(PermissionUtil.INSTANCE.checkCameraPermission(again));
		assertNull(shadowOf(again).getLastRequestedPermission());
	}

	@Test
	public void storageNeedsNoPermissionFromAndroid10() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(PermissionUtil.INSTANCE.checkStoragePermission(activity));
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
