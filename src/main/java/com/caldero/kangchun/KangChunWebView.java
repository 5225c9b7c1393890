/*
 * Hosts a WebView screen that POSTs form data to one of four server pages, chosen by the launching
 * intent's "mode" extra, and links that page with native UI in both directions. Page loads pass
 * through CustomerWebClient, which toggles a progress layout and a network-error layout using the
 * shared isRetry and isError flags. It also remembers the failing URL so the refresh button can
 * post it again. Links with the custom scheme and host "dotong" are handled as commands: storing
 * credentials, closing, clearing stored data, opening external URLs, launching the main activity,
 * or bridging a hidden EditText to page JavaScript for keypad entry. The isSystemTouch flag stops
 * text that native code sets from being echoed back to the page.
 */
package com.caldero.kangchun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.application.KcBasicActivity;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.MyWebView;

public class KangChunWebView extends KcBasicActivity implements View.OnClickListener {
    private LinearLayout progressLy;
    private View networkErrorLy;
    /**
     * Name of the page JavaScript function that receives keypad text; the exchangesimplepwd
     * command sets it before the EditText is filled.
     */
    private String callback;
    private String contIdx;
    private String menu;
    private EditText editKeyPad;
    private MyWebView webview;
    private InputMethodManager inputManager;
    /**
     * URL of the last load that reported an error; a load that finishes without error clears it,
     * and the refresh button posts it again.
     */
    private String failUrl;
    private WEB_MODE currentMODE;
    /**
     * Set just before native code calls setText on editKeyPad, so the onTextChanged that follows
     * skips the JavaScript callback once and resets the flag.
     */
    private Boolean isSystemTouch = false;

    public enum WEB_MODE { LOGIN, EXCHANGEPWD, NOTIFICATION, GUIDING}

