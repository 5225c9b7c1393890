package com.caldero.gift;

import static com.caldero.gift.GiftPaymentTest.browse;
import static com.caldero.gift.GiftPaymentTest.navigate;
import static com.caldero.gift.GiftShopTest.follow;
import static com.caldero.gift.GiftShopTest.items;
import static com.caldero.gift.GiftShopTest.openShop;
import static com.caldero.gift.GiftShopTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GiftPaymentTest.PostingWebView.class)
public class GiftBoxTest {
	static {
		StandIn.server();
	}

	private Store store;

	@Before
	public void signIn() {
		StandIn.registered("alice");
		store = StandIn.server().store();
	}

	/** A paid order made here as the card company would have approved it. */
	private Store.Order paidOrder(String goodsCd, String sender, String receiver, String expireDtm) {
		Store.Order o = store.newOrder(goodsCd, sender, receiver, "", "2024.05.01 10:00:00", expireDtm);
		store.setOrderPaid(o.appCd);
		return o;
	}

	private static List<String> appCds(View list) {
		List<String> cds = new ArrayList<>();
		for (Object o : items(list)) cds.add(o instanceof GoodsInfo ? ((GoodsInfo) o).goodsCd : ((GoodsReceiveInfo) o).AppCd);
		return cds;
	}

