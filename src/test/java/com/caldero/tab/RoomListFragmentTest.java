package com.caldero.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.setting.GroupWithdraw;
import com.caldero.view.GroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomListFragmentTest {
	static {
		StandIn.server();
	}

	/** Rooms the app keeps after their messages arrived: 500 (also on the stand-in) and a local one, 501, with an older message. */
	private static void rooms() {
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(500, "N", 3, "Study group", "", 1, "");
		db.roomInsert(501, "N", 2, "Book club", "", 0, "");
		for (long id : new long[] {1001, 1002, 1003}) db.roomMemberInsert(500, id, id == 1001 ? "Y" : "N", "N");
		for (long id : new long[] {1001, 1004}) db.roomMemberInsert(501, id, "N", "N");
		db.messageInsert(1000001, "hello", 1002, 2000, 500, "N", 1, "MSG", "", "", "", "N", 0, 0, 0, "");
		db.messageInsert(1000002, "old", 1004, 1000, 501, "Y", 0, "MSG", "", "", "", "N", 0, 0, 0, "");
	}

	@Test
	public void listsTheStoredRoomsAndOrganisesThem() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		alice.favorites.clear();
		Tabs.signedIn("alice");
		rooms();
		TabMainActivity a = Tabs.launch().get();
		RoomListFragment f = Tabs.page(a, 1);
		RecyclerView list = f.getView().findViewById(R.id.groupList);
		assertTrue(Tabs.row(list, "Study group").getTop() < Tabs.row(list, "Book club").getTop());

		((EditText) f.getView().findViewById(R.id.searchTxt)).setText("book");
		f.getView().findViewById(R.id.searchImg).performClick();
		assertTrue(Tabs.shows(list, "Book club"));
		assertFalse(Tabs.shows(list, "Study group"));
		f.getView().findViewById(R.id.clearBtnLy).performClick();

		Tabs.row(list, "Book club").performLongClick();
		Tabs.choose(2); // pin to the top
		assertTrue(Tabs.row(list, "Book club").getTop() < Tabs.row(list, "Study group").getTop());

		Tabs.row(list, "Study group").performLongClick();
		Tabs.choose(3); // favourite
		StandIn.await(() -> alice.favorites.contains(500L));
		StandIn.await(() -> a.arrFavoriteRoomId.contains(500L));

		Tabs.row(list, "Study group").performLongClick();
		Tabs.choose(1); // rename
		Tabs.answer("Our study");
		StandIn.await(() -> "Our study".equals(alice.roomNames.get(500L)));
		StandIn.await(() -> Tabs.shows(list, "Our study"));
		Tabs.row(list, "Our study").performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupView.class.getName(), open.getComponent().getClassName());
		assertEquals(500, open.getLongExtra("roomId", 0));
	}

	@Test
	public void aRoomPinnedDuringASearchLeavesTheOtherRoomsListed() throws Exception {
		Tabs.signedIn("alice");
		rooms();
		TabMainActivity a = Tabs.launch().get();
		RoomListFragment f = Tabs.page(a, 1);
		RecyclerView list = f.getView().findViewById(R.id.groupList);
		((EditText) f.getView().findViewById(R.id.searchTxt)).setText("book");
		f.getView().findViewById(R.id.searchImg).performClick();
		Tabs.row(list, "Book club").performLongClick();
		Tabs.choose(2); // pin to the top
		f.getView().findViewById(R.id.clearBtnLy).performClick();
		assertTrue(Tabs.shows(list, "Study group"));
		assertTrue(Tabs.row(list, "Book club").getTop() < Tabs.row(list, "Study group").getTop());
	}

	@Test
	public void leavesAOneToOneRoom() throws Exception {
		Store st = StandIn.server().store();
		Store.Room room = st.newRoom(java.util.List.of(1001L, 1002L), 1001, "");
		Tabs.signedIn("alice");
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(room.roomId, "Y", 2, "Chat with Bob", "", 0, "");
		db.roomMemberInsert(room.roomId, 1001, "N", "N");
		db.roomMemberInsert(room.roomId, 1002, "N", "N");
		TabMainActivity a = Tabs.launch().get();
		RecyclerView list = ((RoomListFragment) Tabs.page(a, 1)).getView().findViewById(R.id.groupList);
		Tabs.row(list, "Chat with Bob").performLongClick();
		Tabs.choose(4); // leave
		StandIn.await(() -> db.roomInfo(room.roomId) == null);
		assertFalse(room.members.contains(1001L));
		assertFalse(Tabs.shows(list, "Chat with Bob"));
	}

	@Test
	public void leavesAGroupRoomThroughTheWithdrawScreen() throws Exception {
		Store.Room room = StandIn.server().store().newRoom(java.util.List.of(1001L, 1002L, 1003L), 1002, "");
		Tabs.signedIn("alice");
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(room.roomId, "N", 3, "Hiking", "", 0, "");
		for (long id : new long[] {1001, 1002, 1003}) db.roomMemberInsert(room.roomId, id, id == 1002 ? "Y" : "N", "N");
		TabMainActivity a = Tabs.launch().get();
		RecyclerView list = ((RoomListFragment) Tabs.page(a, 1)).getView().findViewById(R.id.groupList);
		Tabs.row(list, "Hiking").performLongClick();
		Tabs.choose(4); // leave the group
		Intent leave = shadowOf(a).peekNextStartedActivity();
		GroupWithdraw w = Tabs.next(a);
		w.findViewById(R.id.delBtn).performClick();
		Tabs.confirm();
		StandIn.await(w::isFinishing);
		assertFalse(room.members.contains(1001L));
		assertNull(db.roomInfo(room.roomId));
		shadowOf(a).receiveResult(leave, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertFalse(Tabs.shows(list, "Hiking"));
	}
}
