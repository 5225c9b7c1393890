package com.caldero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.emoticon.util.EmoUtil;
import com.caldero.stubserver.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// FileUtil keeps the cache folder of the first test's application, where the camera is told to write; the FileProvider knows only the
// current one. So the camera test runs first (a real process has one application).
/** The chat room's emoticon panel, photo, camera and video sends, and media playback. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupViewMediaTest {
	static {
		StandIn.server();
	}

	private Store st;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		st = StandIn.server().store();
		StandIn.loggedIn("alice");
	}

	private GroupView open(long roomId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupView.class);
		intent.putExtra("MODE", GroupView.MODE.GENERAL);
		intent.putExtra("roomId", roomId);
		return Robolectric.buildActivity(GroupView.class, intent).setup().get();
	}

	private static long lastId(GroupView v) {
		return v.arrMsg.isEmpty() ? 0 : v.arrMsg.get(v.arrMsg.size() - 1).msgId;
	}

	/** The last message alice's devices were sent, as the satellite relays it. */
	private JsonObject lastPushed() {
		java.util.List<Store.Push> p = st.pendingPushes(1001);
		return JsonParser.parseString(p.get(p.size() - 1).msg).getAsJsonObject();
	}

	private View row(GroupView v, long msgId) {
		ListView list = v.findViewById(R.id.contentList);
		for (int i = 0; i < v.arrMsg.size(); i++) if (v.arrMsg.get(i).msgId == msgId) return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row " + msgId);
	}

	@Test
	public void sendsAnEmoticonPickedInThePanel() {
		// the main screen installs the basic sets from the app's assets
		for (ArrayList<String> set : ECTKApplication.eControl.arrBasicEmoIdx) EmoUtil.INSTANCE.setCopyBasicEmoticonFile(RuntimeEnvironment.getApplication(), set.get(0));
		GroupView v = open(500);
		v.findViewById(R.id.emoticonLy).performClick();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup tabs = panel.findViewById(R.id.emoticonTabLy);
		StandIn.await(() -> tabs.findViewWithTag("999902") != null);
		tabs.findViewWithTag("999902").performClick();
		RecyclerView grid = panel.findViewById(R.id.emoRecyclerView);
		grid.measure(0, 0);
		grid.layout(0, 0, 600, 600);
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.specialEmoLy).getVisibility());
		v.findViewById(R.id.confirmLy).performClick();
		StandIn.await(() -> lastId(v) > 0);
		assertEquals("999902,1", lastPushed().getAsJsonObject("append_data").get("emoticon").getAsString());
		assertEquals("999902,1", v.arrMsg.get(v.arrMsg.size() - 1).emoticon);
		assertEquals(View.VISIBLE, row(v, lastId(v)).findViewById(R.id.userEmoImg).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.specialEmoLy).getVisibility());
		panel.findViewById(R.id.emoticonBookmark).performClick(); // the favourites tab now holds it
		StandIn.await(() -> grid.getAdapter().getItemCount() == 1);
	}

	/** Taps the "+" button and the menu item at position (0 picture, 1 movie, 2 camera); returns the picker or camera it starts. */
	private static Intent attach(GroupView v, int position) {
		v.findViewById(R.id.bottomPlusLy).performClick();
		RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuRecyclerView);
		menu.measure(0, 0);
		menu.layout(0, 0, 600, 600);
		menu.findViewHolderForAdapterPosition(position).itemView.performClick();
		return shadowOf(v).getNextStartedActivityForResult().intent;
	}

	private static void writePicture(OutputStream out) throws Exception {
		try (out) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The room hands the picture to the crop screen; its OK sends the cropped picture through the room; returns the upload's path. */
	private String cropAndSend(GroupView v) {
		Intent crop = shadowOf(v).getNextStartedActivity();
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get().findViewById(R.id.okBtn).performClick();
		assertTrue(v.arrMsg.get(v.arrMsg.size() - 1).isTmepMsg); // shown while it uploads
		assertEquals("IMG", v.arrMsg.get(v.arrMsg.size() - 1).msgType);
		StandIn.await(() -> lastId(v) > 0);
		JsonObject append = lastPushed().getAsJsonObject("append_data");
		assertEquals("image", append.get("type").getAsString());
		assertEquals(append.get("img_url").getAsString(), v.arrMsg.get(v.arrMsg.size() - 1).fileUrl);
		return append.get("img_url").getAsString();
	}

	private static byte[] fetch(String path) throws Exception {
		return new java.net.URL(StandIn.server().baseUrl() + path).openStream().readAllBytes();
	}

	@Test
	public void sendsAPhotoFromTheAlbumThroughTheCropScreen() throws Exception {
		GroupView v = open(500);
		Intent pick = attach(v, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File photo = new File(v.getCacheDir(), "beach.jpg");
		writePicture(new FileOutputStream(photo));
		shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Bitmap sent = android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(fetch(cropAndSend(v))));
		assertEquals(40, sent.getWidth());
		assertEquals(30, sent.getHeight());
	}

	@Test
	public void aCameraShotGoesThroughTheCropScreen() throws Exception {
		GroupView v = open(500);
		Intent camera = attach(v, 2);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writePicture(v.getContentResolver().openOutputStream(out)); // the camera app writes the shot where it was asked to
		shadowOf(v).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(fetch(cropAndSend(v)).length > 0);
	}

	private static void networkUp() {
		Intent up = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		up.putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(up);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsAVideoWithUploadProgress() throws Exception {
		GroupView v = open(500);
		networkUp();
		Intent pick = attach(v, 1);
		assertEquals("video/*", pick.getType());
		File video = new File(v.getCacheDir(), "party.mp4");
		byte[] bytes = new byte[60000];
		java.util.Arrays.fill(bytes, (byte) 3);
		java.nio.file.Files.write(video.toPath(), bytes);
		shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals(View.VISIBLE, v.findViewById(R.id.include_progress).getVisibility());
		assertEquals("파일 업로드 중입니다...", ((android.widget.TextView) v.findViewById(R.id.progressBarTitle)).getText().toString());
		StandIn.await(() -> v.findViewById(R.id.include_progress).getVisibility() == View.GONE);
		JsonObject sent = lastPushed();
		assertEquals("video", sent.getAsJsonObject("append_data").get("type").getAsString());
		assertEquals(60000, fetch(sent.getAsJsonObject("append_data").get("video_url").getAsString()).length);
		StandIn.deliverPushes(1001); // the relayed message shows in the open room
		StandIn.await(() -> lastId(v) > 0);
		assertEquals("VIDEO", v.arrMsg.get(v.arrMsg.size() - 1).msgType);
	}

	private long postVideo(String path) {
		JsonObject append = new JsonObject();
		append.addProperty("type", "video");
		append.addProperty("video_url", path);
		append.addProperty("preview_url", "");
		JsonObject m = new JsonObject();
		m.addProperty("name", "text_message_with_append_data");
		m.addProperty("msg", "");
		m.add("append_data", append);
		return st.post(st.room(500), 1002, m, true).msgId;
	}

	@Test
	public void tappingAVideoPlaysItFromTheAddressTheServerGivesOrSaysItCannot() {
		String path = st.saveFile(new byte[3000], ".mp4", false);
		long video = postVideo(path), gone = postVideo("/res/removed.mp4");
		StandIn.deliverPushes(1001);
		GroupView v = open(500);
		row(v, video).findViewById(R.id.otherContentLy).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.progressLy).getVisibility());
		StandIn.await(() -> shadowOf(v).peekNextStartedActivity() != null);
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(StandIn.server().baseUrl() + path, play.getDataString());
		assertEquals("video/mp4", play.getType());
		assertEquals(View.GONE, v.findViewById(R.id.progressLy).getVisibility());

		row(v, gone).findViewById(R.id.otherContentLy).performClick();
		StandIn.await(() -> "오류가 발생하여 재생할 수 없습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, v.findViewById(R.id.progressLy).getVisibility());
	}
}
