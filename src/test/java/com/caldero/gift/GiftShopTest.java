package com.caldero.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.CustomViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GiftShopTest {
	static {
		StandIn.server();
	}

	@Before
	public void signIn() {
		StandIn.login("alice");
	}

	/** Opens the shop; the window gains focus once the main data is in, as after the first frame on a device. */
	static GiftTabActivity openShop() {
		ActivityController<GiftTabActivity> controller = Robolectric.buildActivity(GiftTabActivity.class).setup();
		GiftTabActivity shop = controller.get();
		StandIn.await(() -> shop.arrTotalBrand.size() > 0);
		controller.windowFocusChanged(true);
		StandIn.await(() -> ((GridView) shop.findViewById(R.id.brandView)).getAdapter().getCount() > 0);
		return shop;
	}

	@Test
	public void opensTheShopHomeWithItsSectionsAndPopup() {
		GiftTabActivity shop = openShop();
		assertEquals("1588-0000", Preferences.INSTANCE.getAppPreferencesString("customerCenterHp"));
		assertEquals(2, ((CustomViewFlipper) shop.findViewById(R.id.topFlipper)).getChildCount());
		assertEquals(1, ((CustomViewFlipper) shop.findViewById(R.id.middleFlipper)).getChildCount());
		assertEquals(2, ((ViewPager) shop.findViewById(R.id.popularPager)).getAdapter().getCount());
		assertEquals(3, ((GridView) shop.findViewById(R.id.themeView)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) shop.findViewById(R.id.recomPager)).getAdapter().getCount());
		assertEquals("(3)", ((TextView) shop.findViewById(R.id.brandCnt)).getText().toString());
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.toDayCloseBtnLayout).getVisibility() == View.VISIBLE);
	}
}
