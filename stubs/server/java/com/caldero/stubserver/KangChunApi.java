// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The KangChun reading room on the dotong domain: the texts of seed.kangchun.texts, each member's bookmarks, reading
 * progress and today's reads (seed.kangchun.members), the web pages, and the audio tracks as placeholder .kca files.
 */
final class KangChunApi {
	static final class Member {
		LinkedHashSet<Integer> bookmark = new LinkedHashSet<>(), today = new LinkedHashSet<>();
		Map<Integer, int[]> progress = new HashMap<>(); // idx -> {percent, rowNumber}
	}

	private final Map<String, Member> members = new HashMap<>();
	private final List<JsonObject> texts = new ArrayList<>();

	private KangChunApi(Store st) {
		JsonObject kc = st.seed.has("kangchun") ? st.seed.getAsJsonObject("kangchun") : new JsonObject();
		if (kc.has("texts")) for (JsonElement e : kc.getAsJsonArray("texts")) texts.add(e.getAsJsonObject());
		if (kc.has("members")) for (Map.Entry<String, JsonElement> e : kc.getAsJsonObject("members").entrySet()) {
			members.put(e.getKey().toLowerCase(), Store.GSON.fromJson(e.getValue(), Member.class));
		}
	}

	static void register(StubServer s) {
		KangChunApi k = new KangChunApi(s.store());
		for (String page : new String[] {"Login", "SetSimplePwd", "SetAlert", "Guide"}) {
			s.route("/m/KangChun/" + page + ".aspx", r -> page(r, page));
		}
		s.route("/M/KangchunData/ContList.aspx", r -> k.list(r, k.search(r.get("gbn"), r.get("schTxt"))));
		s.route("/M/KangchunData/MyList.aspx", r -> k.list(r, k.mine(r.get("userId"), r.get("gbn"))));
		s.route("/M/KangchunData/MyListCnt.aspx", r -> {
			String u = r.get("userId");
			r.json(obj("result", "success", "bookmarkCnt", String.valueOf(k.mine(u, "bookmark").size()),
					"readingCnt", String.valueOf(k.mine(u, "reading").size()), "hadReadCnt", String.valueOf(k.mine(u, "hadRead").size())));
		});
		s.route("/M/KangchunData/ContView.aspx", r -> k.view(r));
		s.route("/M/KangchunData/MyListSave.aspx", r -> {
			Member m = k.member(r.get("userId"));
			int idx = (int) r.num("contIdx");
			if (k.text(idx) == null) {
				r.json(obj("result", "fail"));
				return;
			}
			if (r.get("gbn").equals("bookmark")) {
				if (r.get("mode").equals("del")) m.bookmark.remove(idx);
				else m.bookmark.add(idx);
			} else {
				m.progress.put(idx, new int[] {(int) r.num("progress"), (int) r.num("rowNumber")});
				m.today.add(idx);
			}
			r.json(obj("result", "success"));
		});
		// the member's friends to share a text with
		s.route("/SmartPhoneApp/Json/Dotong/dotongLvFriendList.aspx", r -> {
			JsonArray list = new JsonArray();
			for (Store.Friend f : s.store().friendsOf(r.get("userId"))) {
				Store.User u = s.store().user(f.friendUserId);
				if (u != null && !f.status.equals("R")) list.add(obj("friendUserId", u.userId, "nickNm", u.nickNm, "introDesc", u.introDesc, "thumb", u.thumb,
						"otoId", String.valueOf(u.otoId)));
			}
			r.json(obj("result", "success", "list", list));
		});
		// the audio of a text, as the app stores it: a masked header (kcaIdx, title, duration) and silence after it
		s.route("/M/KangchunData/Audio.aspx", r -> {
			for (JsonObject t : k.texts) for (JsonElement e : t.has("audio") ? t.getAsJsonArray("audio") : new JsonArray()) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("kcaIdx").getAsLong() == r.num("kcaIdx")) {
					r.bytes(kca(a), "application/octet-stream");
					return;
				}
			}
			r.status = 404;
		});
	}

	/** A plain page standing in for a web screen the app shows. */
	static void page(StubServer.Req r, String title) {
		r.type = "text/html; charset=utf-8";
		r.body = ("<html><body>" + title + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private Member member(String userId) {
		return members.computeIfAbsent(userId.toLowerCase(), u -> new Member());
	}

	private JsonObject text(int idx) {
		for (JsonObject t : texts) if (t.get("idx").getAsInt() == idx) return t;
		return null;
	}

	/** gbn latest: every text; theme / audio: the theme texts, the texts with audio; schTxt: in the title or subject. */
	private List<JsonObject> search(String gbn, String schTxt) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : texts) {
			if (gbn.equals("theme") && !t.has("theme")) continue;
			if (gbn.equals("audio") && !t.has("audio")) continue;
			if (!schTxt.isEmpty() && !(t.get("title").getAsString() + t.get("subject").getAsString()).contains(schTxt)) continue;
			out.add(t);
		}
		return out;
	}

	/** gbn bookmark, reading (progress under 100) or hadRead (100). */
	private List<JsonObject> mine(String userId, String gbn) {
		Member m = member(userId);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : texts) {
			int idx = t.get("idx").getAsInt();
			int[] p = m.progress.get(idx);
			if (gbn.equals("bookmark") ? m.bookmark.contains(idx) : p != null && (p[0] >= 100) == gbn.equals("hadRead")) out.add(t);
		}
		return out;
	}

	/** A page of texts, newest first or (order readCnt) most read first. */
	private void list(StubServer.Req r, List<JsonObject> found) {
		Member m = member(r.get("userId"));
		found.sort(r.get("order").equals("readCnt") ? Comparator.comparingInt((JsonObject t) -> -t.get("readCnt").getAsInt())
				: Comparator.comparingInt((JsonObject t) -> -t.get("idx").getAsInt()));
		int rows = (int) Math.max(1, r.num("rowCnt")), from = (int) Math.max(0, (r.num("pageNo") - 1) * rows);
		JsonArray list = new JsonArray();
		for (JsonObject t : found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size()))) {
			int[] p = m.progress.get(t.get("idx").getAsInt());
			list.add(obj("idx", t.get("idx").getAsString(), "title", t.get("title").getAsString(), "no", t.get("no").getAsString(),
					"type", t.has("theme") ? "테마" : "강천", "readCnt", t.get("readCnt").getAsString(), "readPercent", p == null ? "0" : String.valueOf(p[0]),
					"isAudio", t.has("audio"), "isNew", t.has("isNew"), "isOpen", t.has("isOpen") ? t.get("isOpen").getAsString() : "Y"));
		}
		r.json(obj("result", "success", "totalCnt", String.valueOf(found.size()), "cCnt", String.valueOf(list.size()), "list", list));
	}

	private void view(StubServer.Req r) {
		JsonObject t = text((int) r.num("contIdx"));
		if (t == null) {
			r.json(obj("result", "fail"));
			return;
		}
		Member m = member(r.get("userId"));
		int[] p = m.progress.get(t.get("idx").getAsInt());
		JsonArray menu = new JsonArray(), content = new JsonArray(), audio = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("content")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = obj("gbn", c.get("gbn").getAsString(), "txt", c.get("txt").getAsString());
			if (c.has("url")) {
				row.addProperty("url", enc(c.get("url").getAsString()));
				menu.add(obj("title", enc(c.get("txt").getAsString()), "url", enc(c.get("url").getAsString())));
			}
			content.add(row);
		}
		String base = "http://" + r.ex.getRequestHeaders().getFirst("Host");
		if (t.has("audio")) for (JsonElement e : t.getAsJsonArray("audio")) {
			JsonObject a = e.getAsJsonObject();
			audio.add(obj("kcaIdx", a.get("kcaIdx").getAsInt(), "title", enc(a.get("title").getAsString()),
					"url", enc(base + "/M/KangchunData/Audio.aspx?kcaIdx=" + a.get("kcaIdx").getAsInt()), "fileNm", enc(a.get("fileNm").getAsString())));
		}
		JsonObject o = obj("result", "success", "title", enc(t.get("title").getAsString()), "kangchunDt", enc(t.get("kangchunDt").getAsString()),
				"readCnt", enc(t.get("readCnt").getAsString()), "subject", enc(t.get("subject").getAsString()), "rowNum", p == null ? 0 : p[1],
				"isBookmark", m.bookmark.contains(t.get("idx").getAsInt()) ? "Y" : "N", "isOpen", t.has("isOpen") ? t.get("isOpen").getAsString() : "Y",
				"readContents", Store.GSON.toJsonTree(m.today), "menu", menu, "content", content);
		if (audio.size() > 0) o.add("audio", audio);
		r.json(o);
	}

	/** A placeholder track in the app's .kca layout: 4-byte length and the JSON header, stored minus 20; then silence long enough to play. */
	private static byte[] kca(JsonObject a) {
		byte[] head = obj("kcaIdx", a.get("kcaIdx").getAsInt(), "title", a.get("title").getAsString(), "duration", a.get("duration").getAsInt())
				.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(4 * 282638).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(head.length).put(head);
		byte[] out = b.array();
		for (int i = 0; i < 4 + head.length; i++) out[i] -= 20;
		return out;
	}
}
