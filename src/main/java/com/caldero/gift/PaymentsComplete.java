/*
 * Confirms a finished gift purchase using the GoodsReceiveInfo, nickname, OTO id and receiver id
 * passed in the intent. onCreate writes the message with the goods name highlighted. When the
 * receiver is the logged-in user, it shows the coupon button and an alert offering to use the gift
 * at once. onResume loads the thumbnail. The buttons close the screen, open the sent-gift detail,
 * or open the received-gift detail in self-use mode, and each then finishes this activity.
 */
package com.caldero.gift;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

public class PaymentsComplete extends BasicActivity implements View.OnClickListener {

    private ImageView thumb;

    /**
     * Read once in onCreate and reused by onResume and the click handlers; it is null when the
     * extra is absent.
     */
    private GoodsReceiveInfo goodsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_payments_complete_layout);

        goodsInfo = (GoodsReceiveInfo) getIntent().getSerializableExtra("goodsInfo");
        String nickNm = getIntent().getStringExtra("nickNm");
        // Defaults to 0 when the extra is absent.
        long otoId = getIntent().getLongExtra("otoId", 0);
        String receiveUserId = getIntent().getStringExtra("receiveUserId");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("결제완료");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(PaymentsComplete.this,  R.drawable.bg_gift_actionbar));

        thumb = findViewById(R.id.thumb);

        TextView goodsMsg = findViewById(R.id.goodsMsg);
        TextView helpMsg01 = findViewById(R.id.helpMsg01);
        TextView helpMsg02 = findViewById(R.id.helpMsg02);
        Button closeBtn = findViewById(R.id.closeBtn);
        Button historyChkBtn = findViewById(R.id.historyChkBtn);
        Button couponUseBtn = findViewById(R.id.couponUseBtn);

        // Without goodsInfo, the message and the self-gift check are both skipped and couponUseBtn
        // keeps its layout visibility.
        if (goodsInfo != null) {

            String payMsg = "회원님이 " + nickNm + "님께 " + goodsInfo.exChange + " " + goodsInfo.goodsNm + "를 선물하셨습니다.";
            // Colors the goods name inside the purchase message with the payment-complete color.
            Library.setTextViewColorPartial(goodsMsg, payMsg, goodsInfo.goodsNm, getResources().getColor(R.color.gift_goodes_payment_complete_color));

            // the gift was sent to the user themself: offer to use the coupon right away
            if (LoginControl.ShareInstance().getOTOId() == otoId || LoginControl.ShareInstance().getUserId().equals(receiveUserId)) {

                // A match on either the OTO id or the user id is enough to treat the gift as one
                // the user sent to themself.
                couponUseBtn.setVisibility(View.VISIBLE);

                Library.showAlert(PaymentsComplete.this, "지금 바로 교환권을 사용하시겠습니까?\n\n(배송상품의 경우 바로 배송지 입력창으로 이동합니다.)", "확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Same launch as couponUseBtn in onClick: AppCd, goodsInfo and
                                // isSelfUseYn true. Finishing takes this screen off the back
                                // stack.
                                Intent intent = new Intent(PaymentsComplete.this, GiftReceiveDetailView.class);
                                intent.putExtra("AppCd", goodsInfo.AppCd);
                                intent.putExtra("goodsInfo", goodsInfo);
                                intent.putExtra("isSelfUseYn", true);
                                startActivity(intent);

                                finish();
                            }
                        }, "나중에하기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            else {
                couponUseBtn.setVisibility(View.GONE);
            }
        }

        // Colors a fixed phrase inside each help string resource.
        Library.setTextViewColorPartial(helpMsg01, getResources().getString(R.string.gift_payment_complete_help_ment01), "선물함에서도 선물 내역을 확인", getResources().getColor(R.color.audio_list_sort_select_color));

        Library.setTextViewColorPartial(helpMsg02, getResources().getString(R.string.gift_payment_complete_help_ment02), "'재전송'", getResources().getColor(R.color.audio_list_sort_select_color));

        closeBtn.setOnClickListener(this);
        historyChkBtn.setOnClickListener(this);
        couponUseBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (goodsInfo != null) {
            // Loading the thumbnail in onResume reruns it each time the screen returns to the
            // foreground.
            Glide.with(this)
                    .load(goodsInfo.thumbnail)
                    .placeholder(R.drawable.gift_listno)
                    .into(thumb);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any alert still shown through Library so that it doesn't outlive this
        // activity.
        Library.dismissAlertDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            finish();
        }
        else if (v.getId() == R.id.historyChkBtn) {
            // When GiftTabActivity.giftActivity is set, its pager first moves to page index 2. In
            // either case, GiftSendDetailView then opens and this screen closes.
            if (GiftTabActivity.giftActivity != null) {
                GiftTabActivity tmpAct = (GiftTabActivity) GiftTabActivity.giftActivity;
                tmpAct.pager.setCurrentItem(2);
            }

            Intent intent = new Intent(PaymentsComplete.this,  GiftSendDetailView.class);
            intent.putExtra("goodsInfo", goodsInfo);
            startActivity(intent);

            finish();
        }
        else if (v.getId() == R.id.couponUseBtn) {
            // Same launch as the alert's confirm button in onCreate.
            Intent intent = new Intent(PaymentsComplete.this,  GiftReceiveDetailView.class);
            intent.putExtra("AppCd", goodsInfo.AppCd);
            intent.putExtra("goodsInfo", goodsInfo);
            intent.putExtra("isSelfUseYn", true);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
