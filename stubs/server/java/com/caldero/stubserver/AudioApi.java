// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Web API of the audio jobs: the song catalogue (seed key "songs"), the share check, and the song files themselves under the
 * app's download prefix. A song file is the app's basic asset 00002.jta with the song's own header in place of the asset's.
 */
final class AudioApi {
	static final String PREFIX = "/v1/AUTH_YOUR_ACCOUNT_ID/jta/";
	private static final int HEAD = 142638; // the header block of a .jta file
	private static final int PAGE = 20;

	private AudioApi() {
	}

	private static List<JsonObject> songs(Store st) {
		List<JsonObject> list = new ArrayList<>();
		if (st.seed.has("songs")) for (JsonElement e : st.seed.getAsJsonArray("songs")) list.add(e.getAsJsonObject());
		return list;
	}

	private static String s(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	/** A .jta file: 4-byte little-endian length and the JSON header, padded to HEAD, then the body of base; every byte's top bit flipped. */
	static byte[] jta(JsonObject song, byte[] base) {
		JsonObject head = obj("jtaIdx", song.get("jtaIdx").getAsInt(), "title", s(song, "title"), "album", s(song, "album"),
				"artist", s(song, "artist"), "copyright", s(song, "copyright"), "thumb", s(song, "thumb"), "duration", song.get("duration").getAsInt());
		byte[] json = head.toString().getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[base.length];
		ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).put(json);
		for (int i = 0; i < HEAD; i++) out[i] ^= (byte) 0x80;
		System.arraycopy(base, HEAD, out, HEAD, base.length - HEAD);
		return out;
	}

	static void register(StubServer s) {
		Store st = s.store();
		try {
			byte[] base = Files.readAllBytes(Path.of("src", "main", "assets", "00002.jta"));
			for (JsonObject song : songs(st)) st.files.put(PREFIX + s(song, "fileNm"), jta(song, base));
		} catch (IOException e) {
			System.err.println("stand-in: no song files (" + e + ")");
		}

		// K1: 20 songs a page, newest first (orderMode 0) or by album and title (1); every string URL-encoded.
		s.route("/SmartPhoneApp/Json/JTA/JTAList.aspx", r -> {
			List<JsonObject> list = songs(st);
			list.sort(r.num("orderMode") == 1 ? Comparator.comparing((JsonObject o) -> s(o, "album")).thenComparing(o -> s(o, "title"))
					: Comparator.comparing((JsonObject o) -> s(o, "dtm")).reversed());
			String host = "http://" + r.ex.getRequestHeaders().getFirst("Host");
			JsonArray page = new JsonArray();
			int from = (int) Math.max(0, (r.num("pageNo") - 1) * PAGE);
			for (JsonObject o : list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))) {
				int sec = o.get("duration").getAsInt();
				JsonObject item = obj("jtaIdx", o.get("jtaIdx").getAsInt(), "title", enc(s(o, "title")), "album", enc(s(o, "album")),
						"duration", enc(String.format("%02d:%02d", sec / 60, sec % 60)), "thumb", enc(s(o, "thumb")),
						"cdnUrl", enc(o.has("cdnUrl") ? s(o, "cdnUrl") : host + PREFIX + s(o, "fileNm")), "fileNm", enc(s(o, "fileNm")),
						"dtm", enc(s(o, "dtm")), "newYn", enc(s(o, "newYn")));
				if (o.has("jMusicYn")) item.addProperty("jMusicYn", enc(s(o, "jMusicYn")));
				page.add(item);
			}
			r.json(obj("result", "success", "list", page));
		});

		// K2: a song may be shared when its seed entry says shareYn Y; the link is its file.
		s.route("/SmartPhoneApp/Json/JTA/JTAShareCheck.aspx", r -> {
			JsonObject song = null;
			for (JsonObject o : songs(st)) if (o.get("jtaIdx").getAsLong() == r.num("jtaIdx")) song = o;
			boolean share = song != null && "Y".equals(s(song, "shareYn"));
			r.json(obj("result", "success", "canShare", String.valueOf(share),
					"cdnUrl", share ? enc("http://" + r.ex.getRequestHeaders().getFirst("Host") + PREFIX + s(song, "fileNm")) : ""));
		});
	}
}
