package com.caldero.gift;

import static com.caldero.gift.GiftShopTest.follow;
import static com.caldero.gift.GoodsDetailTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.stubserver.Store;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GiftPaymentTest.PostingWebView.class)
public class GiftPaymentTest {
	static {
		StandIn.server();
	}

	/** Keeps what the app posts into its WebView, which Robolectric does not load. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String url;
		byte[] body = new byte[0];

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			body = postData;
		}
	}

	private Store store;

	@Before
	public void signIn() {
		StandIn.registered("alice");
		store = StandIn.server().store();
	}

	/** Does what the WebView would: posts the app's body (and form fields a user types) and returns the app link the page goes to. */
	static String browse(Activity web, String typed) throws IOException {
		PostingWebView view = Shadow.extract(web.findViewById(R.id.webView));
		HttpURLConnection c = (HttpURLConnection) new URL(view.url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(view.body);
			out.write(typed.getBytes(StandardCharsets.UTF_8));
		}
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("location.href='([^']+)'").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/** The page's navigation to an app link, handed to the app's WebViewClient. */
	@SuppressWarnings("deprecation")
	static void navigate(Activity web, String link) {
		WebView view = web.findViewById(R.id.webView);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
	}

	/** Agrees to the terms, pays and opens the payment page the app starts for a result. */
	private static PaymentsMobileWeb pay(PaymentsPage page) {
		page.findViewById(R.id.allChkBox).performClick();
		page.findViewById(R.id.paymentBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		return Robolectric.buildActivity(PaymentsMobileWeb.class, started.intent).setup().get();
	}

	@Test
	public void sendingAGiftEndsUnpaidAtTheStandInsPaymentPage() throws IOException {
		GoodsDetailView d = detail("G010");
		d.findViewById(R.id.presentLy).performClick();
		GiftSelectView select = follow(d);
		GoodsDetailTest.pick(select, "bob");
		shadowOf(select).clickMenuItem(R.id.msgConfirm);
		StandIn.await(() -> shadowOf(select).peekNextStartedActivity() != null);
		PaymentsPage page = follow(select);
		assertEquals(View.VISIBLE, page.findViewById(R.id.msgLy).getVisibility());
		((EditText) page.findViewById(R.id.sendMsg)).setText("For you & me");
		PaymentsMobileWeb web = pay(page);
		String link = browse(web, "");
		Store.Order order = store.order(Uri.parse(link).getQueryParameter("appCd"));
		assertEquals("bob", order.receiver);
		assertEquals("For you & me", order.msg);
		navigate(web, link);
		StandIn.await(web::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		assertFalse(order.paid);
	}

	@Test
	public void anOrderSetPaidCompletesThePurchase() throws IOException {
		GoodsDetailView d = detail("G003");
		d.findViewById(R.id.buyLy).performClick();
		PaymentsPage page = follow(d);
		assertEquals(View.GONE, page.findViewById(R.id.msgLy).getVisibility());
		PaymentsMobileWeb web = pay(page);
		String link = browse(web, "");
		store.setOrderPaid(Uri.parse(link).getQueryParameter("appCd"));
		navigate(web, link);
		StandIn.await(web::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		shadowOf(page).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
		PaymentsComplete complete = follow(page);
		assertEquals(View.VISIBLE, complete.findViewById(R.id.couponUseBtn).getVisibility());
		assertTrue(page.isFinishing());
	}

	@Test
	public void paymentWaitsForBothTermsAndThePageRefusesABadOrder() throws IOException {
		GoodsDetailView d = detail("G004");
		d.findViewById(R.id.buyLy).performClick();
		PaymentsPage page = follow(d);
		page.findViewById(R.id.paymentBtn).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.giftTermsOfUseChk).performClick();
		page.findViewById(R.id.paymentBtn).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		PaymentsMobileWeb web = pay(page);
		store.register(store.user("alice"), "another phone");
		assertTrue(browse(web, "").contains("cmd=close"));
	}
}
