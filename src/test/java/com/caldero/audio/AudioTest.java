package com.caldero.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.info.MusicInfo;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.share.ShareActivity;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp", instrumentedPackages = "retrofit2",
		shadows = {AudioTest.RetrofitOnMain.class, AudioTest.Session.class, AudioTest.Controller.class, AudioTest.Transport.class})
public class AudioTest {
	static {
		StandIn.server();
	}

	/** On Android, Retrofit hands replies to the main thread; off Android (as under Robolectric) it calls back on OkHttp's threads. */
	@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
	public static class RetrofitOnMain {
		@Implementation
		protected Executor defaultCallbackExecutor() {
			return r -> new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Robolectric's framework media session neither keeps its flags nor passes a controller's transport controls on to its
	 * callback; these shadows do both for the one session in the process (MusicService's), on the main looper.
	 */
	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		static long flags;
		static MediaSession.Callback callback;

		@Implementation
		protected void setFlags(int f) {
			flags = f;
		}

		@Implementation
		protected void setCallback(MediaSession.Callback cb, Handler handler) {
			callback = cb;
		}

		static void post(Consumer<MediaSession.Callback> call) {
			new Handler(Looper.getMainLooper()).post(() -> call.accept(callback));
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@Implementation
		protected long getFlags() {
			return Session.flags;
		}
	}

	@Implements(MediaController.TransportControls.class)
	public static class Transport {
		@Implementation protected void prepare() { Session.post(MediaSession.Callback::onPrepare); }
		@Implementation protected void play() { Session.post(MediaSession.Callback::onPlay); }
		@Implementation protected void pause() { Session.post(MediaSession.Callback::onPause); }
		@Implementation protected void stop() { Session.post(MediaSession.Callback::onStop); }
		@Implementation protected void skipToNext() { Session.post(MediaSession.Callback::onSkipToNext); }
		@Implementation protected void skipToPrevious() { Session.post(MediaSession.Callback::onSkipToPrevious); }
		@Implementation protected void seekTo(long pos) { Session.post(c -> c.onSeekTo(pos)); }
		@Implementation protected void playFromMediaId(String id, Bundle extras) { Session.post(c -> c.onPlayFromMediaId(id, extras)); }
		@Implementation protected void sendCustomAction(String action, Bundle args) { Session.post(c -> c.onCustomAction(action, args)); }
	}

	private Application app;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's singletons outlive a test: start every test with no songs on the device
		AudioJavaControl.songListMap.clear();
		AudioJavaControl.musicFileName.clear();
		AudioJavaControl.mediaJtaIdx = "-1";
		AudioJavaControl.mediaProcess = AudioJavaControl.PLAY_TYPE.STOP;
		AudioJavaControl.SONG_NUMBER = -1;
		AudioJavaControl.mQueueIndex = -1;
		File[] old = FileUtil.INSTANCE.getInternalPath().listFiles();
		if (old != null) for (File f : old) f.delete();
		StandIn.login("alice", "alice1234");
		ECTKTableDBbase.ShareInstance().delete_tbMusic("");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		service = Robolectric.buildService(MusicService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.get().onBind(new Intent("android.media.browse.MediaBrowserService")));
	}

	// ---- jobs

	@Test
	public void mySongsListTheBasicSongsAndPlayInTheMiniPlayer() {
		TabMainActivity tab = audioTab();
		ListView list = tab.findViewById(R.id.musicList);
		assertEquals(3, list.getCount());
		assertEquals("Alice님이 보유한 음원 총 3편", text(tab, R.id.myMusicTxt));
		assertEquals("기본 음원 1", text(list.getChildAt(0), R.id.musicTitle));

		list.getChildAt(1).performClick();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bottomPlayLy).getVisibility());
		assertEquals("기본 음원 2", text(tab, R.id.nowSongTitle));