    /**
     * True from a refresh tap until a page finishes without error; while it is set, onPageStarted
     * keeps the error layout visible.
     */
    private Boolean isRetry = false;
    /**
     * Set by onReceivedError and cleared by refresh; while it is true, onPageFinished leaves the
     * error layout and failUrl as they are.
     */
    private Boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kangchun_login_view);
        // The mode must arrive as a WEB_MODE serializable extra; if it is missing, none of the
        // branches below match, url stays empty and the screen shows an alert and then finishes.
        currentMODE = (WEB_MODE)getIntent().getSerializableExtra("mode");
        menu = getIntent().getStringExtra("kcMenu");
         contIdx = getIntent().getStringExtra("kcContentIdx");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        String url = "";
        String postData = "";
        String title = "";

        if(currentMODE == WEB_MODE.LOGIN) {
            // Only the LOGIN branch turns off the application's time check and passes the menu and
            // content index into the post body.
            ECTKApplication.INSTANCE.setCheckKcTime(false);
            url = ECTKApplication.INSTANCE.getDotongDomain() + KangChunControl.ShareInstance().loginUrl;
            postData = KangChunControl.ShareInstance().kangChunLoginInitUrl(this, menu, contIdx);
            title = getString(R.string.kangchun_actionbar_title_main);
        } else if(currentMODE == WEB_MODE.EXCHANGEPWD){
            url = ECTKApplication.INSTANCE.getDotongDomain() + KangChunControl.ShareInstance().changePwdUrl;
            postData = KangChunControl.ShareInstance().kangChunChangePwdUrl(this);
            title = getString(R.string.kangchun_actionbar_title_simple);
        }else if(currentMODE == WEB_MODE.NOTIFICATION){
            url = ECTKApplication.INSTANCE.getDotongDomain() + KangChunControl.ShareInstance().noticeUrl;
            postData = KangChunControl.ShareInstance().kangChunNoticeSettingUrl();
            title = getString(R.string.kangchun_actionbar_title_notification);
        }else if(currentMODE == WEB_MODE.GUIDING){
            url = ECTKApplication.INSTANCE.getDotongDomain() + KangChunControl.ShareInstance().guidingUrl;
            // GUIDING reuses the notice-settings post body; only the URL and the title differ from
            // NOTIFICATION.
            postData = KangChunControl.ShareInstance().kangChunNoticeSettingUrl();
            title = getString(R.string.kangchun_actionbar_title_guide);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        }

        progressLy = (LinearLayout)findViewById(R.id.progressLy);

        networkErrorLy = findViewById(R.id.networkErrorLy);
        networkErrorLy.setVisibility(View.GONE);

        Button refreshBtn = (Button)findViewById(R.id.refreshBtn);
        webview = (MyWebView) findViewById(R.id.webView);
        inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        editKeyPad = findViewById(R.id.editKeyPad);

        refreshBtn.setOnClickListener(this);
        webview.setInitialType(true);
        WebSettings mDefaultSettings = webview.getSettings();
        mDefaultSettings.setSupportZoom(false);
        webview.setWebViewClient(new CustomerWebClient());
        // Page alert() calls are replaced by a native dialog that cannot be cancelled and that
        // confirms the JsResult only when OK is tapped, so the page waits for the user; returning
        // true tells the WebView the alert was handled.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(KangChunWebView.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        editKeyPad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When native code set the text, the flag is used up and nothing is sent;
                // otherwise each change calls the page callback with the whole current text as a
                // quoted argument, e.g. typing "12" runs callback('12').
                if(isSystemTouch) {
                    isSystemTouch = false;
                } else {
                    webview.loadUrl("javascript:"+callback+"('" + s +"');");
                }

                // Once six or more characters are present, the page scrolls down 500 pixels on
                // this and on every later change.
                if(s.length() >= 6) {
                    webview.scrollBy(0,500);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        editKeyPad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard that the exchangesimplepwd command opened
                // for this field.
                if(!hasFocus) inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(),0);
            }
        });

        if(!TextUtils.isEmpty(url)) {

            Log.e("KC_Main", "postData:" + postData);
            // The post data is sent as the request body, converted to bytes with the platform
            // default charset.
            webview.postUrl(url, postData.getBytes());
        }
        else {
            Library.showAlertDialog(this, "알 수 없는 오류가 발생하여 해당페이지를 종료합니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.refreshBtn) {
            // Marks a retry and clears the error, so the next onPageFinished can hide the error
            // layout if the reload succeeds.
            isRetry = true;
            isError = false;

            progressLy.setVisibility(View.VISIBLE);

            String postData = "";
            // The login post body is rebuilt only when the failed URL contains "Login.aspx"; any
            // other URL is posted again with an empty body.
            if(failUrl.contains("Login.aspx")) postData = KangChunControl.ShareInstance().kangChunLoginInitUrl(this, menu, contIdx);
            webview.postUrl(failUrl, postData.getBytes());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kangchun_menu, menu);
        // The close item is made visible each time the menu is created.
        menu.findItem(R.id.kangchun_close_menu).setVisible(true);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Home/up finishes at once, while the close item asks for confirmation first.
            finish();
        } else if(item.getItemId() == R.id.kangchun_close_menu) {
            Library.showAlert(this, getResources().getString(R.string.kangchun_close_ment), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);
                    // On confirm the keyboard is hidden and the base class's clearTimer is called;
                    // this handler does not finish the activity itself.
                    clearTimer();
                }
            }, getString(R.string.cancel), null);
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog Library still has showing, so it does not outlive this activity.
        Library.dismissAlertDialog();
    }

    public class CustomerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 0: no network connection
            if(Library.getConnectionStatus(KangChunWebView.this) == 0) {
                networkErrorLy.setVisibility(View.VISIBLE);
            } else {
                // With a connection, a retry keeps the error layout visible during the reload;
                // only onPageFinished hides it, once no error was seen.
                if(isRetry) networkErrorLy.setVisibility(View.VISIBLE);
                else networkErrorLy.setVisibility(View.GONE);
                progressLy.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Records the failure for the refresh button; onPageFinished still runs after an
            // error, and because isError is set it keeps the error layout showing.
            isError = true;
            failUrl = failingUrl;
            progressLy.setVisibility(View.GONE);
            networkErrorLy.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only an error-free load clears the retry state and the stored failing URL.
            if(!isError) {
                networkErrorLy.setVisibility(View.GONE);

                failUrl = "";
                isRetry = false;
            }

            progressLy.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Returning true stops the WebView from navigating to a command URL; other URLs get
            // the default handling.
            if(checkUrlLoading(uri)) return true;

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload goes through the same command check, so both callback
            // versions behave the same.
            if(checkUrlLoading(request.getUrl())) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * 특정 Url에 대한 링크시 핸들러 처리
         */
        private boolean checkUrlLoading(Uri uri) {

            // the query may carry passwords, so only scheme and host are logged
            Log.e("*****#####KangChunView_checkUrlLoading#####*******", "uri : " + (uri != null ? uri.getScheme() + "://" + uri.getHost() : null));
            // The keyboard is hidden for every link, whether or not it turns out to be a command.
            inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);

            // The scheme is matched after uppercasing, by containment; any URL with this scheme
            // returns true and is consumed, even when the host or cmd does not match.
            if(uri != null && uri.getScheme().toUpperCase().contains("COM.ECTK.14051501")) {

                if(uri.getHost() != null && !uri.getHost().isEmpty() && uri.getHost().equalsIgnoreCase("dotong")) {
                    // Query Parameter가 있는 경우
                    String cmd = uri.getQueryParameter("cmd");
                    if(cmd != null && !cmd.isEmpty()) {
                        if(cmd.equalsIgnoreCase("idpwdexchange")) {
                            // 회원정보 교체하기
                            String userPwd = uri.getQueryParameter("userPwd");
                            String simplePwd = uri.getQueryParameter("simplePwd");
                            String regDtm = uri.getQueryParameter("regDtm");

                            // Each value is stored only when present and non-empty, so the page
                            // can update just one of them.
                            if(userPwd != null && !userPwd.isEmpty()) KangChunControl.ShareInstance().setKangChunUserPwd(KangChunWebView.this, userPwd);
                            if(simplePwd != null && !simplePwd.isEmpty()) KangChunControl.ShareInstance().setKangChunSimplePwd(KangChunWebView.this, simplePwd);
                            if(regDtm != null && !regDtm.isEmpty()) KangChunControl.ShareInstance().setKangChunRegDtm(regDtm);

                            // The page is told the update finished; in EXCHANGEPWD mode the screen
                            // then closes, and in other modes it stays open.
                            webview.loadUrl("javascript:idPwdExchangeFinished();"); //수정완료되었다고 콜백해줌

                            if(currentMODE ==WEB_MODE.EXCHANGEPWD) finish();
                        } else if(cmd.equalsIgnoreCase("close")) {
                            finish();
                        } else if(cmd.equalsIgnoreCase("exchangesimplepwd")) {
                            // The keyboard is shown for the hidden field; after the input method
                            // answers, the ResultReceiver runs on this Handler and moves the
                            // cursor to the end of any existing text, so new digits are appended.
                            Handler handler = new Handler();
                            editKeyPad.requestFocus();
                            inputManager.showSoftInput(editKeyPad, 2, new ResultReceiver(handler) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    if (editKeyPad.getText().toString().length() != 0) {
                                        CharSequence str = editKeyPad.getText();
                                        Spannable spanText = (Spannable) str;
                                        Selection.setSelection(spanText, str.length());
                                    }

                                }
                            });

                            // The callback is stored before setText; with isSystemTouch set, the
                            // field takes the page's current value without calling the page back.
                            callback = uri.getQueryParameter("callback");
                            String val = uri.getQueryParameter("val");

                            isSystemTouch = true;
                            editKeyPad.setText(val);

                        } else if(cmd.equalsIgnoreCase("exchangesimplepwdcompleted")) {
                            inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);
                            // Clearing the field is also flagged, so the page is not sent an empty
                            // value when entry completes.
                            isSystemTouch = true;
                            editKeyPad.setText("");
                        } else if(cmd.equalsIgnoreCase("clearcache")) {
                            // Stored user data is deleted, then the page is notified through
                            // clearCacheCompleted.
                            KangChunControl.ShareInstance().deleteKangChunUserData(KangChunWebView.this, false);
                            webview.loadUrl("javascript:clearCacheCompleted();");
                        } else if(cmd.equalsIgnoreCase("gourl")) {
                            String url = uri.getQueryParameter("url");
                            if(url != null && !url.isEmpty()) {
                                // The page encodes the target URL's ampersands as "_A-N-D_" so
                                // they do not split the outer query; e.g. a=1_A-N-D_b=2 becomes
                                // a=1&b=2 before it opens in an ACTION_VIEW intent.
                                url = url.replace("_A-N-D_", "&"); //액션앤드를 제거해야함.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        } else if(cmd.equalsIgnoreCase("logincompleted")) {
                            String idx = uri.getQueryParameter("idx");
                            String menu = uri.getQueryParameter("menu");
                            // The main activity gets the page's menu and idx values under the
                            // extras "menu" and "contIdx", and this screen then finishes.
                            Intent intent = new Intent(KangChunWebView.this, KangChunMainActivity.class);
                            intent.putExtra("menu", menu);
                            intent.putExtra("contIdx", idx);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                return true;
            }

            // Other schemes are not intercepted, so the WebView loads them normally.
            return false;
        }
    };
}
