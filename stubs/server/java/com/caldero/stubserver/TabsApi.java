// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Web API of the main screen and its tabs: main info (banners), room names and favourites, plus friends, room folders. */
final class TabsApi {
	private TabsApi() {
	}

	private static JsonObject folder(Store.Folder f) {
		return obj("folderIdx", f.folderIdx, "forderNm", f.folderNm, "roomId", f.roomIds);
	}

	private static Store.Folder folder(Store.User u, long idx) {
		for (Store.Folder f : u.folders) if (f.folderIdx == idx) return f;
		return null;
	}

	static void register(StubServer s) {
		Store st = s.store();

		// Banners ("ad", from the seed's tabs.ad) and the "new" marks of the audio and gift tabs.
		s.route("/SmartPhoneApp/Json/MainInfo.aspx", r -> {
			JsonObject tabs = st.seed.has("tabs") ? st.seed.getAsJsonObject("tabs") : new JsonObject();
			JsonArray ad = new JsonArray();
			if (tabs.has("ad")) for (JsonElement e : tabs.getAsJsonArray("ad")) {
				JsonObject a = new JsonObject();
				for (String k : e.getAsJsonObject().keySet()) a.addProperty(k, enc(e.getAsJsonObject().get(k).getAsString()));
				ad.add(a);
			}
			JsonArray goods = new JsonArray(); // the gift tab is marked new while the user has not seen all goods on sale
			for (Store.Goods g : st.goods) if ("Y".equals(g.useYn)) goods.add(g.goodsCd);
			r.json(obj("ad", ad, "newJTA", tabs.has("newJTA") ? tabs.get("newJTA") : new JsonArray(), "newGoodsCd", goods));
		});

		// The user's favourite rooms.
		s.route("/SmartPhoneApp/Json/Group/UserGroupNmList.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			r.json(u == null ? obj("result", "fail") : obj("result", "success", "favoriteList", u.favorites));
		});

		// The user's own name for a room (an empty name drops it).
		s.route("/SmartPhoneApp/Json/Group/UserGroupNmInsert.aspx", r -> {
			Store.User u = st.userByToken(r.get("userToken"));
			long roomId = r.num("roomId");
			if (u == null || st.room(roomId) == null || !st.room(roomId).members.contains(u.otoId)) {
				r.json(obj("result", "fail"));
				return;
			}
			if (r.get("groupNm").isEmpty()) u.roomNames.remove(roomId);
			else u.roomNames.put(roomId, r.get("groupNm"));
			r.json(obj("result", "success", "roomId", roomId, "groupNm", enc(r.get("groupNm"))));
		});

		s.route("/SmartPhoneApp/Json/Group/UserFavoriteInsertDelete.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			Long roomId = r.num("roomId");
			if (u == null) {
				r.json(obj("result", "fail"));
				return;
			}
			u.favorites.remove(roomId);
			if ("insert".equals(r.get("gbn"))) u.favorites.add(roomId);
			r.json(obj("result", "success"));
		});

		s.route("/SmartPhoneApp/Json/PlusFriend/PlusFriendList.aspx", r -> r.json(plusFriends(st, st.user(r.get("userId")), "list")));

		// Receive (insert) or stop (delete) a plus friend's messages; listYn=Y answers with the whole list as pfList.
		s.route("/SmartPhoneApp/Json/PlusFriend/InsertDeletePlusFriend.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			Long pf = r.num("pfOtoId");
			if (u == null || st.plusFriend(pf) == null) {
				r.json(obj("result", "fail"));
				return;
			}
			u.plusFriends.remove(pf);
			if ("insert".equals(r.get("cmd"))) u.plusFriends.add(pf);
			r.json("Y".equals(r.get("listYn")) ? plusFriends(st, u, "pfList") : obj("result", "success"));
		});

		s.route("/SmartPhoneApp/Json/Folder/FolderList.aspx", r -> {
			Store.User u = st.userByOto(r.num("otoId"));
			JsonArray info = new JsonArray();
			if (u != null) for (Store.Folder f : u.folders) info.add(folder(f));
			r.json(obj("result", u != null, "info", info));
		});

		// mode folder: a new folder; name: rename; room: add the rooms "12,40" to the folder.
		s.route("/SmartPhoneApp/Json/Folder/FolderInsert.aspx", r -> {
			Store.User u = st.userByOto(r.num("otoId"));
			String mode = r.get("mode");
			Store.Folder f = u == null ? null : folder(u, r.num("folderIdx"));
			if (u != null && "folder".equals(mode)) {
				f = new Store.Folder();
				for (Store.Folder o : u.folders) f.folderIdx = Math.max(f.folderIdx, o.folderIdx);
				f.folderIdx++;
				u.folders.add(f);
			}
			if (f == null || (!"room".equals(mode) && r.get("folderNm").isEmpty())) {
				r.json(obj("result", false));
				return;
			}
			if ("room".equals(mode)) {
				List<Long> ids = SatelliteApi.ids(r.get("roomId"));
				for (Long id : ids) if (!f.roomIds.contains(id)) f.roomIds.add(id);
				r.json(obj("result", true, "info", List.of(obj("folderIdx", f.folderIdx, "roomId", ids))));
				return;
			}
			f.folderNm = r.get("folderNm");
			r.json(obj("result", true, "folderIdx", f.folderIdx, "folderNm", f.folderNm));
		});

		// mode all: delete the folder; room: take the room out of it.
		s.route("/SmartPhoneApp/Json/Folder/FolderDelete.aspx", r -> {
			Store.User u = st.userByOto(r.num("otoId"));
			Store.Folder f = u == null ? null : folder(u, r.num("folderIdx"));
			if (f == null) {
				r.json(obj("result", false));
			} else if ("room".equals(r.get("mode"))) {
				f.roomIds.remove((Long) r.num("roomId"));
				r.json(obj("result", true, "info", List.of(obj("folderIdx", f.folderIdx, "roomId", List.of(r.num("roomId"))))));
			} else {
				u.folders.remove(f);
				r.json(obj("result", true, "folderIdx", f.folderIdx));
			}
		});
	}

	private static JsonObject plusFriends(Store st, Store.User u, String key) {
		if (u == null) return obj("result", "fail");
		JsonArray list = new JsonArray();
		for (Store.PlusFriend p : st.plusFriends) list.add(AccountApi.pfItem(p, u));
		return obj("result", "success", key, list);
	}
}
