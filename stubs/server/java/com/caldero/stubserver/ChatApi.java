// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Web API of the chat room jobs: room notice, on-air check, room creation, group settings, reports; seed key "chat": {"notices": [{roomId, msg, nickNm, regDtm}], "onAir": [{roomId, live, meeting}]}. */
public final class ChatApi {
	private ChatApi() {
	}

	/** Message requests and reports received, for the tests to read. */
	public static final java.util.List<JsonObject> requests = new java.util.ArrayList<>(), reports = new java.util.ArrayList<>();

	static void register(StubServer s) {
		Store st = s.store();
		Map<Long, JsonObject> notices = new HashMap<>(), onAir = new HashMap<>();
		JsonObject seed = st.seed.has("chat") ? st.seed.getAsJsonObject("chat") : new JsonObject();
		if (seed.has("notices")) for (JsonElement e : seed.getAsJsonArray("notices")) notices.put(e.getAsJsonObject().get("roomId").getAsLong(), e.getAsJsonObject());
		if (seed.has("onAir")) for (JsonElement e : seed.getAsJsonArray("onAir")) onAir.put(e.getAsJsonObject().get("roomId").getAsLong(), e.getAsJsonObject());

		// D14: the room's notice; regDtm 0 when there is none.
		s.route("/SmartPhoneApp/Json/Mall/NoticeView.aspx", r -> {
			JsonObject n = notices.get(r.num("roomId"));
			r.json(n == null ? obj("msg", "", "regDtm", 0, "nickNm", "") : obj("msg", n.get("msg"), "regDtm", n.get("regDtm"), "nickNm", n.get("nickNm")));
		});

		// D15: sets the notice and sends it to the room as a roomNotice message; the reply text is not read.
		s.route("/SmartPhoneApp/Json/Mall/NoticeInsert.aspx", r -> {
			Store.Room room = st.room(r.num("roomId"));
			Store.User u = st.userByOto(r.num("otoId"));
			if (room == null || u == null || !room.members.contains(u.otoId)) {
				r.text("fail");
				return;
			}
			JsonObject n = obj("roomId", room.roomId, "msg", r.get("msg"), "regDtm", System.currentTimeMillis(), "nickNm", u.nickNm);
			notices.put(room.roomId, n);
			JsonObject append = n.deepCopy();
			append.addProperty("type", "roomNotice");
			st.post(room, u.otoId, obj("name", "text_message_with_append_data", "msg", "", "append_data", append), false);
			r.text("success");
		});

		// D16: live / meeting flags of the room (both false unless seeded).
		s.route("/SmartPhoneApp/Json/Mall/RoomOnAirChk.aspx", r -> {
			JsonObject a = onAir.get(r.num("roomId"));
			r.json(obj("result", true, "live", a != null && a.get("live").getAsBoolean(), "meeting", a != null && a.get("meeting").getAsBoolean()));
		});

		// D1: a group room of the listed users (the creator among them), owned by the creator, announced with a join notice.
		s.route("/SmartPhoneApp/Json/ServerJob/RoomCreate.aspx", r -> {
			Store.User u = st.userByToken(r.get("token"));
			java.util.LinkedHashSet<Long> ids = new java.util.LinkedHashSet<>(SatelliteApi.ids(r.get("otoIdList")));
			ids.add(r.num("adminOTOId"));
			if (u == null || u.otoId != r.num("adminOTOId") || ids.stream().anyMatch(id -> st.userByOto(id) == null)) {
				r.json(obj("result", "fail"));
				return;
			}
			Store.Room room = st.newRoom(ids, u.otoId, "");
			room.oneToOne = false;
			st.post(room, u.otoId, obj("name", "join_room_notify", "user_list", room.members), false);
			r.json(obj("result", "success", "roomId", room.roomId, "isOneToOneRoom", room.oneToOne));
		});

		// D2: the room's shared name, set by a member.
		s.route("/SmartPhoneApp/JSON/Group/GroupNameUpdate.aspx", r -> {
			Store.User u = st.userByToken(r.get("token"));
			Store.Room room = st.room(r.num("roomId"));
			boolean ok = u != null && room != null && room.members.contains(u.otoId) && !r.get("roomName").trim().isEmpty();
			if (ok) room.name = r.get("roomName");
			r.json(obj("result", ok ? "success" : "fail"));
		});

		// D9 / D10: room check flag and leave log; the app ignores the replies.
		s.route("/SmartPhoneApp/Json/User/UserRoomCheckUpdate.aspx", r -> r.json(obj("result", "success")));
		s.route("/SmartPhoneApp/Json/User/UserRoomKickOutLog.aspx", r -> r.json(obj("result", "success")));

		// D18: a member's request to receive / stop the room's messages, kept for the operators.
		s.route("/SmartPhoneApp/Json/Group/EarthCitizenMessageRequest.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			Store.Room room = st.room(r.num("roomId"));
			boolean ok = u != null && room != null && !r.get("content").isEmpty();
			if (ok) requests.add(obj("roomId", room.roomId, "userId", u.userId, "content", StubServer.dec(r.get("content"))));
			r.json(obj("result", ok ? "success" : "fail"));
		});

		// D17: a report of a room member, kept with the room's id.
		s.route("/SmartPhoneApp/Json/Declare/Declare.aspx", r -> {
			Store.User u = st.user(r.get("userId")), target = st.user(r.get("declareUserId"));
			boolean ok = u != null && target != null && !r.get("contents").isEmpty();
			if (ok) reports.add(obj("userId", u.userId, "declareUserId", target.userId, "roomId", r.num("roomId"), "contents", r.get("contents")));
			r.json(obj("result", ok ? "SUCCESS" : "FAIL"));
		});

		// D7: the owner hands the room to a member and becomes a sub-operator; the room gets a roomOwnerChange message.
		s.route("/SmartPhoneApp/Json/ServerJob/RoomOwnerTransfer.aspx", r -> {
			Store.User u = st.userByToken(r.get("token"));
			Store.Room room = st.room(r.num("roomId"));
			long target = r.num("targetOtoId");
			boolean ok = u != null && room != null && room.owner == u.otoId && u.otoId == r.num("otoId") && room.members.contains(target) && target != u.otoId;
			if (ok) {
				room.owner = target;
				room.admins.remove(target);
				room.admins.add(u.otoId);
				st.post(room, u.otoId, obj("name", "text_message_with_append_data", "msg", "", "append_data", obj("type", "roomOwnerChange", "roomId", room.roomId, "otoId", target)), false);
			}
			r.json(obj("result", ok ? "success" : "fail"));
		});

		// D8: the owner grants (delYn N) or revokes (Y) a member's sub-operator role; the room gets a roomAdminChange message.
		s.route("/SmartPhoneApp/Json/ServerJob/RoomAdminSet.aspx", r -> {
			Store.User u = st.userByToken(r.get("token"));
			Store.Room room = st.room(r.num("roomId"));
			long target = r.num("targetOtoId");
			boolean ok = u != null && room != null && room.owner == u.otoId && room.members.contains(target) && target != u.otoId;
			if (ok) {
				if ("Y".equals(r.get("delYn"))) room.admins.remove(target);
				else room.admins.add(target);
				st.post(room, u.otoId, obj("name", "text_message_with_append_data", "msg", "", "append_data", obj("type", "roomAdminChange", "roomId", room.roomId, "otoId", target,
						"adminYn", room.admins.contains(target) ? "Y" : "N")), false);
			}
			r.json(obj("result", ok ? "success" : "fail"));
		});
	}
}
