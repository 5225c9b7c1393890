/*
 * Shows one content item in a WebView, with a native header for its title, company, share,
 * plus-friend and emotion-recommend controls. onCreate reads the item's URL, type and index from
 * the Intent, wires every click to onClick, loads the page with the user id appended, and then
 * calls getPageDataInfo. That request's response fills the share fields, counts and plus-friend
 * button, and sets isGetData, which the recommend and share buttons check first. Emotion taps go
 * through selectRecommend to an insert or delete request, and setReCommandBinding applies the
 * returned counts. CustomerWebClient handles the progress layer and load errors, and consumes
 * app-scheme links that close the screen, mark a friend as added or open an external browser.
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

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.library.AppControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;
import com.caldero.library.SocialShareControl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Shown for a single content item named by the Intent extras; closes itself at once if no content
 * URL was passed.
 */
public class BType_Activity extends BasicActivity implements View.OnClickListener {

    private MyWebView mWebView;
    private LinearLayout progressLy;
    private ImageView recommendBtn;
    private ImageView plusFriendAddBtn;

    private LinearLayout emotiLy;
    private TextView goodCntTxt, bestCntTxt, happyCntTxt, sadCntTxt, cheerCntTxt;

    private TextView titleTxt, companyNmTxt;

    /**
     * Set once from the Intent extras; contentType and contIdx identify the item in every server
     * call and in the share links.
     */
    private String contentUrl, contentType, contIdx;
    /**
     * Filled by getPageDataInfo; any of these can stay null if its key is missing or the request
     * fails, and shareContentInfo substitutes an empty string for a null title, image or contents
     * before URL-encoding them.
     */
    private String shareTitle, shareImgUrl, shareContents, shareType, webUrl;
    /**
     * isGetData becomes true once the content-data response has been handled; isCommunication
     * blocks repeat plus-friend requests while one is in flight and is reset in each of that
     * request's callbacks.
     */
    private Boolean isGetData = false, isCommunication = false;
    /**
     * Zero means the item has no plus-friend id, which hides the add button.
     */
    private long pfOtoId = 0;
    /**
     * Current emotion choice: 0 means none, and 1 to 5 match the cases in selectRecommend.
     */
    private int recommendNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btype_activity_layout);

        contentUrl = getIntent().getStringExtra("contentUrl");
        contentType = getIntent().getStringExtra("contentType");
        contIdx = getIntent().getStringExtra("contIdx");

        mWebView = (MyWebView) findViewById(R.id.mWebView);
        progressLy = (LinearLayout) findViewById(R.id.progressLy);

        LinearLayout closeImgLy = (LinearLayout) findViewById(R.id.closeImgLy);
        plusFriendAddBtn = (ImageView) findViewById(R.id.plusFriendAddBtn);
        recommendBtn = (ImageView) findViewById(R.id.recommendBtn);

        ImageView shareBtn = (ImageView) findViewById(R.id.shareBtn);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        companyNmTxt = (TextView) findViewById(R.id.companyNmTxt);

        emotiLy = (LinearLayout) findViewById(R.id.emotiLy);
        LinearLayout goodLy = (LinearLayout) findViewById(R.id.emoGoodLy);
        goodCntTxt = (TextView) findViewById(R.id.goodCntTex);
        LinearLayout bestLy = (LinearLayout) findViewById(R.id.emoBestLy);
        bestCntTxt = (TextView) findViewById(R.id.bestCntTex);
        LinearLayout happyLy = (LinearLayout) findViewById(R.id.emoHappyLy);
        happyCntTxt = (TextView) findViewById(R.id.happyCntTex);
        LinearLayout sadLy = (LinearLayout) findViewById(R.id.emoSadLy);
        sadCntTxt = (TextView) findViewById(R.id.sadCntTex);
        LinearLayout cheerLy = (LinearLayout) findViewById(R.id.emoCheeringLy);
        cheerCntTxt = (TextView) findViewById(R.id.cheerCntTex);

        mWebView.setInitialType(true);
        mWebView.setWebViewClient(new CustomerWebClient());
        // Replaces the page's JavaScript alert() with a native dialog that can't be cancelled; the
        // page stays blocked until OK calls result.confirm(), and returning true tells the WebView
        // the alert was handled.
        mWebView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        AlertDialog.Builder b = new AlertDialog.Builder(BType_Activity.this);
                        b.setMessage(message).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                        return true;
                    }
                }
        );

        // All fixed controls go to this activity's onClick; plusFriendAddBtn gets its own listener
        // only later, and only if the loaded data allows adding.
        closeImgLy.setOnClickListener(this);
        recommendBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        goodLy.setOnClickListener(this);
        bestLy.setOnClickListener(this);
        happyLy.setOnClickListener(this);
        sadLy.setOnClickListener(this);
        cheerLy.setOnClickListener(this);

        /// 전달 받은 URL 설정 //////////////////////////////////////////////////////////////////
        if (TextUtils.isEmpty(contentUrl)) {
            finish();
            return;
        }

        // Joins the user id with '&' when the URL already has a query and with '?' otherwise, so
        // "page?id=3" becomes "page?id=3&userId=…" and "page" becomes "page?userId=…".
        mWebView.loadUrl(contentUrl + (contentUrl.contains("?") ? "&" : "?") + "userId=" + LoginControl.ShareInstance().getUserId());

        ///// 페이지 정보 가져 오기 //////////////////////////////////////////////////////////////////
        getPageDataInfo();
    }

    // 페이지데이타정보
    private void getPageDataInfo() {

        // Cleared before each request so recommend and share show the loading toast until the new
        // data has been applied.
        isGetData = false;

        RetrofitController.INSTANCE.getEctkFriendsContentDataInfo(contentType, contIdx, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);

                        shareImgUrl = jo.optString("shareImgUrl");
                        shareType = jo.optString("shareType");

                        // Passes isInit true so the server's stored choice only sets the icon and
                        // recommendNum, with no layer toggle and no insert or delete request.
                        selectRecommend(jo.optInt("recommend"), true);

                        // Keys checked with has() keep their previous field value when absent,
                        // while the count keys below use optString, which writes an empty string
                        // when a count is missing.
                        if (jo.has("title")) {
                            shareTitle = jo.optString("title");
                            titleTxt.setText(shareTitle);
                        }

                        if (jo.has("companyNm")) {
                            companyNmTxt.setText(jo.optString("companyNm"));
                        }

                        if (jo.has("pfOtoId")) {
                            pfOtoId = jo.optLong("pfOtoId");
                        }

                        if (jo.has("contents")) {
                            shareContents = jo.optString("contents");
                        }

                        if (jo.has("webUrl")) {
                            webUrl = jo.optString("webUrl");
                        }

                        goodCntTxt.setText(jo.optString("goodCnt"));
                        bestCntTxt.setText(jo.optString("bestCnt"));
                        happyCntTxt.setText(jo.optString("happyCnt"));
                        sadCntTxt.setText(jo.optString("sadCnt"));
                        cheerCntTxt.setText(jo.optString("cheerCnt"));

                        // The button image is made transparent for "sns" items, for items where
                        // pfStatus is true, and when pfOtoId is 0; getBoolean throws if pfStatus
                        // is missing, which skips to the catch and leaves no listener attached.
                        if (contentType.equalsIgnoreCase("sns")) {
                            plusFriendAddBtn.setImageResource(R.drawable.transparent);
                        } else if (jo.getBoolean("pfStatus") || pfOtoId == 0){
                            plusFriendAddBtn.setImageResource(R.drawable.transparent);
                        } else {
                            plusFriendAddBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Ignores taps while an add request is pending; the flag is
                                    // cleared in addPlusFriends' callbacks.
                                    if (isCommunication)
                                        return;

                                    isCommunication = true;
                                    addPlusFriends(pfOtoId);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set after the try/catch, so an empty body or a parse error still unlocks
                // recommend and share; only onFailure and onError leave it false, and the buttons
                // keep showing the loading toast.
                isGetData = true;
            }

            @Override
            public void onFailure(int resultCode) {
                Log.e("getEctkFriendsContentDataInfo", "fail code:" + resultCode);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getEctkFriendsContentDataInfo", "error:" + t);
            }
        });
    }

    // 친구추가
    private void addPlusFriends(long pfOtoId) {

        // Each callback clears isCommunication first so a later tap can retry; only a body whose
        // "result" is "success" makes the button image transparent.
        RetrofitController.INSTANCE.insertDeletePlusFriend(pfOtoId, true, false, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                isCommunication = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.has("result")) {
                            String resultData = jo.getString("result");
                            if (resultData.equalsIgnoreCase("success")) {
                                plusFriendAddBtn.setImageResource(R.drawable.transparent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int resultCode) {
                isCommunication = false;
                Log.e("insertDeletePlusFriend", "fail code:" + resultCode);
            }

            @Override
            public void onError(Throwable t) {
                isCommunication = false;
                Log.e("insertDeletePlusFriend", "error:" + t);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Recommend and share need isGetData because shareType and the share fields come from the
        // content-data response; the five emotion layouts map to choices 1 to 5.
        if (v.getId() == R.id.closeImgLy) {
            finish();
        } else if (v.getId() == R.id.recommendBtn) {
            if (!isGetData) {
                Toast.makeText(this, "페이지 정보를 가져오는 중입니다.", Toast.LENGTH_LONG).show();
                return;
            }

            // The recommend button only shows or hides the emotion layer; choosing happens through
            // the emotion layouts.
            changeStatusEmoticonLy();

        } else if (v.getId() == R.id.shareBtn) {
            if (!isGetData) {
                Toast.makeText(this, "페이지 정보를 가져오는 중입니다.", Toast.LENGTH_LONG).show();
                return;
            }

            //공유
            shareContentInfo();

        } else if (v.getId() == R.id.emoGoodLy) {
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

    // 추천 레이어 보이기/숨기기
    private void changeStatusEmoticonLy() {
        // Toggles between VISIBLE and GONE, so a layer that starts INVISIBLE is made VISIBLE on
        // the first call.
        if (emotiLy.getVisibility() == View.VISIBLE) {
            emotiLy.setVisibility(View.GONE);
        } else {
            emotiLy.setVisibility(View.VISIBLE);
        }
    }

    // 추천 선택
    private void selectRecommend(int select, boolean isInit) {//"type": "1:Good,2:Best,3:Happy,4:Sad,5:Cheer"

        // Stays null when a choice is cleared; it is only sent by the insert request.
        String type = null;

        // Tapping the current choice clears it and restores the default icon; any other value sets
        // its icon and is stored. Example: with recommendNum 2, tapping Best (2) gives 0 and a
        // delete request, while tapping Happy (3) gives 3 and an insert of "happy".
        if (recommendNum == select) {
            recommendBtn.setImageResource(R.drawable.icon_type_recommend);
            recommendNum = 0;
        } else {
            if (select == 1) {
                recommendBtn.setImageResource(R.drawable.emoti_good);
                type = "good";
            } else if (select == 2) {
                recommendBtn.setImageResource(R.drawable.emoti_best);
                type = "best";
            } else if (select == 3) {
                recommendBtn.setImageResource(R.drawable.emoti_happy);
                type = "happy";
            } else if (select == 4) {
                recommendBtn.setImageResource(R.drawable.emoti_sad);
                type = "sad";
            } else if (select == 5) {
                recommendBtn.setImageResource(R.drawable.emoti_cheering);
                type = "cheer";
            }

            recommendNum = select;
        }

        // For user taps, the emotion layer is toggled and the choice is sent to the server. The
        // icon and recommendNum have already changed, and a failed request is only logged, so they
        // are not rolled back.
        if (!isInit) {
            changeStatusEmoticonLy();

            if (recommendNum == 0) {

                // Both requests return the new counts, and setReCommandBinding applies them.
                RetrofitController.INSTANCE.deleteEctkFriendsReCommend(shareType, contIdx, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        setReCommandBinding(result);
                    }

                    @Override
                    public void onFailure(int resultCode) {
                        Log.e("deleteEctkFriendsReCommend", "fail code:" + resultCode);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("deleteEctkFriendsReCommend", "error:" + t);
                    }
                });

            } else {

                RetrofitController.INSTANCE.insertEctkFriendsReCommend(shareType, contIdx, type, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        setReCommandBinding(result);
                    }

                    @Override
                    public void onFailure(int resultCode) {
                        Log.e("insertEctkFriendsReCommend", "fail code:" + resultCode);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("insertEctkFriendsReCommend", "error:" + t);
                    }
                });
            }
        }
    }

    // 추천값 바인딩
    private void setReCommandBinding(String str) {
        // getString throws on a missing key, so the counts are applied in order up to the first
        // missing one. Example: without "sadCnt", good, best and happy are updated, while sad and
        // cheer keep their old text.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jo = new JSONObject(str);
                goodCntTxt.setText(jo.getString("goodCnt"));
                bestCntTxt.setText(jo.getString("bestCnt"));
                happyCntTxt.setText(jo.getString("happyCnt"));
                sadCntTxt.setText(jo.getString("sadCnt"));
                cheerCntTxt.setText(jo.getString("cheerCnt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home first steps back through the WebView's history and only finishes the activity when
        // there is nothing to go back to; super is called in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress layer when a page starts loading and hides it when the page finishes or
     * an error is reported.
     */
    public class CustomerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressLy.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String loadUrl) {
            // The error dialog's retry button reloads the URL that failed, and its cancel button
            // dismisses the dialog and closes the activity.
            super.onReceivedError(view, errorCode, description, loadUrl);

            progressLy.setVisibility(View.GONE);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWebView.loadUrl(loadUrl);
                }
            };

            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            Library.showAlertDialog(BType_Activity.this, "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요.", "재 시도", listener, "", null, "취소", closeListener);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressLy.setVisibility(View.GONE);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Both overloads pass through checkUrlLoading; true means the app has consumed the URL
            // and the WebView won't load it, otherwise the default handling decides.
            Uri uri = Uri.parse(url);

            if (checkUrlLoading(uri)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            if (checkUrlLoading(uri)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        private boolean checkUrlLoading(Uri uri) {


            Log.e("*****#####BType_checkUrlLoading#####*******", "uri : " + uri);
            // Only the app's own scheme with host "ectkfriends" is handled, compared without
            // regard to case; a missing or unknown cmd falls through to false and is left to the
            // WebView.
            if (uri != null && uri.getScheme().equalsIgnoreCase("com.ectk.14051501") && uri.getHost() != null && !uri.getHost().isEmpty() && uri.getHost().equalsIgnoreCase("ectkfriends")) {

                //cmd
                String cmd = uri.getQueryParameter("cmd");
                if (cmd != null && !cmd.isEmpty()) {

                    //닫기
                    if (cmd.equalsIgnoreCase("close")) {

                        finish();

                        return true;

                        // 플러스 친구 추가
                    } else if (cmd.equalsIgnoreCase("plusfriendadd")) {

                        // The URL is consumed whether or not result is "success"; only "success"
                        // hides the add button and makes it unclickable.
                        String result = uri.getQueryParameter("result");
                        if (result != null && !result.isEmpty() && result.equalsIgnoreCase("success")) {

                            plusFriendAddBtn.setImageResource(R.drawable.transparent);
                            plusFriendAddBtn.setClickable(false);

                            return true;
                        }

                        return true;

                        // 새브라우저로 열기
                    } else if (cmd.equalsIgnoreCase("newbrowser")) {

                        // The url parameter is passed through AppControl's getReplaceUrl and
                        // opened with ACTION_VIEW outside the WebView; without a url nothing
                        // opens, but the link is still consumed.
                        String nUrl = uri.getQueryParameter("url");
                        if (nUrl != null && !nUrl.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppControl.INSTANCE.getReplaceUrl(nUrl)));

                            startActivity(intent);
                        }

                        return true;

                    }
                }
            }

            return false;
        }
    }

    // 공유
    private void shareContentInfo() {

        try {

            // Swaps &, ?, = and "http" for marker tokens so the URL can go unencoded as a single
            // query value, with & replaced first. Example: "page?a=1&b=2" becomes
            // "page_q-t_a_e-q_1_a-n-d_b_e-q_2", and "https" becomes "_h-t-t-p_s".
            String encodeContentUrl = contentUrl.replace("&", "_a-n-d_").replace("?", "_q-t_").replace("=", "_e-q_").replace("http", "_h-t-t-p_");
            // shareUrl carries only the item keys and the marked URL, while linkUrl also carries
            // the title, image and contents, each URL-encoded as UTF-8.
            String shareUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/Friends/FriendsShare.aspx?contIdx="
                    + contIdx + "&viewType=B&contentType=" + contentType + "&contentUrl=" + encodeContentUrl;
            String linkUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/Friends/FriendsShare.aspx?contIdx="
                    + contIdx + "&viewType=B&contentType=" + contentType + "&title=" + URLEncoder.encode(shareTitle == null ? "" : shareTitle, "UTF-8") + "&imageUrl=" + URLEncoder.encode(shareImgUrl == null ? "" : shareImgUrl, "UTF-8") + "&contents=" + URLEncoder.encode(shareContents == null ? "" : shareContents, "UTF-8") + "&contentUrl=" + encodeContentUrl;
            // The button link is a deep link in the app scheme with cmd=ectkFriends, built from
            // the same contentType, contIdx and marked content URL.
            String buttonUrl = Library.toJSON(shareTitle, shareImgUrl,
                    "", "자세히 보기",
                    "com.ectk.14051501://Share/?cmd=ectkFriends&viewType=B&contentType="
                            + contentType + "&contIdx=" + contIdx + "&contentUrl=" + encodeContentUrl);

            // The label depends on whether the data response supplied a webUrl.
            String btnTitle = "";
            if (TextUtils.isEmpty(webUrl)) {
                btnTitle = "지톡 앱에서 보기";
            } else {
                btnTitle = "전체 기사 보기";
            }

            // The share count is sent right after this hand-off, with no callback, so it is
            // recorded whether or not the user goes on to share.
            SocialShareControl.ShareInstance().shareContentInfo(BType_Activity.this, shareTitle, shareContents,
                    shareImgUrl, 452, 249, webUrl, shareUrl, linkUrl, buttonUrl, btnTitle, false);

            // 공유 횟수 전송
            RetrofitController.INSTANCE.insertEctkFriendsShareCount(shareType, contIdx, null);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
