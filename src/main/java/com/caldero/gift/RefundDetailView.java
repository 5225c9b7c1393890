/*
 * Shows the detail of one refund: the item code arrives as the "AppCd" intent extra, onCreate
 * binds every view, and only then, when the code is non-empty, setDetailLayout asks
 * RetrofitController for the refund record. The JSON reply fills the purchase, amount and account
 * sections. The value of refundDtm decides whether the screen shows a pending-refund layout or a
 * completed one with deposit date and depositor name. Every failure path goes through
 * showLoadError, which hides the loading overlay and shows a short toast.
 */
package com.caldero.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

import org.json.JSONObject;

public class RefundDetailView extends BasicActivity {
    /**
     * Read once from the launching intent; an empty or absent value means no request is ever made.
     */
    private String AppCd; // 환불/교환 Item Id

    private LinearLayout progressLy;

    //---- view
    private TextView approvalDtm; // 구매일시
    private ImageView goodsThumb; // 상품 Thumb
    private TextView companyNm; // 판매처
    private TextView goodsNm; // 상품명
    private TextView goodsPrice; // 상품가격

    private TextView publishNum; // 발행코드 ..appCd..

    private TextView cancelPrice; // 판매처 환불금액
    private TextView deductionPrice; // 공제금액
    private TextView amountsPrice; // 총 환불금액 .. amountsPriceTitle

    private TextView accountNm; // 예금주
    private TextView bank; // 은행명
    private TextView accountNumber; // 계좌
    private TextView accountPrice; // 계좌 환불금액 ..

    private TextView depositDtm; // 환불처리일자
    private TextView depositName; // 입금자명

    private LinearLayout depositNameLy;
    private LinearLayout depositDtmLy;
    private LinearLayout paymentPlansLy;

