package com.caldero.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	static {
		StandIn.server();
	}

	@Test
	public void sharesTheAppsAudioWithTheAppItself() throws Exception {
		ResolveInfo self = new ResolveInfo();
		self.activityInfo = new ActivityInfo();
		self.activityInfo.packageName = "com.caldero";
		self.activityInfo.name = DeliveryTabActivity.class.getName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), self);

		TabMainActivity a = Tabs.start("alice").get();
		a.pager.setCurrentItem(3);
		shadowOf(a).clickMenuItem(R.id.audio_share_menu);
		ShareActivity share = Tabs.next(a);
		((EditText) share.findViewById(R.id.userTxt)).setText("Listen");
		share.findViewById(R.id.shareBtn).performClick();
		Tabs.choose(0);
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(DeliveryTabActivity.class.getName(), next.getComponent().getClassName());
		JSONObject data = new JSONObject(next.getStringExtra("data"));
		assertTrue(data.toString(), data.toString().contains("Listen"));
	}
}
