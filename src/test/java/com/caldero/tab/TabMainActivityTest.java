package com.caldero.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.gift.GiftTabActivity;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.AppControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.PagerSlidingTabStrip;
import com.caldero.stubserver.Store;
import com.caldero.view.GroupView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** The launcher started with this intent by the signed-in user, as a phone starts it; returns the intent it opens the main tab with. */
	private static Intent splash(Intent launch) {
		Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", "Alice Kim");
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what the running app opened before
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		StandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent tab = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), tab.getComponent().getClassName());
		return tab;
	}

	private static ActivityController<TabMainActivity> openedWith(Intent launch) {
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class, splash(launch)).setup();
		StandIn.await(() -> Preferences.INSTANCE.getAppPreferencesLong("otoUserId") != 0);
		return c;
	}

	/** Waits for the activity to start a screen of this kind, skipping the others it starts. */
	private static Intent started(Activity a, Class<?> screen) {
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void studyGroup() {
		ECTKTableDBbase.ShareInstance().roomInsert(500, "N", 3, "Study group", "", 0, "");
		for (long id : new long[] {1001, 1002, 1003}) ECTKTableDBbase.ShareInstance().roomMemberInsert(500, id, "N", "N");
	}

	@Test
	public void aTextOrAPictureSharedFromAnotherAppIsForwardedFromTheMainTab() throws Exception {
		Tabs.signedIn("alice");
		TabMainActivity a = openedWith(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "Body")).get();
		EctkDbMsgInfo text = (EctkDbMsgInfo) started(a, DeliveryTabActivity.class).getSerializableExtra("msgInfo");
		assertEquals("Title\nBody", text.msg);
		assertEquals("MSG", text.msgType);

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		a = openedWith(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).get();
		EctkDbMsgInfo picture = (EctkDbMsgInfo) started(a, DeliveryTabActivity.class).getSerializableExtra("msgInfo");
		assertEquals("IMG", picture.msgType);
		assertEquals(photo.getPath(), picture.fileUrl);
	}

	@Test
	public void aNotificationTapOpensItsRoomAtStartAndWhileTheAppRuns() throws Exception {
		Tabs.signedIn("alice");
		studyGroup();
		ActivityController<TabMainActivity> c = openedWith(new Intent().putExtra("intentRoomId", 500L));
		assertEquals(500L, started(c.get(), GroupView.class).getLongExtra("roomId", 0));

		// the main tab is single-task: a later tap reaches the running one
		c.newIntent(splash(new Intent().putExtra("intentRoomId", 500L)));
		assertEquals(500L, started(c.get(), GroupView.class).getLongExtra("roomId", 0));
	}

	@Test
	public void aDeepLinkForwardsItsMessageOrOpensTheRoomItInvitesTo() throws Exception {
		Tabs.signedIn("alice");
		studyGroup();
		ActivityController<TabMainActivity> c = openedWith(new Intent(Intent.ACTION_VIEW, Uri.parse("com.ectk.14051501://share?msg=Hello")));
		assertEquals("Hello", ((EctkDbMsgInfo) started(c.get(), DeliveryTabActivity.class).getSerializableExtra("msgInfo")).msg);
		assertEquals(Uri.EMPTY, AppControl.INSTANCE.getAppUriScheme());

		c.newIntent(splash(new Intent(Intent.ACTION_VIEW, Uri.parse("com.ectk.14051501://invite?cmd=roominvite&roomId=500"))));
		assertEquals(500L, started(c.get(), GroupView.class).getLongExtra("roomId", 0));
	}

	@Test
	public void theGiftTabOpensTheGiftShopWhichClearsItsNewMarkAndLeavesThePagerOnTheTabBefore() throws Exception {
		ActivityController<TabMainActivity> c = Tabs.start("alice");
		TabMainActivity a = c.get();
		View mark = a.findViewById(R.id.newLy_gift);
		StandIn.await(() -> mark.getVisibility() == View.VISIBLE); // goods on sale alice has not seen
		PagerSlidingTabStrip tabs = a.findViewById(R.id.tabs);
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(4).performClick();
		Intent shop = started(a, GiftTabActivity.class);
		c.pause().stop();
		Robolectric.buildActivity(GiftTabActivity.class, shop).setup().get().finish();
		c.restart().resume();
		assertEquals(0, a.pager.getCurrentItem());
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void theGiftMarkStaysClearedAfterTheShopIsOpenedTwiceAndTheMainScreenStartsAgain() throws Exception {
		Tabs.start("alice").pause().stop().destroy(); // the token kept, a start loads the main data
		ActivityController<TabMainActivity> c = Tabs.launch();
		StandIn.await(() -> c.get().findViewById(R.id.newLy_gift).getVisibility() == View.VISIBLE);
		Robolectric.buildActivity(GiftTabActivity.class).setup().get().finish();
		Robolectric.buildActivity(GiftTabActivity.class).setup().get().finish();
		c.pause().stop().destroy();
		TabMainActivity again = Tabs.launch().get();
		StandIn.await(() -> !ECTKApplication.INSTANCE.getRoomListTopBanner().isEmpty());
		assertEquals(View.GONE, again.findViewById(R.id.newLy_gift).getVisibility());
	}

	@Test
	public void theFirstTypedLoginListsTheWaitingRoomsAndTheMessagesThatArriveAfter() throws Exception {
		Store st = StandIn.server().store();
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("name", "text_message");
		m.addProperty("msg", "Waiting for you");
		st.post(st.room(500), 1002, m, true);
		Tabs.signedIn("carol"); // the phone's permissions and music service; the typed login below saves its own sign-in
		com.caldero.profile.LoginProfileView profile = Tabs.next(StandIn.login("carol", st.user("carol").pwd));
		StandIn.await(() -> "Carol".equals(((android.widget.EditText) profile.findViewById(R.id.editUserNm)).getText().toString()));
		profile.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
		TabMainActivity a = Tabs.next(profile);
		androidx.recyclerview.widget.RecyclerView list = ((RoomListFragment) Tabs.page(a, 1)).getView().findViewById(R.id.groupList);
		StandIn.await(() -> Tabs.shows(list, "Study group") && Tabs.shows(list, "Waiting for you"));

		m.addProperty("msg", "Welcome, Carol");
		st.post(st.room(500), 1002, m, true);
		StandIn.deliverPushes(1003);
		assertTrue(Tabs.shows(list, "Welcome, Carol"));
	}
}
