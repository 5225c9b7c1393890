package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.caldero.StandIn;
import com.caldero.login.LoginMember;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static final JsonObject VERSION = StandIn.server().store().seed.getAsJsonObject("version");

	@After
	public void restoreSeed() {
		VERSION.addProperty("forceUpdate", false);
		VERSION.addProperty("isServerCheck", 0);
		VERSION.addProperty("msg", "");
	}

	/** A screen the user leaves and comes back to, which asks the server for the version again; returns the dialog it shows. */
	private static AlertDialog returnToTheApp(ActivityController<LoginMember> c) {
		c.setup().windowFocusChanged(false);
		c.pause().stop().restart().resume();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aForcedUpdateLeadsToTheStore() {
		VERSION.addProperty("forceUpdate", true);
		ActivityController<LoginMember> c = Robolectric.buildActivity(LoginMember.class);
		AlertDialog d = returnToTheApp(c);
		assertEquals("업그레이드", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.caldero", shadowOf(c.get()).getNextStartedActivity().getDataString());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void maintenanceShowsTheServerMessageAndCloses() {
		VERSION.addProperty("isServerCheck", 1);
		VERSION.addProperty("msg", "서버 점검 중입니다.");
		ActivityController<LoginMember> c = Robolectric.buildActivity(LoginMember.class);
		AlertDialog d = returnToTheApp(c);
		assertEquals("서버 점검 중입니다.", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(c.get().isFinishing());
	}
}
