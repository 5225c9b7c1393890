/*
 * The receiver's side of GiftSendDetailView: the details of a gift (voucher) the current user received.
 * The gift comes as a serialized GoodsReceiveInfo in the launching intent or, when that is absent, is
 * fetched by its AppCd. Coupon goods show their barcode; delivery goods are used through the delivery
 * address page (PaymentsMobileWeb VOUCHER_USING, checked later with VOUCHER_CHECK). The receiver may
 * apply for a refund (GiftRefundApply) when RefundType is "receiver", see it (RefundDetailView), and
 * hide the gift from the gift box when CanDeleteYn is "Y". isSelfUseYn (a self-purchase that is to be
 * used at once) opens the delivery address page right after loading.
 */
package com.caldero.gift;

import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;

import org.json.JSONObject;

public class GiftReceiveDetailView extends BasicActivity implements View.OnClickListener {
    private static final int REQUEST_VOUCHER = 1000, REQUEST_REFUND = 1001;

    private LinearLayout progressLy, barcodeLy;
    private TextView statusTxt, infoTxt;
    private TextView approvalDtm, companyNm, goodsNm, goodsPrice, sendUserNm, validityDtm, publishNum, barcodeNum;
    private ImageView goodsThumb, barcodeImg;
    private Button useBtn, useCheckBtn, refundBtn, refundDetailBtn, deleteBtn;
    private GoodsReceiveInfo goodsInfo = null;
    // 자기 구매 후 "지금 바로 사용" 으로 들어온 경우: 처음 한 번 배송지 입력으로 바로 간다
    private boolean isSelfUseYn = false;
    private Boolean isClickDataCommunication = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_receive_detail_layout);

        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        String appCd = getIntent().getStringExtra("AppCd");
        goodsInfo = (GoodsReceiveInfo) getIntent().getSerializableExtra("goodsInfo");
        isSelfUseYn = getIntent().getBooleanExtra("isSelfUseYn", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("받은 선물 상세");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        approvalDtm = findViewById(R.id.approvalDtm);
        statusTxt = findViewById(R.id.statusTxt);
        goodsThumb = findViewById(R.id.goodsThumb);
        companyNm = findViewById(R.id.companyNm);
        goodsNm = findViewById(R.id.goodsNm);
        goodsPrice = findViewById(R.id.goodsPrice);
        sendUserNm = findViewById(R.id.sendUserNm);
        validityDtm = findViewById(R.id.validityDtm);
        publishNum = findViewById(R.id.publishNum);
        barcodeLy = findViewById(R.id.barcodeLy);
        barcodeImg = findViewById(R.id.barcodeImg);
        barcodeNum = findViewById(R.id.barcodeNum);
        useBtn = findViewById(R.id.useBtn);
        useCheckBtn = findViewById(R.id.useCheckBtn);
        refundBtn = findViewById(R.id.refundBtn);
        refundDetailBtn = findViewById(R.id.refundDetailBtn);
        deleteBtn = findViewById(R.id.deleteBtn);
        infoTxt = findViewById(R.id.infoTxt);
        progressLy = findViewById(R.id.progressLy);

        useBtn.setOnClickListener(this);
        useCheckBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        refundDetailBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        //증표 환불 메세지 불러오기
        RetrofitController.INSTANCE.getCancelNoticeMessage(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equalsIgnoreCase("success")) {
                            infoTxt.setText(jsonObject.optString("msg"));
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

        if (goodsInfo != null) {
            setReceiverView();
        } else if (!TextUtils.isEmpty(appCd)) {
            loadGiftDetail(appCd);
        }
    }

    // OrderView 로 다시 읽어 화면을 채운다. 실패하면 progress 가 남는다.
    private void loadGiftDetail(String appCd) {
        progressLy.setVisibility(View.VISIBLE);
        RetrofitController.INSTANCE.getReceivedGiftDetails(appCd, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        GoodsReceiveInfo info = GiftControl.ShareInstance().toGoodsJSONParsing(new JSONObject(result));
                        if (info != null) {
                            goodsInfo = info;
                            setReceiverView();
                        }
                    } catch (Exception e) {
                        Log.e("getReceivedGiftDetails_data_error", e.toString());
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

    // 배송상품 (배송지 입력으로 사용) 인지, 아니면 바코드 교환권인지
    private boolean isDeliveryGoods() {
        return "delivery".equalsIgnoreCase(goodsInfo.goodsType);
    }

    /**
     * Copies goodsInfo into the views and derives the status label and the visible barcode and buttons
     * from Status, isExpire, RefundType, goodsType and canDeleteYn (labels as in GiftSendDetailView).
     */
    private void setReceiverView() {
        Glide.with(this).load(goodsInfo.thumbnail).placeholder(R.drawable.gift_listno).into(goodsThumb);
        approvalDtm.setText(goodsInfo.ApprovalDtm);
        companyNm.setText(goodsInfo.name);
        goodsNm.setText(goodsInfo.goodsNm);
        goodsPrice.setText(String.format("%,d", Integer.parseInt(goodsInfo.Price)) + "원");
        sendUserNm.setText(goodsInfo.nickNm);
        validityDtm.setText(goodsInfo.expireDtm);
        publishNum.setText(goodsInfo.AppCd);
        barcodeNum.setText(goodsInfo.barcode);

        boolean isReceiverRefund = goodsInfo.RefundType.equalsIgnoreCase("receiver");
        barcodeLy.setVisibility(View.GONE);
        useBtn.setVisibility(View.GONE);
        useCheckBtn.setVisibility(View.GONE);
        refundBtn.setVisibility(View.GONE);
        refundDetailBtn.setVisibility(View.GONE);
        deleteBtn.setVisibility(goodsInfo.canDeleteYn.equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

        if (goodsInfo.isExpire.equalsIgnoreCase("Y") && goodsInfo.Status.equalsIgnoreCase("normal")) {
            statusTxt.setText("기간만료");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_expired_bg));
            if (isReceiverRefund) refundBtn.setVisibility(View.VISIBLE);
        } else if (goodsInfo.Status.equalsIgnoreCase("normal")) {
            statusTxt.setText("미사용");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_unused_bg));
            if (isDeliveryGoods()) {
                useBtn.setVisibility(View.VISIBLE);
            } else {
                barcodeLy.setVisibility(View.VISIBLE);
                Glide.with(this).load(goodsInfo.barcodeThumbnail).into(barcodeImg);
            }
            if (isReceiverRefund) refundBtn.setVisibility(View.VISIBLE);
        } else if (goodsInfo.Status.equalsIgnoreCase("use")) {
            statusTxt.setText("사용완료");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_complete_bg));
            if (isDeliveryGoods()) useCheckBtn.setVisibility(View.VISIBLE);
        } else if (goodsInfo.Status.equalsIgnoreCase("refund") || goodsInfo.Status.equalsIgnoreCase("refunding")) {
            statusTxt.setText("취소환불");
            statusTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_default_refund_bg));
            // 받는 사람이 신청한 환불만 환불 상세 (계좌 정보) 가 있다
            if (isReceiverRefund) refundDetailBtn.setVisibility(View.VISIBLE);
        }
        statusTxt.setPadding(20, 7, 20, 7);

        progressLy.setVisibility(View.GONE);

        if (isSelfUseYn) {
            isSelfUseYn = false;
            if (useBtn.getVisibility() == View.VISIBLE) useVoucher(PaymentsMobileWeb.WEB_MODE.VOUCHER_USING);
        }
    }

    // 배송지 입력 (사용) / 확인 웹 화면. 돌아오면 appCd 와 RESULT_OK 가 온다.
    private void useVoucher(PaymentsMobileWeb.WEB_MODE mode) {
        Intent intent = new Intent(this, PaymentsMobileWeb.class);
        intent.putExtra("mode", mode);
        intent.putExtra("usingAppCd", goodsInfo.AppCd);
        startActivityForResult(intent, REQUEST_VOUCHER);
    }

    // 바뀐 상태를 다시 읽고 선물함의 받은 목록도 새로 고친다
    private void refreshGift() {
        loadGiftDetail(goodsInfo.AppCd);
        if (GiftTabActivity.giftActivity != null) {
            ((GiftTabActivity) GiftTabActivity.giftActivity).setGoodsReceivedDataList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || goodsInfo == null) return;

        if (requestCode == REQUEST_VOUCHER
                || (requestCode == REQUEST_REFUND && data != null && "success".equals(data.getStringExtra("refundResult")))) {
            refreshGift();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Library.dismissAlertDialog();
    }

    @Override
    public void onClick(View v) {
        if (goodsInfo == null) return;

        if (v.getId() == R.id.useBtn) {
            useVoucher(PaymentsMobileWeb.WEB_MODE.VOUCHER_USING);
        } else if (v.getId() == R.id.useCheckBtn) {
            useVoucher(PaymentsMobileWeb.WEB_MODE.VOUCHER_CHECK);
        } else if (v.getId() == R.id.refundBtn) {
            Intent intent = new Intent(this, GiftRefundApply.class);
            intent.putExtra("goodsInfo", goodsInfo);
            startActivityForResult(intent, REQUEST_REFUND);
        } else if (v.getId() == R.id.refundDetailBtn) {
            Intent intent = new Intent(this, RefundDetailView.class);
            intent.putExtra("AppCd", goodsInfo.AppCd);
            startActivity(intent);
        } else if (v.getId() == R.id.deleteBtn) {
            if (isClickDataCommunication) return;
            Library.showAlertDialog(GiftReceiveDetailView.this, "선물함에서 삭제하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isClickDataCommunication = true;
                    progressLy.setVisibility(View.VISIBLE);
                    // 받는 사람 쪽 보기 끄기 (ViewYn=N)
                    RetrofitController.INSTANCE.setChangeProductInfoStatus(goodsInfo.AppCd, true, false, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            isClickDataCommunication = false;
                            progressLy.setVisibility(View.GONE);
                            boolean isSuccess = false;
                            try {
                                isSuccess = new JSONObject(result).optString("result").equalsIgnoreCase("success");
                            } catch (Exception e) {
                                Log.e("GiftReceiveDetailView_setChangeProductInfoStatus_Error", e.toString());
                            }

                            if (isSuccess) {
                                if (GiftTabActivity.giftActivity != null) {
                                    ((GiftTabActivity) GiftTabActivity.giftActivity).setGoodsReceivedDataList();
                                }
                                finish();
                            } else {
                                Toast.makeText(GiftReceiveDetailView.this, "삭제하지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            isClickDataCommunication = false;
                            progressLy.setVisibility(View.GONE);
                            Log.e("setChangeProductInfoStatus", "fail code:" + code);
                        }

                        @Override
                        public void onError(Throwable t) {
                            isClickDataCommunication = false;
                            progressLy.setVisibility(View.GONE);
                            Log.e("setChangeProductInfoStatus", "error:" + t);
                        }
                    });
                }
            }, null, null, getString(R.string.cancel), null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.gift_home_menu) {
            if (GiftTabActivity.giftActivity != null) {
                GiftTabActivity.giftActivity.finish();
            }

            Intent intent = new Intent(GiftReceiveDetailView.this, GiftTabActivity.class);
            startActivity(intent);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gift_back_home_menu, menu);
        final MenuItem item = menu.findItem(R.id.gift_home_menu);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        return true;
    }
}
