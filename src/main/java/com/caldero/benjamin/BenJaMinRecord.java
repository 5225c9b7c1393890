/*
 * Hosts a web section in a web view inside an activity. onCreate sends a login POST whose body
 * BenjaminController builds from the stored id, password and the extData extra. CustomerWebClient
 * catches URLs in the app's own scheme and runs commands: close, store new credentials, tell the
 * page uploads are allowed, download a file, log out, or open a URL in another app. The chrome
 * client shows page alerts as dialogs and keeps the file chooser callback in uploadMessage until
 * onActivityResult answers it. A DownloadManager receiver, registered in onCreate and unregistered
 * in onDestroy, reports the download StorageUtil queued and clears isFileDownloading. isError,
 * isRetry and failUrl are shared between the web client and the refresh button to show or hide the
 * error overlay.
 */
package com.caldero.benjamin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.library.BenjaminController;
import com.caldero.library.Library;
import com.caldero.library.MyWebView;
import com.caldero.storage.StorageUtil;

import java.io.File;

public class BenJaMinRecord extends BasicActivity implements View.OnClickListener {

    private final static int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onReceivedError and cleared when the refresh button starts a reload.
     */
    private Boolean isError = false;
    /**
     * Set by the refresh button and cleared only when the retried page finishes without an error;
     * while it is set, onPageStarted keeps the overlay visible.
     */
    private Boolean isRetry = false;
    /**
     * Last failing URL, which the refresh button reloads.
     */
    private String failUrl = "";
    private View networkErrorLy;

