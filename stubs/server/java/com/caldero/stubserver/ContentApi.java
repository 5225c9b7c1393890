// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Web API of the content jobs: emoticon market and packs (seed key "content": emoticonPacks, userEmoticons), the answers of the
 * HwaDu / HwaDap room (hwadap: the topic messages with the otoIds of the members asked), and a plain page on each web-screen path.
 */
final class ContentApi {
	private ContentApi() {
	}

	/** The emoticon folder the market screen downloads pack zips from (/Library/FileDown.aspx?filePath=<folder>/<emoIdx>). */
	static final String EMOTICON_FOLDER = "/EarthCitizenTalk/Emoticon/";

	/** The web pages the web screens, the HwaDu room and the More screen load. */
	static final String[] PAGES = {"/M/HelpNotice/Notice.aspx", "/M/HelpNotice/Inquiry.aspx", "/M/Member/popup_coterms.htm",
			"/M/Member/popup_MemAgreement.aspx", "/M/Member/popup_MemPersonInfo.aspx", "/M/HSPMember/PwdChange1.aspx", "/M/Mall/agree.htm",
			"/M/SNSEmperor/SNSEmperorInsert.aspx", "/M/SNSEmperor/SNSNavelHealingInsert.aspx", "/Member/MemberLeave.aspx",
			"/M/User/UserbirthDayUpdate.aspx", "/M/SNSEmperor/RecomCdInsert.aspx", "/M/hwadu/userMsgList.aspx",
			"/M/hwadu/userRoomHwadapList.aspx"};

	/** An answer to a HwaDu topic message. */
	static final class Answer {
		final long roomId, msgIdx, otoId;
		final String content, emoticon, file;

		Answer(long roomId, long msgIdx, long otoId, String content, String emoticon, String file) {
			this.roomId = roomId; this.msgIdx = msgIdx; this.otoId = otoId; this.content = content; this.emoticon = emoticon; this.file = file;
		}
	}

