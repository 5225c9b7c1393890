package com.caldero.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTabActivityTest {
	static {
		StandIn.server();
	}

	/** Opens the forward screen with shared data and picks Bob, a friend with no 1:1 room yet. */
	private static DeliveryTabActivity shareToBob() throws Exception {
		StandIn.server().store().addFriend("alice", "bob", "S");
		Tabs.start("alice");
		StandIn.await(() -> !ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "").isEmpty());
		Intent share = new Intent(RuntimeEnvironment.getApplication(), DeliveryTabActivity.class).putExtra("data", "{\"msg\":\"Listen together\"}");
		DeliveryTabActivity d = Robolectric.buildActivity(DeliveryTabActivity.class, share).setup().get();
		Fragment friends = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		RecyclerView list = friends.getView().findViewById(R.id.recyclerView);
		Tabs.row(list, "Bob").findViewById(R.id.inviteBtn).performClick();
		return d;
	}

	@Test
	public void forwardsSharedDataToAFriendInANewOneToOneRoom() throws Exception {
		Store st = StandIn.server().store();
		DeliveryTabActivity d = shareToBob();
		shadowOf(d).clickMenuItem(R.id.msgConfirm);
		StandIn.await(d::isFinishing);
		Store.Room room = st.oneToOneRoom(java.util.Set.of(1001L, 1002L));
		assertTrue(room != null);
		assertTrue(st.pendingPushes(1002).stream().anyMatch(p -> p.roomId == room.roomId && p.msg.contains("Listen together")));
	}

	@Test
	public void aNetworkErrorWhileTheRoomIsMadeHidesTheProgressAndSaysSo() throws Exception {
		DeliveryTabActivity d = shareToBob();
		com.rentalor.opentalkon.satelite.TASatelite.Companion.setupSateliteHost("http://127.0.0.1:1"); // the network is down
		shadowOf(d).clickMenuItem(R.id.msgConfirm);
		StandIn.await(() -> d.getString(R.string.fail_unknown_reason).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(android.view.View.GONE, d.findViewById(R.id.progressLy).getVisibility());
		com.rentalor.opentalkon.OTOApp.Companion.getInstance().setupSateliteHost();
	}

	@Test
	public void forwardsATextSharedToTheMainScreenToAGroupRoom() throws Exception {
		Store st = StandIn.server().store();
		Store.Room room = st.newRoom(java.util.List.of(1001L, 1002L, 1003L), 1002, "");
		Tabs.signedIn("alice");
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(room.roomId, "N", 3, "Hiking", "", 0, "");
		for (long id : new long[] {1001, 1002, 1003}) db.roomMemberInsert(room.roomId, id, "N", "N");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("shareMsg", "See you at 9").putExtra("shareMsgType", "MSG");
		TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, start).setup().get();
		StandIn.await(() -> Preferences.INSTANCE.getAppPreferencesLong("otoUserId") != 0);
		Intent forward = shadowOf(a).getNextStartedActivity();
		while (forward.getComponent() == null) forward = shadowOf(a).getNextStartedActivity(); // the start's own prompts come first
		assertEquals(DeliveryTabActivity.class.getName(), forward.getComponent().getClassName());
		DeliveryTabActivity d = Robolectric.buildActivity(DeliveryTabActivity.class, forward).setup().get();
		((ViewGroup) d.findViewById(R.id.deliveryTabs)).getChildAt(1).performClick(); // the rooms page
		// the pager scrolls smoothly, one step per drawn frame: let the scroll's time pass, then draw a frame
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		d.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888)));
		Fragment rooms = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		Tabs.row(rooms.getView().findViewById(R.id.recyclerView), "Hiking").findViewById(R.id.btn).performClick();
		shadowOf(d).clickMenuItem(R.id.msgConfirm);
		StandIn.await(d::isFinishing);
		StandIn.await(() -> st.pendingPushes(1002).stream().anyMatch(p -> p.roomId == room.roomId && p.msg.contains("See you at 9")));
	}

	@Test
	public void theFriendsPageListsEachFriendOnceWhenItsViewIsMadeAgain() throws Exception {
		StandIn.server().store().addFriend("alice", "bob", "S");
		Tabs.start("alice");
		StandIn.await(() -> !ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "").isEmpty());
		DeliveryTabActivity d = Robolectric.buildActivity(DeliveryTabActivity.class).setup().get();
		Fragment friends = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		d.getSupportFragmentManager().beginTransaction().detach(friends).commitNow();
		d.getSupportFragmentManager().beginTransaction().attach(friends).commitNow();
		RecyclerView list = friends.getView().findViewById(R.id.recyclerView);
		assertEquals(2, list.getAdapter().getItemCount()); // me and Bob
	}
}
