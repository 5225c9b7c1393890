package com.caldero.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.info.FriendsInfo;
import com.caldero.stubserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
