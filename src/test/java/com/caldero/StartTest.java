package com.caldero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.caldero.comm.util.Preferences;
import com.caldero.library.AppControl;
import com.caldero.library.LoginControl;
import com.caldero.login.LoginMember;
import com.caldero.pincode.AppLockImpl;
import com.caldero.pincode.CustomPinActivity;
import com.caldero.profile.LoginProfileView;
import com.caldero.tab.TabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	/** Starts the launcher as a phone does, with the permissions it asks for granted, and returns the screen it opens. */
	private static Intent start() {
		return start(new Intent());
	}

	private static Intent start(Intent launch) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		StandIn.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void startsAtTheLoginScreenWithNoSavedPassword() {
		assertEquals(LoginMember.class.getName(), start().getComponent().getClassName());
	}

	private static void savedLogin() {
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("userId", "alice");
		LoginControl.ShareInstance().setSavePwd("c2F2ZWQ=");
	}

	@Test
	public void aSavedLoginGoesToProfileSetupTheMainTabOrThePinFirst() {
		savedLogin();
		assertEquals(LoginProfileView.class.getName(), start().getComponent().getClassName());

		Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", "Alice Kim");
		assertEquals(TabMainActivity.class.getName(), start().getComponent().getClassName());

		Preferences.INSTANCE.setAppPreferencesPrimiteve(AppLockImpl.getInstance().getPinCodeKey(), "1234");
		Intent pin = start();
		assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals(4, pin.getIntExtra("type", -1));
	}

	@Test
	public void aShareANotificationAndADeepLinkReachTheMainTabWithWhatTheyCarry() {
		savedLogin();
		Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", "Alice Kim");
		Intent share = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "Body"));
		assertEquals(TabMainActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Title\nBody", share.getStringExtra("shareMsg"));
		assertEquals("MSG", share.getStringExtra("shareMsgType"));

		assertEquals(500L, start(new Intent().putExtra("intentRoomId", 500L)).getLongExtra("intentRoomId", -1));

		Uri link = Uri.parse("com.ectk.14051501://share?roomId=500");
		assertEquals(TabMainActivity.class.getName(), start(new Intent(Intent.ACTION_VIEW, link)).getComponent().getClassName());
		assertEquals(link, AppControl.INSTANCE.getAppUriScheme());
	}

	@Test
	public void aDeniedPermissionShowsOneDialogWhenTheSplashComesBack() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup(); // the first run asks the system
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
		splash.pause();
		int[] denied = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
		splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		splash.resume();
		assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aDeepLinkHandedToTheOpenSplashIsTheOneKept() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Uri link = Uri.parse("com.ectk.14051501://invite?cmd=roominvite&roomId=500");
		splash.newIntent(new Intent(Intent.ACTION_VIEW, link));
		assertEquals(link, AppControl.INSTANCE.getAppUriScheme());
	}
}
