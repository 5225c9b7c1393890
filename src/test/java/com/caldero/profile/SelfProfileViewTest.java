package com.caldero.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.library.LoginControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelfProfileViewTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static String text(SelfProfileView v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServerProfileAndOpensItsEditors() {
		LoginControl.ShareInstance().setUserId("alice");
		StandIn.server().store().user("alice").dormancyPeriod = 5;
		try {
			SelfProfileView v = Robolectric.buildActivity(SelfProfileView.class).setup().get();
			StandIn.await(() -> "Alice".equals(text(v, R.id.line_nickNm)));
			assertEquals("010-1234-5678", text(v, R.id.line_Contacts));
			assertEquals("Hello", text(v, R.id.line_Introduction));
			assertEquals("5일", text(v, R.id.line_dormancyDay));
			while (shadowOf(v).getNextStartedActivity() != null) ;

			v.findViewById(R.id.line_nickNmLy).performClick();
			Intent edit = shadowOf(v).getNextStartedActivity();
			assertEquals(MemberProfileSubView.class.getName(), edit.getComponent().getClassName());
			assertEquals("NICKNM", edit.getStringExtra("gbn"));
			assertEquals("Alice", edit.getStringExtra("content"));
			v.findViewById(R.id.line_dormancyLy).performClick();
			assertEquals(5, shadowOf(v).getNextStartedActivity().getIntExtra("periodTerm", -1));
			v.findViewById(R.id.line_ContactsLy).performClick();
			assertEquals(ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/HSPMember.aspx?ref=app&SiteType=EarthCitizenPassPort"
					+ "&frameNm=ifHspMember&func=GoLocation&flag=CellCheck&UserId=alice", shadowOf(v).getNextStartedActivity().getDataString());
		} finally {
			StandIn.server().store().user("alice").dormancyPeriod = 0;
		}
	}

	/** The profile image that arrives after the user left the screen is not loaded: the app does not crash. */
	@Test
	public void anImageArrivingAfterTheScreenClosedDoesNotCrash() {
		LoginControl.ShareInstance().setUserId("alice");
		ActivityController<SelfProfileView> c = Robolectric.buildActivity(SelfProfileView.class).setup();
		c.pause().stop().destroy();
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler h = Thread.currentThread().getUncaughtExceptionHandler();
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			c.get().getUserImgCache("");
			ShadowLooper.idleMainLooper();
		} finally {
			Thread.currentThread().setUncaughtExceptionHandler(h);
		}
		assertNull(crash[0]);
	}
}
