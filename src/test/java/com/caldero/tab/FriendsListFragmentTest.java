package com.caldero.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.friends.FriendsManagement;
import com.caldero.friends.HideFriendsManagement;
import com.caldero.info.FriendsInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FriendsListFragmentTest {
	static {
		StandIn.server();
	}

	private static List<String> names(FriendsListFragment f, int type) {
		List<String> names = new ArrayList<>();
		for (FriendsInfo i : f.getOriginalItems()) if (i.getType() == type) names.add(i.getName());
		return names;
	}

	@Test
	public void showsMyProfilePlusFriendsAndTheServersFriendsAndSearchesThem() throws Exception {
		Store st = StandIn.server().store();
		st.addFriend("alice", "bob", "S");
		st.addFriend("alice", "carol", "H");
		st.addFriend("alice", "dave", "R");
		TabMainActivity a = Tabs.start("alice").get();
		FriendsListFragment f = Tabs.page(a, 0);
		StandIn.await(() -> !names(f, 7).isEmpty());
		assertEquals(List.of("Alice"), names(f, 0));
		assertEquals(List.of("Bob"), names(f, 7)); // carol is hidden, dave only recommended
		assertEquals(1, names(f, 5).size());
		RecyclerView list = f.getView().findViewById(R.id.friendsList);
		int all = list.getAdapter().getItemCount();
		assertEquals(f.getOriginalItems().size(), all);

		((EditText) f.getView().findViewById(R.id.searchEdit)).setText("bo");
		assertEquals(2, list.getAdapter().getItemCount()); // the section title and Bob
		((EditText) f.getView().findViewById(R.id.searchEdit)).setText("");
		assertEquals(all, list.getAdapter().getItemCount());
	}

	@Test
	public void renamesAndUnfavouritesAFavouriteRoomAndRenamesAndHidesAFriend() throws Exception {
		Store st = StandIn.server().store();
		Store.User alice = st.user("alice");
		Store.Room room = st.newRoom(List.of(1001L, 1002L), 1001, "");
		alice.favorites.clear();
		alice.favorites.add(room.roomId);
		st.addFriend("alice", "dave", "S");
		Tabs.signedIn("alice");
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(room.roomId, "Y", 2, "Chat with Bob", "", 0, "");
		db.roomMemberInsert(room.roomId, 1001, "N", "N");
		db.roomMemberInsert(room.roomId, 1002, "N", "N");
		ActivityController<TabMainActivity> c = Tabs.launch();
		TabMainActivity a = c.get();
		a.pager.setCurrentItem(0);
		FriendsListFragment f = Tabs.page(a, 0);
		RecyclerView list = f.getView().findViewById(R.id.friendsList);
		StandIn.await(() -> Tabs.shows(list, "Chat with Bob") && Tabs.shows(list, "Dave"));

		Tabs.row(list, "Chat with Bob").performLongClick();
		Tabs.choose(0); // rename the room
		Tabs.answer("Bob and me");
		StandIn.await(() -> Tabs.shows(list, "Bob and me"));
		assertEquals("Bob and me", alice.roomNames.get(room.roomId));
		assertEquals("Bob and me", db.roomInfo(room.roomId).userRoomNm);
		Tabs.row(list, "Bob and me").performLongClick();
		Tabs.choose(1); // remove from favourites
		StandIn.await(() -> !a.arrFavoriteRoomId.contains(room.roomId));
		assertFalse(alice.favorites.contains(room.roomId));
		assertFalse(Tabs.shows(list, "Bob and me"));

		Tabs.row(list, "Dave").performLongClick();
		Tabs.choose(0); // my own name for the friend
		Tabs.answer("Davey");
		StandIn.await(() -> "Davey".equals(db.getCompareNickNm("dave", "Dave")));
		assertEquals("Davey", st.friend("alice", "dave").userFriendNm);
		c.pause().resume(); // back on the tab, the name shows
		assertTrue(Tabs.shows(list, "Davey"));

		Tabs.row(list, "Davey").performLongClick();
		Tabs.choose(1); // hide
		StandIn.await(() -> !Tabs.shows(list, "Davey"));
		assertEquals("H", st.friend("alice", "dave").status);
		assertEquals(List.of("Bob"), names(f, 7));
		shadowOf(a).clickMenuItem(R.id.friendlist_setting);
		FriendsManagement manage = Tabs.next(a);
		manage.findViewById(R.id.hideFriendsLy).performClick();
		HideFriendsManagement hidden = Tabs.next(manage);
		ListView rows = hidden.findViewById(R.id.friendList);
		List<String> hiddenNames = new ArrayList<>();
		for (int i = 1; i < rows.getAdapter().getCount(); i++) // after the search header
			hiddenNames.add(((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.userNm)).getText().toString());
		assertTrue(hiddenNames.contains("Davey"));
	}

	@Test
	public void aFavouriteOfTheHelpDeskRoomWithNoLocalRoomIsNotShownAsAPlusFriend() throws Exception {
		Store st = StandIn.server().store();
		Store.PlusFriend desk = new Store.PlusFriend();
		desk.otoId = 28033;
		desk.nickNm = "Help desk";
		st.plusFriends.add(desk);
		st.user("alice").favorites.addAll(List.of(-28033L, -9001L));
		ActivityController<TabMainActivity> c = Tabs.start("alice");
		FriendsListFragment f = Tabs.page(c.get(), 0);
		StandIn.await(() -> c.get().arrFavoriteRoomId.contains(-9001L));
		c.pause().resume(); // back on the tab, the favourites show
		StandIn.await(() -> names(f, 2).contains("Caldero News")); // a plus friend's favourite
		assertTrue(names(f, 4).contains("Help desk"));
		assertFalse(names(f, 2).contains("Help desk"));
	}
}