    public static final int REQUEST_SELECT_FILE = 100;
    private MyWebView webview;
    /**
     * Pending file chooser callback, held from onShowFileChooser until onActivityResult or the
     * next chooser request answers it.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Allows one download at a time; set when a download is handed to StorageUtil and cleared when
     * the receiver sees that download's id.
     */
    private boolean isFileDownloading = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benjamin_activity_layout);
        // Passed unchanged into the login POST body.
        String _extData = getIntent().getStringExtra("extData");
        webview = (MyWebView) findViewById(R.id.webView);
        networkErrorLy = findViewById(R.id.networkErrorLy);
        networkErrorLy.setVisibility(View.GONE);
        Button refreshBtn = (Button) findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(this);

        webview.setInitialType(true);
        webview.setWebViewClient(new CustomerWebClient());

        webview.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so result.confirm is reached only through OK,
                // and the page's script resumes then; returning true tells the WebView the alert
                // was handled here.
                new AlertDialog.Builder(BenJaMinRecord.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            };

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


                // An earlier chooser request that was never answered gets null before the new
                // callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no activity to pick files, the callback is dropped and false is
                    // returned, so the WebView does not wait on it.
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

        });

        final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered for the life of the activity; onDestroy unregisters it before calling super.
        registerReceiver(benjaminDownloadReceiver, filter);

        initBenJaMinData(_extData);
    }

    //벤쟈민 로그인관련 데이터 처리
    private void initBenJaMinData(String _extData){
        // The form is POSTed to the configured domain plus AutoLoginUrl; getBytes uses the
        // platform default charset, UTF-8 on Android.
        String loginMobileAuthUrl = ECTKApplication.INSTANCE.getBenJaminDomain()  + BenjaminController.ShareInstance().AutoLoginUrl;
        String benJaminUserId = BenjaminController.ShareInstance().getBenJaminUserId();
        String benJaminUserPwd = BenjaminController.ShareInstance().getBenJaminUserPwd(this);
        String postData = BenjaminController.ShareInstance().getBenJaMinAutoLoginUrl(benJaminUserId, benJaminUserPwd, _extData);
        webview.postUrl(loginMobileAuthUrl, postData.getBytes());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser request is handled; parseResult yields the picked Uris, or null
        // for a cancelled pick, and clearing the field lets the next chooser start fresh.
        if (requestCode == REQUEST_SELECT_FILE)
        {
            if (uploadMessage == null)
                return;

            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    public class CustomerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //네트워크에 접속되지 않을경우 실패화면을 출력한다.
            if (Library.getConnectionStatus(BenJaMinRecord.this) == 0) {
                networkErrorLy.setVisibility(View.VISIBLE);
            } else if (isRetry) {
                networkErrorLy.setVisibility(View.VISIBLE);
            } else {
                networkErrorLy.setVisibility(View.GONE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isError = true;
            // Kept so the refresh button can reload the page that failed.
            failUrl = failingUrl;
            networkErrorLy.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a retry that finished without a new error hides the overlay and resets the
            // retry state.
            if (isRetry && !isError){
                networkErrorLy.setVisibility(View.GONE);
                failUrl = "";
                isRetry = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Returning true cancels the WebView's own load; both overloads defer to
            // checkUrlLoading.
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

        /**
         * Keeps only the last path segment: "a/b/report.pdf" and "../report.pdf" both give
         * "report.pdf"; "." or ".." gives null, which blocks the download.
         */
        private String baseFileName(String name) {
            if (name == null) {
                return null;
            }
            String base = new File(name).getName();
            if (base.equals(".") || base.equals("..")) {
                return null;
            }
            return base;
        }

        private boolean checkUrlLoading(Uri uri) {
            // The query may carry credentials, so it is left out of the log
            Log.e("*****#####BenjaMin_checkUrlLoading#####*******", "uri : " + (uri != null ? uri.buildUpon().clearQuery().build() : null));
            // URLs in any other scheme return false, so the WebView loads them normally.
            if (uri == null || ! uri.getScheme().equalsIgnoreCase("COM.ECTK.14051501")) {
                return false;
            }
            String host = uri.getHost();
            // A URL in the app's scheme with no host is consumed and does nothing.
            if (host == null || host.isEmpty()) {
                return true;
            }
            if (host.equalsIgnoreCase("benjamin")) {
                String cmd = uri.getQueryParameter("cmd");
                if (cmd != null && ! cmd.isEmpty()) {
                    if (cmd.equalsIgnoreCase("close")) {
                        finish();
                    } else if (cmd.equalsIgnoreCase("idpwdexchange")) {
                        String userId = uri.getQueryParameter("userId");
                        String pwd = uri.getQueryParameter("pwd");
                        String moveUrl = uri.getQueryParameter("moveUrl");
                        if (userId != null && ! userId.isEmpty()) {
                            BenjaminController.ShareInstance().setBenJaminUserId(userId);
                        }
                        if (pwd != null && ! pwd.isEmpty()) {
                            BenjaminController.ShareInstance().setBenJaminUserPwd(BenJaMinRecord.this, pwd);
                        }
                        if (moveUrl != null && ! moveUrl.isEmpty()) {
                            webview.loadUrl(ECTKApplication.INSTANCE.getBenJaminDomain() + moveUrl);
                        }
                    } else if (cmd.equalsIgnoreCase("fileuploadable")) {
                        // Answers the page by calling its own fileUploadable function.
                        webview.loadUrl("javascript:fileUploadable(true);");
                    } else if (cmd.equalsIgnoreCase("filedownload")) {
                        String url = uri.getQueryParameter("url");
                        String fileName = baseFileName(uri.getQueryParameter("fileNm"));
                        // Needs a URL, a valid base file name and no download already running; a
                        // second request during a download is dropped, and the flag is set before
                        // the hand-off so a repeat click cannot start two.
                        if (! TextUtils.isEmpty(url) && ! TextUtils.isEmpty(fileName) && ! isFileDownloading) {
                            isFileDownloading = true;
                            StorageUtil.INSTANCE.downloadFileFromURL(BenJaMinRecord.this, 0, url, fileName);
                        }
                    } else if (cmd.equalsIgnoreCase("logout")) {
                        // Logout clears history and blanks both stored credentials, then repeats
                        // the login POST with those values and empty extData.
                        webview.clearHistory();
                        BenjaminController.ShareInstance().setBenJaminUserId("");
                        BenjaminController.ShareInstance().setBenJaminUserPwd(BenJaMinRecord.this, "");
                        initBenJaMinData("");
                    }
                }
            } else if (host.equalsIgnoreCase("url")) {
                String cmd = uri.getQueryParameter("cmd");

                if (cmd != null && !cmd.isEmpty() && cmd.toUpperCase().equalsIgnoreCase("move")) {
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        // A "move" command opens the URL in another app; a missing handler is only
                        // logged.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url")));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Log.e("BenJaMinRecord", "no activity for url", e);
                        }
                    }
                }
            }
            // Every URL in the app's scheme is consumed, matched or not, so the WebView never
            // tries to load it.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refreshBtn:
                // isError is cleared before the reload so that a new failure sets it again and
                // onPageFinished leaves the overlay visible.
                isRetry = true;
                isError = false;
                webview.loadUrl(failUrl);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(benjaminDownloadReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver benjaminDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            long referenceId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the download StorageUtil recorded is handled; other DownloadManager completions
            // are ignored.
            if ((StorageUtil.INSTANCE.getMDownloadQueueId() == referenceId)) {
                // Cleared as soon as the id matches, whatever the outcome, so another download can
                // start.
                isFileDownloading = false;
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(referenceId);
                Cursor myDownload = StorageUtil.INSTANCE.getMDownloadManager().query(myDownloadQuery);
                // An empty query result closes the cursor and stops.
                if (!myDownload.moveToFirst()) {
                    myDownload.close();
                    return;
                }

                int statusIndex = myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int reasonIndex = myDownload.getColumnIndex(DownloadManager.COLUMN_REASON);
                int fileUri = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int status = myDownload.getInt(statusIndex);
                int reason = myDownload.getInt(reasonIndex);
                String uri = myDownload.getString(fileUri);
                // All values are read before the cursor is closed.
                myDownload.close();
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The success toast and opening the file happen only when a local URI is
                        // present.
                        if( uri != null) {
                            final File downloadedFile = new File(Uri.parse(uri).getPath());
                            Toast.makeText(BenJaMinRecord.this, getString(R.string.file_download_successful), Toast.LENGTH_SHORT).show();
                            StorageUtil.INSTANCE.openDownloadedAttachment(BenJaMinRecord.this, uri, downloadedFile);
                        }
                        break;

                    // Failed and paused downloads only get a toast; other statuses show nothing.
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(BenJaMinRecord.this, getString(R.string.file_download_failed), Toast.LENGTH_SHORT).show();
                        break;

                    case DownloadManager.STATUS_PAUSED:
                        Toast.makeText(BenJaMinRecord.this, getString(R.string.file_download_paused), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
}
