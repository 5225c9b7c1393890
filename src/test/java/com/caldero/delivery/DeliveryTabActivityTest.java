package com.caldero.delivery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.tab.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTabActivityTest {
	static {
		StandIn.server();
	}

	@Test
	public void forwardsSharedDataToAFriendInANewOneToOneRoom() throws Exception {
		Store st = StandIn.server().store();
		st.addFriend("alice", "bob", "S");
		Tabs.start("alice");
		StandIn.await(() -> !ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "").isEmpty());
		Intent share = new Intent(RuntimeEnvironment.getApplication(), DeliveryTabActivity.class).putExtra("data", "{\"msg\":\"Listen together\"}");
		DeliveryTabActivity d = Robolectric.buildActivity(DeliveryTabActivity.class, share).setup().get();
		Fragment friends = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		RecyclerView list = friends.getView().findViewById(R.id.recyclerView);
		Tabs.row(list, "Bob").findViewById(R.id.inviteBtn).performClick();
		shadowOf(d).clickMenuItem(R.id.msgConfirm);
		StandIn.await(d::isFinishing);
		Store.Room room = st.oneToOneRoom(java.util.Set.of(1001L, 1002L));
		assertTrue(room != null);
		assertTrue(st.pendingPushes(1002).stream().anyMatch(p -> p.roomId == room.roomId && p.msg.contains("Listen together")));
	}
}
