package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialShareControlTest {
	static {
		StandIn.server();
	}

	private static final String[] APPS = {"com.caldero", "com.nhn.android.band", "com.facebook.katana", "com.kakao.talk", "com.kakao.story"};

	@Before
	public void installTextApps() {
		for (String pkg : APPS) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			ri.activityInfo.name = pkg + ".Send";
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.applicationInfo.packageName = pkg;
			ri.nonLocalizedLabel = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		}
	}

	/** Picks the app of package pkg in the chooser dialog. */
	private static void choose(String pkg) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = d.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName.equals(pkg)) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(pkg + " not offered");
	}

	@Test
	public void theShareScreenSendsItsTextToTheChosenApp() {
		StandIn.loggedIn("alice");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.shareBtn).performClick();
		choose("com.nhn.android.band");
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.nhn.android.band", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://app.share.example/M/JTA/openJiTalk.aspx"));
		// the default message is sent as it is: no prompt for input, which is the text field's hint
		assertFalse(sent.getStringExtra(Intent.EXTRA_TEXT).contains(((android.widget.EditText) share.findViewById(R.id.userTxt)).getHint()));
		assertTrue(share.isFinishing());
	}

	@Test
	public void eachKindOfAppGetsItsOwnForm() {
		SocialShareControl c = SocialShareControl.ShareInstance();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		c.shareContentInfo(a, "T", "D", "http://img.example/i.png", 10, 10, "http://web.example/w", "http://s.example", "full text", "{\"x\":1}", "Go", false);
		choose("com.caldero");
		Intent forward = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryTabActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("{\"x\":1}", forward.getStringExtra("data"));

		c.shareContentInfo(a, "T", "D", "http://img.example/i.png", 10, 10, "http://web.example/w", "http://s.example", "full text", "{}", "Go", false);
		choose("com.facebook.katana");
		assertEquals("http://web.example/w", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// KakaoStory is not there to take the story link: a notice, and the caller stays
		c.shareContentInfo(a, "T", "D", "http://img.example/i.png", 10, 10, "", "http://s.example", "full text", "{}", "Go", true);
		choose("com.kakao.story");
		assertEquals("카카오 스토리가 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
