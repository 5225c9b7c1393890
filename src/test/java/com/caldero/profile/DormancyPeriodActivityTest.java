package com.caldero.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.LoginControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DormancyPeriodActivityTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	@Test
	public void savesTheChosenPeriod() {
		LoginControl.ShareInstance().setUserId("dave");
		DormancyPeriodActivity d = Robolectric.buildActivity(DormancyPeriodActivity.class, new Intent().putExtra("periodTerm", 1)).setup().get();
		((RadioButton) d.findViewById(R.id.option3)).setChecked(true);
		d.findViewById(R.id.dormancyBtn).performClick();
		StandIn.await(d::isFinishing);
		assertEquals(10, StandIn.server().store().user("dave").dormancyPeriod);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dormancy_prevention_period), ShadowToast.getTextOfLatestToast());
		StandIn.server().store().user("dave").dormancyPeriod = 0;
	}
}
