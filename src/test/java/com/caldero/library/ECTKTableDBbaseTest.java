package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.FolderRoomDataInfo;
import com.caldero.info.FolderType;
import com.rentalor.pushpackets.protobuf.Packets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store as the app uses it: after a login, fed by the received messages (OTOControl) and the screens' calls. */
@RunWith(RobolectricTestRunner.class)
public class ECTKTableDBbaseTest {
	static {
		StandIn.server();
	}

	private static final long ME = 1001, BOB = 1002, CAROL = 1003;

	private ECTKTableDBbase db;

	@Before
	public void setUp() throws Exception {
		// singletons of the previous test's application
		for (Class<?> c : new Class<?>[]{ECTKTableDBbase.class, OTOControl.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		login("alice", ME);
		db = ECTKTableDBbase.ShareInstance();
		db.userInsert(BOB, "Bob", "", "", "bob");
		db.userInsert(CAROL, "Carol", "", "", "carol");
	}

	/** The login state as LoginMember and TabMainActivity leave it. */
	private static void login(String userId, long otoId) {
		LoginControl.ShareInstance().setSaveUserId(userId);
		LoginControl.ShareInstance().setUserId(userId);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", otoId);
	}

	private static Packets.TalkMessage talk(long msgId, long roomId, long senderId, long time, String json) {
		return Packets.TalkMessage.newBuilder().setMsgId(msgId).setRoomId(roomId).setSenderId(senderId).setTime(time).setMsg(json).build();
	}

	private static void receive(Packets.TalkMessage... msgs) {
		OTOControl.getSharedInstance().onMsgReceived(List.of(msgs));
	}

	private static List<Long> ids(List<EctkDbMsgInfo> rows) {
		List<Long> ids = new ArrayList<>();
		for (EctkDbMsgInfo m : rows) ids.add(m.msgId);
		return ids;
	}

	private static List<String> types(List<EctkDbMsgInfo> rows) {
		List<String> types = new ArrayList<>();
		for (EctkDbMsgInfo m : rows) types.add(m.msgType);
		return types;
	}

	@Test
	public void receivedMessagesMakeTheRoomWithItsMembersAndMessages() {
		long now = System.currentTimeMillis();
		receive(talk(10, 2001, BOB, now, "{\"name\":\"join_room_notify\",\"user_list\":[1001,1002,1003]}"),
				talk(11, 2001, CAROL, now + 1, "{\"msg\":\"hello\"}"));

		EctkDbRoomInfo room = db.roomInfo(2001);
		assertEquals("N", room.isOneToOneRoomYn);
		assertEquals(3, room.memCnt);
		List<Long> members = new ArrayList<>();
		for (EctkDbRoomMember m : room.arrMember) members.add(m.otoId);
		assertEquals(List.of(ME, BOB, CAROL), members);
		assertEquals("hello", room.msg);
		assertEquals("Bob, Carol", db.roomGetMemberName(2001));

		ArrayList<EctkDbMsgInfo> rows = db.messageList(2001, 0, 20);
		assertEquals(List.of("MSG", "LASTREAD", "JOIN", "DTM"), types(rows));
		assertEquals("Carol", rows.get(0).nickNm);
		assertEquals("1001,1002,1003", rows.get(2).msg);
	}

	@Test
	public void unreadCountsSkipMyOwnMessagesAndTheReadMarkClearsThem() {
		long now = System.currentTimeMillis();
		receive(talk(20, 2001, ME, now, "{\"name\":\"join_room_notify\",\"user_list\":[1001,1002,1003]}"),
				talk(21, 2001, BOB, now + 1, "{\"msg\":\"a\"}"),
				talk(22, 2001, ME, now + 2, "{\"msg\":\"b\"}"),
				talk(23, 2001, CAROL, now + 3, "{\"msg\":\"c\"}"));
		assertEquals(2, db.roomInfo(2001).unreadCnt);
		// the last-read row stands above the first unread message (the list is newest first)
		assertEquals(List.of(23L, 22L, 21L, -1L, 20L, -1L), ids(db.messageList(2001, 0, 20)));
		assertEquals("LASTREAD", db.messageList(2001, 0, 20).get(3).msgType);

		// as the chat screen marks what it has shown
		db.messageReadYnUpdate(2001, 21);
		db.roomUpdateUnreadCnt(2001);
		assertEquals(1, db.roomInfo(2001).unreadCnt);
		db.messageReadYnUpdate(2001, 23);
		db.roomUpdateUnreadCnt(2001);
		assertEquals(0, db.roomInfo(2001).unreadCnt);
		assertFalse(types(db.messageList(2001, 0, 20)).contains("LASTREAD"));
	}

	@Test
	public void theOneToOneRoomIsFoundByTheOtherMemberOnly() {
		long now = System.currentTimeMillis();
		receive(talk(30, 2001, BOB, now, "{\"name\":\"join_room_notify\",\"user_list\":[1001,1002,1003]}"),
				talk(31, 2002, BOB, now, "{\"msg\":\"just us\"}"));
		assertEquals("Y", db.roomInfo(2002).isOneToOneRoomYn);
		assertEquals(2002, db.roomChkAndGetRoomId(BOB));
		assertEquals(BOB, db.roomMemberOneToOneRoomOtherUser(2002).otoId);
		assertEquals(-1, db.roomChkAndGetRoomId(CAROL));
	}

	@Test
	public void messagesPageBackwardWithDateRowsAndByIdRange() {
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
		db.roomInsert(2001, "N", 2, "", "", 0, "");
		// ids 1..15 on 2 March (Monday), 16..25 on 3 March (Tuesday)
		for (int id = 1; id <= 25; id++) {
			if (id == 16) day.add(Calendar.DAY_OF_MONTH, 1);
			db.messageInsert(id, "m" + id, BOB, day.getTimeInMillis() + id * 1000L, 2001, "Y", 0, "MSG", "", "", "", "N", 0, -1, -1, "");
		}

		ArrayList<EctkDbMsgInfo> page1 = db.messageList(2001, 0, 20);
		List<Long> expected = new ArrayList<>();
		for (long id = 25; id >= 6; id--) {
			expected.add(id);
			if (id == 16) expected.add(-1L);
		}
		assertEquals(expected, ids(page1));
		assertEquals("2026년 3월 3일 화요일", page1.get(10).msg);

		// the next page starts before the oldest message shown; the day that ends here gets its row
		ArrayList<EctkDbMsgInfo> page2 = db.messageList(2001, 6, 20);
		assertEquals(List.of(5L, 4L, 3L, 2L, 1L, -1L), ids(page2));
		assertEquals("2026년 3월 2일 월요일", page2.get(5).msg);

		assertEquals(List.of(8L, 9L, 10L), ids(db.messageList(2001, 7L, 10L)));
	}

	@Test
	public void failedMessagesAreKeptApartUntilTheResendRemovesThem() {
		long now = System.currentTimeMillis();
		db.roomInsert(2001, "N", 2, "", "", 0, "");
		db.messageInsert(40, "sent", ME, now, 2001, "Y", 0, "MSG", "", "", "", "N", 0, -1, -1, "");
		db.failMessageInsert(0, "first", ME, now + 1, 2001, "Y", 0, "MSG", "", "", "", "N", 0, -1, -1, "");
		db.failMessageInsert(0, "second", ME, now + 2, 2001, "Y", 0, "IMG", "/tmp/a.png", "", "", "N", 0, -1, -1, "");
		db.failMessageInsert(0, "other room", ME, now, 2002, "Y", 0, "MSG", "", "", "", "N", 0, -1, -1, "");

		ArrayList<EctkDbMsgInfo> failed = db.failMessageList(2001);
		assertEquals("first", failed.get(0).msg);
		assertEquals("/tmp/a.png", failed.get(1).fileUrl);
		assertEquals(2, failed.size());
		assertEquals(List.of(40L, -1L), ids(db.messageList(2001, 0, 20)));

		db.failMessageDelete(2001);
		assertTrue(db.failMessageList(2001).isEmpty());
		assertEquals(1, db.failMessageList(2002).size());
	}

	@Test
	public void foldersAreAddedRenamedAndDeletedWithTheirRooms() {
		db.roomInsert(2001, "N", 3, "Team", "", 0, "");
		db.roomInsert(2002, "Y", 2, "", "", 0, "");
		// as the login sync and the folder screens call it
		db.insertFolderRoom(7, "Work");
		db.updateFolderRoom(7, "[2001,2002]");
		db.insertFolderRoom(8, "Empty");
		db.updateFolderRoom(8, "");

		ArrayList<FolderRoomDataInfo> rows = db.folderRoomList(0);
		assertEquals(4, rows.size());
		assertEquals(FolderType.HEADER, rows.get(0).getItemType());
		assertEquals("Work", rows.get(0).getFolderNm());
		assertEquals(FolderType.ITEM, rows.get(1).getItemType());
		assertEquals("Team", rows.get(1).getRoom().getRoomNm());
		assertEquals(2002, rows.get(2).getRoom().getRoomId());
		assertEquals("Empty", rows.get(3).getFolderNm());

		db.updateFolderNm(7, "Office");
		db.updateFolderRoom(7, "[2002]");
		rows = db.folderRoomList(7);
		assertEquals("Office", rows.get(0).getFolderNm());
		assertEquals(2, rows.size());

		db.deleteFolder(7);
		assertTrue(db.folderRoomList(7).isEmpty());
		assertEquals(1, db.folderRoomList(0).size());
		assertTrue(db.roomChkExists(2001));
	}

	@Test
	public void leavingARoomRemovesItsMembersAndMessages() {
		long now = System.currentTimeMillis();
		receive(talk(50, 2001, BOB, now, "{\"name\":\"join_room_notify\",\"user_list\":[1001,1002,1003]}"),
				talk(51, 2001, CAROL, now + 1, "{\"msg\":\"hi\"}"),
				talk(52, 2002, BOB, now + 1, "{\"msg\":\"other room\"}"));
		db.insert_tbPushSetting(2001, 0);

		// another member leaves: only that member goes, and an EXIT row is left
		receive(talk(53, 2001, CAROL, now + 2, "{\"name\":\"exit_room_notify\"}"));
		assertEquals(2, db.roomInfo(2001).memCnt);
		assertEquals("EXIT", db.messageList(2001, 0, 20).get(0).msgType);

		// I leave (the reply to my exit comes back as my own exit notice)
		receive(talk(54, 2001, ME, now + 3, "{\"name\":\"exit_room_notify\"}"));
		assertFalse(db.roomChkExists(2001));
		assertTrue(db.roomMemberList(2001).isEmpty());
		assertTrue(db.messageList(2001, 0L, Long.MAX_VALUE).isEmpty());
		assertTrue(db.select_tbPushSetting().isEmpty());
		assertEquals(1, db.messageList(2002, 0L, Long.MAX_VALUE).size());
	}

	@Test
	public void theNextUserDoesNotSeeTheDataOfTheLastLogin() {
		receive(talk(60, 2002, BOB, System.currentTimeMillis(), "{\"msg\":\"for alice\"}"));
		db.insert_tbTempMsg(2002, "draft");
		db.insertFolderRoom(7, "Work");

		LoginControl.ShareInstance().logout(null, "User logout");
		login("bob", BOB);
		ECTKTableDBbase next = ECTKTableDBbase.ShareInstance();
		assertTrue(next.roomListAll(true).isEmpty());
		assertNull(next.select_tbTempMsg(2002));
		assertTrue(next.folderRoomList(0).isEmpty());
		assertNull(next.userInfo(CAROL));

		LoginControl.ShareInstance().logout(null, "User logout");
		login("alice", ME);
		assertEquals("draft", ECTKTableDBbase.ShareInstance().select_tbTempMsg(2002));
	}
}
