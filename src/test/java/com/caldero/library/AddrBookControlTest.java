package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.caldero.Contacts;
import com.caldero.StandIn;
import com.caldero.comm.util.ConstKey;
import com.caldero.comm.util.Preferences;
import com.caldero.info.UserInfo;
import com.caldero.stubserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddrBookControlTest {
	static {
		StandIn.server();
	}

	/** The phone's contacts. */
	@Test
	public void theContactsReachTheServerAndTheirUsersBecomeFriends() {
		Store store = StandIn.server().store();
		// two users no other test signs in with
		Store.User other = store.user("terms1");
		other.hp1 = "010";
		other.hp2 = "5555";
		other.hp3 = "0000";
		Contacts.install("+82 10-5555-0000", null, "010-5555-0000", null, "02 123 4567", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		LoginControl.ShareInstance().setSaveUserId("identity1");
		LoginControl.ShareInstance().setUserId("identity1");
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", 1011L);

		new AddrBookControl().getUserContactData(activity, true, false);
		StandIn.await(() -> contains(FriendsController.ShareInstance().arrUserInfo, "terms1"));
		assertEquals(List.of("01055550000", "021234567"), store.user("identity1").addrBook);
		assertEquals(2, Preferences.INSTANCE.getAppPreferencesInt(ConstKey.ADDRESS_SAVE_COUNT));

		// the same number of contacts is not sent again unless forced
		store.user("identity1").addrBook = null;
		new AddrBookControl().getUserContactData(activity, false, false);
		long end = System.currentTimeMillis() + 1000;
		StandIn.await(() -> System.currentTimeMillis() > end);
		assertNull(store.user("identity1").addrBook);
		new AddrBookControl().getUserContactData(activity, false, true);
		StandIn.await(() -> store.user("identity1").addrBook != null);
	}

	private static boolean contains(ArrayList<UserInfo> friends, String userId) {
		for (UserInfo u : friends) if (userId.equals(u.userId)) return true;
		return false;
	}
}
