package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.caldero.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	static {
		StandIn.server();
	}

	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private static CustomViewPager pager(Activity activity) {
		CustomViewPager pager = new CustomViewPager(activity, null);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "tab" + position;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView v = new TextView(container.getContext());
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		return pager;
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 100, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 350 - i * 30, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 100, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void thePagingSwitchBlocksSwipesButNotTheTabs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		CustomViewPager pager = pager(activity);
		root.addView(pager);
		activity.setContentView(root);
		layout(root, 400, 400);

		pager.setPagingEnabled(false);
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity, null);
		tabs.setViewPager(pager);
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		pager.setCurrentItem(0, false);
		pager.setPagingEnabled(true);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aHeaderTakesAWholeRowBeforeTheItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HeaderGridView grid = new HeaderGridView(activity, null);
		grid.setNumColumns(2);
		TextView header = new TextView(activity);
		header.setText("banner");
		grid.addHeaderView(header);
		grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		layout(grid, 400, 800);

		assertEquals(5, grid.getCount());
		assertNull(grid.getItemAtPosition(1));
		assertEquals("a", grid.getItemAtPosition(2));
		assertFalse(grid.getAdapter().isEnabled(1));
		assertSame(header, ((ViewGroup) grid.getChildAt(0)).getChildAt(0));
		assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());
		assertEquals(400, header.getWidth());
	}
}
