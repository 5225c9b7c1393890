// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.dec;
import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Web API of the start and account jobs: sign-in, token, profile, version check, backup, friends. */
final class AccountApi {
	private AccountApi() {
	}

	private static JsonObject ok() {
		return obj("result", "success");
	}

	private static JsonObject fail() {
		return obj("result", "fail");
	}

	/** The password saved by the app: AES256Cipher.encrypt(password, pk), i.e. AES/CBC/PKCS5, key = pk's UTF-8 bytes, zero IV, Base64. */
	static String decryptSavedPwd(String text, String pk) {
		if (pk == null || pk.isEmpty()) return null;
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pk.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Version as the app compares it: the dots dropped and one put back after the first digit ("1.2.3" is 1.23). */
	private static float version(String v) {
		try {
			StringBuilder sb = new StringBuilder(v.replace(".", ""));
			sb.insert(1, ".");
			return Float.parseFloat(sb.toString());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JsonObject backupInfo(Store.Backup b) {
		return obj("os", b.os, "fileSize", String.valueOf(b.data.length), "dtm", b.dtm);
	}

	private static JsonObject profile(Store.User u, Store.User viewer) {
		boolean self = u == viewer;
		JsonObject o = obj("result", "success", "userId", enc(u.userId), "otoId", String.valueOf(u.otoId), "nickNm", enc(u.nickNm),
				"realNickNm", enc(u.realNickNm), "introDesc", enc(u.introDesc), "thumb", enc(u.thumb),
				"status", "withdrawn".equals(u.state) ? "e" : "", "dormancyPeriod", u.dormancyPeriod, "nodeCd", u.nodeCd,
				"openPhoneYn", u.openPhoneYn, "birthDay", u.birthDay, "isPCUser", u.isPCUser);
		if (self || "Y".equals(u.openPhoneYn)) {
			o.addProperty("hp1", u.hp1);
			o.addProperty("hp2", u.hp2);
			o.addProperty("hp3", u.hp3);
		}
		if (self) {
			o.addProperty("birthDaySendPushYn", u.birthDaySendPushYn);
			o.addProperty("birthDayReceivePushYn", u.birthDayReceivePushYn);
			if (u.adminRoomId > 0) o.addProperty("adminRoomId", u.adminRoomId);
			if (u.selfRoomId > 0) o.addProperty("selfRoomId", u.selfRoomId);
		}
		return o;
	}

	static JsonObject pfItem(Store.PlusFriend p, Store.User u) {
		boolean on = u != null && u.plusFriends.contains(p.otoId);
		return obj("nickNm", enc(p.nickNm), "url", enc(p.url), "thumb", enc(p.thumb), "introDesc", enc(p.introDesc),
				"receiveYn", on ? "Y" : "N", "otoId", p.otoId, "phone", enc(p.phone), "address", enc(p.address));
	}

	static void register(StubServer s) {
		Store st = s.store();

		// A1 / A2: mode=pk gives the attempt's 32-character key; mode=login checks the password (typed, or saved and encrypted with
		// the key of the last typed sign-in when pk is empty).
		s.route("/SmartPhoneApp/Login/Login.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if ("pk".equals(r.get("mode"))) {
				String pk = Store.randomKey(32);
				if (u != null) u.pk = pk;
				r.text(pk);
				return;
			}
			String pk = r.get("pk"), pwd = r.get("pwd");
			if (u != null && pk.isEmpty()) pwd = decryptSavedPwd(pwd, u.loginPk);
			int code = u == null || !u.pwd.equals(pwd) ? 3 : u.loginCode();
			JsonObject o = obj("loginResult", String.valueOf(code), "isDongSchoolUser", u != null && u.isDongSchoolUser);
			if (code == 0) {
				if (!pk.isEmpty()) u.loginPk = pk;
				u.udid = r.get("udid");
				if (u.backup != null) o.add("msgBackUpFile", backupInfo(u.backup));
				if ("Y".equals(r.get("isAutoLogin"))) {
					JsonArray folders = new JsonArray();
					for (Store.Folder f : u.folders) folders.add(obj("folderIdx", f.folderIdx, "forderNm", f.folderNm, "roomId", f.roomIds));
					o.addProperty("hwaduUserDisplay", u.hwaduUserDisplay);
					o.addProperty("hwadapBtnDisplay", u.hwadapBtnDisplay);
					o.addProperty("isJjanLogWrite", "N");
					o.add("myFolderRoom", folders);
				}
			}
			r.json(o);
		});

		// A3: the push / satellite token and the user's numeric id, admin room and self room.
		s.route("/SmartPhoneApp/OTO/registerUser.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u == null || u.loginCode() != 0) {
				r.json(fail());
				return;
			}
			st.register(u, r.get("udid"));
			r.json(obj("result", "success", "token", enc(u.token), "otoId", enc(String.valueOf(u.otoId)), "thumb", enc(u.thumb),
					"nickNm", enc(u.nickNm), "introDesc", enc(u.introDesc), "adminRoomId", u.adminRoomId, "isPCUser", u.isPCUser,
					"realNickNm", enc(u.realNickNm), "selfRoomId", u.selfRoomId));
		});

