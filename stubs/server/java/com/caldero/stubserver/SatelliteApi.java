// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * Satellite chat API. Request contract (for TASatelite):
 * - POST <base>/<location>, application/x-www-form-urlencoded UTF-8, always with `token`; id lists comma-separated ("5,9,12");
 *   booleans "true" / "false"; appendData is the JSON object's text.
 *   getormakeroom: otoIds | inviteroom: roomId, otoIds | exitroom: roomId | kickroomusers: roomId, otoIds
 *   sendmessage: roomId, msg, transactId, apnsMsg, and for doSendMessageWithAppendData also appendData, flag
 *   deleteroommsg: msgIds | setreceivedmsgstate: readIds, unreadCntIds | getsendedmsgstate: msgIds | setmsgfeed: roomId, flag
 * - Uploads: POST <base>/<location>, multipart/form-data with the fields of TAMultiData.getListOfItem() (token, room_id,
 *   transact_id, apns_msg, sender_id; room_name, deleted) and one file part (`file` for TAImgMsgData / TAFileMsgData, `videoFile`,
 *   `room_thumbnail`; the first part with a filename is taken): sendimgmsg, sendfilemsg, sendvideomsg, setroominfo.
 * - Reply: {"state", "location", "data"}; state "ok", "token is not valid", "room_id is not valid", "user is not member of room",
 *   "sender is not in the chatroom", "user is not valid". Resource paths in replies and pushes ("/res/...") are relative to <base>.
 * Each state change queues a TalkMessage for every member of the room (the sender too); read notices go to the other members.
 */
final class SatelliteApi {
	private SatelliteApi() {
	}

	interface Call {
		JsonElement run(StubServer.Req r, Store.User u) throws Refuse;
	}

	static final class Refuse extends Exception {
		Refuse(String state) {
			super(state, null, false, false);
		}
	}

	static List<Long> ids(String s) {
		List<Long> list = new ArrayList<>();
		for (String x : s.split(",")) if (!x.trim().isEmpty()) list.add(Long.parseLong(x.trim()));
		return list;
	}

	private static void sat(StubServer s, String location, Call c) {
		s.route("/" + location, r -> {
			Store.User u = s.store().userByToken(r.get("token"));
			String state = "ok";
			JsonElement data = new JsonObject();
			if (u == null) state = "token is not valid";
			else try {
				data = c.run(r, u);
			} catch (Refuse e) {
				state = e.getMessage();
			}
			r.json(obj("state", state, "location", u == null ? "" : location, "data", data)); // callers check the token state after the locations
		});
	}

	/** The room named by the field, with the caller as a member; otherwise refused with notMember. */
	private static Store.Room room(Store st, StubServer.Req r, String field, Store.User u, String notMember) throws Refuse {
		Store.Room room = st.room(r.num(field));
		if (room == null) throw new Refuse("room_id is not valid");
		if (!room.members.contains(u.otoId)) throw new Refuse(notMember);
		return room;
	}

	private static List<Long> users(Store st, String list) throws Refuse {
		List<Long> ids = ids(list);
		for (long id : ids) if (st.userByOto(id) == null) throw new Refuse("user is not valid");
		return ids;
	}

	private static JsonObject sent(StubServer.Req r, Store.Message m) {
		return obj("transact_id", r.num(r.p.containsKey("transact_id") ? "transact_id" : "transactId"), "msg_id", m.msgId, "send_time", m.time);
	}

