package com.caldero.groupCreate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;
import com.caldero.view.GroupView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {
	static {
		StandIn.server();
	}

	/** Picks bob, the only friend, in the invite screen opened from the chats tab's menu, and confirms. */
	private static Intent inviteBob() throws Exception {
		Store st = StandIn.server().store();
		st.addFriend("alice", "bob", "S");
		st.addFriend("alice", "carol", "H");
		st.addFriend("alice", "dave", "R");
		TabMainActivity a = Tabs.launch().get();
		shadowOf(a).clickMenuItem(R.id.chat_view);
		GroupInvite invite = Tabs.next(a);
		ListView list = invite.findViewById(R.id.inviteList);
		StandIn.await(() -> list.getAdapter().getCount() == 1);
		((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.inviteBtn)).setChecked(true);
		shadowOf(invite).clickMenuItem(R.id.msgConfirm);
		Intent next = shadowOf(invite).getNextStartedActivity();
		assertEquals(GroupView.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void startsANewChatWithTheFriendPicked() throws Exception {
		Tabs.signedIn("alice");
		Intent next = inviteBob();
		assertEquals(GroupView.MODE.CREATEROOM, next.getSerializableExtra("MODE"));
		assertEquals(List.of(1002L, 1001L), next.getSerializableExtra("arrInviteOtoId"));
	}

	@Test
	public void opensTheOneToOneRoomThereIsAlready() throws Exception {
		Tabs.signedIn("alice");
		ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
		db.roomInsert(600, "Y", 2, "", "", 0, "");
		db.roomMemberInsert(600, 1001, "N", "N");
		db.roomMemberInsert(600, 1002, "N", "N");
		Intent next = inviteBob();
		assertEquals(600, next.getLongExtra("roomId", 0));
	}
}
