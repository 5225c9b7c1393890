// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import java.util.ArrayList;
import java.util.List;

/** Web API of the address-book job: the user's phone numbers; users with one of them become friends. */
final class AddrBookApi {
	private AddrBookApi() {
	}

	static void register(StubServer s) {
		Store st = s.store();

		// hp: the contacts' numbers, digits only, comma-separated. Like UserFriendInsert, I appear as recommended on their side.
		s.route("/SmartPhoneApp/Json/Friend/UserAddrBookInsert.aspx", r -> {
			Store.User me = st.user(r.get("userId"));
			if (me == null) {
				r.json(obj("result", "fail"));
				return;
			}
			me.addrBook = new ArrayList<>(List.of(r.get("hp").split(",")));
			for (Store.User u : st.users) {
				if (u == me || u.hp1.isEmpty() || !me.addrBook.contains(u.hp1 + u.hp2 + u.hp3) || st.friend(me.userId, u.userId) != null) continue;
				st.addFriend(me.userId, u.userId, "S");
				if (st.friend(u.userId, me.userId) == null) st.addFriend(u.userId, me.userId, "R");
			}
			r.json(obj("result", "success"));
		});
	}
}
