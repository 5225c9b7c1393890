/*
 * An Android screen that shows the details of a gift the current user sent, and lets them request
 * a refund, resend the gift message or open the card payment statement. The gift data comes either
 * as a serialized GoodsReceiveInfo in the launching intent or, when that is absent, is fetched by
 * its AppCd and parsed through GiftControl. setSenderView fills every field from goodsInfo and
 * picks the status label and the visible buttons. It must run only after goodsInfo is set, and it
 * is the only place that hides the progress overlay. The click handlers all read the shared
 * goodsInfo, and two Boolean flags keep the refund and resend requests from being sent again while
 * one is in flight.
 */
package com.caldero.gift;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Acts as the single click listener for the refund button, the resend button and the card
 * statement link, and tells them apart by view id in onClick.
 */
public class GiftSendDetailView extends BasicActivity implements View.OnClickListener {
    private LinearLayout progressLy;
    private TextView statusTxt, infoTxt;
    private TextView approvalDtm, companyNm, goodsNm,
            goodsPrice, receivedUserNm, validityDtm, publishNum,
            totalPayment, paymentDtm, paymentDetail, cancelDtm, cancelDetail, refundPrice;
    private ImageView goodsThumb;
    /**
     * Set once in onCreate from the intent extra, or replaced by the parsed network response when
     * only an AppCd was passed. Every click handler and setSenderView dereference it.
     */
    private GoodsReceiveInfo goodsInfo = null;
    private Button refundBtn, refreshSendBtn;
    private LinearLayout buttonLy, refundDetailLy;
    /**
     * isClickDataCommunication is raised when the refund request starts, and isSendChk when the
     * resend request starts. Each is cleared in its request's callbacks, and while one is raised a
     * repeat tap only shows a toast.
     */
    private Boolean isClickDataCommunication = false, isSendChk = false;
    private View hideLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_send_detail_layout);

        // Registers this activity with the application singleton under the GIFT activity type.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        // Two launch modes: a full goodsInfo extra is used directly, and AppCd is consulted only
        // when that extra is missing.
        String appCd = getIntent().getStringExtra("AppCd");
        goodsInfo = (GoodsReceiveInfo) getIntent().getSerializableExtra("goodsInfo");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_gift_sent_details));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        approvalDtm = findViewById(R.id.approvalDtm);
        statusTxt = findViewById(R.id.statusTxt);
        goodsThumb = findViewById(R.id.goodsThumb);
        companyNm = findViewById(R.id.companyNm);
        goodsNm = findViewById(R.id.goodsNm);
        goodsPrice = findViewById(R.id.goodsPrice);
        receivedUserNm = findViewById(R.id.receivedUserNm);
        buttonLy = findViewById(R.id.buttonLy);
        hideLine = findViewById(R.id.hideLine);
        refundBtn = findViewById(R.id.refundBtn);
        refreshSendBtn = findViewById(R.id.refreshSendBtn);
        validityDtm = findViewById(R.id.validityDtm);
        publishNum = findViewById(R.id.publishNum);
        totalPayment = findViewById(R.id.totalPayment);
        refundDetailLy = findViewById(R.id.refundDetailLy);
        paymentDtm = findViewById(R.id.paymentDtm);
        paymentDetail = findViewById(R.id.paymentDetail);
        cancelDtm = findViewById(R.id.cancelDtm);
        cancelDetail = findViewById(R.id.cancelDetail);
        refundPrice = findViewById(R.id.refundPrice);
        infoTxt = findViewById(R.id.infoTxt);
        progressLy = findViewById(R.id.progressLy);
        TextView cardStatement = findViewById(R.id.cardStatement);

        refundBtn.setOnClickListener(this);
        refreshSendBtn.setOnClickListener(this);
        cardStatement.setOnClickListener(this);

        //증표 환불 메세지 불러오기
        RetrofitController.INSTANCE.getCancelNoticeMessage(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The notice text replaces infoTxt only when the body parses as JSON and its
                // result field equals "success" in any case. Otherwise the layout's text stays.
                // This request runs independently of the detail load, so it may finish before or
                // after setSenderView.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.optString("result").equalsIgnoreCase("success")) {
                            String messageStr = jsonObject.optString("msg");

                            infoTxt.setText(messageStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("getCancelInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getCancelInfo", "error:" + t);
            }

        });

        // If neither extra is usable, nothing is loaded and the progress overlay stays visible,
        // because only setSenderView hides it.
        if (goodsInfo != null) {
            setSenderView();
        } else if (!TextUtils.isEmpty(appCd)) {
            RetrofitController.INSTANCE.getReceivedGiftDetails(appCd, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            goodsInfo = null;
                            // setSenderView is reached only if parsing did not throw. A parse or
                            // display exception is logged, hides the progress and shows a toast.
                            goodsInfo = GiftControl.ShareInstance().toGoodsJSONParsing(jsonObject);

                            setSenderView();
                        } catch (Exception e) {
                            Log.e("getReceivedGiftDetails_data_error", e.toString());
                            progressLy.setVisibility(View.GONE);
                            Toast.makeText(GiftSendDetailView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    Log.e("getReceivedDetails", "fail code:" + code);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getReceivedDetails", "error:" + t);
                }
            });
        }
    }

    /**
     * Copies goodsInfo into the views, then derives the status label, its background and the
     * button and refund-detail visibility from Status, isExpire and RefundType.
     */
    private void setSenderView() {
        Glide.with(this).load(goodsInfo.thumbnail).placeholder(R.drawable.gift_listno).into(goodsThumb);
        approvalDtm.setText(goodsInfo.ApprovalDtm);
        companyNm.setText(goodsInfo.name);
        goodsNm.setText(goodsInfo.goodsNm);
        // Price must be an integer string. For example, "15000" is formatted with locale grouping
        // as "15,000" plus the won suffix. The same cost string is reused for price, total payment
        // and refund amount.
        String cost = String.format("%,d", Integer.parseInt(goodsInfo.Price)) + "원";
        String pay = "";

        goodsPrice.setText(cost);
        receivedUserNm.setText(goodsInfo.ReceiverNick);
        validityDtm.setText(goodsInfo.expireDtm);
        publishNum.setText(goodsInfo.AppCd);
        totalPayment.setText(cost);
        paymentDtm.setText(goodsInfo.ApprovalDtm);
        cancelDtm.setText(goodsInfo.RefundDtm);
        refundPrice.setText(cost);

        // Any ApprovalType other than "card" (compared ignoring case) is labelled as cash. The
        // resulting text goes to both the payment and the cancellation detail rows.
        if (goodsInfo.ApprovalType.equalsIgnoreCase("card")) {
            pay = "신용카드 " + cost;
        } else {
            pay = "현금 " + cost;
        }

        paymentDetail.setText(pay);
        cancelDetail.setText(pay);

        // Expiry is checked first and only together with Status "normal". An expired gift whose
        // Status is "use" or "refund" falls through to those later branches. Any Status outside
        // the four handled values leaves the label and buttons as the layout defines them.
        if (goodsInfo.isExpire.equalsIgnoreCase("Y") && goodsInfo.Status.equalsIgnoreCase("normal")) {
            statusTxt.setText("기간만료");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_expired_bg));
            refundDetailLy.setVisibility(View.GONE);

            // An expired, unused gift that the sender may refund shows only the refund button.
            // With any other RefundType the whole button row is hidden.
            if (goodsInfo.RefundType.equalsIgnoreCase("sender")) {
                buttonLy.setVisibility(View.VISIBLE);
                hideLine.setVisibility(View.GONE);
                refundBtn.setVisibility(View.VISIBLE);
                refreshSendBtn.setVisibility(View.GONE);
            } else {
                buttonLy.setVisibility(View.GONE);
            }
        } else if (goodsInfo.Status.equalsIgnoreCase("normal")) {
            statusTxt.setText("미사용");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_unused_bg));
            // An unused gift always offers resend. Refund is offered only when RefundType is
            // "sender".
            buttonLy.setVisibility(View.VISIBLE);
            hideLine.setVisibility(View.GONE);

            if (goodsInfo.RefundType.equalsIgnoreCase("sender")) {
                refundBtn.setVisibility(View.VISIBLE);
            } else {
                refundBtn.setVisibility(View.GONE);
            }

            refreshSendBtn.setVisibility(View.VISIBLE);
            refundDetailLy.setVisibility(View.GONE);
        } else if (goodsInfo.Status.equalsIgnoreCase("use")) {
            statusTxt.setText("사용완료");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_complete_bg));
            buttonLy.setVisibility(View.GONE);
            refundDetailLy.setVisibility(View.GONE);
        } else if (goodsInfo.Status.equalsIgnoreCase("refund") || goodsInfo.Status.equalsIgnoreCase("refunding")) {
            // When the receiver took the refund, the refund label appears only if the logged-in
            // user is that receiver. Otherwise the sender sees it labelled as used, and the refund
            // details stay hidden in both cases.
            if (goodsInfo.RefundType.equalsIgnoreCase("receiver")) {
                if (goodsInfo.ReceiveUserId.equalsIgnoreCase(LoginControl.ShareInstance().getUserId())) {
                    statusTxt.setText("취소환불");
                    statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_refund_bg));
                } else {
                    statusTxt.setText("사용완료");
                    statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_complete_bg));
                }

                buttonLy.setVisibility(View.GONE);
                refundDetailLy.setVisibility(View.GONE);

            } else {
                // A sender-side refund, or a refund of any other type, shows the refund label and
                // reveals the payment and cancellation detail section.
                statusTxt.setText("취소환불");
                statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_refund_bg));
                buttonLy.setVisibility(View.GONE);
                refundDetailLy.setVisibility(View.VISIBLE);
            }
        }
        // Padding is applied after the background is chosen, because setBackground can replace a
        // view's padding with the drawable's own.
        statusTxt.setPadding(20, 7, 20, 7);

        // Hiding the overlay here marks the detail as loaded, whichever branch above was taken.
        progressLy.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks Library to dismiss its alert dialog when this activity is destroyed, since the
        // refund flow shows dialogs bound to this activity.
        Library.dismissAlertDialog();
    }

    @Override
    public void onClick(View v) {
        // Refund is a two-step flow: a confirmation dialog first, then the cancel-and-refund
        // request, sent only from the dialog's confirm button.
        if (v.getId() == R.id.refundBtn) {
            if (!isClickDataCommunication)
                Library.showAlertDialog(GiftSendDetailView.this, getString(R.string.gift_order_cancel_ask_and_cannot_used), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is raised before the request is sent, so taps during the
                        // request get the in-progress toast instead of a second dialog.
                        isClickDataCommunication = true;
                        progressLy.setVisibility(View.VISIBLE);
                        //Cancel & Refund Request API
                        RetrofitController.INSTANCE.requestCancelAndRefund(goodsInfo.AppCd, null, LoginControl.ShareInstance().getUserId(), goodsInfo.RefundType, null, null, null, new RetrofitController.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    String msg = "";

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // The result field is mapped as follows: "success" gives
                                        // the completed message and "alreadyused" gives the
                                        // already-used message. Anything else, or a parse
                                        // exception, gives the failure message formatted with the
                                        // customer center number from preferences.
                                        if (jsonObject.optString("result").equalsIgnoreCase("success")) {
                                            msg = getString(R.string.gift_order_cancel_completed);
                                        } else if (jsonObject.getString("result").equalsIgnoreCase("alreadyused")) {
                                            msg = getString(R.string.gift_already_used_coupon);
                                        } else {
                                            msg = getString(R.string.gift_cancel_request_not_successfull_received, Preferences.INSTANCE.getAppPreferencesString("customerCenterHp"));
                                        }
                                    } catch (Exception e) {
                                        msg = getString(R.string.gift_cancel_request_not_successfull_received, Preferences.INSTANCE.getAppPreferencesString("customerCenterHp"));
                                        Log.e("GiftSendDetailView_setCancelRefund_Error", e.toString());
                                    }

                                    isClickDataCommunication = false;
                                    progressLy.setVisibility(View.GONE);

                                    // Confirming the result dialog finishes the activity for every
                                    // outcome. The user returns to the previous screen instead of
                                    // seeing stale status here.
                                    if (!TextUtils.isEmpty(msg))
                                        Library.showAlertDialog(GiftSendDetailView.this, msg, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }, null, null, null, null);
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                // Transport failures clear the flag and the overlay and only log,
                                // with no message to the user, so the refund button can be tapped
                                // again.
                                isClickDataCommunication = false;
                                progressLy.setVisibility(View.GONE);
                                Log.e("requestCancelAndRefund", "fail code:" + code);
                            }

                            @Override
                            public void onError(Throwable t) {
                                isClickDataCommunication = false;
                                progressLy.setVisibility(View.GONE);
                                Log.e("requestCancelAndRefund", "error:" + t);
                            }
                        });
                    }
                }, getString(R.string.cancel), null, null, null);
            else
                Toast.makeText(this, getString(R.string.gift_order_cancel_being), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.refreshSendBtn) {
            // While a resend is in flight, further taps show the sending toast instead of another
            // request.
            if (!isSendChk) {
                String otoToken = Preferences.INSTANCE.getAppPreferencesString("otoToken");

                // The resend needs both the gift's AppCd and a stored otoToken. If either is
                // empty, the tap does nothing.
                if (!TextUtils.isEmpty(goodsInfo.AppCd) && !TextUtils.isEmpty(otoToken)) {
                    try {
                        // The token is URL-encoded as UTF-8 before it is passed on. If encoding
                        // throws, the unencoded token is sent.
                        otoToken = URLEncoder.encode(otoToken, "UTF-8");
                    } catch (Exception e) {
                        Log.e("GiftSendDetailView_Token_Encode_Error", e.toString());
                    }

                    isSendChk = true;

                    RetrofitController.INSTANCE.resendGiftMsg(otoToken, goodsInfo.AppCd, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The flag is cleared before the body is examined, so another resend
                            // is allowed whatever the outcome.
                            isSendChk = false;

                            if (!TextUtils.isEmpty(result)) {
                                boolean isSuccess = false;

                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    if (jsonObject.optString("result").equalsIgnoreCase("success")) {
                                        isSuccess = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A toast appears only for a non-empty body: success when the
                                // result field is "success", and the generic failure message for
                                // any other value or unparsable JSON.
                                if (isSuccess) {
                                    Toast.makeText(GiftSendDetailView.this, getString(R.string.gift_resend_message), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(GiftSendDetailView.this, getString(R.string.gift_fail_unknown_reason_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            isSendChk = false;
                            Log.e("resendGiftMsg", "fail code:" + code);
                        }

                        @Override
                        public void onError(Throwable t) {
                            isSendChk = false;
                            Log.e("resendGiftMsg", "error:" + t);
                        }
                    });
                }
            } else {
                Toast.makeText(GiftSendDetailView.this, getString(R.string.gift_sending_message), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.cardStatement) {
            // An empty iniPayLink shows an alert. Otherwise the link is opened with ACTION_VIEW by
            // whichever app handles that URI.
            if (TextUtils.isEmpty(goodsInfo.iniPayLink))
                Library.showAlertDialog(GiftSendDetailView.this, getString(R.string.gift_fail_unknown_inipaylink_empty), getString(R.string.confirm), null, null, null, null, null);
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(goodsInfo.iniPayLink));
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.gift_home_menu) {
            // The gift home action finishes the existing GiftTabActivity instance held in its
            // static field, if any, starts a new one and closes this screen.
            if (GiftTabActivity.giftActivity != null) {
                GiftTabActivity.giftActivity.finish();
            }

            Intent intent = new Intent(GiftSendDetailView.this, GiftTabActivity.class);
            startActivity(intent);

            finish();
        }

        // Both handled items still fall through to the superclass, so its return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gift_back_home_menu, menu);
        final MenuItem item = menu.findItem(R.id.gift_home_menu);
        // The home action is always shown directly in the toolbar rather than in the overflow
        // menu.
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        return true;
    }
}
