package com.caldero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldero.StandIn;
import com.caldero.info.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	static {
		StandIn.server();
	}

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void connectionStatusTellsNoneMobileAndWifi() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Library.getConnectionStatus(ctx));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		assertEquals(1, Library.getConnectionStatus(ctx));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertEquals(2, Library.getConnectionStatus(ctx));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertEquals(0, Library.getConnectionStatus(ctx));
	}

	@Test
	public void koreanTextIsCutByTwoBytesAHangulCharacterWithoutSplittingOne() {
		assertEquals("가나a", Library.getByteString("가나abc", 0, 5));
		assertEquals("가나", Library.getByteString("가나다", 0, 5));
		assertEquals("나다", Library.getByteString("가나다라", 1, 4));
		assertEquals("짧은", Library.subStringBytes("짧은", 20));
	}

	@Test
	public void fileSizesShowInTheLargestUnitBelow1024() {
		assertEquals("512 bytes", Library.byteCalculation("512"));
		assertEquals("1.5 KB", Library.byteCalculation("1536"));
		assertEquals("1 MB", Library.byteCalculation("1048576"));
	}

	@Test
	public void attachmentsExpireFourteenDaysAfterTheMessage() {
		long now = System.currentTimeMillis();
		assertTrue(Library.chkExpireDiffDate(now - 13 * DAY, 14));
		assertFalse(Library.chkExpireDiffDate(now - 15 * DAY, 14));
		Calendar sent = Calendar.getInstance();
		sent.set(2026, Calendar.MARCH, 2, 9, 0);
		assertEquals("03.16", Library.getExpireDate(sent.getTimeInMillis(), "MM.dd", 14));
	}

	@Test
	public void cappedListsKeepTheNewestEntries() throws Exception {
		assertEquals(new JSONArray("[3,4,5]").toString(), Library.removeJsonArr(new JSONArray("[1,2,3,4,5]"), 3).toString());
	}

	@Test
	public void friendsSortByTheNameIGaveThemElseTheirNickname() {
		UserInfo zed = new UserInfo("z", "Zed", "", "", "S", "1");
		UserInfo amy = new UserInfo("a", "Amy", "", "", "S", "2");
		UserInfo renamed = new UserInfo("y", "Yuri", "", "", "S", "3");
		renamed.userFriendNm = "bora";
		List<UserInfo> list = new ArrayList<>(List.of(zed, renamed, amy));
		list.sort(Library.sortComparatorName);
		assertEquals(List.of(amy, renamed, zed), list);
	}
}
