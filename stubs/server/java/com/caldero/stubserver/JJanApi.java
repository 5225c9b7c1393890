// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone certification of JJan and KangChun (app domain, a code sent by SMS to the member's phone: Store.sms), the JJan
 * membership check and menu counts, plain pages of the JJan and BenJaMin web screens, the LifeCoach share lists and the Friends feed's contents.
 */
final class JJanApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	private JJanApi() {
	}

	static void register(StubServer s) {
		Store st = s.store();
		Map<String, String[]> certs = new HashMap<>(); // certIdx -> {phone, code}
		JsonObject jjan = st.seed.has("jjan") ? st.seed.getAsJsonObject("jjan") : new JsonObject();
		JsonObject members = jjan.has("members") ? jjan.getAsJsonObject("members") : new JsonObject();

		// gbn main: "<member 1|0>,<unread mails>"; mailCnt: "<unread mails>"; profile: "<member 1|0>"
		s.route("/m/mail/chkJJanUser.aspx", r -> {
			String id = r.get("bc_logId");
			boolean member = members.has(id);
			int unread = member ? members.getAsJsonObject(id).get("newMailCnt").getAsInt() : 0;
			r.text(r.get("gbn").equals("mailCnt") ? String.valueOf(unread) : (member ? "1" : "0") + (r.get("gbn").equals("main") ? "," + unread : ""));
		});

		// the member's unread counts and menu permissions (userId: the JJan id)
		s.route("/m/JSON/MenuCount.aspx", r -> {
			JsonObject o = obj("result", members.has(r.get("userId")) ? "SUCCESS" : "FAIL");
			if (members.has(r.get("userId"))) for (var e : members.getAsJsonObject(r.get("userId")).entrySet()) o.addProperty(e.getKey(), e.getValue().getAsString());
			r.json(o);
		});
		for (String page : new String[] {"/m/LoginInit.aspx", "/m/MobileDefault.aspx", "/m/mail/maillist.aspx", "/m/memo/list.aspx", "/m/memo/write.aspx",
				"/m/setting/SettingView.aspx", "/m/NormalBoard/NormalBoardList.aspx", "/m/Community/BoardConfimList.aspx", "/m/Community/NoticeHanList.aspx",
				"/m/Member/UserSearch.aspx", "/HOME/Common/AutoLogin", "/HOME/Main"}) { // JJan, then BenJaMin
			s.route(page, r -> KangChunApi.page(r, page));
		}

		// LifeCoach: an item's share text, and for sms the user's managed members; shares are counted on the item
		JsonObject lc = st.seed.has("lifeCoach") ? st.seed.getAsJsonObject("lifeCoach") : new JsonObject();
		s.route("/SmartPhoneApp/Json/LifeCoach/ShareUserList.aspx", r -> {
			JsonObject item = lc.has("items") ? lc.getAsJsonObject("items").getAsJsonObject(r.get("idx")) : null;
			if (item == null) {
				r.json(obj("result", "fail"));
				return;
			}
			JsonObject o = obj("result", "success", "title", item.get("title"), "content", item.get("content"), "linkUrl", item.get("linkUrl"), "imgUrl", item.get("imgUrl"));
			JsonObject managed = lc.has("managed") ? lc.getAsJsonObject("managed") : new JsonObject();
			if (r.get("type").equals("sms")) o.add("Userlist", managed.has(r.get("userId")) ? managed.get(r.get("userId")) : new com.google.gson.JsonArray());
			r.json(o);
		});
		s.route("/SmartPhoneApp/Json/LifeCoach/ShareCntUpdate.aspx", r -> {
			JsonObject item = lc.has("items") ? lc.getAsJsonObject("items").getAsJsonObject(r.get("idx")) : null;
			if (item != null) item.addProperty("shareCnt", (item.has("shareCnt") ? item.get("shareCnt").getAsLong() : 0) + r.num("shareCnt"));
			r.json(obj("result", item == null ? "fail" : "success"));
		});

		// Friends feed: the contents of seed.friendsFeed and each user's feeling (good, best, happy, sad, cheer) about them
		JsonObject feed = st.seed.has("friendsFeed") ? st.seed.getAsJsonObject("friendsFeed").getAsJsonObject("contents") : new JsonObject();
		Map<String, Map<String, String>> feelings = new HashMap<>(); // contIdx -> userId -> feeling
		for (var e : feed.entrySet()) if (e.getValue().getAsJsonObject().has("feelings")) {
			for (var f : e.getValue().getAsJsonObject().getAsJsonObject("feelings").entrySet()) feelings.computeIfAbsent(e.getKey(), k -> new HashMap<>()).put(f.getKey(), f.getValue().getAsString());
		}
		String[] kinds = {"good", "best", "happy", "sad", "cheer"};
		java.util.function.Function<String, JsonObject> counts = idx -> {
			JsonObject o = obj("result", "success");
			Map<String, String> f = feelings.getOrDefault(idx, Map.of());
			for (String k : kinds) o.addProperty(k + "Cnt", String.valueOf(f.values().stream().filter(k::equals).count()));
			o.addProperty("totRecommCnt", String.valueOf(f.size()));
			return o;
		};
		s.route("/M/Friends/AjaxForm/GetContentsDetailInfo.aspx", r -> {
			JsonObject c = feed.has(r.get("contIdx")) ? feed.getAsJsonObject(r.get("contIdx")) : null;
			if (c == null) {
				r.json(obj("result", "fail"));
				return;
			}
			Store.User u = st.user(r.get("userId"));
			long pf = c.get("pfOtoId").getAsLong();
			JsonObject o = counts.apply(r.get("contIdx"));
			for (var e : c.entrySet()) if (!e.getKey().equals("feelings")) o.add(e.getKey(), e.getValue());
			o.addProperty("pfStatus", u != null && u.plusFriends.contains(pf));
			o.addProperty("shareType", r.get("contentType"));
			o.addProperty("recommend", java.util.Arrays.asList(kinds).indexOf(feelings.getOrDefault(r.get("contIdx"), Map.of()).get(r.get("userId"))) + 1);
			r.json(o);
		});
		s.route("/M/Friends/AjaxForm/UpsertRecom.aspx", r -> {
			feelings.computeIfAbsent(r.get("contIdx"), k -> new HashMap<>()).put(r.get("userId"), r.get("feeling"));
			r.json(counts.apply(r.get("contIdx")));
		});
		s.route("/M/Friends/AjaxForm/DeleteRecommend.aspx", r -> {
			feelings.getOrDefault(r.get("contIdx"), new HashMap<>()).remove(r.get("userId"));
			r.json(counts.apply(r.get("contIdx")));
		});
		s.route("/M/Friends/AjaxForm/IncreaseShareCnt.aspx", r -> {
			JsonObject c = feed.has(r.get("contIdx")) ? feed.getAsJsonObject(r.get("contIdx")) : null;
			if (c != null) c.addProperty("shareCnt", (c.has("shareCnt") ? c.get("shareCnt").getAsLong() : 0) + 1);
			r.json(obj("result", c == null ? "fail" : "success"));
		});
		for (String page : new String[] {"/M/Friends/Default.aspx", "/M/Friends/View.aspx", "/M/Friends/SNS/SNSWrite.aspx"}) s.route(page, r -> KangChunApi.page(r, page));

		// step 1 userId -> certIdx, hp; step 2 certIdx, hp -> the code goes out; step 3 certIdx, certKey -> checked
		s.route("/SmartPhoneApp/Json/JJan/JJanHPCert.aspx", r -> {
			long step = r.num("step");
			String[] cert = certs.get(r.get("certIdx"));
			if (step == 1) {
				Store.User u = st.user(r.get("userId"));
				if (u == null || u.hp1.isEmpty()) {
					r.json(obj("result", "fail", "msg", "no hp info"));
					return;
				}
				String idx = String.valueOf(certs.size() + 1);
				certs.put(idx, new String[] {u.hp1 + u.hp2 + u.hp3, null});
				r.json(obj("result", "success", "certIdx", idx, "hp", u.hp1 + "-" + u.hp2 + "-" + u.hp3));
			} else if (step == 2 && cert != null && cert[0].equals(r.get("hp").replace("-", ""))) {
				cert[1] = String.format("%04d", RANDOM.nextInt(10000));
				st.sms.put(cert[0], "인증번호 [" + cert[1] + "]");
				r.json(obj("result", "success"));
			} else if (step == 3 && cert != null && cert[1] != null) {
				r.json(cert[1].equals(r.get("certKey")) ? obj("result", "success") : obj("result", "fail", "msg", "certkey unmatched"));
			} else {
				r.json(obj("result", "fail"));
			}
		});
	}
}
