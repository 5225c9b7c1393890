package com.caldero.tab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.MusicService;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.LoginControl;
import com.caldero.comm.util.Preferences;
import com.caldero.stubserver.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The tests' start of the main screen: the user signed in as the login screen leaves it, then TabMainActivity. */
public final class Tabs {
	private Tabs() {
	}

	/** Saves the id and the password encrypted with the sign-in's key, as LoginMember does after a typed sign-in. */
	public static void signedIn(String userId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		// Robolectric runs no bound service by itself: the audio tab's media browser gets the music service's binder.
		MusicService music = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				music.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
		// The app's singletons outlive each test's application under Robolectric: start them afresh, as a new process would.
		for (String[] f : new String[][] {{"com.caldero.library.ECTKTableDBbase", "instance"}, {"com.caldero.library.LoginControl", "lControl"},
				{"com.caldero.library.LoginControl", "userId"}, {"com.caldero.library.FriendsController", "fControl"}}) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		com.rentalor.opentalkon.OTOApp.Companion.getInstance().setupSateliteHost(); // the application may start before caldero.server is set
		Store.User u = StandIn.server().store().user(userId);
		u.loginPk = "0123456789abcdef0123456789abcdef";
		ECTKApplication.INSTANCE.setPk(u.loginPk);
		LoginControl.ShareInstance().setSaveUserId(userId);
		LoginControl.ShareInstance().setUserId(userId);
		LoginControl.ShareInstance().setSavePwd(new AES256Cipher().encrypt(u.pwd, u.loginPk));
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);
		ECTKApplication.INSTANCE.setPk(null);
	}

	/** The fragment the main screen's pager keeps at position. */
	@SuppressWarnings("unchecked")
	public static <T> T page(TabMainActivity a, int position) {
		return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.caldero.R.id.pager + ":" + position);
	}

	/** Starts the screen the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> T next(android.app.Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Picks the entry of the menu dialog shown last. */
	public static void choose(int which) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView list = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
				: ((android.app.AlertDialog) d).getListView();
		list.performItemClick(null, which, which);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Types into the first text field of the dialog shown last and taps its positive button. */
	public static void answer(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		firstEdit(d.getWindow().getDecorView()).setText(text);
		(d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				: ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private static android.widget.EditText firstEdit(View v) {
		if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	/** Taps the positive button of the dialog shown last. */
	public static void confirm() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		(d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				: org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The shown row of the list holding a text view with this text (the list laid out tall enough for all its rows). */
	public static View row(RecyclerView list, String text) {
		View v = find(list, text);
		if (v == null) throw new AssertionError("no row " + text);
		return v;
	}

	public static boolean shows(RecyclerView list, String text) {
		return find(list, text) != null;
	}

	private static View find(RecyclerView list, String text) {
		list.setItemAnimator(null); // rows on their way out would otherwise stay among the children
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
		return null;
	}

	private static boolean hasText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Signs in and starts the main screen; returns once its token registration has stored the token. */
	public static ActivityController<TabMainActivity> start(String userId) throws Exception {
		signedIn(userId);
		return launch();
	}

	/** Starts the main screen of the user signed in. */
	public static ActivityController<TabMainActivity> launch() {
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
		StandIn.await(() -> Preferences.INSTANCE.getAppPreferencesLong("otoUserId") != 0);
		while (shadowOf(c.get()).getNextStartedActivity() != null) {
			// the start's own prompts (battery optimisation) are not what the tests open
		}
		return c;
	}
}