		// A4: the profile entered after the first sign-in.
		s.route("/SmartPhoneApp/Login/UserInfoInsert.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u == null) {
				r.json(fail());
				return;
			}
			u.nickNm = r.get("nickNm");
			u.realNickNm = u.nickNm;
			u.introDesc = r.get("introDesc");
			r.json(obj("result", "success", "userId", enc(u.userId)));
		});

		// A5 / B1: a user's profile by otoId (when given) or userId, or a plus friend's by its otoId.
		s.route("/SmartPhoneApp/Json/User/UserInfoView.aspx", r -> {
			long otoId = r.num("otoId");
			Store.User viewer = st.user(r.get("viewerUserId"));
			Store.User u = otoId != 0 ? st.userByOto(otoId) : st.user(r.get("userId"));
			Store.PlusFriend p = u == null && otoId != 0 ? st.plusFriend(otoId) : null;
			if (u != null) {
				r.json(profile(u, viewer));
			} else if (p != null) {
				r.json(obj("result", "success", "otoId", String.valueOf(p.otoId), "nickNm", enc(p.nickNm), "introDesc", enc(p.introDesc),
						"thumb", enc(p.thumb), "isPlusFriend", true, "url", enc(p.url), "isReceive", viewer != null && viewer.plusFriends.contains(p.otoId),
						"isHidden", false, "RepresentTel", p.phone, "Addr", p.address, "PlusFriendMsgList", p.msgList));
			} else {
				r.json(fail());
			}
		});

		// B2: one field of the own profile; the app URL-encodes val itself for nicknm, introdesc and phone.
		s.route("/SmartPhoneApp/Json/User/UserInfoUpdate.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			String gbn = r.get("gbn").toLowerCase(), val = dec(r.get("val"));
			if (u == null) {
				r.json(fail());
				return;
			}
			switch (gbn) {
				case "nicknm": u.nickNm = val; break;
				case "introdesc": u.introDesc = val; break;
				case "clearthumb": u.thumb = ""; break;
				case "phone":
					String d = val.replaceAll("\\D", "");
					if (d.length() < 7) {
						r.json(fail());
						return;
					}
					u.hp1 = d.substring(0, 3);
					u.hp2 = d.substring(3, d.length() - 4);
					u.hp3 = d.substring(d.length() - 4);
					break;
				default:
					r.json(fail());
					return;
			}
			r.json(ok());
		});

		// B5: profile photo (UploadImgTask: multipart part "uploadedfile"); the reply's fileUrl becomes the user's thumb.
		s.route("/SmartPhoneApp/fileUpload.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			byte[] data = r.file();
			if (u == null || data == null || !"USERTHUMB".equalsIgnoreCase(r.get("mode"))) {
				r.json(fail());
				return;
			}
			String name = r.fileName();
			u.thumb = s.baseUrl() + st.saveFile(data, name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg", false);
			r.json(obj("result", "SUCCEED", "fileUrl", u.thumb));
		});

		s.route("/SmartPhoneApp/Json/User/UserDormancyPeriodUpdate.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u != null) u.dormancyPeriod = (int) r.num("dormancyPeriod");
			r.json(u != null ? ok() : fail());
		});

		s.route("/SmartPhoneApp/Json/user/UserBirthdayReceivePushUpdate.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u != null) u.birthDayReceivePushYn = "Y".equals(r.get("pushYn"));
			r.json(u != null ? ok() : fail());
		});

		// A6: first sign-in record; the app only needs a JSON object.
		s.route("/SmartPhoneApp/Json/User/ChkFirstLoginPush.aspx", r -> r.json(ok()));

		// A7 / A8: update check from the seed's "version" ({latestVer, forceUpdate, isServerCheck, msg}); isGettingVer=Y gives the version as the app compares it ("5.8.92" is 5.892).
		s.route("/Inform/VerCheck.aspx", r -> {
			JsonObject v = st.seed.has("version") ? st.seed.getAsJsonObject("version") : new JsonObject();
			String latest = v.has("latestVer") ? v.get("latestVer").getAsString() : "1.0";
			if ("Y".equals(r.get("isGettingVer"))) {
				r.text(String.valueOf(version(latest)));
				return;
			}
			boolean newer = version(latest) > version(r.get("ver"));
			String result = v.has("forceUpdate") && v.get("forceUpdate").getAsBoolean() ? "-1" : newer ? "0" : "1";
			r.json(obj("result", result, "latestVer", latest, "isServerCheck", v.has("isServerCheck") ? v.get("isServerCheck").getAsString() : "0",
					"doShowPopup", newer ? "1" : "0", "msg", enc(v.has("msg") ? v.get("msg").getAsString() : "")));
		});

		// G1: backup password check; mode=delete also deletes the backup.
		s.route("/SmartPhoneApp/json/user/UserFileBackUpPwdChk.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			boolean match = u != null && u.backup != null && u.backup.pwd.equals(r.get("pwd"));
			if (match && "delete".equals(r.get("mode"))) u.backup = null;
			r.json(match ? ok() : fail());
		});

		// G2: the backup file; the app strips the user id of non-word characters.
		s.route("/SmartPhoneApp/MsgBackUpFileDown.aspx", r -> {
			Store.Backup b = null;
			for (Store.User u : st.users) if (u.userId.replaceAll("[^\\w\\s]", "").equalsIgnoreCase(r.get("userId")) && u.backup != null) b = u.backup;
			if (b != null && b.pwd.equals(r.get("pwd"))) r.bytes(b.data, "application/octet-stream");
			else r.status = 404;
		});

		// G3 (path chosen here, the app's upload task is missing): userId, pwd, os as fields or query, the DB file as any file part.
		// Reply: result success and msgBackUpFile, the record the login reply repeats (os, fileSize, dtm).
		s.route("/SmartPhoneApp/MsgBackUpFileUpload.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u == null || r.file() == null || r.get("pwd").isEmpty()) {
				r.json(fail());
				return;
			}
			Store.Backup b = new Store.Backup();
			b.data = r.file();
			b.pwd = r.get("pwd");
			b.os = r.get("os").isEmpty() ? "android" : r.get("os");
			b.dtm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			u.backup = b;
			JsonObject o = new JsonObject();
			o.addProperty("result", "success");
			o.add("msgBackUpFile", backupInfo(b));
			r.json(o);
		});

		// C1: friends (S normal, H hidden, R someone added me) and all plus friends with receiveYn.
		s.route("/SmartPhoneApp/Json/Friend/UserFriendList.aspx", r -> {
			Store.User me = st.user(r.get("userId"));
			if (me == null) {
				r.json(fail());
				return;
			}
			JsonArray list = new JsonArray(), pfList = new JsonArray();
			for (Store.Friend f : st.friendsOf(me.userId)) {
				Store.User u = st.user(f.friendUserId);
				if (u == null || (!r.get("status").isEmpty() && !r.get("status").equals(f.status))) continue;
				list.add(obj("friendUserId", enc(u.userId), "thumb", enc(u.thumb), "nickNm", enc(u.nickNm), "intro", enc(u.introDesc),
						"status", f.status, "otoId", String.valueOf(u.otoId), "userFriendNm", enc(f.userFriendNm)));
			}
			for (Store.PlusFriend p : st.plusFriends) pfList.add(pfItem(p, me));
			JsonObject o = obj("result", "success", "list", list, "myPfCnt", me.plusFriends.size());
			if (!"N".equals(r.get("pfList"))) o.add("pfList", pfList);
			r.json(o);
		});

		// C2: a user by exact id, for adding as a friend.
		s.route("/SmartPhoneApp/Json/Friend/SearchFriend.aspx", r -> {
			Store.User u = st.user(r.get("userId"));
			if (u == null || u.loginCode() == 4) r.json(fail());
			else r.json(obj("result", "success", "nickNm", enc(u.nickNm), "thumb", enc(u.thumb), "userId", enc(u.userId),
					"intro", enc(u.introDesc), "otoId", u.otoId));
		});

		// C3: I add a friend; unless we are already friends I appear on their side as recommended (R).
		s.route("/SmartPhoneApp/Json/Friend/UserFriendInsert.aspx", r -> {
			Store.User me = st.user(r.get("userId")), u = st.user(r.get("friendUserId"));
			if (me == null || u == null || me == u) {
				r.json(fail());
				return;
			}
			st.addFriend(me.userId, u.userId, "S");
			if (st.friend(u.userId, me.userId) == null) st.addFriend(u.userId, me.userId, "R");
			r.json(ok());
		});

		// C4: hide (H) or restore / accept (S) a friend.
		s.route("/SmartPhoneApp/Json/Friend/UserFriendUpdate.aspx", r -> {
			Store.User me = st.user(r.get("userId")), u = st.user(r.get("friendUserId"));
			String status = r.get("status");
			if (me == null || u == null || !(status.equals("S") || status.equals("H"))) {
				r.json(fail());
				return;
			}
			st.addFriend(me.userId, u.userId, status);
			r.json(ok());
		});

		// C5: my private name for a friend; a name equal to the friend's own nickname clears it (the reply then has an empty friendNm).
		s.route("/SmartPhoneApp/Json/Friend/UserFriendUpdateFriendNm.aspx", r -> {
			Store.User me = st.user(r.get("userId")), u = st.user(r.get("friendUserId"));
			Store.Friend f = me == null || u == null ? null : st.friend(me.userId, u.userId);
			if (f == null) {
				r.json(fail());
				return;
			}
			f.userFriendNm = r.get("friendNm").equals(u.nickNm) ? "" : r.get("friendNm");
			r.json(obj("result", "success", "friendUserId", enc(u.userId), "friendNm", enc(f.userFriendNm)));
		});
	}
}