    private TextView amountsPriceTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_receive_refund_detail_layout);
        // Registers this screen with the application under the GIFT activity type.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);
        AppCd = getIntent().getStringExtra("AppCd");

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The null check skips toolbar setup when no action bar is attached.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("환불 상세 내역");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        progressLy = findViewById(R.id.progressLy); // 로딩 progress

        approvalDtm = findViewById(R.id.approvalDtm);
        goodsThumb = findViewById(R.id.goodsThumb);
        companyNm = findViewById(R.id.companyNm);
        goodsNm = findViewById(R.id.goodsNm);
        goodsPrice = findViewById(R.id.goodsPrice);
        publishNum = findViewById(R.id.publishNum); // 발행코드
        cancelPrice = findViewById(R.id.cancelPrice); // 판매처 환불금액
        deductionPrice = findViewById(R.id.deductionPrice); // 공제금액
        amountsPrice = findViewById(R.id.amountsPrice); // 총 환불금액 ..

        accountNm = findViewById(R.id.accountNm); // 예금주
        bank = findViewById(R.id.bank); // 은행명
        accountNumber = findViewById(R.id.accountNumber); // 계좌 번호
        accountPrice = findViewById(R.id.accountPrice); //계좌 환불금액

        depositDtm = findViewById(R.id.depositDtm); // 환불처리일자
        depositName = findViewById(R.id.depositName); // 입금자명

        depositNameLy = findViewById(R.id.depositNameLy); // 입금자명 View
        depositDtmLy = findViewById(R.id.depositDtmLy); // 환불처리일자 View
        paymentPlansLy = findViewById(R.id.paymentPlansLy); // 환불 예정 금액 View

        amountsPriceTitle = findViewById(R.id.amountsPriceTitle);

        // With no code there is nothing to request, so the detail fields keep whatever the layout
        // defines.
        if (!TextUtils.isEmpty(AppCd))
            setDetailLayout();
    }

    private void setDetailLayout() {
        // The callback runs after the request completes, so the views must already be bound; every
        // callback hides the loading overlay.
        RetrofitController.INSTANCE.getCancelRefundViewInfo(AppCd, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String _data) {
                // The overlay is hidden before parsing starts, so views filled before an exception
                // keep their new values while the rest stay unchanged.
                progressLy.setVisibility(View.GONE);
                try {
                    JSONObject jsonData = new JSONObject(_data);
                    // Keeps the first ten characters of ApprovalDtm; a missing or shorter value
                    // throws StringIndexOutOfBoundsException, which the catch below turns into the
                    // error toast.
                    approvalDtm.setText(jsonData.optString("ApprovalDtm").substring(0,10));
                    // Unlike the optString reads, getString throws JSONException when thumbnail is
                    // absent, which stops the rest of the fill.
                    Glide.with(RefundDetailView.this)
                            .load(jsonData.getString("thumbnail"))
                            .placeholder(R.drawable.gift_listno)
                            .into(goodsThumb);
                    companyNm.setText(jsonData.optString("name"));
                    goodsNm.setText(jsonData.optString("goodsNm"));
                    // Price arrives as a string and is parsed to int for the gift_pay format; a
                    // missing or non-numeric value throws NumberFormatException.
                    goodsPrice.setText(getString(R.string.gift_pay, Integer.parseInt(jsonData.optString("Price"))));

                    publishNum.setText(jsonData.optString("appCd")); // 발행코드
                    // The seller refund amount reuses Price, so it always equals the goods price
                    // shown above.
                    cancelPrice.setText(getString(R.string.gift_pay, Integer.parseInt(jsonData.optString("Price")))); // 판매처 환불금액

                    // Deduction is Price minus refund, e.g. Price 10000 and refund 9000 give 1000;
                    // a refund larger than the price yields a negative deduction.
                    int deduction = Integer.parseInt(jsonData.optString("Price")) - Integer.parseInt(jsonData.optString("refund"));
                    deductionPrice.setText(getString(R.string.gift_pay, deduction)); // 차감금액

                    amountsPrice.setText(getString(R.string.gift_pay, Integer.parseInt(jsonData.optString("refund")))); // 총 환불금액 ..amountsPriceTitle

                    accountNm.setText(jsonData.optString("AccountName")); // 예금주
                    bank.setText(jsonData.optString("BankNm")); // 은행 명
                    accountNumber.setText(jsonData.optString("accountnum")); // 계좌 번호
                    accountPrice.setText(getString(R.string.gift_pay, Integer.parseInt(jsonData.optString("refund")))); // 계좌 환불금액

                    // A refundDtm equal to this fixed date string marks a refund not yet paid out:
                    // the deposit rows are hidden and the planned-payment row is shown. Any other
                    // value, including an empty one, takes the completed branch.
                    if (jsonData.optString("refundDtm").equals("1900.01.01") == true) { // 환불 예정 금액
                        amountsPriceTitle.setText("환불 예정 금액");
                        depositDtmLy.setVisibility(View.GONE);
                        depositNameLy.setVisibility(View.GONE);
                        paymentPlansLy.setVisibility(View.VISIBLE);
                    } else { // 총 환불 금액
                        amountsPriceTitle.setText("총 환불 금액");
                        depositDtmLy.setVisibility(View.VISIBLE);
                        depositNameLy.setVisibility(View.VISIBLE);
                        paymentPlansLy.setVisibility(View.GONE);
                        // These use getString, so a missing refundDtm or depositNm throws and
                        // shows the error toast after the amounts are already filled.
                        depositDtm.setText(jsonData.getString("refundDtm"));
                        depositName.setText(jsonData.getString("depositNm"));
                    }
                } catch (Exception e) {
                    // Any parse or format error lands here; it is logged and the user sees a
                    // message.
                    Log.e("setDetailLayout_error", e.toString());
                    showLoadError();
                }
            }

            @Override
            public void onFailure(int code) {
                // Failures are logged, the loading overlay is hidden and a message is shown.
                Log.e("getCancelRefundViewInfo","fail code:" + code);
                showLoadError();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getCancelRefundViewInfo","error:" + t);
                showLoadError();
            }
        });
    }

    /**
     * Shared by the parse-error, failure and error paths so each one ends the loading state the
     * same way.
     */
    private void showLoadError() {
        progressLy.setVisibility(View.GONE);
        Toast.makeText(this, "환불 내역을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; the item is still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