		tab.findViewById(R.id.playAndStopImg).performClick();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE);
	}

	@Test
	public void fullPlayerSkipsAndPlaysInTheBackgroundWithANotification() {
		TabMainActivity tab = audioTab();
		play(tab, 0);
		tab.findViewById(R.id.textLayout).performClick();
		AudioPlay player = next(tab, AudioPlay.class);
		ShadowLooper.idleMainLooper();
		assertEquals("기본 음원 1", text(player, R.id.musicTitle));

		player.findViewById(R.id.nextBtn).performClick();
		StandIn.await(() -> "3".equals(AudioJavaControl.mediaJtaIdx) && AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);
		assertEquals("기본 음원 2", text(player, R.id.musicTitle));
		Notification playing = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("기본 음원 2", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(actions(playing).contains(app.getString(R.string.pause)));

		player.findViewById(R.id.playStopBtn).performClick();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE);
		Notification paused = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MediaNotificationManager.NOTIFICATION_ID);
		assertTrue(actions(paused).contains(app.getString(R.string.play)));
	}

	@Test
	public void catalogueDownloadsASongFromTheServerAndPlaysIt() throws Exception {
		TabMainActivity tab = audioTab();
		wifi();
		tab.findViewById(R.id.allListBtn).performClick();
		AudioListAll all = next(tab, AudioListAll.class);
		ListView list = all.findViewById(R.id.fullMusicList);
		StandIn.await(() -> list.getCount() == 6 && list.getChildCount() > 0);
		View song = row(list, "아침 명상");
		assertEquals(View.VISIBLE, song.findViewById(R.id.newImg).getVisibility());
		assertEquals(View.GONE, row(list, "기본 음원 1").findViewById(R.id.musicDownLoadLy).getVisibility());

		Intent before = shadowOf(all).peekNextStartedActivity();
		song.findViewById(R.id.musicDownLoadLy).performClick();
		StandIn.await(() -> shadowOf(all).peekNextStartedActivity() != before);
		Intent play = shadowOf(all).getNextStartedActivity();
		assertEquals(AudioPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(10, play.getIntExtra("downLoadedMusicIdx", -1));
		assertTrue(all.isFinishing());
		assertTrue(file("00010.jta").exists());
		assertEquals("아침 명상", ECTKTableDBbase.ShareInstance().selected_tbMusic("00010.jta").get(0).getTitle());
		assertEquals(4, ((ListView) tab.findViewById(R.id.musicList)).getCount());
	}

	@Test
	public void listEditorReordersAndDeletesInTheMusicTable() throws Exception {
		fetch("00010.jta");
		TabMainActivity tab = audioTab();
		tab.findViewById(R.id.editListBtn).performClick();
		AudioListEdit edit = next(tab, AudioListEdit.class);
		ListView list = edit.findViewById(android.R.id.list);
		assertEquals(List.of(2, 3, 4, 10), order());

		drag(list, 0, 2);
		assertEquals(List.of(3, 4, 2, 10), order());
		assertEquals("기본 음원 2", text(((ListView) tab.findViewById(R.id.musicList)).getChildAt(0), R.id.musicTitle));

		shadowOf(edit).clickMenuItem(R.id.audio_delete_menu);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delBtn).getVisibility());
		list.getChildAt(3).findViewById(R.id.delBtn).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(3, 4, 2), order());
		assertFalse(file("00010.jta").exists());
		assertEquals(3, list.getCount());
	}

	@Test
	public void listEditorSortsByAlbumNameAndByDownloadInTheEditorAndTheAudioTab() throws Exception {
		TabMainActivity tab = audioTab();
		fetch("00011.jta"); // downloaded after the basic songs
		selectTab(tab, 1);
		selectTab(tab, 3);
		tab.findViewById(R.id.editListBtn).performClick();
		AudioListEdit edit = next(tab, AudioListEdit.class);
		ListView list = edit.findViewById(android.R.id.list);
		ListView songs = tab.findViewById(R.id.musicList);
		drag(list, 3, 1); // a manual order unlike both sorts

		edit.findViewById(R.id.albumNmSortBtn).performClick();
		ShadowLooper.idleMainLooper();
		List<String> byAlbum = List.of("저녁 산책", "기본 음원 1", "기본 음원 2", "기본 음원 3"); // 걷기 음악 before 기본 음원
		assertEquals(byAlbum, titles(list));
		assertEquals(byAlbum, titles(songs));

		edit.findViewById(R.id.downLoadSorBtn).performClick();
		ShadowLooper.idleMainLooper();
		List<String> byDownload = List.of("기본 음원 1", "기본 음원 2", "기본 음원 3", "저녁 산책");
		assertEquals(byDownload, titles(list));
		assertEquals(byDownload, titles(songs));
	}

	// ---- rules

	@Test
	public void listEditorShowsEachSongsLengthFromItsSeconds() {
		TabMainActivity tab = audioTab();
		tab.findViewById(R.id.editListBtn).performClick();
		AudioListEdit edit = next(tab, AudioListEdit.class);
		assertEquals("00:10", text(((ListView) edit.findViewById(android.R.id.list)).getChildAt(0), R.id.musicDuration)); // seed songs last 10 s
	}

	@Test
	public void aJtaFileGivesBackItsHeaderAndTheMp3ItHides() throws Exception {
		File jta = file("00003.jta");
		try (InputStream in = app.getAssets().open("00003.jta")) {
			Files.copy(in, jta.toPath());
		}
		MusicInfo info = AudioJavaControl.getMetadata(jta);
		assertEquals(3, info.getJtaIdx());
		assertEquals("기본 음원 2", info.getTitle());
		assertEquals(10, info.getDuration());

		File mp3 = AudioJavaControl.writeTempMp3(app, jta);
		assertEquals(jta.length() - 142638, mp3.length());
		byte[] head = new byte[2];
		try (RandomAccessFile f = new RandomAccessFile(mp3, "r")) {
			f.readFully(head);
		}
		assertEquals(0xFFE0, ((head[0] & 0xFF) << 8 | head[1] & 0xFF) & 0xFFE0); // an MPEG audio frame starts the file
	}

	@Test
	public void selectingTheTabPutsBackMissingBasicSongsAndAddsNewFiles() throws Exception {
		TabMainActivity tab = audioTab();
		file("00003.jta").delete();
		fetch("00010.jta");
		fetch("00011.jta");
		selectTab(tab, 1);
		selectTab(tab, 3);
		assertTrue(file("00003.jta").exists());
		assertEquals("Alice님이 보유한 음원 총 5편", text(tab, R.id.myMusicTxt));
		assertEquals(5, ((ListView) tab.findViewById(R.id.musicList)).getCount());
	}

	@Test
	public void theEndOfASongFollowsTheRepeatMode() {
		TabMainActivity tab = audioTab();
		AudioJavaControl.setJTARepeatMode(0); // next song
		play(tab, 0);
		endSong();
		StandIn.await(() -> "3".equals(AudioJavaControl.mediaJtaIdx) && AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);

		AudioJavaControl.setJTARepeatMode(1); // the same song again
		endSong();
		assertEquals("3", AudioJavaControl.mediaJtaIdx);
		assertEquals(AudioJavaControl.PLAY_TYPE.PLAY, AudioJavaControl.mediaProcess);

		AudioJavaControl.setJTARepeatMode(2); // through the list once: stops after the last song
		endSong();
		StandIn.await(() -> "4".equals(AudioJavaControl.mediaJtaIdx) && AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);
		endSong();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE);
		assertEquals("4", AudioJavaControl.mediaJtaIdx);
	}

	@Test
	public void theMiniPlayerStaysOnAPausedSongToResumeIt() {
		TabMainActivity tab = audioTab();
		play(tab, 0);
		tab.findViewById(R.id.playAndStopImg).performClick();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PAUSE);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bottomPlayLy).getVisibility());
		tab.findViewById(R.id.playAndStopImg).performClick();
		StandIn.await(() -> AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);
	}

	@Test
	public void skipButtonsWithNoSongsDoNothing() {
		Session.post(MediaSession.Callback::onSkipToNext);
		Session.post(MediaSession.Callback::onSkipToPrevious);
		ShadowLooper.idleMainLooper();
		assertEquals("-1", AudioJavaControl.mediaJtaIdx);
		assertEquals(AudioJavaControl.PLAY_TYPE.STOP, AudioJavaControl.mediaProcess);
	}

	@Test
	public void thePlayerOnANarrowScreenGivesTheVolumeBarItsHeight() {
		TabMainActivity tab = audioTab();
		play(tab, 0);
		tab.findViewById(R.id.textLayout).performClick();
		AudioPlay player = next(tab, AudioPlay.class);
		assertTrue(player.findViewById(R.id.volumeSeekbar).getLayoutParams().height > 0);
	}

	@Test
	public void thePlayerSharesOnlySongsTheServerLetsShare() throws Exception {
		fetch("00011.jta");
		TabMainActivity tab = audioTab();
		play(tab, 0);
		tab.findViewById(R.id.textLayout).performClick();
		AudioPlay player = next(tab, AudioPlay.class);
		Intent before = shadowOf(player).peekNextStartedActivity();
		player.findViewById(R.id.audio_share_img).performClick();
		StandIn.await(() -> shadowOf(player).peekNextStartedActivity() != before);
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("playShare", false));
		assertEquals(StandIn.server().baseUrl() + "/v1/AUTH_YOUR_ACCOUNT_ID/jta/00002.jta", share.getStringExtra("cdnUrl"));
		android.content.pm.ResolveInfo self = new android.content.pm.ResolveInfo(); // the app itself among the share targets
		self.activityInfo = new android.content.pm.ActivityInfo();
		self.activityInfo.packageName = "com.caldero";
		self.activityInfo.name = com.caldero.delivery.DeliveryTabActivity.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), self);
		ShareActivity song = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertEquals("함께 들어요!\n기본 음원 1\nBy 기본 음원", ((TextView) song.findViewById(R.id.shareTxt)).getText().toString());
		song.findViewById(R.id.shareBtn).performClick();
		com.caldero.tab.Tabs.choose(0);
		String data = shadowOf(song).getNextStartedActivity().getStringExtra("data");
		assertTrue(data, data.contains("00002.jta") && data.contains("기본 음원 1"));

		play(tab, 3); // a song the server does not let share
		Intent none = shadowOf(player).peekNextStartedActivity();
		player.findViewById(R.id.audio_share_img).performClick();
		StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && app.getString(R.string.audio_not_share)
				.equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertSame(none, shadowOf(player).peekNextStartedActivity());
	}

	@Test
	public void catalogueIgnoresSongLinksOutsideTheDownloadPrefix() {
		TabMainActivity tab = audioTab();
		wifi();
		tab.findViewById(R.id.allListBtn).performClick();
		AudioListAll all = next(tab, AudioListAll.class);
		ListView list = all.findViewById(R.id.fullMusicList);
		StandIn.await(() -> list.getCount() == 6 && list.getChildCount() > 0);
		Intent before = shadowOf(all).peekNextStartedActivity();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		row(list, "다른 곳의 음원").findViewById(R.id.musicDownLoadLy).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSame(before, shadowOf(all).peekNextStartedActivity());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(file("00012.jta").exists());
	}

	// ---- helpers

	/** The main screen after sign-in, on the audio tab (a tap on its tab). */
	private TabMainActivity audioTab() {
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		selectTab(tab, 3);
		return tab;
	}

	private static void selectTab(TabMainActivity tab, int index) {
		((ViewGroup) tab.findViewById(R.id.tabs)).getChildAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void play(TabMainActivity tab, int position) {
		ListView list = tab.findViewById(R.id.musicList);
		list.getChildAt(position).performClick();
		String id = String.valueOf(AudioJavaControl.songListMap.keySet().toArray()[position]);
		StandIn.await(() -> id.equals(AudioJavaControl.mediaJtaIdx) && AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY);
	}

	/** Lets the playing song run to its end (10 s). */
	private static void endSong() {
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** A song file from the stand-in put on the device, as if downloaded earlier. */
	private void fetch(String fileNm) throws Exception {
		try (InputStream in = new URL(StandIn.server().baseUrl() + "/v1/AUTH_YOUR_ACCOUNT_ID/jta/" + fileNm).openStream()) {
			Files.copy(in, file(fileNm).toPath());
		}
	}

	/** A file where the app keeps its songs (FileUtil keeps the files folder of the first test's application). */
	private static File file(String name) {
		return new File(FileUtil.INSTANCE.getInternalPath(), name);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(text(list.getChildAt(i), R.id.musicTitle))) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	/** The song titles of a list's rows, top to bottom. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.musicTitle));
		return titles;
	}

	/** jtaIdx of the songs in the music table's order. */
	private static List<Integer> order() {
		List<Integer> ids = new ArrayList<>();
		for (MusicInfo m : ECTKTableDBbase.ShareInstance().selected_tbMusic("")) ids.add(m.getJtaIdx());
		return ids;
	}

	private static List<String> actions(Notification n) {
		List<String> titles = new ArrayList<>();
		for (Notification.Action a : n.actions) titles.add(a.title.toString());
		return titles;
	}

	/** Drags a row by its handle and drops it on another row. */
	private static void drag(ListView list, int from, int to) {
		View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		View target = list.getChildAt(to);
		float y = target.getTop() + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r.centerX(), y, 0));
		ShadowLooper.idleMainLooper();
	}
}
