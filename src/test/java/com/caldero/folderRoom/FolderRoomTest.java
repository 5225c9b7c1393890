package com.caldero.folderRoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
}
