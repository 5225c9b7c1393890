// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Web API of the chat room's message links and room picture: the slide images a "slideimg?imgArrUrl=" link in a message or a plus friend's notice names (GET, the whole URL
 * comes with the link), the removal of the room's picture; seed key "chatActions": {"slides": [{"slideIdx", "images": [image URLs or resource paths]}]}.
 */
public final class ChatActionsApi {
	private ChatActionsApi() {
	}

	static void register(StubServer s) {
		Store st = s.store();
		JsonObject seed = st.seed.has("chatActions") ? st.seed.getAsJsonObject("chatActions") : new JsonObject();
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

		// D6: a member removes the room's picture (the upload goes through the satellite's setroominfo).
		s.route("/SmartPhoneApp/Json/ServerJob/RoomDeleteThumb.aspx", r -> {
			Store.User u = st.userByToken(r.get("token"));
			Store.Room room = st.room(r.num("roomId"));
			boolean ok = u != null && room != null && room.members.contains(u.otoId);
			if (ok) room.thumb = "";
			r.json(obj("result", ok ? "success" : "fail"));
		});
	}
}
