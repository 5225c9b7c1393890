package com.caldero.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;
import com.caldero.stubserver.Store;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.ImageCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginProfileViewTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	@Test
	public void setsUpTheProfileWithAPhotoAfterTheFirstLogin() throws Exception {
		Store.User carol = StandIn.server().store().user("carol");
		String nick = carol.nickNm, real = carol.realNickNm, intro = carol.introDesc;
		try {
			StandIn.login("carol");
			LoginProfileView v = Robolectric.buildActivity(LoginProfileView.class).setup().get();
			EditText name = v.findViewById(R.id.editUserNm);
			StandIn.await(() -> "Carol".equals(name.getText().toString()));

			File photo = new File(v.getCacheDir(), "album.png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			v.findViewById(R.id.albumBtn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			Intent pick = shadowOf(v).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent cropIntent = shadowOf(v).getNextStartedActivityForResult().intent;
			ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
			crop.findViewById(R.id.okBtn).performClick();
			shadowOf(v).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
			StandIn.await(() -> !carol.thumb.isEmpty());

			while (shadowOf(v).getNextStartedActivity() != null) ;
			name.setText("Carol P");
			((EditText) v.findViewById(R.id.editIntroduce)).setText("Painter");
			v.findViewById(R.id.confirmBtn).performClick();
			StandIn.await(() -> shadowOf(v).peekNextStartedActivity() != null);
			assertEquals(TabMainActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
			assertEquals("Carol P", carol.nickNm);
			assertEquals("Painter", carol.introDesc);
			assertEquals("Carol P", Preferences.INSTANCE.getAppPreferencesString("realNickNm"));
			assertTrue(Preferences.INSTANCE.getAppPreferencesBoolean("passiveLogin"));
		} finally {
			carol.nickNm = nick;
			carol.realNickNm = real;
			carol.introDesc = intro;
			carol.thumb = "";
		}
	}

	@Test
	public void anEmptyNameIsNotSaved() {
		LoginControl.ShareInstance().setUserId("dave");
		LoginProfileView v = Robolectric.buildActivity(LoginProfileView.class).setup().get();
		EditText name = v.findViewById(R.id.editUserNm);
		StandIn.await(() -> "Dave".equals(name.getText().toString()));
		name.setText("");
		v.findViewById(R.id.confirmBtn).performClick();
		assertEquals("이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(v).peekNextStartedActivity());
	}
}
