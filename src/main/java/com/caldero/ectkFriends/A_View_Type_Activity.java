/*
 * Shows a content web page in a WebView and adds a native bottom bar for reacting with one of five
 * emotions, sharing, and opening a linked gift item. onCreate loads the page with the user id
 * appended and calls getPageDataInfo for page metadata. Until that metadata arrives, isGetData
 * blocks the reaction and share buttons. selectRecommend records a reaction and posts it, and
 * setReCommandBinding refreshes the counts and notifies the page. CustomerWebClient catches links
 * in a custom scheme so the page can close the screen, start a gift payment, or open other
 * screens.
 */
package com.caldero.ectkFriends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.gift.GiftSearchActivity;
import com.caldero.gift.GoodsDetailView;
import com.caldero.gift.PaymentsPage;
import com.caldero.info.GoodsInfo;
import com.caldero.library.AppControl;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;
import com.caldero.library.SocialShareControl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registered as the click listener for the reaction, share and gift bars and the five emotion
 * views, so onClick dispatches purely on the clicked view's id.
 */
public class A_View_Type_Activity extends BasicActivity implements View.OnClickListener {

    private MyWebView mWebView;
    private LinearLayout progressLy;
    private LinearLayout bottomMenuLy, recommendLy, shareLy, emotiLy, giftLy;
    private ImageView recomStatusImg;
    private TextView recomStatusTxt, goodCntTxt, bestCntTxt, happyCntTxt, sadCntTxt, cheerCntTxt;
    /**
     * isCommunication blocks repeat add-friend requests until the page answers with
     * cmd=plusfriendadd. isGetData only becomes true inside the metadata onSuccess, so after a
     * failed request it stays false.
     */
    private Boolean isCommunication = false, isGetData = false;

    /**
     * contentUrl, contentType and contIdx come from the launching Intent. The share fields, webUrl
     * and goodsCd are filled by the metadata response, and goodsCd is set only when that response
     * carries a non-empty value.
     */
    private String contentUrl, contentType, contIdx, shareImgUrl, shareType, shareTitle, shareContents, webUrl, goodsCd;

    // 추천 종류
    private int recommendNum = 0;

