/*
 * Shows the page named by the contentUrl Intent extra in a MyWebView, under a toolbar with a back
 * arrow and a gift shop menu item. CustomerWebClient shows the progressLy overlay while a page
 * loads and hides it when loading finishes or fails. On failure it offers a retry or closes the
 * screen. Links whose scheme and host match fixed values are caught: cmd=close closes this screen
 * and cmd=aview opens A_View_Type_Activity with the link's query values. Every other link loads in
 * the WebView as usual, and JavaScript alerts become native dialogs.
 */
package com.caldero.ectkFriends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.gift.GiftTabActivity;
import com.caldero.library.AppControl;
import com.caldero.library.Library;
import com.caldero.library.MyWebView;

/**
 *
 * 전체구분 - 리스트
 *
 */
public class A_List_Type_Activity extends BasicActivity {

    /**
     * Both fields are assigned in onCreate before the web client is installed, and the client's
     * callbacks rely on that.
     */
    private MyWebView mWebView;
    private LinearLayout progressLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_list_type_activity_layout);

        // Null when the starting Intent lacks the extra; it is passed unchanged to loadUrl at the
        // end of onCreate.
        String container = getIntent().getStringExtra("contentUrl");

        // 툴바 설정
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the order of
        // these calls matters.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("이전");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        mWebView = (MyWebView)findViewById(R.id.mWebView);
        progressLy = findViewById(R.id.progressLy);

        mWebView.setInitialType(true);
        mWebView.setWebViewClient(new CustomerWebClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(A_List_Type_Activity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirming the JsResult releases the page's script, which waits
                                // in alert() until then.
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView this alert is handled here. Because the dialog
                // cannot be cancelled, OK is the only way out, so the result is always confirmed.
                return true;
            }
        });

        mWebView.loadUrl(container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_list_type_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.goGiftShopMenu) {
            Intent mIntent = new Intent(this, GiftTabActivity.class);
            startActivity(mIntent);
            // This screen is finished after the gift shop opens, so it is not left on the back
            // stack under it.
            finish();
        }

        // Reached for every item, including both handled above; the return value comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    public class CustomerWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay is shown on every page start, including redirects and retries.
            super.onPageStarted(view, url, favicon);
            // start
            progressLy.setVisibility(View.VISIBLE);
        }

        /**
         * This callback form receives the failing URL. The retry button reloads it; cancel
         * dismisses the dialog and closes the screen.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String URL) {

            super.onReceivedError(view, errorCode, description, URL);
            progressLy.setVisibility(View.GONE);
            // error
            Library.showAlertDialog(A_List_Type_Activity.this,
                    "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요.",
                    "재 시도", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying restarts the load, so onPageStarted shows the overlay
                            // again.
                            mWebView.loadUrl(URL);
                        }
                    }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            A_List_Type_Activity.this.finish();
                        }
                    });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressLy.setVisibility(View.GONE);
            // end(complete)
        }

        /**
         * The two overloads cover both callback forms, the String one for older platform levels
         * and the WebResourceRequest one for newer. Both go through checkUrlLoading, so the same
         * rules apply.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Returning true consumes the navigation, so the WebView does not load the link;
            // otherwise loading is left to the default behaviour.
            if (checkUrlLoading(uri))
                return true;

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            if (checkUrlLoading(uri))
                return true;

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns true only when a link was handled natively. The checks run in order: null URI,
         * scheme, host ignoring case, then a non-empty cmd value. Failing any of them lets the
         * WebView load the link normally.
         */
        private boolean checkUrlLoading(Uri uri) {
            // Every URI checked, matched or not, is logged at error level.
            Log.e("#####A_ListActivity_checkUrlLoading#####", "uri : " + uri);

            if (uri == null)
                return false;

            if (!uri.getScheme().equalsIgnoreCase("com.ectk.14051501")) // 스키마 검사
                return false;

            if (uri.getHost() == null || uri.getHost().isEmpty() || !uri.getHost().equalsIgnoreCase("ectkfriends")) // 호스트 검사
                return false;

            // Only the first cmd value is read, and its case is ignored, so cmd=CLOSE also closes
            // the screen.
            String strCmd = uri.getQueryParameter("cmd");

            if (strCmd == null || strCmd.isEmpty())
                return false;

            if (strCmd.equalsIgnoreCase("close")) { // close
                finish();
                return true;
            } else if (strCmd.equalsIgnoreCase("aview")) {
                String contIdx = uri.getQueryParameter("contIdx");
                String contentType = uri.getQueryParameter("contentType");
                String contentUrl = uri.getQueryParameter("contentUrl");

                // Each extra is added only when it is present and non-empty, so the next screen
                // sees a missing extra rather than an empty string. Example: cmd=aview&contIdx=7
                // with no other parameters starts it with contIdx 7 only.
                Intent intent = new Intent(A_List_Type_Activity.this, A_View_Type_Activity.class);

                if(contIdx != null && !contIdx.isEmpty())
                    intent.putExtra("contIdx", contIdx);

                if(contentType != null && !contentType.isEmpty())
                    intent.putExtra("contentType", contentType);

                if(contentUrl != null && !contentUrl.isEmpty()) {
                    // Only contentUrl is rewritten before it is passed on; the other two values go
                    // through unchanged.
                    intent.putExtra("contentUrl", AppControl.INSTANCE.getReplaceUrl(contentUrl));
                }

                // Unlike the close command, this leaves this screen open underneath.
                startActivity(intent);

                return true;
            }

            // A matching link with an unknown cmd is not consumed, so the WebView tries to load it
            // itself.
            return false;
        }
    }
}
