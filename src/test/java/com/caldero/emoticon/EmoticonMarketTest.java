package com.caldero.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmoticonMarketTest {
	static {
		StandIn.server();
	}

	@Test
	public void theMarketListsThePacksIDoNotHaveAndInstallsOne() {
		StandIn.loggedIn("alice");
		EmoticonDownLoadList market = Robolectric.buildActivity(EmoticonDownLoadList.class).setup().get();
		ListView list = market.findViewById(R.id.emo_dl_list);
		StandIn.await(() -> list.getAdapter().getCount() == 1); // 000102 is alice's already
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Happy Cat", ((TextView) row.findViewById(R.id.emoTitle)).getText().toString());

		row.findViewById(R.id.emoDownLoadBtn).performClick();
		StandIn.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "다운로드가 완료되었습니다.".equals(shadowOf(d).getMessage().toString());
		});
		assertTrue(ECTKApplication.eControl.isValidEmoticon(market, "000101", -1));
		assertEquals(0, list.getAdapter().getCount());
		StandIn.await(() -> ECTKApplication.eControl.arrEmoIdx.stream().anyMatch(s -> s.get(0).equals("000101")));
	}
}
