package com.caldero.kangchun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.jjan.JJanCertActivity;
import com.caldero.stubserver.Store;
import com.caldero.view.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class KangChunTest {
	static {
		Member.standIn();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reading-room web login page of a started KangChunWebView, with its page links. */
	static PostWebView web(KangChunWebView v) {
		return Shadow.extract(v.findViewById(R.id.webView));
	}

	static void link(KangChunWebView v, String query) {
		WebView w = v.findViewById(R.id.webView);
		web(v).getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://dotong?cmd=" + query);
	}

	@Test
	public void entersThroughTheSmsCertificationAndTheWebLogin() {
		Store.User u = Member.login("dave");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.kangChunLy).performClick();
		confirm();
		JJanCertActivity cert = Robolectric.buildActivity(JJanCertActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		TextView time = cert.findViewById(R.id.timeTxt);
		StandIn.await(() -> time.getText().toString().contains("남은시간"));
		String sms = StandIn.server().store().sms.get(u.hp1 + u.hp2 + u.hp3);
		((EditText) cert.findViewById(R.id.editCert)).setText(sms.replaceAll("\\D", ""));
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(cert::isFinishing);

		Intent login = shadowOf(cert).getNextStartedActivity();
		assertEquals(KangChunWebView.WEB_MODE.LOGIN, login.getSerializableExtra("mode"));
		KangChunWebView v = Robolectric.buildActivity(KangChunWebView.class, login).setup().get();
		assertEquals(StandIn.server().baseUrl() + "/m/KangChun/Login.aspx", web(v).postedUrl);
		assertTrue(web(v).postedData.startsWith("userId=dave&"));
		link(v, "logincompleted&idx=&menu=theme");
		Intent main = shadowOf(v).getNextStartedActivity();
		assertEquals(KangChunMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("theme", main.getStringExtra("menu"));
		assertTrue(v.isFinishing());
	}
}
