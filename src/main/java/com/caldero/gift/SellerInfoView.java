/*
 * Shows a seller's profile for the "companyId" intent extra and offers a button that opens
 * StoreGoodsList for the same seller. onCreate binds the views, then, when the id is non-empty,
 * requests the seller record through RetrofitController; otherwise it only hides the loading
 * overlay. The reply's companyList object fills name, address, phone and manager, shows the
 * extra-info row only when Etc has text, and loads MapThumb through setMapThumb as a square image
 * the width of the screen. Failures, errors, an empty reply and parse exceptions each end in the
 * same generic error toast.
 */
package com.caldero.gift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.caldero.library.Library;

import org.json.JSONObject;

public class SellerInfoView extends BasicActivity {

    private LinearLayout progressLy; // 로딩

    private String companyId; // 판매자 Id
    private TextView companyNm; // 회사 명
    private TextView companyAddr; // 회사 주소
    private TextView companyPh; // 회사 전화 번호
    private TextView companyManagerNm; // 담당자 명
    private TextView companyEtc; // 회사 정보
    private ImageView thumb; // MapThumb

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_prodect_seller_view_layout);
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);
        companyId = getIntent().getStringExtra("companyId");

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("판매자 정보");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(SellerInfoView.this, R.drawable.bg_gift_actionbar));

        progressLy = findViewById(R.id.progressLy); // 로딩

        companyNm = findViewById(R.id.companyNm); // 회사 명
        companyAddr = findViewById(R.id.companyAddr); // 회사 주소
        companyPh = findViewById(R.id.companyPh); // 회사 전화 번호
        companyManagerNm = findViewById(R.id.companyManagerNm); // 담당자 명
        companyEtc = findViewById(R.id.companyEtc); // 회사 정보
        thumb = findViewById(R.id.thumb); // 지도
        Button exChagneInfoBtn = findViewById(R.id.exChagneInfoBtn); // 판매자 상품 보기 버튼
        // The listener reads companyId at click time and passes it on unchanged, even when the
        // intent did not carry it.
        exChagneInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SellerInfoView.this, StoreGoodsList.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
            }
        });

        // Declared final so the anonymous callback below can capture it.
        final LinearLayout etcLy = findViewById(R.id.etcLy);

        // With no id nothing is requested and the else branch only hides the overlay; the
        // seller-goods button stays usable.
        if (!TextUtils.isEmpty(companyId)) {
            RetrofitController.INSTANCE.getSellerInfo(companyId, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String _data) {
                    // The overlay is hidden on every success reply, before the payload is checked.
                    progressLy.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(_data)) {
                        try {
                            JSONObject jsonData = new JSONObject(_data);

                            JSONObject companyList = jsonData.optJSONObject("companyList");
                            // Without a companyList object the views keep their layout defaults
                            // and no toast is shown.
                            if (companyList != null) {
                                companyNm.setText(companyList.optString("name")); // 판매자 명
                                companyAddr.setText(companyList.optString("addr")); // 판매자 주소
                                companyPh.setText(companyList.optString("hp")); // 판매자 전화번호
                                companyManagerNm.setText(companyList.optString("ManagerName")); // 판매자 담당자

                                // 판매자 정보
                                if (!TextUtils.isEmpty(companyList.optString("Etc"))) {
                                    // Reached only when Etc has text; otherwise the else branch
                                    // hides the whole row so no blank field appears.
                                    etcLy.setVisibility(View.VISIBLE);
                                    companyEtc.setText(companyList.optString("Etc"));
                                } else
                                    etcLy.setVisibility(View.GONE);

                                // 지도 Thumb
                                if (!TextUtils.isEmpty(companyList.optString("MapThumb")))
                                    setMapThumb(companyList.optString("MapThumb"));
                            }
                        } catch (Exception e) {
                            // Any JSON exception lands here; views set before it keep their
                            // values.
                            Toast.makeText(SellerInfoView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                            Log.e("getSellerInfo_data_error", e.getMessage());
                        }
                    } else
                        Toast.makeText(SellerInfoView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code) {
                    // The failure code is only logged; the user sees the same generic toast as on
                    // every other failure path.
                    Log.e("getSellerInfo","fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(SellerInfoView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getSellerInfo","error:" + t);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(SellerInfoView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            progressLy.setVisibility(View.GONE);
    }

    /**
     * Called only when MapThumb has text. The image is decoded as a square of the display width,
     * e.g. a 1080-pixel-wide screen gives 1080 by 1080, and the transparent placeholder fills the
     * slot while it loads.
     */
    private void setMapThumb(String _mapThumbUrl) {
        // 화면 너비를 얻어옴
        int displayWidth = Library.getDisplayWidth(SellerInfoView.this);

        Glide.with(SellerInfoView.this)
                .load(_mapThumbUrl)
                .placeholder(R.drawable.transparent)
                .override(displayWidth, displayWidth)
                .into(thumb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; the item is still handed to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
