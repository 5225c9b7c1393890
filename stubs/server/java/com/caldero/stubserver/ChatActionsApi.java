// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Web API of the chat room's message links: the slide images a "slideimg?imgArrUrl=" link names (GET, the whole URL comes with the link);
 * seed key "chatActions": {"slides": [{"slideIdx", "images": [image URLs or resource paths]}]}.
 */
public final class ChatActionsApi {
	private ChatActionsApi() {
	}

	static void register(StubServer s) {
		JsonObject seed = s.store().seed.has("chatActions") ? s.store().seed.getAsJsonObject("chatActions") : new JsonObject();
		JsonArray slides = seed.has("slides") ? seed.getAsJsonArray("slides") : new JsonArray();

		// H3: the images of one slide set, in order; "fail" for an unknown set.
		s.route("/SmartPhoneApp/Json/Message/SlideImgList.aspx", r -> {
			for (JsonElement e : slides) {
				if (e.getAsJsonObject().get("slideIdx").getAsLong() == r.num("slideIdx")) {
					r.json(obj("result", "success", "list", e.getAsJsonObject().get("images")));
					return;
				}
			}
			r.json(obj("result", "fail", "list", new JsonArray()));
		});
	}
}
