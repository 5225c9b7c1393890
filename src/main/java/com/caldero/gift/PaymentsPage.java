/*
 * Shows a checkout screen for one goods item, bought for oneself or sent to another user, then
 * hands the order to PaymentsMobileWeb and, on success, to PaymentsComplete. onCreate reads the
 * goods and receiver extras from the launching intent and fills the views. It compares the
 * receiver id with the logged-in user's id to pick the title and to decide whether the message box
 * shows. onClick starts payment only when both agreement boxes are checked. onActivityResult
 * forwards the payment result and finishes this page, so the completion screen takes its place.
 */
package com.caldero.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.LoginControl;
import com.caldero.view.web.EtcView;

public class PaymentsPage extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ScrollView scrollView;

    private EditText sendMsg;

    private String receiveUserId;
    private String receiveUserNickNm;
    /**
     * Stays 0 when the launching intent carries no "receiveOtoId" extra.
     */
    private long receiveOtoId = 0;

    private AppCompatCheckBox giftTermsOfUseChk;
    private AppCompatCheckBox giftPaymentChk;

    private GoodsInfo goodsInfo;

    /**
     * Request code for the payment screen; onActivityResult opens the completion screen only for
     * this code.
     */
    private final int PAYMENTS_SUCCESS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_payments_page_layout);

        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        // Read without a null check; thumbNail, exChange, goodsNm and price are used below, so
        // onCreate fails if this extra is missing.
        goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsInfo");

        // 선물받을 사람의 정보
        receiveOtoId = getIntent().getLongExtra("receiveOtoId", 0);
        receiveUserId = getIntent().getStringExtra("receiveUserId");
        receiveUserNickNm = getIntent().getStringExtra("receiveUserNickNm");

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            String title = "";
            // A null receiveUserId makes equalsIgnoreCase return false, so the title falls to the
            // gift case. Ids differing only in letter case count as the same user, which gives the
            // purchase title.
            if( LoginControl.ShareInstance().getUserId().equalsIgnoreCase(receiveUserId) )
                title = "구매하기";
            else
                title = "선물하기";

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }



        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // 현재 보내는 사람의 아이디와 받는사람의 아이디의 비교하여 두 아이디가 같을경우 메세지 입력부분을 숨긴다.
        RelativeLayout msgLayout = (RelativeLayout) findViewById(R.id.msgLy);

        TextView toUserNmTxt = (TextView) findViewById(R.id.toUserNm);

        sendMsg = (EditText) findViewById(R.id.sendMsg);

        TextView fromUserNmTxt = (TextView) findViewById(R.id.fromUserNm);

        ImageView thumbImg = (ImageView) findViewById(R.id.thumb);

        TextView exchangeTxt = (TextView) findViewById(R.id.exchange);

        TextView goodsNmTxt = (TextView) findViewById(R.id.goodsNm);

        TextView priceTxt = (TextView) findViewById(R.id.price);

        AppCompatCheckBox allChkBox = (AppCompatCheckBox) findViewById(R.id.allChkBox);

        RelativeLayout termsOfUseLayout = (RelativeLayout) findViewById(R.id.giftTermsOfUseLy);

        giftTermsOfUseChk = (AppCompatCheckBox) findViewById(R.id.giftTermsOfUseChk);
        giftPaymentChk = (AppCompatCheckBox) findViewById(R.id.giftPaymentChk);

        Button paymentBtn = (Button) findViewById(R.id.paymentBtn);

        // Same comparison as the title: buying for oneself hides the message input, while a gift
        // to someone else shows it.
        if(LoginControl.ShareInstance().getUserId().equalsIgnoreCase(receiveUserId)){
            msgLayout.setVisibility(View.GONE);
        }
        else{
            msgLayout.setVisibility(View.VISIBLE);
        }

        toUserNmTxt.setText(receiveUserNickNm+"님");

        fromUserNmTxt.setText(LoginControl.ShareInstance().getNickNm());

        Glide.with(this).load(goodsInfo.thumbNail).placeholder(R.drawable.gift_listno).into(thumbImg);

        exchangeTxt.setText(goodsInfo.exChange);

        goodsNmTxt.setText(goodsInfo.goodsNm);

        // The price string is parsed as an int and grouped with commas, e.g. "15000" becomes
        // "15,000" plus the won suffix. An empty or non-numeric price throws NumberFormatException
        // here.
        priceTxt.setText(String.format("%,d", Integer.parseInt(goodsInfo.price)) + "원");


        // Only the all-check box gets a listener. The two individual boxes are read only when the
        // payment button is pressed.
        allChkBox.setOnCheckedChangeListener(this);
        paymentBtn.setOnClickListener(this);
        termsOfUseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.paymentBtn){

            // Always "Y" by the time the intent is built, because the same condition gates the
            // block below.
            String termsOfUseYn = giftTermsOfUseChk.isChecked() && giftPaymentChk.isChecked() ? "Y" : "N";

            if( giftTermsOfUseChk.isChecked() && giftPaymentChk.isChecked() ) {

                String sendMsgStr = sendMsg.getText().toString();

                Intent intent = new Intent(PaymentsPage.this, PaymentsMobileWeb.class);
                intent.putExtra("goodsInfo", goodsInfo);
                intent.putExtra("termsYn", termsOfUseYn);
                intent.putExtra("sendMsg", sendMsgStr);
                // The outgoing keys use a "received" prefix, unlike the "receive" keys read in
                // onCreate.
                intent.putExtra("receivedOtoId", receiveOtoId);
                intent.putExtra("receivedId", receiveUserId);
                intent.putExtra("receivedNm", receiveUserNickNm);

                intent.putExtra("mode", PaymentsMobileWeb.WEB_MODE.GIFT);
                // The result returns through onActivityResult with PAYMENTS_SUCCESS.
                startActivityForResult(intent, PAYMENTS_SUCCESS);
            }
            else {
                // 결제를 진행하려면 약관에 동의하여 주세요.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard the message field may have opened. It then scrolls by
                // the viewport's height, clamped to the content's end, so the agreement area comes
                // into view before the toast.
                imm.hideSoftInputFromWindow(sendMsg.getWindowToken(), 0);

                scrollView.smoothScrollTo(0, scrollView.getHeight());

                Toast.makeText(PaymentsPage.this, "약관 동의에 체크해주신후 진행해 주세요.", Toast.LENGTH_SHORT).show();
            }
        }
        else if(v.getId() == R.id.giftTermsOfUseLy){
            // Only opens the terms text; the agreement boxes are left as they are.
            Intent intent = new Intent(PaymentsPage.this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.GIFT_TERMSOF);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the all-check box checks both boxes, and unchecking it clears both. Toggling an
        // individual box never updates the all-check box.
        if(buttonView == findViewById(R.id.allChkBox)){
            if(isChecked){
                giftTermsOfUseChk.setChecked(true);
                giftPaymentChk.setChecked(true);
            }
            else{
                giftTermsOfUseChk.setChecked(false);
                giftPaymentChk.setChecked(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow closes the page; the call still falls through to the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed payment leaves this page open, with its inputs intact, so the user
        // can retry.
        if (resultCode != Activity.RESULT_OK)
            return;

        if(requestCode == PAYMENTS_SUCCESS) {

            // The payment screen returns a GoodsReceiveInfo under "goodsInfo", not the GoodsInfo
            // it was sent.
            GoodsReceiveInfo goodsReceiveInfo = (GoodsReceiveInfo) data.getSerializableExtra("goodsInfo");

            String nickNm = data.getStringExtra("nickNm");

            // Arrives under "receivedOtoId" and is passed on as "otoId"; it defaults to 0 when
            // absent.
            long otoId = data.getLongExtra("receivedOtoId", 0);

            Intent intent = new Intent(PaymentsPage.this, PaymentsComplete.class);
            intent.putExtra("goodsInfo", goodsReceiveInfo);
            intent.putExtra("nickNm", nickNm);
            intent.putExtra("otoId", otoId);
            startActivity(intent);
            // Finishing here means Back from the completion screen does not return to this
            // checkout.
            finish();
        }
    }
}
