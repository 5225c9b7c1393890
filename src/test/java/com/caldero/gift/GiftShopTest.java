package com.caldero.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.info.GoodsInfo;
import com.caldero.library.CustomViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
		StandIn.registered("alice");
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

	/** The page of the shop's pager at position. */
	static View page(GiftTabActivity shop, int position) {
		return shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.giftPager + ":" + position).getView();
	}

	/** Starts the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static List<Object> items(View list) {
		ListAdapter a = ((AbsListView) list).getAdapter();
		if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) items.add(a.getItem(i));
		return items;
	}

	static List<String> goodsCds(View grid) {
		List<String> cds = new ArrayList<>();
		for (Object o : items(grid)) cds.add(((GoodsInfo) o).goodsCd);
		return cds;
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
	}

	@Test
	public void aPopupClosedForTodayStaysClosedWhenTheShopOpensAgain() {
		openShop();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.toDayCloseBtnLayout).performClick();
		assertFalse(popup.isShowing());
		GiftTabActivity again = openShop();
		StandIn.await(() -> again.findViewById(R.id.loadingLy).getVisibility() == View.GONE);
		assertEquals(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shopTabListsAllGoodsNewestFirstAndLoadsTheNextPageAtTheBottom() {
		View tab = page(openShop(), 1);
		GridView grid = tab.findViewById(R.id.goodsList);
		StandIn.await(() -> goodsCds(grid).size() == 20);
		assertEquals("G023", goodsCds(grid).get(0));
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		scroll.onScroll(grid, 12, 10, 22);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.await(() -> goodsCds(grid).size() == 23);
		assertFalse(goodsCds(grid).contains("G024"));
	}

	@Test
	public void returningToTheShopTabAfterTheNextPageListsEachGoodsOnce() {
		ActivityController<GiftTabActivity> controller = Robolectric.buildActivity(GiftTabActivity.class).setup();
		GiftTabActivity shop = controller.get();
		StandIn.await(() -> shop.arrTotalBrand.size() > 0);
		controller.windowFocusChanged(true);
		View tab = page(shop, 1);
		GridView grid = tab.findViewById(R.id.goodsList);
		StandIn.await(() -> goodsCds(grid).size() == 20);
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		scroll.onScroll(grid, 12, 10, 22);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.await(() -> goodsCds(grid).size() == 23);
		controller.pause().resume();
		StandIn.await(() -> tab.findViewById(R.id.progressLy).getVisibility() == View.GONE);
		assertEquals(goodsCds(grid).size(), new HashSet<>(goodsCds(grid)).size());
	}

	@Test
	public void aPopularGoodsThatIsNotRecommendedShowsTheHotBadge() {
		GridView grid = page(openShop(), 1).findViewById(R.id.goodsList);
		StandIn.await(() -> goodsCds(grid).size() == 20);
		View row = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getView(goodsCds(grid).indexOf("G008"), null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.hotImg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.recomImg).getVisibility());
	}

	@Test
	public void theFourSortsOrderTheGoods() {
		View tab = page(openShop(), 1);
		GridView grid = tab.findViewById(R.id.goodsList);
		StandIn.await(() -> goodsCds(grid).size() == 20);
		String[][] sorts = {{"lowPriceSrotTxt", "G011"}, {"highPriceSortTxt", "G016"}, {"popularSortTxt", "G001"}, {"latestSortTxt", "G023"}};
		for (String[] sort : sorts) {
			tab.findViewById(tab.getResources().getIdentifier(sort[0], "id", "com.caldero")).performClick();
			StandIn.await(() -> goodsCds(grid).get(0).equals(sort[1]) && goodsCds(grid).size() == 20);
		}
	}

	@Test
	public void themeAndBrandSubTabs() {
		GiftTabActivity shop = openShop();
		View tab = page(shop, 1);
		GridView grid = tab.findViewById(R.id.goodsList);
		tab.findViewById(R.id.themeTab).performClick();
		StandIn.await(() -> goodsCds(grid).equals(List.of("G001", "G002", "G006", "G007", "G014", "G008", "G017", "G020")));
		tab.findViewById(R.id.brandTab).performClick();
		ListView brands = tab.findViewById(R.id.brandList);
		assertEquals(View.VISIBLE, brands.getVisibility());
		assertEquals(4, brands.getAdapter().getCount());
		brands.performItemClick(null, 3, 0);
		assertEquals("c3", shadowOf(shop).getNextStartedActivity().getStringExtra("companyId"));
	}

	@Test
	public void tappingTheBrandListHeaderOpensNoBrand() {
		GiftTabActivity shop = openShop();
		View tab = page(shop, 1);
		tab.findViewById(R.id.brandTab).performClick();
		ListView brands = tab.findViewById(R.id.brandList);
		shadowOf(shop).clearNextStartedActivities();
		brands.performItemClick(null, 0, 0);
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void searchesGoodsByName() {
		GiftTabActivity shop = openShop();
		shadowOf(shop).clickMenuItem(R.id.gift_search_menu);
		GiftSearchActivity search = follow(shop);
		((EditText) search.findViewById(R.id.searchEdit)).setText("latte");
		search.findViewById(R.id.searchBtn).performClick();
		StandIn.await(() -> goodsCds(search.findViewById(R.id.giftList)).size() == 3);
		assertEquals("(3개)", ((TextView) search.findViewById(R.id.searchResultCnt)).getText().toString());
	}

	@Test
	public void saleListShowsDiscountedGoods() {
		GiftTabActivity shop = openShop();
		page(shop, 1).findViewById(R.id.saleImg).performClick();
		GoodsSaleList sale = follow(shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.giftPager + ":1").requireActivity());
		StandIn.await(() -> goodsCds(sale.findViewById(R.id.saleGoodsList)).size() == 5);
		assertTrue(goodsCds(sale.findViewById(R.id.saleGoodsList)).containsAll(List.of("G002", "G006", "G009", "G013", "G016")));
	}

	@Test
	public void storeListLeadsToABrandsGoodsAndItsSeller() {
		openShop();
		StoreList stores = Robolectric.buildActivity(StoreList.class).setup().get();
		ListView list = stores.findViewById(R.id.storeList);
		list.performItemClick(null, 0, 0);
		StoreGoodsList brand = follow(stores);
		StandIn.await(() -> goodsCds(brand.findViewById(R.id.giftList)).size() == 7);
		assertEquals("Bean Cafe (7)", ((TextView) brand.findViewById(R.id.companyNmTxt)).getText().toString());
		SellerInfoView seller = Robolectric.buildActivity(SellerInfoView.class, new Intent().putExtra("companyId", "c1")).setup().get();
		StandIn.await(() -> "Seoul Jongno 1".equals(((TextView) seller.findViewById(R.id.companyAddr)).getText().toString()));
	}

	@Test
	public void brandGoodsOfAnUnknownBrandEndWithAnAlert() {
		StoreGoodsList brand = Robolectric.buildActivity(StoreGoodsList.class, new Intent().putExtra("companyId", "c9")).setup().get();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(goodsCds(brand.findViewById(R.id.giftList)).isEmpty());
	}

	@Test
	public void recommendedExhibitListsItsGoods() {
		RecomProducts recom = Robolectric.buildActivity(RecomProducts.class, new Intent().putExtra("idx", "1")).setup().get();
		StandIn.await(() -> goodsCds(recom.findViewById(R.id.recomList)).size() == 3);
		assertEquals(List.of("G001", "G002", "G014"), goodsCds(recom.findViewById(R.id.recomList)));
	}
}
