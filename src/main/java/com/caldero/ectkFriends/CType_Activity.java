/*
 * Shows a web page, taken from the "contentUrl" intent extra, in a MyWebView and reloads it with
 * the logged-in user's id each time the activity resumes. CustomerWebClient shows progressLy while
 * a page loads and offers retry or close when a load fails. It also catches links with the
 * "com.ectk.14051501" scheme and "ectkfriends" host, which close this screen, open an external
 * browser or start another content activity. Page alerts appear as native dialogs, and the
 * toolbar's home button steps back through the web history before it closes the activity.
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
import android.view.MenuInflater;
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
import com.caldero.library.AppControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;

public class CType_Activity extends BasicActivity {

    private MyWebView mWebView;
    /**
     * Base page address as received, without the user id; onResume rebuilds the full URL from it
     * on every resume.
     */
    private String contentUrl;

    /**
     * Overlay that is visible from onPageStarted until onPageFinished or onReceivedError hides it.
     */
    private LinearLayout progressLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctype_activity_layout);
        contentUrl = getIntent().getStringExtra("contentUrl");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("이전");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        progressLy = (LinearLayout)findViewById(R.id.progressLy);

        mWebView = (MyWebView) findViewById(R.id.mWebView);
        mWebView.setInitialType(true);
        mWebView.setWebViewClient(new CustomerWebClient());
        // Returning true from onJsAlert means the page's alert is handled here. The script waits
        // until result.confirm() runs, so the dialog is not cancelable and its only button is the
        // one that confirms.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
                new AlertDialog.Builder(CType_Activity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
                return true;
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        mWebView.loadUrl((contentUrl + (contentUrl.contains("?") ? "&" : "?") + "userId=" + LoginControl.ShareInstance().getUserId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.c_type_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home first goes back one page in the WebView history and only finishes the activity when
        // there is no history left.
        if (item.getItemId() == android.R.id.home) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else {
                finish();
            }
        } else if (item.getItemId() == R.id.insertSNS) {
            Intent in = new Intent(CType_Activity.this, MySnsView.class);
            startActivity(in);
        }
        // Every item, whether handled or not, also passes to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ties the page-load lifecycle to progressLy and sends every link through checkUrlLoading
     * before the WebView loads it.
     */
    public class CustomerWebClient extends WebViewClient {

        public CustomerWebClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressLy.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String loadUrl) {
            super.onReceivedError(view, errorCode, description, loadUrl);
            progressLy.setVisibility(View.GONE);
            // Retry reloads the URL that failed, which is not always contentUrl. Cancel dismisses
            // the dialog and closes the activity.
            Library.showAlertDialog(CType_Activity.this, "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요.", "재 시도", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWebView.loadUrl(loadUrl);
                }
            }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressLy.setVisibility(View.GONE);
        }

        /**
         * Older platforms call this String overload and newer ones call the WebResourceRequest
         * overload below. Both use checkUrlLoading, and returning true stops the WebView from
         * loading the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri url2 = Uri.parse(url);
            return checkUrlLoading(url2) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url2 = request.getUrl();
            return checkUrlLoading(url2) || super.shouldOverrideUrlLoading(view, request);
        }

        private boolean checkUrlLoading(Uri uri) {
            Log.e("*****#####CType_checkUrlLoading#####*******", "uri : " + uri);
            Intent intent = null;
            if(uri != null){
                String urlScheme = uri.getScheme();
                String urlHost = uri.getHost();

                if(urlScheme.equalsIgnoreCase("com.ectk.14051501") && (urlHost != null && !urlHost.isEmpty() && (urlHost.equalsIgnoreCase("ectkfriends")))){
                    String cmd = uri.getQueryParameter("cmd");
                    if(cmd != null && !cmd.isEmpty()){
                        if(cmd.equalsIgnoreCase("close")){
                            finish();
                            return true;
                        }else if(cmd.equalsIgnoreCase("newbrowser")){
                            String url = uri.getQueryParameter("url");
                            if(url != null && !url.isEmpty()){
                                intent = new Intent(Intent.ACTION_VIEW);
                                // The url parameter passes through AppControl.getReplaceUrl before
                                // it goes to the system viewer.
                                intent.setData(Uri.parse(AppControl.INSTANCE.getReplaceUrl(url)));
                                CType_Activity.this.startActivity(intent);
                            }
                            // Returns true even when url is missing or empty, so such a link does
                            // nothing at all.
                            return true;
                        }else{
                            String contIdx = uri.getQueryParameter("contIdx");
                            String contentType = uri.getQueryParameter("contentType");
                            // This local contentUrl hides the activity's field, which stays the
                            // same.
                            String contentUrl = uri.getQueryParameter("contentUrl");
                            if(cmd.equalsIgnoreCase("aview"))
                                intent = new Intent(CType_Activity.this, A_View_Type_Activity.class);
                            else if(cmd.equalsIgnoreCase("alist"))
                                intent = new Intent(CType_Activity.this, A_List_Type_Activity.class);
                            else if(cmd.equalsIgnoreCase("b")){
                                intent = new Intent(CType_Activity.this, BType_Activity.class);
                            }
                            // intent is only set for aview, alist or b. Extras are added only when
                            // they are non-empty, and contentUrl is passed through getReplaceUrl
                            // the same way newbrowser urls are.
                            if(intent != null){
                                if(contIdx != null && !contIdx.isEmpty()) intent.putExtra("contIdx", contIdx);
                                if(contentType != null && !contentType.isEmpty()) intent.putExtra("contentType", contentType);
                                if(contentUrl != null && !contentUrl.isEmpty()) intent.putExtra("contentUrl", AppControl.INSTANCE.getReplaceUrl(contentUrl));
                                CType_Activity.this.startActivity(intent);
                                return true;
                            }

                        }
                    }

                }
            }
            return false;
        }
    }
}