	private static void confirm() {
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GiftReceiveDetailView received(String appCd) {
		GiftReceiveDetailView d = Robolectric.buildActivity(GiftReceiveDetailView.class, new Intent().putExtra("AppCd", appCd)).setup().get();
		StandIn.await(() -> ((TextView) d.findViewById(R.id.statusTxt)).getText().length() > 0);
		return d;
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.statusTxt)).getText().toString();
	}

	@Test
	public void giftBoxListsReceivedSentAndWishedGifts() {
		for (String appCd : new String[] {"A0001", "A0003", "A0004"}) store.setOrderPaid(appCd);
		store.wishes("alice").add("G012");
		View box = page(openShop(), 2);
		StandIn.await(() -> appCds(box.findViewById(R.id.normalList)).contains("A0001"));
		assertTrue(appCds(box.findViewById(R.id.useList)).contains("A0003"));
		box.findViewById(R.id.sendTab).performClick();
		StandIn.await(() -> appCds(box.findViewById(R.id.sendListView)).contains("A0004"));
		box.findViewById(R.id.zzimTab).performClick();
		AbsListView wished = box.findViewById(R.id.zzimListView);
		StandIn.await(() -> appCds(wished).contains("G012"));
		int at = appCds(wished).indexOf("G012");
		((WrapperListAdapter) wished.getAdapter()).getWrappedAdapter().getView(at, null, wished).findViewById(R.id.closeImg).performClick();
		confirm();
		StandIn.await(() -> !appCds(wished).contains("G012"));
		assertFalse(store.wishes("alice").contains("G012"));
	}

	@Test
	public void aGiftBoxListTheServerFailsStillLetsTheTabsSwitch() {
		store.wishes("alice").add("G999"); // goods the server no longer has: listing the box fails
		View box = page(openShop(), 2);
		StandIn.await(() -> box.getContext().getString(R.string.unknown_error_has_occurred).equals(ShadowToast.getTextOfLatestToast()));
		store.wishes("alice").remove("G999");
		box.findViewById(R.id.sendTab).performClick();
		assertEquals(View.VISIBLE, box.findViewById(R.id.sendListView).getVisibility());
	}

	@Test
	public void theSenderRefundsAnUnusedGiftFromItsDetail() {
		Store.Order o = paidOrder("G005", "alice", "carol", "2099.12.31");
		GiftTabActivity shop = openShop();
		View box = page(shop, 2);
		box.findViewById(R.id.sendTab).performClick();
		AbsListView sent = box.findViewById(R.id.sendListView);
		StandIn.await(() -> appCds(sent).contains(o.appCd));
		sent.performItemClick(null, appCds(sent).indexOf(o.appCd), 0);
		GiftSendDetailView detail = follow(shop);
		assertEquals("미사용", status(detail));
		detail.findViewById(R.id.refundBtn).performClick();
		confirm();
		StandIn.await(() -> "refund".equals(o.status));
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theSendersRefundIsOfferedOnlyForAValidUnusedGift() {
		Store.Order expired = paidOrder("G011", "alice", "bob", "2020.01.31");
		Store.Order used = paidOrder("G011", "alice", "bob", "2099.12.31");
		used.status = "use";
		for (Store.Order o : new Store.Order[] {expired, used}) {
			GiftSendDetailView d = Robolectric.buildActivity(GiftSendDetailView.class, new Intent().putExtra("AppCd", o.appCd)).setup().get();
			StandIn.await(() -> status(d).length() > 0);
			assertEquals(View.GONE, d.findViewById(R.id.buttonLy).getVisibility());
		}
	}

	@Test
	public void aResentGiftMessageReachesTheReceiversChatRoomAsAGiftCard() {
		Store.Order o = paidOrder("G005", "alice", "bob", "2099.12.31");
		GiftSendDetailView d = Robolectric.buildActivity(GiftSendDetailView.class, new Intent().putExtra("AppCd", o.appCd)).setup().get();
		StandIn.await(() -> status(d).length() > 0);
		d.findViewById(R.id.refreshSendBtn).performClick();
		StandIn.await(() -> d.getString(R.string.gift_resend_message).equals(ShadowToast.getTextOfLatestToast()));
		StandIn.registered("bob");
		StandIn.deliverPushes(1002);
		EctkDbMsgInfo m = ECTKTableDBbase.ShareInstance().messageList(store.oneToOneRoom(Set.of(1001L, 1002L)).roomId, 0, 1).get(0);
		assertEquals("BTN", m.msgType);
		assertTrue(m.msg.contains("\"btn_thumb\":\"gift\"") && m.msg.contains("cmd=giftsent&appCd=" + o.appCd));
	}

	@Test
	public void aDeliveryVoucherIsUsedThroughTheAddressPage() throws IOException {
		Store.Order o = paidOrder("G015", "bob", "alice", "2099.12.31");
		GiftReceiveDetailView d = received(o.appCd);
		assertEquals("미사용", status(d));
		d.findViewById(R.id.useBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		PaymentsMobileWeb web = Robolectric.buildActivity(PaymentsMobileWeb.class, started.intent).setup().get();
		navigate(web, browse(web, "&addr=Seoul+Gangnam+1"));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		StandIn.await(() -> "사용완료".equals(status(d)));
		assertEquals("Seoul Gangnam 1", o.deliveryAddr);
		d.findViewById(R.id.useCheckBtn).performClick();
		PaymentsMobileWeb check = Robolectric.buildActivity(PaymentsMobileWeb.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		assertNull(browse(check, ""));
	}

	@Test
	public void theReceiverRefundsAnExpiredGiftToABankAccountAndHidesIt() {
		Store.Order o = paidOrder("G013", "bob", "alice", "2020.01.31");
		GiftReceiveDetailView d = received(o.appCd);
		assertEquals("기간만료", status(d));
		d.findViewById(R.id.refundBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		GiftRefundApply apply = Robolectric.buildActivity(GiftRefundApply.class, started.intent).setup().get();
		StandIn.await(() -> ((android.widget.Spinner) apply.findViewById(R.id.bankType)).getAdapter() != null);
		((EditText) apply.findViewById(R.id.depositHolder)).setText("Alice Kim");
		((EditText) apply.findViewById(R.id.accountNumber)).setText("123-456");
		((EditText) apply.findViewById(R.id.contact)).setText("010-1234-5678");
		apply.findViewById(R.id.infomationChk).performClick();
		apply.findViewById(R.id.applyBtn).performClick();
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		assertEquals("refunding", o.status);
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
		StandIn.await(() -> "취소환불".equals(status(d)));
		d.findViewById(R.id.refundDetailBtn).performClick();
		RefundDetailView refund = follow(d);
		StandIn.await(() -> "환불 예정 금액".equals(((TextView) refund.findViewById(R.id.amountsPriceTitle)).getText().toString()));
		assertEquals("Alice Kim", ((TextView) refund.findViewById(R.id.accountNm)).getText().toString());
		d.findViewById(R.id.deleteBtn).performClick();
		confirm();
		StandIn.await(d::isFinishing);
		assertFalse(o.receiverView);
	}

	@Test
	public void aRefundApplicationNeedsEveryFieldAndConsent() {
		Store.Order o = paidOrder("G013", "bob", "alice", "2020.01.31");
		GiftReceiveDetailView d = received(o.appCd);
		d.findViewById(R.id.refundBtn).performClick();
		GiftRefundApply apply = Robolectric.buildActivity(GiftRefundApply.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		((EditText) apply.findViewById(R.id.depositHolder)).setText("Alice Kim");
		((EditText) apply.findViewById(R.id.accountNumber)).setText("123-456");
		((EditText) apply.findViewById(R.id.contact)).setText("010-1234-5678");
		apply.findViewById(R.id.applyBtn).performClick();
		assertEquals(apply.getString(R.string.gift_check_consent_collection_and_use_of_personal_imformation),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("normal", o.status);
	}
}
