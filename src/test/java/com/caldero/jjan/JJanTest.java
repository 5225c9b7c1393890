package com.caldero.jjan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldero.Member;
import com.caldero.PostWebView;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.JJanController;
import com.caldero.stubserver.Store;
import com.caldero.view.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostWebView.class)
public class JJanTest {
	static {
		Member.standIn();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMoreScreenShowsJJanToMembersWithTheirUnreadMail() {
		Member.login("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> JJanController.ShareInstance().isJJanCheckFinished);
		assertEquals(View.VISIBLE, more.findViewById(R.id.jjanLy).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.newJJanImg).getVisibility());

		Member.login("bob");
		MoreActivity other = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> JJanController.ShareInstance().isJJanCheckFinished);
		assertEquals(View.GONE, other.findViewById(R.id.jjanLy).getVisibility());
	}

	@Test
	public void certifiesByPhoneAndOpensJJanWithItsLogin() {
		Store.User u = Member.login("alice");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		StandIn.await(() -> more.findViewById(R.id.jjanLy).getVisibility() == View.VISIBLE);
		more.findViewById(R.id.jjanLy).performClick();
		confirm();
		JJanCertActivity cert = Robolectric.buildActivity(JJanCertActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		TextView time = cert.findViewById(R.id.timeTxt);
		StandIn.await(() -> time.getText().toString().contains("남은시간"));
		((EditText) cert.findViewById(R.id.editCert)).setText("0000".equals(code(u)) ? "0001" : "0000");
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && "인증번호가 올바르지 않습니다.".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((EditText) cert.findViewById(R.id.editCert)).setText(code(u));
		cert.findViewById(R.id.confirmBtn).performClick();
		StandIn.await(cert::isFinishing);

		Intent open = shadowOf(cert).getNextStartedActivity();
		assertEquals(JJanView.class.getName(), open.getComponent().getClassName());
		JJanView v = Robolectric.buildActivity(JJanView.class, open).setup().get();
		PostWebView web = Shadow.extract(v.findViewById(R.id.webView));
		assertEquals(StandIn.server().baseUrl() + "/m/LoginInit.aspx", web.postedUrl);
		assertEquals("userId=&userPwd=&bcUserId=alice&regDtm=&simplePwd=&rpUserId=", web.postedData);
	}

	static String code(Store.User u) {
		return StandIn.server().store().sms.get(u.hp1 + u.hp2 + u.hp3).replaceAll("\\D", "");
	}

	@Test
	public void theWebServiceKeepsItsIdAndShowsTheMenuCountsAndBoxes() {
		Member.login("alice");
		JJanView v = Robolectric.buildActivity(JJanView.class, new Intent(RuntimeEnvironment.getApplication(), JJanView.class)).setup().get();
		WebView w = v.findViewById(R.id.webView);
		PostWebView web = Shadow.extract(w);
		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://jjan?cmd=idpwdexchange&userId=alice&userPwd=jj pw&regDtm=20261218");
		assertEquals("javascript:idPwdExchangeFinished();", web.getLastLoadedUrl());
		String home = JJanController.ShareInstance().getJJanHomeUrl();
		w.loadUrl(home);
		web.getWebViewClient().onPageFinished(w, home);
		StandIn.await(() -> v.findViewById(R.id.leftHansegaeLy).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, v.findViewById(R.id.leftUserSearchLy).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.leftGoodNewsLy).getVisibility());
		web.getWebViewClient().shouldOverrideUrlLoading(w, "com.ectk.14051501://jjan?cmd=opensidemenu");
		assertEquals("2", ((TextView) v.findViewById(R.id.leftInboxCnt)).getText().toString());
		v.findViewById(R.id.leftInboxLy).performClick();
		assertEquals(StandIn.server().baseUrl() + "/m/mail/maillist.aspx?schBoxType=inbox", web.getLastLoadedUrl());

		JJanView again = Robolectric.buildActivity(JJanView.class, new Intent(RuntimeEnvironment.getApplication(), JJanView.class)).setup().get();
		assertEquals("userId=alice&userPwd=jj+pw&bcUserId=alice&regDtm=20261218&simplePwd=&rpUserId=",
				((PostWebView) Shadow.extract(again.findViewById(R.id.webView))).postedData);
	}
}