	static void register(StubServer s) {
		Store st = s.store();
		JsonObject seed = st.seed.has("content") ? st.seed.getAsJsonObject("content") : new JsonObject();
		JsonArray packs = seed.has("emoticonPacks") ? seed.getAsJsonArray("emoticonPacks") : new JsonArray();
		Map<String, List<String>> owned = new HashMap<>(); // userId -> emoIdx of the packs in use
		if (seed.has("userEmoticons")) for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("userEmoticons").entrySet()) {
			List<String> l = new ArrayList<>();
			for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsString());
			owned.put(e.getKey(), l);
		}
		JsonArray hwadap = seed.has("hwadap") ? seed.getAsJsonArray("hwadap") : new JsonArray();
		List<Answer> answers = new ArrayList<>();

		// F1 / F2: the market (packs the user has not taken, mode=market) or the packs in use ([[emoIdx, emoNm], ...]).
		s.route("/SmartPhoneApp/Json/Emoticon/UserEmoticonList.aspx", r -> {
			List<String> mine = owned.computeIfAbsent(r.get("userId"), k -> new ArrayList<>());
			JsonArray list = new JsonArray();
			String newYn = "N";
			for (JsonElement e : packs) {
				JsonObject p = e.getAsJsonObject();
				String idx = p.get("emoIdx").getAsString();
				if ("market".equals(r.get("mode"))) {
					if (!mine.contains(idx)) list.add(obj("emoIdx", enc(idx), "emoNm", enc(p.get("emoNm").getAsString()),
							"emoThumb", enc(base(r) + "/SmartPhoneApp/Json/Emoticon/DownloadEmoticon.aspx?thumbOnly=y&emoIdx=" + idx),
							"newYn", enc(p.get("newYn").getAsString())));
				} else if (mine.contains(idx)) {
					JsonArray a = new JsonArray();
					a.add(enc(idx));
					a.add(enc(p.get("emoNm").getAsString()));
					list.add(a);
				} else if ("Y".equals(p.get("newYn").getAsString())) {
					newYn = "Y";
				}
			}
			r.json(obj("result", "success", "newYn", newYn, "list", list));
		});

		// F3 / F4: take a pack into use, or drop it.
		s.route("/SmartPhoneApp/Json/Emoticon/UserEmoticonInsert.aspx", r -> {
			List<String> mine = owned.computeIfAbsent(r.get("userId"), k -> new ArrayList<>());
			boolean known = pack(packs, r.get("emoIdx")) != null;
			if (known && !mine.contains(r.get("emoIdx"))) mine.add(r.get("emoIdx"));
			r.json(obj("result", known ? "success" : "fail"));
		});
		s.route("/SmartPhoneApp/Json/Emoticon/UserEmoticonDelete.aspx", r -> {
			boolean removed = owned.computeIfAbsent(r.get("userId"), k -> new ArrayList<>()).remove(r.get("emoIdx"));
			r.json(obj("result", removed ? "success" : "fail"));
		});

		// F5: a pack's thumbnail, or its zip (the whole set whatever itemIdx asks for: it holds every item).
		s.route("/SmartPhoneApp/Json/Emoticon/DownloadEmoticon.aspx", r -> {
			JsonObject p = pack(packs, r.get("emoIdx"));
			if (p == null) r.status = 404;
			else if ("y".equals(r.get("thumbOnly"))) r.bytes(png(colour(p)), "image/png");
			else r.bytes(zip(p), "application/zip");
		});
		s.route("/Library/FileDown.aspx", r -> {
			String path = r.get("filePath");
			JsonObject p = path.startsWith(EMOTICON_FOLDER) ? pack(packs, path.substring(EMOTICON_FOLDER.length())) : null;
			if (p == null || !r.get("fileName").equals(p.get("emoIdx").getAsString() + ".zip")) r.status = 404;
			else r.bytes(zip(p), "application/zip");
		});

		// E1 / E4: an answer (text and emoticon, or a file) to topic message msgIdx of room roomId.
		s.route("/SmartPhoneApp/json/Message/HwadapInsert.aspx", r -> {
			answers.add(new Answer(r.num("roomId"), r.num("msgIdx"), r.num("otoId"), r.get("content"), r.get("emoUrl"), ""));
			r.json(obj("result", "success"));
		});
		s.route("/SmartPhoneApp/json/Message/HwadapFileInsert.aspx", r -> {
			if (r.file() == null) {
				r.json(obj("result", "fail"));
				return;
			}
			int dot = r.fileName().lastIndexOf('.');
			String path = st.saveFile(r.file(), dot < 0 ? "" : r.fileName().substring(dot), false);
			answers.add(new Answer(r.num("roomId"), r.num("msgIdx"), r.num("otoId"), "", "", path));
			r.json(obj("result", "success"));
		});

		// E2: how many of the members asked have answered the topic message, and who has not.
		s.route("/SmartPhoneApp/Json/Message/MessageHwaDapList.aspx", r -> {
			JsonArray asked = new JsonArray();
			for (JsonElement e : hwadap) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("roomId").getAsLong() == r.num("roomId") && m.get("msgIdx").getAsLong() == r.num("msgIdx")) asked = m.getAsJsonArray("members");
			}
			JsonArray no = new JsonArray();
			int replies = 0;
			for (JsonElement e : asked) {
				long id = e.getAsLong();
				boolean done = answers.stream().anyMatch(a -> a.roomId == r.num("roomId") && a.msgIdx == r.num("msgIdx") && a.otoId == id);
				if (done) replies++;
				else no.add(obj("otoId", id));
			}
			String rate = asked.size() == 0 ? "0" : String.valueOf(replies * 100 / asked.size());
			r.json(obj("result", "success", "hwadapUserTotalCnt", asked.size(), "hwadpReplyCnt", replies, "HwadapAchievement", rate,
					"NoHwaDapUser", no));
		});

		// The web screens' pages: a plain page naming the path and the form or query fields it was given.
		for (String page : PAGES) s.route(page, r -> {
			StringBuilder sb = new StringBuilder("<html><body><h1>").append(r.path).append("</h1><ul>");
			r.p.forEach((k, v) -> sb.append("<li>").append(k).append(" = ").append(v.replace("<", "&lt;")).append("</li>"));
			r.type = "text/html; charset=utf-8";
			r.body = sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
		});
	}

	private static String base(StubServer.Req r) {
		return "http://" + r.ex.getRequestHeaders().getFirst("Host");
	}

	private static JsonObject pack(JsonArray packs, String emoIdx) {
		for (JsonElement e : packs) if (e.getAsJsonObject().get("emoIdx").getAsString().equals(emoIdx)) return e.getAsJsonObject();
		return null;
	}

	private static Color colour(JsonObject p) {
		return new Color(Integer.parseInt(p.get("colour").getAsString().substring(1), 16));
	}

	/** A placeholder image: one solid circle. */
	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillOval(3, 3, 58, 58);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A pack as the app unpacks it: <emoIdx>.emo ({emoIdx, items:[{key, type, delay, repeat, imgs}]}), <emoIdx>.png and the images. */
	static byte[] zip(JsonObject p) throws IOException {
		String idx = p.get("emoIdx").getAsString();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			JsonArray items = new JsonArray();
			int i = 0;
			for (JsonElement key : p.getAsJsonArray("items")) {
				String name = idx + "_" + (i++) + ".png";
				z.putNextEntry(new ZipEntry(name));
				z.write(png(colour(p).darker()));
				JsonArray imgs = new JsonArray();
				imgs.add(name);
				items.add(obj("key", key.getAsString(), "type", "static", "delay", "0", "repeat", "0", "imgs", imgs));
			}
			z.putNextEntry(new ZipEntry(idx + ".png"));
			z.write(png(colour(p)));
			z.putNextEntry(new ZipEntry(idx + ".emo"));
			z.write(obj("emoIdx", idx, "items", items).toString().getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
