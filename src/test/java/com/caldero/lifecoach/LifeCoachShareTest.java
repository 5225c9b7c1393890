package com.caldero.lifecoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.caldero.Contacts;
import com.caldero.Member;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.view.web.EtcView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeCoachShareTest {
	static {
		StandIn.server();
	}

	/** The life-coach page's SMS share link opens the share screen. */
	private static LifeCoachShareActivity shareScreen() {
		Intent etc = new Intent(RuntimeEnvironment.getApplication(), EtcView.class).putExtra("mode", EtcView.ETC_MODE.HEALINGLIFE);
		EtcView page = Robolectric.buildActivity(EtcView.class, etc).setup().get();
		WebView w = page.findViewById(R.id.webView);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://lifecoach?cmd=share&idx=7&type=sms");
		StandIn.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(LifeCoachShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	/** The phone's contacts: a number for each of alice's two managed members. */
	@Test
	public void sharesByTextMessageToTheManagedMembersFoundInTheContacts() {
		Member.login("alice");
		Contacts.install("010-2222-3333", "Bob Lee", "010-4444-5555", "Nobody Known");
		LifeCoachShareActivity share = shareScreen();
		ListView list = share.findViewById(R.id.shareList);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) ((ToggleButton) list.getAdapter().getView(i, null, list).findViewById(R.id.chkBtn)).setChecked(true);
		shadowOf(share).clickMenuItem(R.id.confirm);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:01022223333,01044445555", sms.getDataString());
		assertEquals("생명 코치\r\n\r\n오늘의 숨 고르기\r\n\r\nhttp://127.0.0.1/lc/7", sms.getStringExtra("sms_body"));
		JsonObject item = StandIn.server().store().seed.getAsJsonObject("lifeCoach").getAsJsonObject("items").getAsJsonObject("7");
		StandIn.await(() -> {
			synchronized (StandIn.server().store()) {
				return item.has("shareCnt") && item.get("shareCnt").getAsInt() == 2;
			}
		});
	}

	@Test
	public void contactNumbersWithSpacesOrACountryCodeAreTextedAsWritten() {
		Member.login("alice");
		Contacts.install("010 2222 3333", "Bob Lee", "+82 10-4444-5555", "Nobody Known");
		LifeCoachShareActivity share = shareScreen();
		ListView list = share.findViewById(R.id.shareList);
		for (int i = 0; i < 2; i++) ((ToggleButton) list.getAdapter().getView(i, null, list).findViewById(R.id.chkBtn)).setChecked(true);
		shadowOf(share).clickMenuItem(R.id.confirm);
		assertEquals("smsto:01022223333,+821044445555", shadowOf(share).getNextStartedActivity().getDataString());
	}

	@Test
	public void aKakaoShareThatKakaoTalkCannotSendIsNotCounted() {
		Member.login("alice");
		Intent etc = new Intent(RuntimeEnvironment.getApplication(), EtcView.class).putExtra("mode", EtcView.ETC_MODE.HEALINGLIFE);
		EtcView page = Robolectric.buildActivity(EtcView.class, etc).setup().get();
		WebView w = page.findViewById(R.id.webView);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://lifecoach?cmd=share&idx=7&type=kakao");
		StandIn.await(() -> shadowOf(page).peekNextStartedActivity() != null);

		LifeCoachShareActivity share = Robolectric.buildActivity(LifeCoachShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("생명 코치\r\n\r\n오늘의 숨 고르기\r\n\r\nhttp://127.0.0.1/lc/7", ((EditText) share.findViewById(R.id.shareTxt)).getText().toString());
		JsonObject item = StandIn.server().store().seed.getAsJsonObject("lifeCoach").getAsJsonObject("items").getAsJsonObject("7");
		String before;
		synchronized (StandIn.server().store()) {
			before = String.valueOf(item.get("shareCnt"));
		}
		share.findViewById(R.id.confirmBtn).performClick();
		assertFalse(share.isFinishing());
		synchronized (StandIn.server().store()) {
			assertEquals(before, String.valueOf(item.get("shareCnt")));
		}
	}
}
