package com.caldero.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.stubserver.Store;
import com.caldero.view.ImageCropActivity;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera photo of the first profile setup. A class of its own: the app keeps its cache folder from its first use in the process
 * (FileUtil.cachePath), and each test here has another application, so this test is the process's only one.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileCameraTest {
	static {
		StandIn.server();
	}

	@Test
	public void aCameraPhotoIsCroppedAndUploaded() throws Exception {
		Store.User carol = StandIn.server().store().user("carol");
		StandIn.login("carol");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		LoginProfileView v = Robolectric.buildActivity(LoginProfileView.class).setup().get();
		v.findViewById(R.id.albumBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent camera = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the picture to the address it was given
		try (OutputStream out = v.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(v).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(v).getNextStartedActivityForResult().intent;
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.okBtn).performClick();
		shadowOf(v).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		StandIn.await(() -> !carol.thumb.isEmpty());
	}
}
