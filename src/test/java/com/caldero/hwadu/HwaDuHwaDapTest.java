package com.caldero.hwadu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.tab.TabMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HwaDuHwaDapTest {
	static {
		StandIn.server();
	}

	@Test
	public void anAnswerIsSentAndCountedInTheAnswerRate() {
		StandIn.loggedIn("alice");
		// the tab screen the room is opened from (not started: its audio browser does not connect here); the room refreshes its list
		TabMainActivity.tabActivity = Robolectric.buildActivity(TabMainActivity.class).get();
		HwaDu_HwaDap_View room = Robolectric.buildActivity(HwaDu_HwaDap_View.class).setup().get();
		String base = StandIn.server().baseUrl();
		WebView web = room.findViewById(R.id.mWebView);
		assertEquals(base + "/M/hwadu/userMsgList.aspx?otoId=1001", shadowOf(web).getLastLoadedUrl());
		WebViewClient page = shadowOf(web).getWebViewClient();

		// the page's answer button opens the input bar for topic message 7 of room 500
		page.shouldOverrideUrlLoading(web, "com.ectk.14051501://common?cmd=hwadap&type=write&roomId=500&msgIdx=7&roomName=Study");
		assertEquals(View.VISIBLE, room.findViewById(R.id.include_bottom).getVisibility());
		((EditText) room.findViewById(R.id.bottomTxt)).setText("my answer");
		room.findViewById(R.id.confirmLy).performClick();
		StandIn.await(() -> "javascript:goListBind(7)".equals(shadowOf(web).getLastLoadedUrl()));

		// all answers: the page, and the rate from the stand-in (alice of the three asked has answered)
		page.shouldOverrideUrlLoading(web, "com.ectk.14051501://common?cmd=hwadap&type=view&roomId=500&msgIdx=7&title=Q");
		String answers = base + "/M/hwadu/userRoomHwadapList.aspx?roomId=500&msgIdx=7&otoId=1001";
		assertEquals(answers, shadowOf(web).getLastLoadedUrl());
		page.onPageFinished(web, answers);
		TextView replied = room.findViewById(R.id.hwadaplCnt);
		StandIn.await(() -> "1".equals(replied.getText().toString()));
		assertEquals("3", ((TextView) room.findViewById(R.id.hwadapTotalCnt)).getText().toString());
		assertEquals("33", ((TextView) room.findViewById(R.id.hwadaplPercent)).getText().toString());
	}

	@Test
	public void aFileAnswerIsUploadedAsOneMultipartPart() throws Exception {
		StandIn.loggedIn("bob");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		String url = ECTKApplication.INSTANCE.setInsertHwaDapFileUrl("500", "8", photo.getName(), "Study");
		assertEquals("success", new JSONObject(HttpURLCon.getJSON(url, photo)).getString("result"));

		String[] rate = new String[1];
		RetrofitController.INSTANCE.getHwaDapMsgRate(500, 8, new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {
				rate[0] = data;
			}

			@Override
			public void onFailure(int code) {
			}

			@Override
			public void onError(Throwable t) {
			}
		});
		StandIn.await(() -> rate[0] != null);
		assertEquals(1, new JSONObject(rate[0]).getInt("hwadpReplyCnt"));
	}
}
