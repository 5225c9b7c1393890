package com.caldero.folderRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.tab.RoomListFragment;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderRoomTest {
	static {
		StandIn.server();
	}

	@Test
	public void makesAFolderAndPutsARoomInIt() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		alice.folders.clear();
		Tabs.signedIn("alice");
		ECTKTableDBbase.ShareInstance().roomInsert(500, "N", 3, "Study group", "", 0, "");
		TabMainActivity a = Tabs.launch().get();
		shadowOf(a).clickMenuItem(R.id.folder_view);
		FolderRoom folders = Tabs.next(a);
		StandIn.await(() -> folders.findViewById(R.id.progressLy).getVisibility() != android.view.View.VISIBLE);
		folders.findViewById(R.id.addFolder).performClick();
		Tabs.answer("Family");
		StandIn.await(() -> alice.folders.size() == 1);
		assertEquals("Family", alice.folders.get(0).folderNm);
		RecyclerView list = folders.findViewById(R.id.mRecyclerView);
		StandIn.await(() -> Tabs.shows(list, "Family"));

		RoomListFragment chats = Tabs.page(a, 1);
		Tabs.row(chats.getView().findViewById(R.id.groupList), "Study group").performLongClick();
		Tabs.choose(0); // add to a folder
		Tabs.choose(0); // the folder
		StandIn.await(() -> alice.folders.get(0).roomIds.contains(500L));
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().folderRoomList(alice.folders.get(0).folderIdx).size() == 2); // the folder and its room
	}

	/** Alice signed in with one empty folder "Family" on the stand-in and the folder screen opened from the chats tab. */
	private static FolderRoom openWithFolder(Store.User alice) throws Exception {
		alice.folders.clear();
		Store.Folder family = new Store.Folder();
		family.folderIdx = 7;
		family.folderNm = "Family";
		alice.folders.add(family);
		Tabs.signedIn("alice");
		ECTKTableDBbase.ShareInstance().roomInsert(500, "N", 3, "Study group", "", 0, "");
		ECTKTableDBbase.ShareInstance().roomInsert(501, "N", 2, "Book club", "", 0, "");
		TabMainActivity a = Tabs.launch().get();
		shadowOf(a).clickMenuItem(R.id.folder_view);
		FolderRoom folders = Tabs.next(a);
		StandIn.await(() -> Tabs.shows(folders.findViewById(R.id.mRecyclerView), "Family"));
		return folders;
	}

	@Test
	public void addsTheRoomsCheckedInAddRoom() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		FolderRoom folders = openWithFolder(alice);
		RecyclerView list = folders.findViewById(R.id.mRecyclerView);
		Tabs.row(list, "Family").findViewById(R.id.addRoomBtn).performClick();
		Tabs.choose(0); // add rooms
		Intent pick = shadowOf(folders).peekNextStartedActivity();
		AddRoom add = Tabs.next(folders);
		Tabs.row(add.findViewById(R.id.mRecyclerView), "Study group").performClick();
		shadowOf(add).clickMenuItem(R.id.confirm);
		assertTrue(add.isFinishing());
		shadowOf(folders).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		StandIn.await(() -> alice.folders.get(0).roomIds.equals(java.util.List.of(500L)));
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().folderRoomList(7).size() == 2); // the folder and its room
		assertTrue(Tabs.shows(list, "Study group"));
		assertFalse(Tabs.shows(list, "Book club"));
	}

	@Test
	public void aRoomAlreadyInTheFolderStaysOutOfAddRoomAfterASearch() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		FolderRoom folders = openWithFolder(alice);
		alice.folders.get(0).roomIds.add(500L); // Study group is in the folder already
		ECTKTableDBbase.ShareInstance().updateFolderRoom(7, "[500]");
		RecyclerView list = folders.findViewById(R.id.mRecyclerView);
		Tabs.row(list, "Family").findViewById(R.id.addRoomBtn).performClick();
		Tabs.choose(0); // add rooms
		AddRoom add = Tabs.next(folders);
		RecyclerView rooms = add.findViewById(R.id.mRecyclerView);
		assertFalse(Tabs.shows(rooms, "Study group"));
		android.widget.EditText search = add.findViewById(R.id.searchTxt);
		search.setText("Book");
		search.setText("");
		assertTrue(Tabs.shows(rooms, "Book club"));
		assertFalse(Tabs.shows(rooms, "Study group"));
	}

	@Test
	public void renamesAndDeletesAFolder() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		FolderRoom folders = openWithFolder(alice);
		RecyclerView list = folders.findViewById(R.id.mRecyclerView);
		Tabs.row(list, "Family").findViewById(R.id.addRoomBtn).performClick();
		Tabs.choose(1); // rename
		Tabs.answer("Home");
		StandIn.await(() -> "Home".equals(alice.folders.get(0).folderNm));
		StandIn.await(() -> Tabs.shows(list, "Home"));
		assertEquals("Home", ECTKTableDBbase.ShareInstance().folderRoomList(7).get(0).getFolderNm());

		Tabs.row(list, "Home").findViewById(R.id.addRoomBtn).performClick();
		Tabs.choose(2); // delete
		Tabs.confirm();
		StandIn.await(() -> alice.folders.isEmpty());
		StandIn.await(() -> ECTKTableDBbase.ShareInstance().folderRoomList(7).isEmpty());
		assertFalse(Tabs.shows(list, "Home"));
	}
}