	private static String ext(String name, String dflt) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 && dot > name.length() - 8 ? name.substring(dot) : dflt;
	}

	/** Stores an upload and sends it as text_message_with_append_data; returns the reply data with urlKey set. */
	private static JsonObject upload(Store st, StubServer.Req r, Store.User u, String type, String urlKey, String dfltExt) throws Refuse {
		Store.Room room = room(st, r, "room_id", u, "sender is not in the chatroom");
		byte[] data = r.file();
		if (data == null) throw new Refuse("file is not valid");
		String path = st.saveFile(data, ext(r.fileName(), dfltExt), type.equals("image"));
		JsonObject append = obj("type", type, urlKey, path);
		if (type.equals("file")) append.addProperty("file_name", r.fileName());
		if (type.equals("video")) append.addProperty("preview_url", "");
		JsonObject reply = sent(r, st.post(room, u.otoId, obj("name", "text_message_with_append_data", "msg", "", "append_data", append), true));
		reply.addProperty(urlKey, path);
		return reply;
	}

	/** The room of exactly these users (u among them), made by u with a join notice when new; only u: the self room. */
	static Store.Room roomOf(Store st, Set<Long> ids, Store.User u) {
		Store.Room room = ids.size() == 1 ? st.room(u.selfRoomId) : ids.size() == 2 ? st.oneToOneRoom(ids) : null;
		if (room == null) {
			room = st.newRoom(ids, u.otoId, "");
			st.post(room, u.otoId, obj("name", "join_room_notify", "user_list", room.members), false);
		}
		return room;
	}

	static void register(StubServer s) {
		Store st = s.store();

		sat(s, "getormakeroom", (r, u) -> {
			Set<Long> ids = new LinkedHashSet<>(users(st, r.get("otoIds")));
			ids.add(u.otoId);
			Store.Room room = roomOf(st, ids, u);
			return obj("room_id", room.roomId, "users", room.members);
		});

		sat(s, "inviteroom", (r, u) -> {
			Store.Room room = room(st, r, "roomId", u, "user is not member of room");
			List<Long> added = new ArrayList<>();
			for (long id : users(st, r.get("otoIds"))) if (room.members.add(id)) added.add(id);
			if (!added.isEmpty()) {
				room.oneToOne = false;
				st.post(room, u.otoId, obj("name", "join_room_notify", "user_list", added), false);
			}
			return obj("room_id", room.roomId, "users", room.members);
		});

		// The notice goes to the leaver too (the own other devices), then the member is removed.
		sat(s, "exitroom", (r, u) -> {
			Store.Room room = room(st, r, "roomId", u, "user is not member of room");
			st.post(room, u.otoId, obj("name", "exit_room_notify", "kickedUser", List.of(u.otoId)), false);
			room.members.remove(u.otoId);
			room.admins.remove(u.otoId);
			return obj("room_id", room.roomId);
		});

		sat(s, "kickroomusers", (r, u) -> {
			Store.Room room = room(st, r, "roomId", u, "user is not member of room");
			List<Long> kicked = new ArrayList<>();
			for (long id : ids(r.get("otoIds"))) if (room.members.contains(id)) kicked.add(id);
			if (!kicked.isEmpty()) st.post(room, u.otoId, obj("name", "club_kick_user_message", "kickedUser", kicked), false);
			room.members.removeAll(kicked);
			room.admins.removeAll(kicked);
			return obj("room_id", room.roomId, "users", room.members);
		});

		// Text, or text with append_data relayed unchanged; flag=false (control messages) leaves the unread count at 0.
		sat(s, "sendmessage", (r, u) -> {
			Store.Room room = room(st, r, "roomId", u, "sender is not in the chatroom");
			JsonObject msg = obj("name", "text_message", "msg", r.get("msg"));
			if (!r.get("appendData").isEmpty()) {
				msg.addProperty("name", "text_message_with_append_data");
				msg.add("append_data", JsonParser.parseString(r.get("appendData")));
			}
			return sent(r, st.post(room, u.otoId, msg, !"false".equals(r.get("flag"))));
		});

		sat(s, "sendimgmsg", (r, u) -> upload(st, r, u, "image", "img_url", ".jpg"));
		sat(s, "sendfilemsg", (r, u) -> upload(st, r, u, "file", "file_url", ""));
		sat(s, "sendvideomsg", (r, u) -> upload(st, r, u, "video", "video_url", ".mp4"));

		// Deletes the caller's own messages (any message for the room owner or an admin); data = the deleted ids. The app then
		// broadcasts the msgDelete itself through sendmessage, so nothing is pushed here.
		sat(s, "deleteroommsg", (r, u) -> {
			JsonArray done = new JsonArray();
			for (long id : ids(r.get("msgIds"))) {
				Store.Message m = st.message(id);
				Store.Room room = m == null ? null : st.room(m.roomId);
				if (m == null || m.deleted || room == null) continue;
				if (m.senderId == u.otoId || room.owner == u.otoId || room.admins.contains(u.otoId)) {
					m.deleted = true;
					done.add(id);
				}
			}
			return done;
		});

		// Marks readIds read by the caller; data = [msgId, unread, ...]; each change goes as a read notice to the other members.
		sat(s, "setreceivedmsgstate", (r, u) -> {
			JsonArray pairs = new JsonArray();
			for (long id : ids(r.get("readIds"))) {
				Store.Message m = st.message(id);
				Store.Room room = m == null ? null : st.room(m.roomId);
				if (room == null || !room.members.contains(u.otoId)) continue;
				if (m.unread.remove(u.otoId)) for (long other : room.members) if (other != u.otoId) st.enqueueRead(other, id, m.unread.size());
				pairs.add(id);
				pairs.add(m.unread.size());
			}
			return pairs;
		});

		sat(s, "getsendedmsgstate", (r, u) -> {
			JsonArray pairs = new JsonArray();
			for (long id : ids(r.get("msgIds"))) {
				Store.Message m = st.message(id);
				if (m == null) continue;
				pairs.add(id);
				pairs.add(m.unread.size());
			}
			return pairs;
		});

		sat(s, "setmsgfeed", (r, u) -> {
			Store.Room room = room(st, r, "roomId", u, "user is not member of room");
			room.feed.put(u.otoId, "true".equals(r.get("flag")));
			return new JsonObject();
		});

		// Room thumbnail (and name when given); deleted=true clears the thumbnail. The app broadcasts roomInfoChange itself.
		sat(s, "setroominfo", (r, u) -> {
			Store.Room room = room(st, r, "room_id", u, "user is not member of room");
			if (!r.get("room_name").isEmpty()) room.name = r.get("room_name");
			if ("true".equals(r.get("deleted"))) room.thumb = "";
			else if (r.file() != null) room.thumb = st.saveFile(r.file(), ext(r.fileName(), ".jpg"), true);
			return obj("id", room.roomId, "room_thumbnail", room.thumb);
		});
	}
}
