package com.caldero.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;
import com.caldero.view.web.EtcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	@Test
	public void opensItsPagesAndTheOpenLicences() {
		LoginControl.ShareInstance().setUserId("alice");
		Preferences.INSTANCE.setAppPreferencesPrimiteve("alicenoticeNewBtn", 1);
		CustomerCenter c = Robolectric.buildActivity(CustomerCenter.class).setup().get();
		assertEquals(View.VISIBLE, c.findViewById(R.id.noticeNewImg).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.helpNewImg).getVisibility());
		c.findViewById(R.id.noticeLy).performClick();
		assertEquals(EtcView.ETC_MODE.NOTICE, shadowOf(c).getNextStartedActivity().getSerializableExtra("mode"));
		c.findViewById(R.id.privacyStatementLy).performClick();
		assertEquals(EtcView.ETC_MODE.INFORMATIONPOLICY, shadowOf(c).getNextStartedActivity().getSerializableExtra("mode"));

		c.findViewById(R.id.openLicenseLy).performClick();
		OpenLicenseRead l = Robolectric.buildActivity(OpenLicenseRead.class, shadowOf(c).getNextStartedActivity()).setup().get();
		for (int id : new int[] {R.id.volleyLicenseTxt, R.id.universalLicenseTxt, R.id.draglistLicenseTxt, R.id.indicatorLicenseTxt,
				R.id.kakaoLicenseTxt, R.id.pagertabstripLicenseTxt, R.id.twemojiTxt})
			assertTrue(((TextView) l.findViewById(id)).getText().toString().contains("License"));
	}
}
