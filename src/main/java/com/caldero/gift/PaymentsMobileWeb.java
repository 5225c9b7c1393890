/*
 * Opens a gift-purchase or voucher web page in a WebView and reports the outcome to the calling
 * activity through setResult. onCreate reads the intent extras, picks the title and POST target
 * from the mode, sets up cookies and JavaScript alerts, and posts form data to a path under
 * GiftControl's gift domain. SampleWebView intercepts every navigation. Links in the scheme
 * checked in checkUrlLoading carry a cmd that ends the screen, web URLs are reloaded in place, and
 * any other scheme is handed to another app or to a store page. usingAppCd, receivedNm and
 * receivedOtoId are read once in onCreate and reused when the result intent is built.
 */
package com.caldero.gift;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentsMobileWeb extends BasicActivity {
    /**
     * VOUCHER_CHECK and VOUCHER_USING post to the same path and differ only in title. Any other
     * value, including null when the "mode" extra is missing, takes the GIFT path.
     */
    enum WEB_MODE {VOUCHER_CHECK, VOUCHER_USING, GIFT}

    private MyWebView webview;
    private LinearLayout progressLy;

    /**
     * Read in onCreate and returned as the "appCd" extra by returnActivity. It is also the only
     * field posted in the voucher modes.
     */
    private String usingAppCd;
    /**
     * Copied into the success result as "nickNm" once a payment is confirmed.
     */
    private String receivedNm;
    /**
     * Defaults to 0 when the caller sent no "receivedOtoId" extra, and is returned unchanged on
     * success.
     */
    private long receivedOtoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ect_view_layout);

        // Registers this activity with the application object under the GIFT activity type.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        // Only the GIFT branch reads goodsInfo, for its goodsCd.
        GoodsInfo goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsInfo");
        final WEB_MODE mode = (WEB_MODE) getIntent().getSerializableExtra("mode");
        String termsYn = getIntent().getStringExtra("termsYn");
        String sendMsg = getIntent().getStringExtra("sendMsg");
        receivedNm = getIntent().getStringExtra("receivedNm");
        String receivedId = getIntent().getStringExtra("receivedId");
        receivedOtoId = getIntent().getLongExtra("receivedOtoId", 0);
        usingAppCd = getIntent().getStringExtra("usingAppCd");
        getIntent().getBooleanExtra("isUseCupon", false);
        getIntent().getStringExtra("linkUrl");

        String title;
        // The chosen title is used for the action bar and, through alertTitle, for every
        // JavaScript alert dialog.
        if (mode == WEB_MODE.VOUCHER_CHECK) {
            title = "교환권 사용내역 확인";
        } else if (mode == WEB_MODE.VOUCHER_USING) {
            title = "교환권 사용하기";
        } else {
            title = "선물하기";
        }

        // With the home arrow enabled, tapping it reaches onOptionsItemSelected, which closes
        // through returnActivity.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);

            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        webview = findViewById(R.id.webView);
        progressLy = findViewById(R.id.progressLy);


        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, so frames served from other
        // domains can keep their cookies during the payment flow.
        cookieManager.setAcceptThirdPartyCookies(webview, true);

        webview.setInitialType(false);
        final String alertTitle = title;
        // Only onJsAlert is overridden, so confirm and prompt keep the default WebChromeClient
        // behaviour.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The page script stays blocked until OK calls result.confirm(). Because the
                // dialog cannot be cancelled, OK is the only way to release it.
                new AlertDialog.Builder(PaymentsMobileWeb.this)
                        .setTitle(alertTitle)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView the alert was handled here, so it shows no
                // dialog of its own.
                return true;
            }
        });

        // All link handling goes through SampleWebView; it must be set before the postUrl calls
        // below so the first navigation is already intercepted.
        webview.setWebViewClient(new SampleWebView());

        // 결제요청
        if (Library.getConnectionStatus(this) == 0) {
            Library.showAlert(PaymentsMobileWeb.this, "네트워크 연결이 불안정합니다.\n잠시 후 다시 이용해주세요.", "확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            returnActivity();
                        }
                    });
        }
        else {
            // Voucher modes send a single form field, for example appCd=A1 becomes the body
            // "appCd=A1".
            if (mode == WEB_MODE.VOUCHER_CHECK || mode == WEB_MODE.VOUCHER_USING) {
                String url =  GiftControl.ShareInstance().getGiftDomain() + "/M/Mall/OrderAddressConfirm.aspx";
                String postData = "";
                try {
                    // If encoding throws, for example because usingAppCd is null, the catch only
                    // logs it, postData stays "" and an empty body is posted.
                    postData = "appCd=" + URLEncoder.encode(usingAppCd, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                webview.postUrl(url, postData.getBytes());
            }
            else {
                // Gift mode posts the purchase request that the payment page then continues in the
                // WebView.
                String url =  GiftControl.ShareInstance().getGiftDomain() + "/SmartPhoneApp/Json/Mall/AppPay.aspx";

                String postData = "";
                //[AppPay.aspx 호출파라미터] goodsCd, termsYn, userId, receiveUserId, msg, token

                String goodsCd = goodsInfo.goodsCd;
                // The user id comes from the login singleton and the token from the "otoToken" app
                // preference.
                String userId = LoginControl.ShareInstance().getUserId();
                String token = Preferences.INSTANCE.getAppPreferencesString("otoToken");
                try {
                    // tmpMsg stays "" when sendMsg is null or empty, so the body still carries an
                    // empty "msg=" field.
                    String tmpMsg = "";
                    if (!TextUtils.isEmpty(sendMsg)) {
                        tmpMsg = URLEncoder.encode(sendMsg, "UTF-8");
                    }

                    token =  URLEncoder.encode(token, "UTF-8");

                    // The fields are joined in a fixed order: goodsCd, termsYn, userId,
                    // receiveUserId, msg and token. If any value passed to URLEncoder.encode is
                    // null, it throws, the catch logs it and postData stays "".
                    postData = "goodsCd=" + URLEncoder.encode(goodsCd, "UTF-8") + "&termsYn=" + URLEncoder.encode(termsYn, "UTF-8")
                            + "&userId=" + URLEncoder.encode(userId, "UTF-8")
                            + "&receiveUserId=" + URLEncoder.encode(receivedId, "UTF-8")
                            + "&msg=" + URLEncoder.encode(tmpMsg, "UTF-8") + "&token="+ URLEncoder.encode(token, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The body is URL-encoded text, so converting it to bytes with the default charset
                // yields plain ASCII.
                webview.postUrl(url, postData.getBytes());
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes through returnActivity; the superclass still sees the event and
        // its result is returned.
        if (item.getItemId() == android.R.id.home) {
            returnActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history, and only when there is none does the key
        // go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the screen, attaching RESULT_OK with the "appCd" extra only when usingAppCd is
     * non-empty. Otherwise no result is set here before finish.
     */
    private void returnActivity() {
        if (!TextUtils.isEmpty(usingAppCd)) {
            Intent intent = new Intent();
            intent.putExtra("appCd", usingAppCd);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Both shouldOverrideUrlLoading overloads route into checkUrlLoading, so the two API levels
     * share one set of rules. A true return means the URL was handled here and the WebView must
     * not load it.
     */
    private class SampleWebView extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (checkUrlLoading(Uri.parse(url))) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (checkUrlLoading(request.getUrl())) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns true for a null uri, for any URL in the checked scheme, for http, https and
         * javascript URLs, and when another app or a store page is opened. It returns false when a
         * card-app scheme fails without a package, for ispmobile URLs, and for a URI that cannot
         * be parsed, leaving those to the WebView.
         */
        private boolean checkUrlLoading(@Nullable Uri uri) {
            Log.e("*****#####PaymentsMobileWeb_checkUrlLoading#####*******", "uri : " + uri);

            if (uri != null) {
                String url = uri.toString();
                // The scheme match ignores case. For example, a link in that scheme ending in
                // ?cmd=payfinished&appCd=77 reaches the payfinished branch with appCd "77".
                if (uri.getScheme().equalsIgnoreCase("com.ectk.14051501")) {
                    String cmd = uri.getQueryParameter("cmd");
                    if(cmd != null && cmd.isEmpty() == false) {
                        if (cmd.equalsIgnoreCase("payfinished")) {
                            // The progress overlay stays visible while the gift details are
                            // fetched.
                            progressLy.setVisibility(View.VISIBLE);

                            String appCd = uri.getQueryParameter("appCd");
                            if (appCd != null && appCd.isEmpty() == false) {

                                // The appCd from the link identifies the finished payment, and the
                                // callback decides whether to report success or close.
                                RetrofitController.INSTANCE.getReceivedGiftDetails(appCd, new RetrofitController.RetrofitCallback<String>()
                                {
                                    @Override
                                    public void onSuccess(String data) {
                                        // An empty response leaves the activity open with the
                                        // overlay showing.
                                        if(!TextUtils.isEmpty(data)) {
                                            try {
                                                JSONObject obj = new JSONObject(data);

                                                GoodsReceiveInfo goodsInfo = GiftControl.ShareInstance().toGoodsJSONParsing(obj);
                                                // ApprovalStatus is compared ignoring case. Only
                                                // "success" returns RESULT_OK with goodsInfo, nickNm
                                                // and receivedOtoId; any other status closes through
                                                // returnActivity and its appCd-only result.
                                                if (goodsInfo != null && goodsInfo.ApprovalStatus.equalsIgnoreCase("success")) { // 선물주기 결제성공
                                                    Intent intent = new Intent();
                                                    intent.putExtra("goodsInfo", goodsInfo);

                                                    intent.putExtra("nickNm", receivedNm);
                                                    intent.putExtra("receivedOtoId", receivedOtoId);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                                else {
                                                    returnActivity();
                                                }
                                            }
                                            catch (Exception e) {
                                                // A JSON or parsing error is only logged, and the
                                                // screen stays open.
                                                Log.e("getReceivedGiftDetails_data_error", e.toString());
                                            }
                                        }
                                    }
                                    @Override
                                    public void onFailure(int code) {
                                        // HTTP failures and transport errors are only logged,
                                        // leaving the screen open.
                                        Log.e("getReceivedDetails", "fail code:" + code);
                                    }
                                    @Override
                                    public void onError(Throwable t) {
                                        Log.e("getReceivedDetails", "error:" + t);
                                    }
                                });

                            }
                        }
                        else if (cmd.equalsIgnoreCase("close")) {
                            // close and closeall take the same path. An unknown or empty cmd does
                            // nothing, and the method still returns true.
                            returnActivity();
                        }
                        else if (cmd.equalsIgnoreCase("closeall")) {
                            returnActivity();
                        }
                    }

                } else {
                    // Web and script URLs are reloaded into this same WebView by hand and then the
                    // method reports true, so the WebView does not load the same URL a second
                    // time.
                    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                        webview.loadUrl(url);
                        return true;
                    }
                    Intent intent = null;

                    try {
                        Log.e("<INIPAYMOBILE>", "intent url : " + url);
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME); //IntentURI처리

                        String packageNm = null;
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // The package is kept only for the store fallbacks below.
                        packageNm = intent.getPackage(); //packageNm = 마켓 url의 package명을 가져옴
                        // The intent actually launched is rebuilt from the data string alone, so
                        // it carries only the VIEW action and data URI, not the parsed intent's
                        // package or extras.
                        Intent undefined_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                        try {
                            //설치된 어플이 있다면 어플 실행
                            startActivity(undefined_intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
                            Log.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + undefined_intent.getDataString());


                            if (url.startsWith("ispmobile://")) {
                                // A blank page replaces the current one, and false lets the
                                // WebView continue with the URL itself.
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            }
                            else if (undefined_intent.getDataString().startsWith("hdcardappcardansimclick://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm; //packageNm 필요
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm; //packageNm 필요
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("mpocket.online.ansimclick://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm; //packageNm 필요
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("lottesmartpay://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 ");
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm; //packageNm 필요
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("lotteappcard://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 ");
                                //앱카드
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm;
                                    //Intent 생성
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("kb-acp://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm;
                                    //Intent 생성
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("hanaansim://")) {
                                Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
                                //하나카드
                                if (url.startsWith("intent:") && !TextUtils.isEmpty(packageNm)) {
                                    String marketMkaUrl = "market://details?id=" + packageNm;
                                    //Intent 생성
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketMkaUrl)));
                                    return true;
                                }
                                webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
                                return false;
                            } else if (undefined_intent.getDataString().startsWith("droidxantivirusweb")) { // 백신 설치 (droidxantivirusweb 로 시작하는 Custom URL)
                                Log.e("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
                                Intent intent_anti_vactory = new Intent(Intent.ACTION_VIEW);
                                intent_anti_vactory.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                                startActivity(intent_anti_vactory);
                            } else if (url.startsWith("intent://")) {
                                Log.e("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
                                try {
                                    Intent excepIntent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    excepIntent2.addCategory(Intent.CATEGORY_BROWSABLE);
                                    excepIntent2.setComponent(null);
                                    excepIntent2.setSelector(null);

                                    String excepPckage = excepIntent2.getPackage(); //excepPckage = 마켓 url의 package명을 가져옴
                                    Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + excepPckage);
                                    Intent intent_except = new Intent(Intent.ACTION_VIEW);
                                    intent_except.setData(Uri.parse("market://search?q=" + excepPckage));
                                    startActivity(intent_except);

                                } catch (URISyntaxException e1) {
                                    // A parse failure here is only logged, and the method still
                                    // returns true.
                                    Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e1);
                                }
                            }
                        }
                    } catch (URISyntaxException ex) {
                        Log.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage());
                        return false;
                    }
                }
            }
            // Reached by a null uri, by every link in the checked scheme, and by the intent paths
            // that did not return earlier, so the WebView never loads any of these URLs itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay is shown at each page start and hidden when the page finishes or fails.
            progressLy.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressLy.setVisibility(View.GONE);
        }

        /**
         * This older error callback swaps the page for a short HTML message showing the error code
         * and description, and hides the overlay first so the message is visible.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            progressLy.setVisibility(View.GONE);
            view.loadData("<html><head><meta http-equiv=\"Content-Type\"" +
                            " content=\"text/html; charset=utf-8\"/></head>" +
                            "<body>요청실패 : (" + errorCode + ")"
                            + description + "</body></html>",
                    "text/html", "utf-8");
        }
    }
}
