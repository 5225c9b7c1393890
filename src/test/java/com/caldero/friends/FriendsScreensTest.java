package com.caldero.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.caldero.Contacts;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.stubserver.Store;
import com.caldero.tab.FriendsListFragment;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsScreensTest {
	static {
		StandIn.server();
	}

	private static final Store ST = StandIn.server().store();

	/** The friends tab shown, then its menu item. */
	private static TabMainActivity menu(int item) throws Exception {
		TabMainActivity a = Tabs.start("alice").get();
		a.pager.setCurrentItem(0);
		shadowOf(a).clickMenuItem(item);
		return a;
	}

	private static View row(ListView list, int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void acceptsARecommendedFriendAndAddsOneFoundById() throws Exception {
		ST.addFriend("alice", "dave", "R");
		ST.addFriend("alice", "carol", "H");
		RecommendList rec = Tabs.next(menu(R.id.recommendfriends));
		ListView list = rec.findViewById(R.id.recommendList);
		StandIn.await(() -> list.getAdapter().getCount() == 2); // the header and dave
		row(list, 1, R.id.managementLy).performClick();
		Tabs.confirm();
		StandIn.await(() -> "S".equals(ST.friend("alice", "dave").status));

		rec.findViewById(R.id.searchIdLy).performClick();
		SearchFriend search = Tabs.next(rec);
		((EditText) search.findViewById(R.id.searchTxt)).setText("carol");
		search.findViewById(R.id.msgConfirm).performClick();
		StandIn.await(() -> search.findViewById(R.id.searchFriendLy).getVisibility() == View.VISIBLE);
		assertEquals("Carol from work", ((android.widget.TextView) search.findViewById(R.id.userNm)).getText().toString());
		search.findViewById(R.id.managementLy).performClick();
		Tabs.confirm();
		StandIn.await(() -> "S".equals(ST.friend("alice", "carol").status));
	}

	@Test
	public void bringsAHiddenFriendBack() throws Exception {
		ST.addFriend("alice", "carol", "H");
		FriendsManagement manage = Tabs.next(menu(R.id.friendlist_setting));
		manage.findViewById(R.id.hideFriendsLy).performClick();
		HideFriendsManagement hidden = Tabs.next(manage);
		ListView list = hidden.findViewById(R.id.friendList);
		StandIn.await(() -> list.getAdapter().getCount() == 2); // the search header and carol
		row(list, 1, R.id.managementLy).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StandIn.await(() -> "S".equals(ST.friend("alice", "carol").status));
		StandIn.await(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void syncsTheAddressBookAndAddsTheFriendsFound() throws Exception {
		Store.User other = ST.user("terms1"); // the number of one of the phone's contacts
		other.hp1 = "010";
		other.hp2 = "5555";
		other.hp3 = "0000";
		TabMainActivity a = menu(R.id.friendlist_setting);
		FriendsManagement manage = Tabs.next(a);
		Contacts.install("+82 10-5555-0000", null, "010-5555-0000", null, "02 123 4567", null);
		manage.findViewById(R.id.synchronizLy).performClick();
		Tabs.confirm(); // and turn the automatic sync on
		assertTrue(((ToggleButton) manage.findViewById(R.id.autoChkBtn)).isChecked());
		FriendsListFragment f = Tabs.page(a, 0);
		StandIn.await(() -> f.getOriginalItems().stream().anyMatch(i -> i.getType() == 7 && "No terms".equals(i.getName())));
		assertEquals(List.of("01055550000", "021234567"), ST.user("alice").addrBook);
		assertEquals("S", ST.friend("alice", "terms1").status);
		assertNull(manage.findViewById(R.id.synchronizImg).getAnimation());
	}
}
