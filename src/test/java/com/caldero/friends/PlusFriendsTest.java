package com.caldero.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.gift.GiftTabActivity;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.tab.FriendsListFragment;
import com.caldero.tab.TabMainActivity;
import com.caldero.tab.Tabs;
import com.caldero.view.GroupView;
import com.caldero.view.imgview.MultImageView;
import com.caldero.view.imgview.SingleImgView;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
		StandIn.await(() -> Tabs.shows(rows, "Caldero Shop"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Tabs.row(rows, "Caldero Shop").findViewById(R.id.managementLy).performClick();
		StandIn.await(() -> alice.plusFriends.contains(9002L));

		Tabs.row(rows, "Caldero News").performClick();
		PlusFriendsHome home = Tabs.next(list);
		assertEquals("Caldero News", ((android.widget.TextView) home.findViewById(R.id.plusFriendsNm)).getText().toString());
	}

	@Test
	public void stopsAPlusFriendsMessagesFromTheList() throws Exception {
		Store.User alice = StandIn.server().store().user("alice"); // receives Caldero News
		ActivityController<TabMainActivity> c = Tabs.start("alice");
		FriendsListFragment f = Tabs.page(c.get(), 0);
		RecyclerView friends = f.getView().findViewById(R.id.friendsList);
		StandIn.await(() -> friends.getAdapter().getItemCount() > 1);
		int mine = f.getMyPfCnt();
		Tabs.row(friends, "플러스 친구").performClick();
		PlusFriendsList list = Tabs.next(c.get());
		RecyclerView rows = list.findViewById(R.id.plusList);
		StandIn.await(() -> Tabs.shows(rows, "Caldero News"));
		Tabs.row(rows, "Caldero News").performLongClick();
		Tabs.choose(0); // no more messages from it
		Tabs.confirm();
		StandIn.await(() -> Tabs.row(rows, "Caldero News").findViewById(R.id.managementLy).getVisibility() == View.VISIBLE);
		assertFalse(alice.plusFriends.contains(9001L));
		c.pause().resume(); // back on the friends tab, from the friends kept in memory
		assertEquals(mine - 1, f.getMyPfCnt());
	}

	/** Alice's plus friends list opened from the friends tab; first runs just before the list screen starts. */
	private static PlusFriendsList openList(Runnable first) throws Exception {
		TabMainActivity a = Tabs.start("alice").get();
		FriendsListFragment f = Tabs.page(a, 0);
		RecyclerView friends = f.getView().findViewById(R.id.friendsList);
		StandIn.await(() -> friends.getAdapter().getItemCount() > 1);
		Tabs.row(friends, "플러스 친구").performClick();
		first.run();
		return Tabs.next(a);
	}

	/** The error dialog is up and the list's overlay hidden. */
	private static void toldOfTheFailure(PlusFriendsList list) {
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, list.findViewById(R.id.progressLy).getVisibility());
	}

	@Test
	public void aListRequestThatFailsHidesTheOverlayAndTellsTheUser() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		java.util.List<Long> receives = alice.plusFriends;
		try {
			toldOfTheFailure(openList(() -> alice.plusFriends = null)); // the stand-in answers 500 for her plus friends
		} finally {
			alice.plusFriends = receives;
		}
	}

	@Test
	public void aRegisterRequestThatFailsHidesTheOverlayAndTellsTheUser() throws Exception {
		Store.User alice = StandIn.server().store().user("alice");
		java.util.List<Long> receives = alice.plusFriends;
		receives.remove(9002L);
		try {
			PlusFriendsList list = openList(() -> { });
			RecyclerView rows = list.findViewById(R.id.plusList);
			StandIn.await(() -> Tabs.shows(rows, "Caldero Shop"));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			alice.plusFriends = null; // the stand-in answers 500 for her plus friends
			Tabs.row(rows, "Caldero Shop").findViewById(R.id.managementLy).performClick();
			toldOfTheFailure(list);
		} finally {
			alice.plusFriends = receives;
		}
	}

	@Test
	public void aRejectedRegisterReplyAddsNoSecondHeaders() throws Exception {
		Store st = StandIn.server().store();
		st.user("alice").plusFriends.remove(9002L);
		Store.PlusFriend shop = st.plusFriend(9002L);
		int at = st.plusFriends.indexOf(shop);
		try {
			PlusFriendsList list = openList(() -> { });
			RecyclerView rows = list.findViewById(R.id.plusList);
			StandIn.await(() -> Tabs.shows(rows, "Caldero Shop"));
			int shown = rows.getAdapter().getItemCount();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			st.plusFriends.remove(shop); // the stand-in answers "fail" for a plus friend it does not know
			Tabs.row(rows, "Caldero Shop").findViewById(R.id.managementLy).performClick();
			toldOfTheFailure(list);
			assertEquals(shown, rows.getAdapter().getItemCount());
		} finally {
			if (!st.plusFriends.contains(shop)) st.plusFriends.add(at, shop);
		}
	}

	/** A plus friend's home opened from the friends tab's search: register, favourite, notice link and pictures, profile picture, unregister, chat, gift. */
	@Test
	public void thePlusFriendsHomeButtons() throws Exception {
		Store st = StandIn.server().store();
		Store.User alice = st.user("alice");
		alice.plusFriends.remove(9002L);
		alice.favorites.clear();
		JsonObject notice = new JsonObject();
		notice.addProperty("msgIdx", 2);
		notice.addProperty("dtm", "2024-02-01 09:00");
		notice.addProperty("content", "New goods");
		notice.addProperty("ImgUrl", "");
		notice.addProperty("btnLink", "http://shop.example/new");
		notice.addProperty("btnTitle", "See more");
		st.plusFriend(9002L).msgList.add(notice);
		JsonObject pictures = notice.deepCopy();
		pictures.addProperty("msgIdx", 3);
		pictures.addProperty("btnTitle", "Pictures");
		pictures.addProperty("btnLink", "com.ectk.14051501://slideimg?imgArrUrl="
				+ URLEncoder.encode(StandIn.server().baseUrl() + "/SmartPhoneApp/Json/Message/SlideImgList.aspx?slideIdx=1", "UTF-8"));
		st.plusFriend(9002L).msgList.add(pictures);
		Store.PlusFriend gift = new Store.PlusFriend();
		gift.otoId = 25281;
		gift.nickNm = "Caldero Gift";
		st.plusFriends.add(gift);
		TabMainActivity a = Tabs.start("alice").get();
		FriendsListFragment f = Tabs.page(a, 0);
		RecyclerView friends = f.getView().findViewById(R.id.friendsList);
		StandIn.await(() -> friends.getAdapter().getItemCount() > 1);
		((EditText) f.getView().findViewById(R.id.searchEdit)).setText("Caldero");
		Tabs.row(friends, "Caldero Shop").performClick();
		PlusFriendsHome home = Tabs.next(a);
		assertEquals(View.GONE, home.findViewById(R.id.plusFriendsGiftLy).getVisibility());

		home.findViewById(R.id.plusFriendsAddLy).performClick();
		StandIn.await(() -> home.findViewById(R.id.plusFriendDeleteLy).getVisibility() == View.VISIBLE);
		assertTrue(alice.plusFriends.contains(9002L));
		home.findViewById(R.id.plusFriendBookmarkLy).performClick();
		StandIn.await(() -> a.arrFavoriteRoomId.contains(-9002L));
		assertTrue(alice.favorites.contains(-9002L));
		assertTrue(f.getOriginalItems().stream().anyMatch(i -> i.getType() == 2 && "Caldero Shop".equals(i.getName())));

		home.findViewById(R.id.noticeTabLy).performClick();
		ListView main = home.findViewById(R.id.mainListView);
		StandIn.await(() -> main.getAdapter().getCount() == 3); // the header and two notices
		main.getAdapter().getView(1, null, main).findViewById(R.id.itemBtnLy).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://shop.example/new", link.getDataString());
		main.getAdapter().getView(2, null, main).findViewById(R.id.itemBtnLy).performClick();
		StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent slides = shadowOf(home).getNextStartedActivity();
		assertEquals(MultImageView.class.getName(), slides.getComponent().getClassName());
		assertEquals(3, ((java.util.List<?>) slides.getSerializableExtra("arrPfImg")).size()); // the seed's slide set 1
		home.findViewById(R.id.plusFriendsImg).performClick();
		assertEquals(SingleImgView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.plusFriendDeleteLy).performClick(); // also takes it out of the favourites
		StandIn.await(() -> !a.arrFavoriteRoomId.contains(-9002L));
		assertFalse(alice.plusFriends.contains(9002L));
		assertFalse(alice.favorites.contains(-9002L));
		assertEquals(View.VISIBLE, home.findViewById(R.id.plusFriendsAddLy).getVisibility());

		home.findViewById(R.id.plusFriendsShortcutsLy).performClick(); // no message from it yet
		assertEquals("저장된 메시지가 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ECTKTableDBbase.ShareInstance().roomInsert(-9002L, "Y", 2, "Caldero Shop", "", 0, ""); // as its first message leaves it
		home.findViewById(R.id.plusFriendsShortcutsLy).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupView.class.getName(), chat.getComponent().getClassName());
		assertEquals(-9002L, chat.getLongExtra("roomId", 0));
		assertTrue(home.isFinishing());

		Tabs.row(friends, "Caldero Gift").performClick();
		PlusFriendsHome giftHome = Tabs.next(a);
		giftHome.findViewById(R.id.plusFriendsGiftLy).performClick();
		assertEquals(GiftTabActivity.class.getName(), shadowOf(giftHome).getNextStartedActivity().getComponent().getClassName());
	}
}
