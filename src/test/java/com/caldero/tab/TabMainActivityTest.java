package com.caldero.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.PagerSlidingTabStrip;
import com.caldero.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
	static {
		StandIn.server();
	}

	@Test
	public void startsOnTheChatsTabRegistersTheTokenAndSyncsTheFolders() throws Exception {
		Store.Folder f = new Store.Folder();
		f.folderIdx = 7;
		f.folderNm = "Work";
		f.roomIds.add(500L);
		StandIn.server().store().user("alice").folders.add(f);

		TabMainActivity a = Tabs.start("alice").get();
		assertEquals(5, a.pager.getAdapter().getCount());
		assertEquals(1, a.pager.getCurrentItem());
		assertFalse(a.pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(a.findViewById(R.id.tabs) instanceof PagerSlidingTabStrip);
		assertEquals(StandIn.server().store().user("alice").token, Preferences.INSTANCE.getAppPreferencesString("otoToken"));
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().folderRoomList(7).size() > 0);
		assertEquals("Work", ECTKTableDBbase.ShareInstance().folderRoomList(7).get(0).getFolderNm());
	}

	@Test
	public void aStartWithTheTokenKeptLoadsTheBannersWithoutANewToken() throws Exception {
		ActivityController<TabMainActivity> first = Tabs.start("alice");
		String token = StandIn.server().store().user("alice").token;
		first.pause().stop().destroy();
		org.robolectric.Robolectric.buildActivity(TabMainActivity.class).setup();
		StandIn.await(() -> !ECTKApplication.INSTANCE.getRoomListTopBanner().isEmpty());
		assertEquals("Chats top banner", ECTKApplication.INSTANCE.getRoomListTopBanner().get(0).get("title"));
		assertEquals(1, ECTKApplication.INSTANCE.getFriendListBanner().size());
		assertEquals(token, StandIn.server().store().user("alice").token);
	}
}