    /**
     * Null until onCreateOptionsMenu runs, which can happen after the metadata response arrives;
     * the metadata handler therefore checks for null before changing its visibility.
     */
    private MenuItem addPlusFriendsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_type_activity_layout);

        // All three extras may be null; only contentUrl is checked, and when it is empty the
        // screen closes below.
        contentUrl = getIntent().getStringExtra("contentUrl");
        contentType = getIntent().getStringExtra("contentType");
        contIdx = getIntent().getStringExtra("contIdx");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar exists here because the toolbar was installed on the previous
        // line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("이전");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        mWebView = findViewById(R.id.mWebView);
        progressLy = findViewById(R.id.progressLy);
        bottomMenuLy = findViewById(R.id.bottomMenuLy);
        recommendLy = findViewById(R.id.recommendLy);
        shareLy = findViewById(R.id.shareLy);
        giftLy = findViewById(R.id.giftLy);
        emotiLy = findViewById(R.id.emotiLy);

        recomStatusImg = findViewById(R.id.recomStatusImg);
        recomStatusTxt = findViewById(R.id.recomStatusTxt);
        LinearLayout emoGoodLy = findViewById(R.id.emoGoodLy);
        goodCntTxt = findViewById(R.id.goodCntTex);
        LinearLayout emoBestLy = findViewById(R.id.emoBestLy);
        bestCntTxt = findViewById(R.id.bestCntTex);
        LinearLayout emoHappyLy = findViewById(R.id.emoHappyLy);
        happyCntTxt = findViewById(R.id.happyCntTex);
        LinearLayout emoSadLy = findViewById(R.id.emoSadLy);
        sadCntTxt = findViewById(R.id.sadCntTex);
        LinearLayout emoCheeringLy = findViewById(R.id.emoCheeringLy);
        cheerCntTxt = findViewById(R.id.cheerCntTex);


        mWebView.setInitialType(true);

        mWebView.setWebViewClient(new CustomerWebClient());
        // Page alert() calls are shown as a native, non-cancelable dialog. Its only button
        // confirms the JsResult, which releases the page's script.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(A_View_Type_Activity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();

                // Returning true tells the WebView the alert was handled, so it does not show its
                // own.
                return true;
            }
        });

        recommendLy.setOnClickListener(this);
        shareLy.setOnClickListener(this);
        giftLy.setOnClickListener(this);

        emoGoodLy.setOnClickListener(this);
        emoBestLy.setOnClickListener(this);
        emoHappyLy.setOnClickListener(this);
        emoSadLy.setOnClickListener(this);
        emoCheeringLy.setOnClickListener(this);

        // A null or empty URL closes the screen without loading anything or requesting metadata.
        // The listeners above are already attached, but the screen is finishing.
        if (TextUtils.isEmpty(contentUrl)) {
            finish();
        } else {

            mWebView.loadUrl(contentUrl + (contentUrl.contains("?") ? "&" : "?") + "userId=" + LoginControl.ShareInstance().getUserId());

            // The metadata request runs alongside the page load, and the two finish in either
            // order.
            getPageDataInfo();
        }

    }

    private void getPageDataInfo() {
        // Reset so the reaction and share buttons show the loading toast until this request
        // succeeds.
        isGetData = false;
        RetrofitController.INSTANCE.getEctkFriendsContentDataInfo(contentType, contIdx, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // An empty body leaves the bottom bar hidden, but isGetData is still set to true
                // afterwards.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);

                        // 메뉴가 만들어지기 전에 온 응답이면 메뉴는 기본값으로 둔다
                        if (addPlusFriendsMenu != null)
                            addPlusFriendsMenu.setVisible(object.has("pfStatus") && !object.getBoolean("pfStatus"));

                        // getString and getInt throw when a key is missing, which skips every
                        // later field in this block. shareImgUrl, shareType, recommend and the
                        // five counts are required; title, contents, webUrl and goodsCd are
                        // optional.
                        shareImgUrl = object.getString("shareImgUrl");
                        shareType = object.getString("shareType");

                        // isInit=true only sets the icon and recommendNum, without toggling the
                        // panel or posting to the server. Since recommendNum starts at 0, a server
                        // value of 0 matches it and resets to the default label. A value of 3
                        // shows the happy icon and stores 3.
                        selectRecommend(object.getInt("recommend"), true);

                        if (object.has("title")) {
                            shareTitle = object.getString("title");
                        }
                        if (object.has("contents")) {
                            shareContents = object.getString("contents");
                        }
                        if (object.has("webUrl")) {
                            webUrl = object.getString("webUrl");
                        }

                        goodCntTxt.setText(object.getString("goodCnt"));
                        bestCntTxt.setText(object.getString("bestCnt"));
                        happyCntTxt.setText(object.getString("happyCnt"));
                        sadCntTxt.setText(object.getString("sadCnt"));
                        cheerCntTxt.setText(object.getString("cheerCnt"));

                        // The gift bar appears only for a non-empty goodsCd, which is the value
                        // the gift click handler later sends.
                        if (object.has("goodsCd") && !TextUtils.isEmpty(object.getString("goodsCd"))) {
                            goodsCd = object.getString("goodsCd");
                            giftLy.setVisibility(View.VISIBLE);
                        } else {
                            giftLy.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // After a parse error the bar is still shown below, with whatever fields
                        // were set before the failing key.
                        e.printStackTrace();
                    }
                    bottomMenuLy.setVisibility(View.VISIBLE);
                }
                isGetData = true;
            }

            // Failures and errors are only logged. isGetData stays false, so the share and
            // reaction buttons keep showing the loading toast, and nothing retries the request.
            @Override
            public void onFailure(int code) {
                Log.e("getEctkFriendsContentDataInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getEctkFriendsContentDataInfo", "error:" + t);
            }
        });
    }


    @Override
    public void onClick(View v) { // View 클릭 이벤트

        // The reaction bar only opens or closes the emotion panel, and only once metadata is
        // loaded.
        if (v.getId() == R.id.recommendLy) {
            if (!isGetData) {
                Toast.makeText(A_View_Type_Activity.this, "페이지 정보를 가져오는 중입니다.", Toast.LENGTH_LONG).show();
            } else {
                changeStatusEmoticonLy();
            }
        } else if (v.getId() == R.id.shareLy) {
            if (!isGetData) {
                Toast.makeText(A_View_Type_Activity.this, "페이지 정보를 가져오는 중입니다.", Toast.LENGTH_LONG).show();
            } else {
                // Sharing waits for metadata because the title, image, contents and webUrl it uses
                // come from that response.
                shareContentInfo();
            }
        } else if (v.getId() == R.id.giftLy) {
            // goodsCd is null when the gift bar was hidden, so this check also guards against
            // clicks that reach the bar without a product.
            if (!TextUtils.isEmpty(goodsCd)) {
                Intent intent = new Intent(A_View_Type_Activity.this, GoodsDetailView.class);
                intent.putExtra("goodsCD", goodsCd);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.emoGoodLy) {
            // The emotion views pass the numbers 1 to 5, which selectRecommend maps to good, best,
            // happy, sad and cheer.
            selectRecommend(1, false);
        } else if (v.getId() == R.id.emoBestLy) {
            selectRecommend(2, false);
        } else if (v.getId() == R.id.emoHappyLy) {
            selectRecommend(3, false);
        } else if (v.getId() == R.id.emoSadLy) {
            selectRecommend(4, false);
        } else if (v.getId() == R.id.emoCheeringLy) {
            selectRecommend(5, false);
        }
    }

    /**
     * Picking the current reaction again clears it. For example, with recommendNum 2, tapping best
     * resets to the default label and 0, then calls delete. Tapping happy instead shows the happy
     * icon, stores 3, and calls insert with "happy".
     */
    private void selectRecommend(int num, boolean isInit) {

        String recommendType = null;

        if (recommendNum == num) {
            recomStatusImg.setImageResource(R.drawable.icon_type_recommend);
            recomStatusTxt.setText("추천");
            recommendNum = 0;
        } else {
            if (num == 1) {
                recomStatusImg.setImageResource(R.drawable.emoti_good);
                recomStatusTxt.setText("좋아요");
                recommendType = "good";
            } else if (num == 2) {
                recomStatusImg.setImageResource(R.drawable.emoti_best);
                recomStatusTxt.setText("최고에요");
                recommendType = "best";
            } else if (num == 3) {
                recomStatusImg.setImageResource(R.drawable.emoti_happy);
                recomStatusTxt.setText("기뻐요");
                recommendType = "happy";
            } else if (num == 4) {
                recomStatusImg.setImageResource(R.drawable.emoti_sad);
                recomStatusTxt.setText("슬퍼요");
                recommendType = "sad";
            } else if (num == 5) {
                recomStatusImg.setImageResource(R.drawable.emoti_cheering);
                recomStatusTxt.setText("응원해요");
                recommendType = "cheer";
            }

            recommendNum = num;
        }

        // User taps (isInit=false) also close the emotion panel, which was open when an emotion
        // was tapped, and sync the choice with the server.
        if (!isInit) {

            changeStatusEmoticonLy();

            // A result of 0 means the reaction was withdrawn. shareType from the metadata and
            // contIdx from the Intent identify the content for both the delete and insert calls.
            if (recommendNum == 0) {
                RetrofitController.INSTANCE.deleteEctkFriendsReCommend(shareType, contIdx, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        setReCommandBinding(data);
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.e("deleteEctkFriendsReCommend", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("deleteEctkFriendsReCommend", "error:" + t);
                    }
                });
            } else {
                RetrofitController.INSTANCE.insertEctkFriendsReCommend(shareType, contIdx, recommendType, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        setReCommandBinding(data);
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.e("insertEctkFriendsReCommend", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("insertEctkFriendsReCommend", "error:" + t);
                    }
                });

            }
        }

    }

    /**
     * optString returns an empty string for missing keys, so an absent count blanks its label
     * instead of aborting the update.
     */
    private void setReCommandBinding(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);

                goodCntTxt.setText(object.optString("goodCnt"));
                bestCntTxt.setText(object.optString("bestCnt"));
                happyCntTxt.setText(object.optString("happyCnt"));
                sadCntTxt.setText(object.optString("sadCnt"));
                cheerCntTxt.setText(object.optString("cheerCnt"));

                String totRecommCnt = object.optString("totRecommCnt");

                if (!TextUtils.isEmpty(totRecommCnt)) {
                    // The total and the user id are placed inside single quotes as string
                    // arguments to the page's setRecommendCallback function. This runs only when
                    // the response includes totRecommCnt.
                    mWebView.loadUrl("javascript:setRecommendCallback('" + totRecommCnt + "', '" + LoginControl.ShareInstance().getUserId() + "');");
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plain visibility toggle shared by the reaction bar and selectRecommend, so each call flips
     * the panel.
     */
    private void changeStatusEmoticonLy() {
        if (emotiLy.getVisibility() == View.VISIBLE) {
            emotiLy.setVisibility(View.GONE);
        } else {
            emotiLy.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with Library.showAlertDialog, which the web client uses for its network and
        // goods-error prompts.
        Library.dismissAlertDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_view_type_menu, menu);

        // Kept so the metadata response and the plusfriendadd callback can hide the item later.
        addPlusFriendsMenu = menu.findItem(R.id.addPlusFriendsMenu);
        addPlusFriendsMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button first walks back through the WebView history and closes the screen only
        // when there is none left.
        if (item.getItemId() == android.R.id.home) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.addPlusFriendsMenu) {
            // Asks the page's setPlusFriendCallback to perform the add. The flag stays set,
            // ignoring further taps, until the page navigates to cmd=plusfriendadd, which clears
            // it.
            if (!isCommunication) {
                isCommunication = true;
                mWebView.loadUrl("javascript:setPlusFriendCallback('" + LoginControl.ShareInstance().getUserId() + "');");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress overlay while pages load and routes custom-scheme navigations through
     * checkUrlLoading.
     */
    public class CustomerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressLy.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String loadUrl) {
            super.onReceivedError(view, errorCode, description, loadUrl);

            progressLy.setVisibility(View.GONE);
            Library.showAlertDialog(A_View_Type_Activity.this, "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요.", "재 시도", (dialog, which) -> mWebView.loadUrl(loadUrl), null, null, getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressLy.setVisibility(View.GONE);
        }

        /**
         * Both overloads funnel into checkUrlLoading. A true result consumes the navigation;
         * otherwise the default handling loads the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (checkUrlLoading(Uri.parse(url)))
                return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (checkUrlLoading(request.getUrl()))
                return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns true when the URL was handled natively or is deliberately dropped, and false to
         * let the WebView load it. For example, a custom-scheme URL with host ectkfriends and
         * cmd=close finishes this screen.
         */
        private boolean checkUrlLoading(Uri uri) {
            Log.e("*****#####AView_Type_checkUrlLoading#####*******", "uri : " + uri);

            // Only the app's custom scheme is intercepted, compared case-insensitively; ordinary
            // http links load in the page.
            if (uri == null || !uri.getScheme().equalsIgnoreCase("com.ectk.14051501"))
                return false;

            final String host = uri.getHost();
            // The cmd query value selects the action for both the ectkfriends and gift hosts.
            String tempParam = uri.getQueryParameter("cmd");

            if (host == null || host.isEmpty())
                return false;

            // 전용 프로토콜
            if (host.equalsIgnoreCase("ectkfriends")) {
                // A custom-scheme URL without cmd is handed back to the WebView.
                if (tempParam == null || tempParam.isEmpty())
                    return false;
                if (tempParam.equalsIgnoreCase("close")) {
                    finish();
                    return true;
                } else if (tempParam.equalsIgnoreCase("giftsend")) {
                    // giftsend needs goodsCd, otoId and userId, while nickNm is optional. When a
                    // required value is missing, the URL is still consumed but nothing happens.
                    final String giftGoodsCd = uri.getQueryParameter("goodsCd");
                    final String receiveOtoId = uri.getQueryParameter("otoId");
                    final String receiveUserId = uri.getQueryParameter("userId");
                    final String receiveUserNickNm = uri.getQueryParameter("nickNm");

                    if (giftGoodsCd == null || giftGoodsCd.isEmpty()
                            || receiveOtoId == null || receiveOtoId.isEmpty()
                            || receiveUserId == null || receiveUserId.isEmpty())
                        return true;

                    // The product is fetched first, so PaymentsPage receives a parsed GoodsInfo
                    // rather than just the code.
                    RetrofitController.INSTANCE.getGoodsDetailInfo(giftGoodsCd, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject object = new JSONObject(data);
                                GoodsInfo info = GiftControl.ShareInstance().toGoodsInfoJSONParsing(object);

                                Intent intent = new Intent(A_View_Type_Activity.this, PaymentsPage.class);
                                intent.putExtra("goodsInfo", info);
                                // A non-numeric otoId throws here. The catch below turns that, or
                                // a bad product response, into an error dialog.
                                intent.putExtra("receiveOtoId", Long.parseLong(receiveOtoId));
                                intent.putExtra("receiveUserId", receiveUserId);
                                intent.putExtra("receiveUserNickNm", receiveUserNickNm);

                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();

                                Library.showAlertDialog(A_View_Type_Activity.this, "상품 정보를 불러올 수 없습니다.\n관리자에게 문의 하여 주세요.", getString(R.string.confirm), (dialog, which) -> {
                                    dialog.dismiss();
                                }, null, null, null, null);
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            Log.e("getGoodsDetailInfo", "fail code:" + code);
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.e("getGoodsDetailInfo", "error:" + t);
                        }
                    });

                    return true;
                } else if (tempParam.equalsIgnoreCase("plusfriendadd")) {
                    // Any reply from the page clears the busy flag. Only a success result also
                    // hides the add-friend item.
                    final String result = uri.getQueryParameter("result");
                    isCommunication = false;

                    if (result != null && !result.isEmpty()) {
                        if (result.equalsIgnoreCase("success")) {
                            addPlusFriendsMenu.setVisible(false);
                            return true;
                        }
                    }
                    return true;
                } else if (tempParam.equalsIgnoreCase("newbrowser")) {
                    // The URL goes through AppControl.getReplaceUrl and is opened by an external
                    // ACTION_VIEW handler. An empty url is consumed silently.
                    final String url = uri.getQueryParameter("url");

                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppControl.INSTANCE.getReplaceUrl(url)));
                        startActivity(intent);
                    }
                    return true;
                } else if (tempParam.equalsIgnoreCase("aview") || tempParam.equalsIgnoreCase("b")) {
                    final String contIdx = uri.getQueryParameter("contIdx");
                    String contentType = uri.getQueryParameter("contentType");
                    String contentUrl = uri.getQueryParameter("contentUrl");

                    Intent intent = null;

                    if (tempParam.equalsIgnoreCase("aview"))
                        intent = new Intent(A_View_Type_Activity.this, A_View_Type_Activity.class);
                    else if (tempParam.equalsIgnoreCase("b"))
                        intent = new Intent(A_View_Type_Activity.this, BType_Activity.class);

                    // Each extra is added only when present, so the target screen sees null for
                    // any value the link omitted.
                    if (intent != null) {
                        if (contIdx != null && !contIdx.isEmpty())
                            intent.putExtra("contIdx", contIdx);
                        if (contentType != null && !contentType.isEmpty())
                            intent.putExtra("contentType", contentType);
                        if (contentUrl != null && !contentUrl.isEmpty())
                            intent.putExtra("contentUrl", AppControl.INSTANCE.getReplaceUrl(contentUrl));

                        startActivity(intent);
                        finish();
                        return true;
                    }

                }


            } else if (host.equalsIgnoreCase("gift")) {
                // A gift URL without cmd falls back to normal loading, just like the ectkfriends
                // host.
                if (tempParam == null || tempParam.isEmpty())
                    return false;

                // view opens the product detail screen for a non-empty goodsCd.
                if (tempParam.equalsIgnoreCase("view")) {

                    final String goodsCd = uri.getQueryParameter("goodsCd");

                    if (goodsCd != null && !goodsCd.isEmpty()) {
                        Intent intent = new Intent(A_View_Type_Activity.this, GoodsDetailView.class);
                        intent.putExtra("goodsCD", goodsCd);
                        startActivity(intent);
                    }
                    return true;
                } else if (tempParam.equalsIgnoreCase("search")) {
                    // search opens the gift search screen with schTxt. An empty term is consumed
                    // without opening anything.
                    final String schTxt = uri.getQueryParameter("schTxt");

                    if (schTxt != null && !schTxt.isEmpty()) {
                        Intent intent = new Intent(A_View_Type_Activity.this, GiftSearchActivity.class);
                        intent.putExtra("schTxt", schTxt);
                        startActivity(intent);
                    }
                    return true;
                }
            }

            // Any other host, or an unrecognised cmd under either host, lets the WebView attempt
            // the URL itself.
            return false;
        }
    }

    /**
     * Builds a web share link, an app share link and a deep-link parameter, then hands them to
     * SocialShareControl and tells the page sharing started. contentUrl is guaranteed non-empty,
     * since onCreate finishes otherwise.
     */
    private void shareContentInfo() {

        try {
            String contentUrlEnCode = contentUrl
                    .replace("&", "_a-n-d_")
                    .replace("?", "_q-t_")
                    .replace("=", "_e-q_")
                    .replace("http", "_h-t-t-p_");

            // The web share link carries only the index, type and token-encoded URL, without
            // title, image or text.
            String contentUrlShare = ECTKApplication.INSTANCE.getAppDomain() + "/M/Friends/FriendsShare.aspx?contIdx=" + contIdx + "&viewType=AView&contentType=" + contentType + "&contentUrl=" + contentUrlEnCode;

            // The app share link also carries the title, image URL and contents, each URL-encoded
            // as UTF-8 or left blank when empty. UTF-8 is a charset every Java platform must
            // support, so the catch below is not expected to run.
            String contentAppUrlShare = ECTKApplication.INSTANCE.getAppDomain() + "/M/Friends/FriendsShare.aspx"
                    + "?contIdx=" + contIdx
                    + "&viewType=AView"
                    + "&contentType=" + contentType
                    + "&title=" + (TextUtils.isEmpty(shareTitle) ? "" : URLEncoder.encode(shareTitle, "UTF-8"))
                    + "&imageUrl=" + (TextUtils.isEmpty(shareImgUrl) ? "" : URLEncoder.encode(shareImgUrl, "UTF-8"))
                    + "&contents=" + (TextUtils.isEmpty(shareContents) ? "" : URLEncoder.encode(shareContents, "UTF-8"))
                    + "&contentUrl=" + contentUrlEnCode;

            // The deep link uses the custom scheme with cmd=ectkFriends and repeats the type,
            // index and token-encoded URL, so the app can reopen this content.
            String mShareLinkParam = Library.toJSON(shareTitle, shareImgUrl, "", "자세히 보기", "com.ectk.14051501://Share/?cmd=ectkFriends&viewType=AView"
                    + "&contentType=" + contentType
                    + "&contIdx=" + contIdx
                    + "&contentUrl=" + contentUrlEnCode);

            // The button label depends on whether the metadata supplied a webUrl.
            String btnTxt = TextUtils.isEmpty(webUrl) ? "지톡 앱에서 보기" : "전체 기사 보기";

            SocialShareControl.ShareInstance().shareContentInfo(A_View_Type_Activity.this, shareTitle, shareContents, shareImgUrl, 452, 249, webUrl, contentUrlShare, contentAppUrlShare, mShareLinkParam, btnTxt, false);

            // The page's shareContentsCallback runs as soon as SocialShareControl.shareContentInfo
            // returns, with the user id as its argument.
            mWebView.loadUrl("javascript:shareContentsCallback('" + LoginControl.ShareInstance().getUserId() + "');");

        } catch (UnsupportedEncodingException e) {
            // Only logged; no share link is built and the page is not notified.
            e.printStackTrace();
        }

    }


}
