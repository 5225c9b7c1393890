/*
 * Shows the details of one gift product and lets the user buy it, ask for it, send it as a
 * present, add it to or remove it from the wish list, or share it. The product comes in through
 * the intent, either as a serialized GoodsInfo under "goods", as a product code under "goodsCD",
 * or both. When a code is available, the full record is fetched through RetrofitController and
 * parsed by GiftControl before goodsDetail fills the views. The goods field is the state shared by
 * the rendering, click and menu handlers. The network callbacks replace or read it after onCreate
 * returns.
 */
package com.caldero.gift;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.GoodsInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONObject;

/**
 * Handles its own click events through the single onClick dispatcher below, which switches on the
 * clicked view's id.
 */
public class GoodsDetailView extends BasicActivity implements View.OnClickListener {
    private LinearLayout progressLy, discountLy;
    private ImageView goodsImg, hotImg, recomImg, zzimStatusImg;
    private TextView discountTxt, companyNm, exChangeNm, goodsNm, viewPrice, price, eventContentTxt, goodsDetailInfoTxt, operationGuideTxt, publisher, customerCenter, goodsInfo;
    private Button productDetailBtn;
    /**
     * Holds the product being shown. It is set from the intent in onCreate and replaced by the
     * parsed server record when a fetch succeeds. Most click branches read it without a null
     * check, so they assume loading has already put a product here.
     */
    private GoodsInfo goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_prodect_detail_view_layout);

        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        // Either extra may be absent, and the branch below decides what to do from which of the
        // two is present.
        this.goods = (GoodsInfo) getIntent().getSerializableExtra("goods");
        String goodsCd = getIntent().getStringExtra("goodsCD");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("상품 상세");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        progressLy = (LinearLayout) findViewById(R.id.progressLy);
        goodsImg = (ImageView) findViewById(R.id.goodsImg);
        hotImg = (ImageView) findViewById(R.id.hotImg);
        recomImg = (ImageView) findViewById(R.id.recomImg);

        discountLy = (LinearLayout) findViewById(R.id.discountLy);
        discountTxt = (TextView) findViewById(R.id.discountTxt);

        companyNm = (TextView) findViewById(R.id.companyNm);
        exChangeNm = (TextView) findViewById(R.id.exChangeNm);
        goodsNm = (TextView) findViewById(R.id.goodsNm);
        viewPrice = (TextView) findViewById(R.id.viewPrice);
        // The view price is the price before the discount, so it is drawn struck through next to
        // the selling price.
        viewPrice.setPaintFlags(viewPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        price = (TextView) findViewById(R.id.price);
        eventContentTxt = (TextView) findViewById(R.id.eventContentTxt);
        goodsDetailInfoTxt = (TextView) findViewById(R.id.goodsDetailInfoTxt);
        operationGuideTxt = (TextView) findViewById(R.id.operationGuideTxt);
        publisher = (TextView) findViewById(R.id.publisher);
        customerCenter = (TextView) findViewById(R.id.customerCenter);
        goodsInfo = (TextView) findViewById(R.id.goodsInfo);
        Button exChagneInfoBtn = (Button) findViewById(R.id.exChagneInfoBtn);
        LinearLayout buyLy = (LinearLayout) findViewById(R.id.buyLy);
        LinearLayout askLy = (LinearLayout) findViewById(R.id.askLy);
        LinearLayout presentLy = (LinearLayout) findViewById(R.id.presentLy);
        LinearLayout zzimLy = (LinearLayout) findViewById(R.id.zzimLy);
        zzimStatusImg = (ImageView) findViewById(R.id.zzimStatusImg);
        productDetailBtn = (Button) findViewById(R.id.productDetailBtn);

        exChangeNm.setOnClickListener(this);
        exChagneInfoBtn.setOnClickListener(this);
        buyLy.setOnClickListener(this);
        askLy.setOnClickListener(this);
        presentLy.setOnClickListener(this);
        zzimLy.setOnClickListener(this);
        productDetailBtn.setOnClickListener(this);

        //상품정보가 없으면..
        if (TextUtils.isEmpty(goodsCd) && goods == null) {
            progressLy.setVisibility(View.GONE);
            showLoadFailAlert();
        } else if (TextUtils.isEmpty(goodsCd) && TextUtils.isEmpty(goods.goodsCd)) {
            goodsDetail();
        } else {
            // A code from the intent takes priority over the one inside the passed object. For
            // example, goodsCD "" with goods.goodsCd "G1" fetches G1.
            if (TextUtils.isEmpty(goodsCd))
                goodsCd = this.goods.goodsCd;

            // On success the fetched record replaces any object that came through the intent.
            // goodsDetail runs inside the same try, so an exception while parsing the JSON or
            // while rendering shows the failure alert.
            RetrofitController.INSTANCE.getGoodsDetailInfo(goodsCd,
                    new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject reJson = new JSONObject(result);
                                goods = GiftControl.ShareInstance().toGoodsInfoJSONParsing(reJson);

                                goodsDetail();

                            } catch (Exception e) {
                                e.printStackTrace();
                                showLoadFailAlert();
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            Log.e("getGoodsDetailInfo", "fail code:" + code);
                            progressLy.setVisibility(View.GONE);
                            showLoadFailAlert();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.e("getGoodsDetailInfo", "error:" + t);
                            progressLy.setVisibility(View.GONE);
                            showLoadFailAlert();
                        }
                    });
        }
    }

    /**
     * Used for every load failure. Confirming the dialog dismisses it and closes the screen, so
     * the user never stays on an empty detail page.
     */
    private void showLoadFailAlert() {
        Library.showAlertDialog(GoodsDetailView.this, "상품 정보를 불러올 수 없습니다.\n관리자에게 문의 하여 주세요.",
                GoodsDetailView.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, null, null, null, null);
    }

    /**
     * Fills the views only when useYn equals "Y", ignoring case. Any other value shows the
     * sale-ended alert, and confirming it closes the screen. Requires goods and its useYn to be
     * non-null.
     */
    private void goodsDetail() {
        if (this.goods.useYn.equalsIgnoreCase("Y")) {
            if (this.goods.isZzimGoods)
                zzimStatusImg.setImageResource(R.drawable.zzim_heart_on);
            else
                zzimStatusImg.setImageResource(R.drawable.zzim_heart);

            // The placeholder stays in place until the thumbnail loads, and stays if it never
            // loads.
            Glide.with(this).load(this.goods.thumbNail).placeholder(R.drawable.gift_listno).into(goodsImg);
            companyNm.setText(this.goods.name);
            goodsNm.setText(this.goods.goodsNm);
            goodsNm.setSelected(true);
            // price must be an integer string. It is formatted with grouping separators, so
            // "12000" becomes "12,000원".
            price.setText(String.format("%,d", Integer.parseInt(this.goods.price)) + "원");

            // The original price text is set only when there is a positive discount, matching the
            // badge logic below.
            if (!TextUtils.isEmpty(this.goods.disCount) && Integer.parseInt(this.goods.disCount) > 0) {
                viewPrice.setText(String.format("%,d", Integer.parseInt(this.goods.viewPrice)) + "원");
            }

            exChangeNm.setText(this.goods.exChange);
            goodsDetailInfoTxt.setText(this.goods.goodsDetailinfo);
            operationGuideTxt.setText(this.goods.operationguide);
            publisher.setText(this.goods.publisher);
            customerCenter.setText(this.goods.customerCenter);
            goodsInfo.setText(this.goods.GoodsInfo);

            if (TextUtils.isEmpty(this.goods.eventContent)) {
                eventContentTxt.setVisibility(View.GONE);
            } else {
                eventContentTxt.setText(this.goods.eventContent);
                eventContentTxt.setVisibility(View.VISIBLE);
            }

            // The recommended badge takes precedence. When both flags are "Y", only recomImg is
            // shown, and hotImg is checked only when recomYn is not "Y".
            if (!TextUtils.isEmpty(this.goods.recomYn) || !TextUtils.isEmpty(this.goods.popularYn)) {
                if (this.goods.recomYn.equalsIgnoreCase("Y")) {
                    recomImg.setVisibility(View.VISIBLE);
                } else if (this.goods.popularYn.equalsIgnoreCase("Y")) {
                    hotImg.setVisibility(View.VISIBLE);
                }
            }

            // An empty or non-positive discount hides the badge. For example, "15" shows the badge
            // with the text "15".
            if (TextUtils.isEmpty(this.goods.disCount) || Integer.parseInt(this.goods.disCount) <= 0) {
                discountLy.setVisibility(View.GONE);
            } else {
                discountLy.setVisibility(View.VISIBLE);
                discountTxt.setText(this.goods.disCount);
            }

            // The detail button appears only when there is a detail image URL. onClick checks this
            // again before opening the image screen.
            if (!TextUtils.isEmpty(this.goods.detailImage)) {
                productDetailBtn.setVisibility(View.VISIBLE);
            } else {
                productDetailBtn.setVisibility(View.GONE);
            }

            // The progress overlay is hidden only at the end of a successful render. On the
            // sale-ended path it stays visible behind the alert.
            progressLy.setVisibility(View.GONE);
        } else {
            Library.showAlert(GoodsDetailView.this, "판매 종료된 상품입니다.", "확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exChangeNm) { //교환처정보 업체의 상품 리스트로 이동
            Intent intent = new Intent(this, StoreGoodsList.class);
            // Both the exchange name and the info button pass writeCompanyId. The name opens that
            // company's goods list, while the button opens the seller information screen.
            intent.putExtra("companyId", this.goods.writeCompanyId);
            startActivity(intent);
        } else if (v.getId() == R.id.exChagneInfoBtn) {
            Intent intent = new Intent(this, SellerInfoView.class);
            intent.putExtra("companyId", this.goods.writeCompanyId);
            startActivity(intent);
        } else if (v.getId() == R.id.buyLy) {
            // Buying passes the logged-in user's own ids as the receiver, so a direct purchase is
            // for the buyer. This screen finishes, so going back from payment does not return
            // here.
            Intent intent = new Intent(this, PaymentsPage.class);
            intent.putExtra("goodsInfo", this.goods);
            intent.putExtra("receiveOtoId", LoginControl.ShareInstance().getOTOId());
            intent.putExtra("receiveUserId", LoginControl.ShareInstance().getUserId());
            intent.putExtra("receiveUserNickNm", LoginControl.ShareInstance().getNickNm());
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.askLy) {
            // Asking for a gift and sending one open the same selection screen with the same
            // product; only the mode extra differs.
            Intent intent = new Intent(this, GiftSelectView.class);
            intent.putExtra("mode", GiftSelectView.GIFT_MODE.ASK);
            intent.putExtra("goods", this.goods);
            startActivity(intent);
        } else if (v.getId() == R.id.presentLy) {
            Intent intent = new Intent(this, GiftSelectView.class);
            intent.putExtra("mode", GiftSelectView.GIFT_MODE.PRESENT);
            intent.putExtra("goods", this.goods);
            startActivity(intent);
        } else if (v.getId() == R.id.zzimLy) {
            setZzimStatus();
        } else if (v.getId() == R.id.productDetailBtn) {
            // Guards against a missing product or image even though goodsDetail already hides the
            // button in that case.
            if (this.goods != null && !TextUtils.isEmpty(this.goods.detailImage)) {
                Intent intent = new Intent(this, GoodsDetailImage.class);
                intent.putExtra("detailImgUrl", this.goods.detailImage);
                startActivity(intent);
            } else {
                Library.showAlert(this, "상품 상세 이미지가 없습니다.");
            }
        }
    }

    /**
     * Asks the server to toggle the wish-list state of the current product, and does nothing while
     * no product is loaded.
     */
    private void setZzimStatus() {
        if (this.goods == null)
            return;
        RetrofitController.INSTANCE.setZZimDataStatus(this.goods.goodsCd,
                new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply "success" is treated as added and "fail" as removed, and the
                        // heart icon and message follow that. Any other reply changes nothing, and
                        // transport failures are only logged, so the icon keeps its last state.
                        if (!TextUtils.isEmpty(result) && (result.equalsIgnoreCase("success")
                                || result.equalsIgnoreCase("fail"))) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("찜 목록에 ");
                            if (result.equalsIgnoreCase("success")) {
                                zzimStatusImg.setImageResource(R.drawable.zzim_heart_on);
                                sb.append("추가");
                            } else {
                                zzimStatusImg.setImageResource(R.drawable.zzim_heart);
                                sb.append("삭제");
                            }
                            // The message is the prefix, "추가" or "삭제", and these fixed parts
                            // joined with no separators.
                            sb.append("되었습니다.")
                                    .append("선물함 > 찜 에서 목록을")
                                    .append("확인 하실 수 있습니다.");

                            Library.showAlertDialog(GoodsDetailView.this, sb.toString(),
                                    GoodsDetailView.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.e("setZZimDataStatus", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("setZZimDataStatus", "error:" + t);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.gift_home_menu) {
            // The running gift tab activity is reached through a static reference and finished
            // first. A fresh one is then started, so only one copy ends up in the stack, and this
            // screen closes too.
            if (GiftTabActivity.giftActivity != null)
                GiftTabActivity.giftActivity.finish();

            startActivity(new Intent(this, GiftTabActivity.class));
            finish();
        } else if (item.getItemId() == R.id.gift_share_menu && goods != null) {
            // The link is the app domain plus a fixed path with the product code as a query
            // parameter. For example, code G1 ends the link with goodsCd=G1.
            String kakaoShareURL = ECTKApplication.INSTANCE.getAppDomain() +
                    "/M/Share/ConnectToApp.aspx?command=gift&cmd=recommendGoods&goodsCd=" + goods.goodsCd;

            // The feed card uses the product thumbnail as its image and the product name as its
            // description. Both the content link and the single button point to the same share
            // link, for web and mobile web alike.
            FeedTemplate params = FeedTemplate
                    .newBuilder(ContentObject.newBuilder("이런 선물 어때요?",
                            goods.thumbNail, LinkObject.newBuilder().setWebUrl(kakaoShareURL).build())
                            .setDescrption(goods.goodsNm)
                            .build())
                    .addButton(new ButtonObject(
                            "앱에서 보기",
                            LinkObject.newBuilder()
                                    .setWebUrl(kakaoShareURL)
                                    .setMobileWebUrl(kakaoShareURL).build())).build();

            // The result is only logged on both success and failure, and the user gets no feedback
            // either way.
            KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Log.e("KakaoLinkService_GoodsDetailView_error", "ErrorResult:" + errorResult.toString());
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                    Log.e("KakaoLinkService_GoodsDetailView_success", "KakaoLinkResponse:" + result.toString());
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true below makes the inflated menu show. The home item is forced to always
        // appear in the action bar instead of the overflow.
        this.getMenuInflater().inflate(R.menu.gift_detail_view_menu, menu);

        MenuItem menuGiftHome = menu.findItem(R.id.gift_home_menu);
        menuGiftHome.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menuGiftHome.setVisible(true);

        return true;
    }
}
