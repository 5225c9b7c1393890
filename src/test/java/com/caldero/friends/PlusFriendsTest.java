package com.caldero.friends;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.stubserver.Store;
import com.caldero.tab.FriendsListFragment;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlusFriendsTest {
	static {
		StandIn.server();
	}

	@Test
	public void registersAPlusFriendFromTheListAndOpensItsHome() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		alice.plusFriends.remove(9002L);
		TabMainActivity a = Tabs.start("alice").get();
		FriendsListFragment f = Tabs.page(a, 0);
		RecyclerView friends = f.getView().findViewById(R.id.friendsList);
		StandIn.await(() -> friends.getAdapter().getItemCount() > 1);
		Tabs.row(friends, "플러스 친구").performClick(); // the row of my plus friends
		PlusFriendsList list = Tabs.next(a);
		RecyclerView rows = list.findViewById(R.id.plusList);
		StandIn.await(() -> rows.getAdapter().getItemCount() == 4); // two headers, two plus friends
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Tabs.row(rows, "Caldero Shop").findViewById(R.id.managementLy).performClick();
		StandIn.await(() -> alice.plusFriends.contains(9002L));

		Tabs.row(rows, "Caldero News").performClick();
		PlusFriendsHome home = Tabs.next(list);
		assertEquals("Caldero News", ((android.widget.TextView) home.findViewById(R.id.plusFriendsNm)).getText().toString());
	}
}
