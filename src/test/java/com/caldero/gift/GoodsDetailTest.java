package com.caldero.gift;

import static com.caldero.gift.GiftShopTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.info.UserInfo;
import com.caldero.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
	static {
		StandIn.server();
	}

	private Store store;

	@Before
	public void signIn() {
		StandIn.registered("alice");
		store = StandIn.server().store();
	}

	static GoodsDetailView detail(String goodsCd) {
		GoodsDetailView d = Robolectric.buildActivity(GoodsDetailView.class, new Intent().putExtra("goodsCD", goodsCd)).setup().get();
		StandIn.await(() -> ((TextView) d.findViewById(R.id.goodsNm)).getText().length() > 0);
		return d;
	}

	private static int heart(GoodsDetailView d) {
		return shadowOf(((ImageView) d.findViewById(R.id.zzimStatusImg)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the friend list and picks the friend (rows follow the header). */
	static void pick(GiftSelectView select, String userId) {
		ListView friends = select.findViewById(R.id.selectList);
		StandIn.await(() -> GiftShopTest.items(friends).stream().anyMatch(f -> ((UserInfo) f).userId.equals(userId)));
		int row = GiftShopTest.items(friends).indexOf(GiftShopTest.items(friends).stream().filter(f -> ((UserInfo) f).userId.equals(userId)).findFirst().get());
		friends.performItemClick(null, row + 1, 0);
	}

	@Test
	public void wishListTogglesFromTheGoodsDetail() {
		GoodsDetailView d = detail("G007");
		assertEquals("Cheese Cake", ((TextView) d.findViewById(R.id.goodsNm)).getText().toString());
		d.findViewById(R.id.zzimLy).performClick();
		StandIn.await(() -> heart(d) == R.drawable.zzim_heart_on);
		assertTrue(store.wishes("alice").contains("G007"));
		d.findViewById(R.id.zzimLy).performClick();
		StandIn.await(() -> heart(d) == R.drawable.zzim_heart);
		assertFalse(store.wishes("alice").contains("G007"));
	}

	@Test
	public void wishTapBeforeTheDetailArrivesLeavesTheScreenUsable() {
		GoodsDetailView d = Robolectric.buildActivity(GoodsDetailView.class, new Intent().putExtra("goodsCD", "G007")).create().get();
		d.findViewById(R.id.zzimLy).performClick();
		StandIn.await(() -> ((TextView) d.findViewById(R.id.goodsNm)).getText().length() > 0);
		assertFalse(store.wishes("alice").contains("G007"));
	}

	@Test
	public void detailImageOpensInAZoomableView() {
		GoodsDetailView d = detail("G001");
		d.findViewById(R.id.productDetailBtn).performClick();
		GoodsDetailImage image = follow(d);
		assertTrue(image.getIntent().getStringExtra("detailImgUrl").endsWith("G001_detail.png"));
		assertNotNull((TouchImage) image.findViewById(R.id.touchImg));
	}

	@Test
	public void goodsNoLongerSoldEndWithAnAlert() {
		GoodsDetailView d = Robolectric.buildActivity(GoodsDetailView.class, new Intent().putExtra("goodsCD", "G024")).setup().get();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((TextView) d.findViewById(R.id.goodsNm)).getText().toString());
	}

	@Test
	public void aGiftLinkWithoutAGoodsCodeEndsWithAnAlert() {
		Robolectric.buildActivity(GoodsDetailView.class, new Intent().putExtra("goodsCD", (String) null)).setup();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void askingAFriendSendsAButtonMessageIntoTheirOneToOneChat() {
		GoodsDetailView d = detail("G009");
		d.findViewById(R.id.askLy).performClick();
		GiftSelectView select = follow(d);
		pick(select, "bob");
		shadowOf(select).clickMenuItem(R.id.msgConfirm);
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Store.Room room = store.oneToOneRoom(java.util.Set.of(1001L, 1002L));
		assertNotNull(room);
		assertTrue(store.pendingPushes(1002).stream().anyMatch(p -> p.roomId == room.roomId && p.msg.contains("cmd=ask&goodsCd=G009")));
	}
}
