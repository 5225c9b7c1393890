// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import java.net.URLConnection;

/** Web API of the chat room's media: the playable address of an audio or video file the satellite stored. */
final class MediaApi {
	private MediaApi() {
	}

	static void register(StubServer s) {
		Store st = s.store();

		// K5: fileNm is the file's resource path (or its full address); the reply is raw text, an intent: URI that views the file
		// with its media type; empty when no such audio or video file is stored (the app then says it cannot play it).
		s.route("/Library/GetVodUrl.aspx", r -> {
			String host = r.ex.getRequestHeaders().getFirst("Host"), path = r.get("fileNm");
			if (path.startsWith("http://" + host)) path = path.substring(7 + host.length());
			String type = URLConnection.guessContentTypeFromName(path);
			boolean media = st.files.containsKey(path) && type != null && (type.startsWith("video/") || type.startsWith("audio/"));
			r.text(media ? "intent://" + host + path + "#Intent;scheme=http;action=android.intent.action.VIEW;type=" + type + ";end" : "");
		});
	}
}
