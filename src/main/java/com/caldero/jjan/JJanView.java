/*
 * Runs a WebView-based mail, memo and board client. On create it POSTs login data built by
 * JJanController, then reacts to page events and to the URLs the pages navigate to.
 * CustomerWebClient.checkUrlLoading catches navigation and turns commands on the app's custom
 * scheme into native actions such as opening the drawer, storing credentials, driving editKeyPad
 * as a keypad, downloading, dialing, opening chat rooms and sharing. It also rewrites certain
 * login, setting and default pages. Native code answers the page through "javascript:" URLs, and
 * the page reports user info through the JSInterface bridge. The isRetry, isError and failUrl
 * fields link onReceivedError, onPageFinished and the refresh button, while the download receiver
 * is registered only between onResume and onPause.
 */
package com.caldero.jjan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.UserInfo;
import com.caldero.library.AppControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.IntentBannerController;
import com.caldero.library.JJanController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;
import com.caldero.library.ViewLayoutAdjust;
import com.caldero.permission.PermissionUtil;
import com.caldero.storage.StorageUtil;
import com.caldero.view.GroupView;
import com.caldero.view.web.EtcView;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Listens for clicks on every toolbar button and drawer item, and for drawer events, so a single
 * onClick dispatches on the view id.
 */
public class JJanView extends BasicActivity implements View.OnClickListener, DrawerLayout.DrawerListener {
    /**
     * Created only when the page starts simple-password entry; onDestroy removes its pending
     * what-0 messages only if it was ever created.
     */
    private Handler handler;

    private DrawerLayout mDrawerLayout;
    private LinearLayout progressLy;
    private LinearLayout bottom_ControlLy;
    private MyWebView webview;
    private InputMethodManager inputManager;

    /**
     * Set just before this code changes editKeyPad's text itself, so the next onTextChanged clears
     * the flag instead of sending that value to the page.
     */
    private Boolean isSystemTouch = false;
    /**
     * Name of the page's JavaScript function that receives every user change to editKeyPad; taken
     * from the callback parameter of the exchangesimplepwd command.
     */
    private String callbackScript;

    private View networkErrorLy;
    /**
     * Becomes true on the first intercepted navigation after the login2 page has been seen, and
     * then stays true.
     */
    private Boolean isGoogleTrackerSended = false;
    /**
     * Set when a navigation to /M/LOGIN2.ASPX is intercepted; gates the isGoogleTrackerSended
     * change in checkUrlLoading.
     */
    private Boolean isLoginPage2Passed = false;
    /**
     * True from a refresh-button press until a page finishes with isError still false. While it is
     * true, onPageStarted keeps the error layout visible and onPageFinished leaves the progress
     * layout alone.
     */
    private Boolean isRetry = false;
    /**
     * Set by onReceivedError and cleared by the refresh button; onPageFinished ends retry mode
     * only while it is false.
     */
    private Boolean isError = false;
    /**
     * Turned on only by idpwdexchange with showToolbar=Y and never turned off here, so once set,
     * toolbar visibility follows the home-page check for the rest of the activity's life.
     */
    private Boolean isShowToolbar = false;
    /**
     * Pending file-chooser callback. Each one is answered once: with the picker result in
     * onActivityResult, or with null when a newer chooser replaces it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the file picker; onActivityResult matches on it to route the result back to
     * uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Filled from the launch extras. When both are non-empty the activity was opened for one board
     * post: the back key no longer finishes it, and history is cleared on the post view page. The
     * home button resets both.
     */
    private String boardIdx = "";
    private String boardMenuCd = "";

    private TextView leftMessagesendTxt;
    private TextView leftOutboxTxt;
    private TextView leftTempboxTxt;
    private TextView leftInquiryTxt;
    private TextView leftInboxTxt;
    private TextView leftMessageboxTxt;
    private TextView leftImportantboxTxt;

    private ImageView leftSwitchImg;
    private LinearLayout leftTxtSwitchLy;
    private TextView leftChangeSampleTxt;

    private LinearLayout leftUserSearchLy;
    private LinearLayout leftGoodNewsLy;
    private LinearLayout leftHansegaeLy;
    private LinearLayout leftBoardLy;
    private TextView leftUserNm;
    private TextView leftUserId;
    private TextView leftUserGroup;

    private TextView leftBoardCnt; // 지톡 게시판 미확인 글 CNT;
    private TextView leftMessageboxCnt; // 쪽지함 미확인 글 CNT;
    private TextView leftInboxCnt; // 편지함 미확인 글 CNT;

    /**
     * Unread counts exactly as the server sends them. They are cached by getJJanMenuUnReadCntData
     * and copied into the drawer labels only when the page sends opensidemenu; they are set to
     * empty strings after a failed response.
     */
    private String jjanMailCnt;
    private String jjanMemoCnt;
    private String jjanBoardCnt;

    /**
     * Filled by JSInterface from hidden inputs on the login2 page and shown in the drawer header
     * on opensidemenu; null until that bridge call arrives.
     */
    private String jjanUserNm;
    private String jjanUserId;
    private String jjanUserSosok;

    /**
     * Last URL that failed to load; the refresh button reloads it, and a clean finish during retry
     * resets it to empty.
     */
    private String failUrl = "";

    /**
     * Native input field used as the page's simple-password keypad: the page fills it through
     * exchangesimplepwd, and its user edits are pushed back through callbackScript.
     */
    private EditText editKeyPad;

    /**
     * Set only when onCreate shows the offline alert and never reset, so it stops onReceivedError
     * from stacking a second network alert for the rest of this activity.
     */
    private boolean isAlertDialogShowing = false;

    /**
     * Lets only one filedown request start at a time; cleared when the matching download completes
     * or when the activity pauses.
     */
    private boolean isFileDownloading = false;

    /**
     * Handles DownloadManager completion broadcasts. Only the download whose id equals the id
     * queued by StorageUtil is processed; completions of other downloads are ignored.
     */
    private final BroadcastReceiver jjanDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (StorageUtil.INSTANCE.getMDownloadQueueId() == downloadId) {
                // The gate is cleared before the query, so the next filedown can start even if the
                // record turns out to be missing.
                isFileDownloading = false;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = StorageUtil.INSTANCE.getMDownloadManager().query(query);

                // No row for this id: close the cursor and report nothing.
                if (!c.moveToFirst()) {
                    c.close();
                    return;
                }

                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int columnLocalUri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                int status = c.getInt(columnIndex);
                int reason = c.getInt(columnReason);
                String localUri = c.getString(columnLocalUri);

                // Closed before any UI work, so every path that gets past moveToFirst releases the
                // cursor.
                c.close();

                // Only these three statuses give feedback; pending or running statuses fall
                // through without a toast.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (localUri != null) {
                            // Turns the local URI into a filesystem path; openDownloadedAttachment
                            // receives both the URI string and the File. A null local URI skips
                            // both the toast and the opening.
                            File downloadFile = new File(Uri.parse(localUri).getPath());

                            Toast.makeText(JJanView.this, getString(R.string.file_download_successful), Toast.LENGTH_SHORT).show();

                            StorageUtil.INSTANCE.openDownloadedAttachment(JJanView.this, localUri, downloadFile);
                        }
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        Toast.makeText(JJanView.this, getString(R.string.file_download_paused), Toast.LENGTH_SHORT).show();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(JJanView.this, getString(R.string.file_download_failed), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjan_activity_layout);

        // A status of 0 triggers the no-network alert, whose button finishes the activity. Setup
        // still continues below, so every field is initialized even while the alert is up.
        if (Library.getConnectionStatus(JJanView.this) == 0) {
            // Marks the alert as shown, so an error from the initial login POST does not open a
            // second alert in onReceivedError.
            isAlertDialogShowing = true;
            Library.showAlertDialog(JJanView.this
                    , "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요."
                    , "확인"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "", null, "", null);
        }

        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        // Optional launch extras; any of them may be null. All are passed to getJJanLoginInitUrl
        // below. Only boardIdx and boardMenuCd are kept in fields, because they also change
        // back-key and history behaviour.
        String sndIdx = intent.getStringExtra("sndIdx");
        String rcvIdx = intent.getStringExtra("rcvIdx");
        String writeChNo = intent.getStringExtra("noteIdx");
        String receiverBcLogId = intent.getStringExtra("receiverBcLogId");
        boardIdx = intent.getStringExtra("boardIdx");
        boardMenuCd = intent.getStringExtra("boardMenuCd");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        mDrawerLayout.setDrawerListener(JJanView.this);

        progressLy = (LinearLayout) findViewById(R.id.progressLy);
        bottom_ControlLy = (LinearLayout) findViewById(R.id.bottom_ControlLy);
        LinearLayout bottomToolbarLy = (LinearLayout) findViewById(R.id.bottomToolbarLy);
        ImageView gotoHomeBtn = (ImageView) findViewById(R.id.gotoHomeBtn);
        ImageView backPageBtn = (ImageView) findViewById(R.id.backPageBtn);
        ImageView nextPageBtn = (ImageView) findViewById(R.id.nextPageBtn);
        ImageView settingsBtn = (ImageView) findViewById(R.id.settingsBtn);
        ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);

        networkErrorLy = findViewById(R.id.networkErrorLy);
        networkErrorLy.setVisibility(View.GONE);

        Button refreshBtn = (Button) findViewById(R.id.refreshBtn);

        LinearLayout leftSettingLy = (LinearLayout) findViewById(R.id.leftSettingLy);
        ImageView leftUserImg = (ImageView) findViewById(R.id.leftUserImg);
        leftUserNm = (TextView) findViewById(R.id.leftUserNm);
        leftUserId = (TextView) findViewById(R.id.leftUserId);
        leftUserGroup = (TextView) findViewById(R.id.leftUserGroup);
        leftGoodNewsLy = (LinearLayout) findViewById(R.id.leftGoodNewsLy);
        leftBoardLy = (LinearLayout) findViewById(R.id.leftBoardLy);
        leftBoardCnt = (TextView) findViewById(R.id.leftBoardCnt);
        leftHansegaeLy = (LinearLayout) findViewById(R.id.leftHansegaeLy);
        leftUserSearchLy = (LinearLayout) findViewById(R.id.leftUserSearchLy);
        LinearLayout leftMeetingLy = (LinearLayout) findViewById(R.id.leftMeetingLy);
        LinearLayout leftInboxLy = (LinearLayout) findViewById(R.id.leftInboxLy);
        leftInboxTxt = (TextView) findViewById(R.id.leftInboxTxt);
        leftInboxCnt = (TextView) findViewById(R.id.leftInboxCnt); // 편지함 미확인 글 CNT;
        LinearLayout leftOutboxLy = (LinearLayout) findViewById(R.id.leftOutboxLy);
        leftOutboxTxt = (TextView) findViewById(R.id.leftOutboxTxt);
        LinearLayout leftImportantboxLy = (LinearLayout) findViewById(R.id.leftImportantboxLy);
        leftImportantboxTxt = (TextView) findViewById(R.id.leftImportantboxTxt);
        LinearLayout leftTempboxLy = (LinearLayout) findViewById(R.id.leftTempboxLy);
        leftTempboxTxt = (TextView) findViewById(R.id.leftTempboxTxt);
        LinearLayout leftMessageboxLy = (LinearLayout) findViewById(R.id.leftMessageboxLy);
        leftMessageboxTxt = (TextView) findViewById(R.id.leftMessageboxTxt);
        leftMessageboxCnt = (TextView) findViewById(R.id.leftMessageboxCnt); // 쪽지함 미확인 글 CNT;
        LinearLayout leftMessagesendLy = (LinearLayout) findViewById(R.id.leftMessagesendLy);
        leftMessagesendTxt = (TextView) findViewById(R.id.leftMessagesendTxt);
        LinearLayout leftContactusLy = (LinearLayout) findViewById(R.id.leftContactusLy);
        leftInquiryTxt = (TextView) findViewById(R.id.leftInquiryTxt);
        LinearLayout leftLogoutLy = (LinearLayout) findViewById(R.id.leftLogoutLy);
        leftSwitchImg = (ImageView) findViewById(R.id.leftSwitchImg);
        leftTxtSwitchLy = (LinearLayout) findViewById(R.id.leftTxtSwitchLy);
        leftChangeSampleTxt = (TextView) findViewById(R.id.leftChangeSampleTxt); // 샘플 텍스트 change;

        webview = (MyWebView) findViewById(R.id.webView);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editKeyPad = (EditText) findViewById(R.id.editKeyPad);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int LayoutWidthPixel = displayMetrics.widthPixels; // 디바이스 가로 픽셀;
        int LayoutHeightPixel = displayMetrics.heightPixels; // 디바이스 세로 픽셀;

        // ViewLayoutAdjust scales sizes given on a 720-pixel-wide design to the device width.
        ViewLayoutAdjust viewLayoutAdjust720 = new ViewLayoutAdjust(LayoutWidthPixel, LayoutHeightPixel, 720); // 디자인 제공 가로 픽셀 사이즈;
        // Ratio of device pixels to design pixels. On a 1080-pixel-wide screen it is 1080 / 720 =
        // 1.5, so the 10 and 20 padding below becomes 15 and 30 pixels.
        float ptToPx = LayoutWidthPixel / 720f; //Pt to px 구하기;

        bottomToolbarLy.setPadding((int) (10 * ptToPx), (int) (20 * ptToPx), (int) (10 * ptToPx), (int) (20 * ptToPx));
        // Each toolbar icon is sized 52 by 52 on the 720-wide design grid, scaled by
        // viewLayoutAdjust720.
        viewLayoutAdjust720.adjustLinearLayout(gotoHomeBtn, 52, 52);
        viewLayoutAdjust720.adjustLinearLayout(backPageBtn, 52, 52);
        viewLayoutAdjust720.adjustLinearLayout(nextPageBtn, 52, 52);
        viewLayoutAdjust720.adjustLinearLayout(settingsBtn, 52, 52);
        viewLayoutAdjust720.adjustLinearLayout(closeBtn, 52, 52);

        gotoHomeBtn.setOnClickListener(this);
        backPageBtn.setOnClickListener(this);
        nextPageBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        leftSettingLy.setOnClickListener(this);
        leftGoodNewsLy.setOnClickListener(this);
        leftBoardLy.setOnClickListener(this);
        leftHansegaeLy.setOnClickListener(this);
        leftUserSearchLy.setOnClickListener(this);
        leftMeetingLy.setOnClickListener(this);
        leftInboxLy.setOnClickListener(this);
        leftOutboxLy.setOnClickListener(this);
        leftImportantboxLy.setOnClickListener(this);
        leftTempboxLy.setOnClickListener(this);
        leftMessageboxLy.setOnClickListener(this);
        leftMessagesendLy.setOnClickListener(this);
        leftContactusLy.setOnClickListener(this);
        leftLogoutLy.setOnClickListener(this);

        refreshBtn.setOnClickListener(this);

        // ****************************************텍스트 사이즈 기본 값 설정부분*****************************************************
        if (JJanController.ShareInstance().getJJanTextSize().equals("zoom_minus")) {
            // Picks the slider image that matches the stored text size: zoom_minus shows the small
            // image, zoom_plus the large one, and any other value falls back to the middle image.
            leftSwitchImg.setImageResource(R.drawable.jjan_textsize01);
        } else if (JJanController.ShareInstance().getJJanTextSize().equals("zoom_plus")) {
            leftSwitchImg.setImageResource(R.drawable.jjan_textsize03);
        } else {
            leftSwitchImg.setImageResource(R.drawable.jjan_textsize02);
        }

        // ****************************************웹뷰*****************************************************
        // New Window open 설정;
        webview.setInitialType(true);

        // Exposes JSInterface to page scripts as window.ECTK; onPageFinished uses it to pull user
        // info from the login2 page.
        webview.addJavascriptInterface(new JSInterface(), "ECTK");
        webview.setWebViewClient(new CustomerWebClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                try {
                    new AlertDialog.Builder(JJanView.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e) {
                    // Failures to show the dialog are only logged; returning true still reports
                    // the alert as handled.
                    Log.e("JJanView_onJsAlert_Error", e.toString());
                }
                return true;
            }

            // Only one chooser may be pending. An older callback is answered with null before the
            // new one is stored, because the WebView waits for every callback to be answered.
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // createIntent builds the picker intent from the page's accept types and
                // multiple-selection flag; the result returns through onActivityResult under
                // REQUEST_SELECT_FILE.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the picker: the stored callback is dropped and false is
                    // returned, which under the WebChromeClient contract means this code will not
                    // call the callback.
                    uploadMessage = null;
                    return false;
                }
                return true;
            }


            // Serves page requests for a new window by showing a dialog that holds a fresh WebView
            // with JavaScript enabled; when the page closes that window, onCloseWindow dismisses
            // the dialog.
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(JJanView.this);
                newWebView.getSettings().setJavaScriptEnabled(true);

                final Dialog dialog = new Dialog(JJanView.this);
                dialog.setContentView(newWebView);
                dialog.show();
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        dialog.dismiss();
                    }
                });

                // The new WebView is handed back through the transport message and sent to its
                // target so the opener's content can load into it; returning true confirms the
                // window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        editKeyPad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calls to setText made by this code set isSystemTouch first, so that one change
                // is swallowed and only typing by the user reaches the page's callback.
                if (isSystemTouch) {
                    isSystemTouch = false;
                } else {
                    // The whole current text is passed as one single-quoted argument. For example,
                    // callback onPwd with text 1234 loads javascript:onPwd('1234');.
                    webview.loadUrl("javascript:" + callbackScript + "('" + s + "');");
                }

                // Once the text has six or more characters, every further change scrolls the
                // WebView another 500 pixels down.
                if (s.length() >= 6) {
                    webview.scrollBy(0, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editKeyPad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard, so it does not stay open over the page.
                if (!hasFocus) {
                    inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);
                }
            }
        });

        // 지잔에 로그인 시키기 위한 포스트 로그인 사전작업;
        String localJJanLoginAddr = ECTKApplication.INSTANCE.getJJanDomain() + JJanController.ShareInstance().loginUrl;
        // Builds the form arguments from the launch extras; postUrl sends these bytes as a
        // form-encoded body to the JJan domain plus loginUrl, and the rest of the session follows
        // from that response.
        String localJJanLogin2Argu = JJanController.ShareInstance().getJJanLoginInitUrl(JJanView.this, sndIdx, rcvIdx, writeChNo, receiverBcLogId, boardIdx, boardMenuCd);
        webview.postUrl(localJJanLoginAddr, localJJanLogin2Argu.getBytes());

        // 좌측 네비게이션 이미지;
        RequestOptions options = RequestOptions.circleCropTransform();

        // Loads the logged-in user's thumbnail cropped to a circle into the drawer header, showing
        // btn_pro_01 while it loads.
        Glide.with(JJanView.this)
                .load(LoginControl.ShareInstance().getUserThumbUrl())
                .apply(options)
                .placeholder(R.drawable.btn_pro_01)
                .into(leftUserImg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int currWidth = leftSwitchImg.getMeasuredWidth(); // 이미지뷰 가로
        int currHeight = leftSwitchImg.getMeasuredHeight(); // 이미지뷰 세로

        // The zone container is sized to exactly match the slider image, so the zones cover it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currWidth, currHeight);
        leftTxtSwitchLy.setLayoutParams(layoutParams);

        // 텍스트 사이즈 변경 뷰 임의의 뷰 생성(글자 사이즈);
        View view1 = new View(JJanView.this);
        View view2 = new View(JJanView.this);
        View view3 = new View(JJanView.this);
        // Each zone is one third of the image width; for example, a 300-pixel-wide image gives
        // three 100-pixel zones, left to right for small, medium and large.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                leftSwitchImg.getMeasuredWidth() / 3, leftSwitchImg.getMeasuredHeight()
        );

        view1.setLayoutParams(viewParams);
        view2.setLayoutParams(viewParams);
        view3.setLayoutParams(viewParams);

        leftTxtSwitchLy.addView(view1);
        leftTxtSwitchLy.addView(view2);
        leftTxtSwitchLy.addView(view3);

        // Each zone updates the slider image, the sample text size and the stored setting, then
        // calls the page's setZoomClass with the value read back from the controller, so the page
        // receives the stored string rather than the enum.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSwitchImg.setImageResource(R.drawable.jjan_textsize01);
                leftChangeSampleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middle_txt_size_sp2));
                JJanController.ShareInstance().setJJanTextSize(JJanController.TEXTSIZE.SMALL);
                webview.loadUrl("javascript:setZoomClass('" + JJanController.ShareInstance().getJJanTextSize() + "');");
            }
        });

        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSwitchImg.setImageResource(R.drawable.jjan_textsize02);
                leftChangeSampleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middle_txt_size_sp));
                JJanController.ShareInstance().setJJanTextSize(JJanController.TEXTSIZE.MEDIUM);
                webview.loadUrl("javascript:setZoomClass('" + JJanController.ShareInstance().getJJanTextSize() + "');");
            }
        });

        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSwitchImg.setImageResource(R.drawable.jjan_textsize03);
                leftChangeSampleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_txt_size_sp));
                JJanController.ShareInstance().setJJanTextSize(JJanController.TEXTSIZE.LARGE);
                webview.loadUrl("javascript:setZoomClass('" + JJanController.ShareInstance().getJJanTextSize() + "');");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gotoHomeBtn) { // 지톡 홈 이동;
            // Going home ends single-post mode, so from then on the back key and history clearing
            // behave as for any other page.
            boardIdx = "";
            boardMenuCd = "";

            webview.loadUrl(JJanController.ShareInstance().getJJanHomeUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.backPageBtn) { // 뒤로 가기;
            // Back does nothing on the home page. On the board write page, the page's BackBtnChk()
            // decides instead of WebView history.
            if (!webview.getUrl().contains(JJanController.ShareInstance().homeUrl)) {
                if (webview.getUrl().toLowerCase().contains("/m/community/boardconfimwrite.aspx")) {
                    webview.loadUrl("javascript:BackBtnChk();");
                } else {
                    webview.goBack();
                }
                mDrawerLayout.closeDrawers();
            }
        } else if (v.getId() == R.id.nextPageBtn) { // 앞으로 가기;
            webview.goForward();
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.closeBtn) { // 지잔 앱 종료;
            inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);
            exitJJan();
        } else if (v.getId() == R.id.settingsBtn || v.getId() == R.id.leftSettingLy) { // 지잔 설정;
            webview.loadUrl(JJanController.ShareInstance().getJJanSettingUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftGoodNewsLy) { // 좋은소식;
            webview.loadUrl(JJanController.ShareInstance().getJJanGoodNewsUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftBoardLy) { // 지토크 게시판;
            webview.loadUrl(JJanController.ShareInstance().getJJanBoardUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftHansegaeLy) { // 공지사항;
            webview.loadUrl(JJanController.ShareInstance().getHansegaeNoticeUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftUserSearchLy) { // 임직원 검색;
            webview.loadUrl(JJanController.ShareInstance().getUserSearchUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftMeetingLy) { // 화상회의;
            // Opens the video meeting page outside the WebView through ACTION_VIEW, with the user
            // id and nickname appended to the query as they are.
            String jitalkDomain = ECTKApplication.INSTANCE.getJitalkHomeDomain();

            String bcUserId = LoginControl.ShareInstance().getUserId();
            String bcUserNm = LoginControl.ShareInstance().getNickNm();

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jitalkDomain + "/Live/VideoMeeting.aspx?id=" + bcUserId + "&name=" + bcUserNm + "&type=list")));
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftInboxLy) { // 편지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanMailUrl(JJanController.MAIL_TYPE.INBOX));
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftOutboxLy) { // 보낸 편지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanMailUrl(JJanController.MAIL_TYPE.OUTBOX));
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftImportantboxLy) { // 중요 편지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanMailUrl(JJanController.MAIL_TYPE.IMPORTBOX));
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftTempboxLy) { // 임시 편지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanMailUrl(JJanController.MAIL_TYPE.TEMPBOX));
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftMessageboxLy) { // 쪽지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanReceivedMemoUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftMessagesendLy) { // 보낸 쪽지함;
            webview.loadUrl(JJanController.ShareInstance().getJJanSendMemoUrl());
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftContactusLy) { // 문의하기;
            // Opens EtcView in inquiry mode with a fixed category code.
            Intent localIntent = new Intent(JJanView.this, EtcView.class);
            localIntent.putExtra("mode", EtcView.ETC_MODE.INQUIRE); // 문의하기 구분
            localIntent.putExtra("cd", "03004");
            startActivity(localIntent);

            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftLogoutLy) { // 로그아웃;
            // Logout asks for confirmation first; on confirm it removes the stored JJan user data
            // through deleteJJanUserData and finishes the activity.
            Library.showAlertDialog(JJanView.this
                    , "짠을 로그아웃 하시겠습니까?"
                    , getString(R.string.confirm)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JJanController.ShareInstance().deleteJJanUserData(JJanView.this, false);
                            mDrawerLayout.closeDrawers();
                            finish();
                        }
                    }, null, null, getString(R.string.cancel), null);
        } else if (v.getId() == R.id.refreshBtn) { // 새로고침;
            // Enters retry mode: onPageStarted keeps the error layout shown until a load finishes
            // with isError still false, and progress stays visible until then.
            isRetry = true;
            isError = false;
            progressLy.setVisibility(View.VISIBLE);
            webview.loadUrl(failUrl);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_DRAGGING) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Asks before finishing; used by the close button and by the page's closeall command.
     */
    private void exitJJan() {

        Library.showAlertDialog(JJanView.this
                , "짠 이용을 종료 하시겠습니까?"
                , getString(R.string.quit)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null, null, getString(R.string.cancel), null);
    }

    /**
     * Fetches unread counts and menu permissions. A SUCCESS response shows or hides each drawer
     * entry depending on whether its flag is Y. The counts are only stored here and appear in the
     * drawer at the next opensidemenu.
     */
    private void getJJanMenuUnReadCntData() {
        RetrofitController.INSTANCE.getJJanMenuUnreadCnt(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A missing, unparsable or non-SUCCESS body leaves isSuccess false. That blanks
                // all three counts and hides the good-news entry, while the other entries keep
                // their previous visibility.
                boolean isSuccess = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string for a missing key, so a missing result
                        // counts as failure and a missing flag counts as not Y.
                        if (jsonObject.optString("result").equalsIgnoreCase("SUCCESS")) {
                            isSuccess = true;
                            jjanMailCnt = jsonObject.optString("newMailCnt"); // 편지함 미확인 글 CNT;
                            jjanMemoCnt = jsonObject.optString("newMemoCnt"); // 쪽지함 미확인 글 CNT;
                            jjanBoardCnt = jsonObject.optString("newJitalkBoardCnt"); // 지톡게시판 미확인 글 CNT;

                            if (jsonObject.optString("isAuthUserSearch").equalsIgnoreCase("Y")) {
                                leftUserSearchLy.setVisibility(View.VISIBLE);
                            } else {
                                leftUserSearchLy.setVisibility(View.GONE);
                            }
                            if (jsonObject.optString("isAuthNoticeHan").equalsIgnoreCase("Y")) {
                                leftHansegaeLy.setVisibility(View.VISIBLE);
                            } else {
                                leftHansegaeLy.setVisibility(View.GONE);
                            }
                            if (jsonObject.optString("isJitalkBoardViewAuth").equalsIgnoreCase("Y")) {
                                leftBoardLy.setVisibility(View.VISIBLE);
                            } else {
                                leftBoardLy.setVisibility(View.GONE);
                            }
                            if (jsonObject.optString("isAuthGoodNewsBoard").equalsIgnoreCase("Y")) {
                                leftGoodNewsLy.setVisibility(View.VISIBLE);
                            } else {
                                leftGoodNewsLy.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (!isSuccess) {
                    jjanMailCnt = "";
                    jjanMemoCnt = "";
                    jjanBoardCnt = "";
                    leftGoodNewsLy.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                Log.e("getJJanMenuUnreadCnt", "fail code:" + statusCode);
            }

            @Override
            public void onError(Throwable error) {
                Log.e("getJJanMenuUnreadCnt", "error:" + error);
            }
        });
    }

    /**
     * Opens GroupView in room-creation mode, with an invite list holding the current user's id
     * first and the destination id second.
     */
    private void setCreateRoomMove(long desOtoId) {

        ArrayList<Long> arrInviteOtoId = new ArrayList<Long>();
        arrInviteOtoId.add(LoginControl.ShareInstance().getOTOId());
        arrInviteOtoId.add(desOtoId);

        Intent intent = new Intent(JJanView.this, GroupView.class);
        intent.putExtra("MODE", GroupView.MODE.CREATEROOM);
        intent.putExtra("arrInviteOtoId", arrInviteOtoId);
        startActivity(intent);
    }

    // 현재 페이지에 해당하는 좌측 메뉴 항목 강조;
    private void checkCurrentPosUrl() {
        // Resets all seven labels to the default color first, so at most one entry is highlighted
        // after the checks below.
        leftInboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftOutboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftImportantboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftTempboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftMessageboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftMessagesendTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));
        leftInquiryTxt.setTextColor(getResources().getColor(R.color.jjan_left_default_color));

        // All checks are case-insensitive substring matches against the current URL. Inbox is
        // tested first, so a mail URL naming several boxes highlights the first match in this
        // order.
        if (webview.getUrl().toUpperCase().contains(JJanController.ShareInstance().mailUrl.toUpperCase())) {
            if (webview.getUrl().toUpperCase().contains("INBOX")) {
                leftInboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
            } else if (webview.getUrl().toUpperCase().contains("OUTBOX")) {
                leftOutboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
            } else if (webview.getUrl().toUpperCase().contains("IMPORTBOX")) {
                leftImportantboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
            } else if (webview.getUrl().toUpperCase().contains("TEMPBOX")) {
                leftTempboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
            }
        } else if (webview.getUrl().toUpperCase().contains(JJanController.ShareInstance().receivedMemoUrl.toUpperCase())) {
            leftMessageboxTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
        } else if (webview.getUrl().toUpperCase().contains(JJanController.ShareInstance().sendMemoUrl.toUpperCase())) {
            leftMessagesendTxt.setTextColor(getResources().getColor(R.color.jjan_left_select_color));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key closes an open drawer first; the key is then still handled below.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }

        // Back with history: the board write page gets BackBtnChk(), the home page swallows the
        // key, and other pages go back. Returning true keeps the activity open in all three cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            if (webview.getUrl().toLowerCase().contains("/m/community/boardconfimwrite.aspx")) {
                webview.loadUrl("javascript:BackBtnChk();");
            } else {
                if (!webview.getUrl().contains(JJanController.ShareInstance().homeUrl)) {
                    webview.goBack();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(boardIdx) && !TextUtils.isEmpty(boardMenuCd)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the keypad handler can exist here; removeMessages(0) drops its pending what-0
        // messages.
        if (handler != null)
            handler.removeMessages(0);

        // Hides the soft keyboard that editKeyPad may have forced open.
        inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);

        Library.dismissAlertDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_SELECT_FILE) {
            // A result with no pending callback, for example after a replaced chooser, is ignored.
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is active only while the activity is in the foreground; downloads that
        // complete while it is paused give no toast and are not opened.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(jjanDownloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing also reopens the download gate, so a new filedown can start after the activity
        // resumes.
        unregisterReceiver(jjanDownloadReceiver);
        isFileDownloading = false;
    }

    // 웹뷰를 위한 인터페이스 클래스;
    class JSInterface {
        /**
         * Called from page scripts on the WebView's JavaScript thread, not the UI thread; it only
         * stores strings, which the UI thread reads when the drawer opens.
         */
        @JavascriptInterface
        public void setHdnJJanUserInfo(String _jjanUserId, String _jjanNm, String _jjanSosok) {
            jjanUserNm = _jjanNm;
            jjanUserId = _jjanUserId;
            jjanUserSosok = _jjanSosok;
        }
    }

    // 웹뷰 클라이언트 클래스;
    public class CustomerWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (Library.getConnectionStatus(JJanView.this) == 0) {
                networkErrorLy.setVisibility(View.VISIBLE);
            } else {
                if (isRetry) { // 재시도 시 네트워크 에러 화면 활성화;
                    networkErrorLy.setVisibility(View.VISIBLE);
                } else {
                    networkErrorLy.setVisibility(View.GONE);
                }

                if (url.toUpperCase().contains("/M/LOGIN.ASPX")
                        || url.toUpperCase().contains("/M/LOGININIT.ASPX")
                        || url.toUpperCase().contains("/M/LOGINCOOKIECREATE.ASPX")) { // 로그인 / 로그인 초기화 일 경우 프로그래스 활성화;
                    progressLy.setVisibility(View.VISIBLE);
                }

                // With the isJjanLogWrite preference set to Y, each page start (true) and finish
                // (false) is logged with a millisecond timestamp.
                if (Preferences.INSTANCE.getAppPreferencesString("isJjanLogWrite").equalsIgnoreCase("Y")) {
                    ECTKTableDBbase.ShareInstance().insertWebLog(url, System.currentTimeMillis(), true); // 웹페이지 로드 시작;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.e("##onReceivedError##", "failingUrl:" + failingUrl);

            isError = true;
            failUrl = failingUrl;

            progressLy.setVisibility(View.GONE);
            networkErrorLy.setVisibility(View.VISIBLE);

            // Skipped once onCreate has shown the offline alert; because that flag is never
            // cleared, later errors in this activity show only the layout.
            if (!isAlertDialogShowing) {
                Library.showAlertDialog(JJanView.this
                        , "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요."
                        , "재 시도"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This retry reloads the failing URL directly without setting
                                // isRetry, so the error layout follows onPageStarted's normal
                                // rules.
                                webview.loadUrl(failingUrl);
                            }
                        }, ""
                        , null
                        , "취소"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // For a board post opened from the launch extras, history is cleared on the post view
            // page, so back has no earlier page to go to; onKeyDown then swallows the key because
            // both board extras are set.
            if (webview.getUrl().contains("/m/Community/BoardConfimView.aspx") && !TextUtils.isEmpty(boardIdx) && !TextUtils.isEmpty(boardMenuCd)) {
                view.clearHistory();
            }

            if (url.toUpperCase().contains("/M/LOGIN2.ASPX")) {
                // Reads three hidden inputs on the login2 page and passes their values to
                // JSInterface.setHdnJJanUserInfo through the ECTK bridge.
                String jjanUserInfo = "window.ECTK.setHdnJJanUserInfo(document.getElementById('hdnJJanUserId').value, document.getElementById('hdnJJanNm').value, document.getElementById('hdnJJanSosok').value);";
                webview.loadUrl("javascript:" + jjanUserInfo);
            }

            // Outside retry mode, progress is hidden on every finish. In retry mode, a finish with
            // no error since the refresh hides the error layout and ends retry; after a new error,
            // both stay as they are.
            if (!isRetry) { // 페이지 로드 시 프로그래스 비활성화;
                progressLy.setVisibility(View.GONE);
            } else {
                // 모든페이지가 에러코드로 인해 페이지 로드 완료 재시도시 처리;
                if (!isError) {
                    networkErrorLy.setVisibility(View.GONE);
                    failUrl = "";
                    isRetry = false;
                }
            }

            // Applies only after idpwdexchange asked for the toolbar: it is hidden on the home
            // page and shown on every other page.
            if (isShowToolbar) { // 툴바 분기 처리;
                if (view.getUrl().contains(JJanController.ShareInstance().homeUrl)) {
                    bottom_ControlLy.setVisibility(View.GONE);
                } else {
                    bottom_ControlLy.setVisibility(View.VISIBLE);
                }
            }

            // Unread counts and menu permissions are refetched after the home page, post view,
            // mail read, memo read and login init pages finish.
            if (view.getUrl().contains(JJanController.ShareInstance().homeUrl)
                    || view.getUrl().toLowerCase().contains("/m/community/boardconfimview.aspx")
                    || view.getUrl().toLowerCase().contains("/m/mail/read.aspx")
                    || view.getUrl().toLowerCase().contains("/m/memo/read.aspx")
                    || view.getUrl().toLowerCase().contains("/m/logininit.aspx")) {
                getJJanMenuUnReadCntData();
            }

            if (Preferences.INSTANCE.getAppPreferencesString("isJjanLogWrite").equalsIgnoreCase("Y")) {
                ECTKTableDBbase.ShareInstance().insertWebLog(url, System.currentTimeMillis(), false); // 웹페이지 로드 끝;
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Uri uri = Uri.parse(urlString);

            if (checkUrlLoading(uri))
                return true;

            return super.shouldOverrideUrlLoading(view, urlString);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            if (checkUrlLoading(uri))
                return true;

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns true when a URL is consumed natively or replaced by another load, and false to
         * let the WebView load it. Runs on every navigation and hides the keyboard first.
         */
        private boolean checkUrlLoading(Uri uri) {
            // 쿼리에 비밀번호가 포함될 수 있어 쿼리를 제외하고 기록;
            Log.e("*****#####JJanView_checkUrlLoading#####*******", "uri : " + (uri != null ? uri.buildUpon().clearQuery().build() : null));

            inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);

            if (uri != null) {
                String url = uri.toString();

                // Seeing login2 marks login as passed and shows progress until that page finishes.
                if (url.toUpperCase().contains("/M/LOGIN2.ASPX")) {
                    isLoginPage2Passed = true;
                    progressLy.setVisibility(View.VISIBLE);
                } else {
                    if (!isGoogleTrackerSended && isLoginPage2Passed) {
                        isGoogleTrackerSended = true;
                    }
                }

                // 웹에서 시작하는 앱 프로토콜 처리;
                if (uri.getScheme().equalsIgnoreCase("com.ectk.14051501")) {

                    // Under the app's custom scheme, the host picks the channel: jjan for page
                    // commands, share for sharing, and any other host goes to
                    // IntentBannerController. Every custom-scheme URL returns true, so the WebView
                    // never tries to load it.
                    if (uri.getHost() != null && !uri.getHost().isEmpty() && uri.getHost().equalsIgnoreCase("jjan")) { // 짠앱과 통신;
                        String jjanCmd = uri.getQueryParameter("cmd");
                        // cmd is compared case-insensitively; a URL without it is consumed and
                        // ignored.
                        if (jjanCmd == null || jjanCmd.isEmpty()) return true; // cmd값이 없는 액션은 무시 ;

                        // Copies the cached user info and counts into the drawer, then opens it;
                        // values fetched later appear only at the next opensidemenu.
                        if (jjanCmd.equalsIgnoreCase("opensidemenu")) { // 좌측 메뉴 버튼 action;
                            checkCurrentPosUrl(); // 좌측 메뉴 버튼 활성화부분 성 path별로 해당 클래스에 이벤트 한꺼번에 주기...
                            leftUserNm.setText(jjanUserNm); // 지잔 유저 이름;
                            leftUserId.setText(jjanUserId); // 지잔 유저 ID;
                            leftUserGroup.setText(jjanUserSosok); // 지잔 유저 소속;

                            leftBoardCnt.setText(jjanBoardCnt);  // 지톡 게시판 미확인 글 CNT;
                            leftInboxCnt.setText(jjanMailCnt);  // 편지함 미확인 글 CNT;
                            leftMessageboxCnt.setText(jjanMemoCnt);  // 쪽지함 미확인 글 CNT;

                            mDrawerLayout.openDrawer(Gravity.START);
                        } else if (jjanCmd.equalsIgnoreCase("idpwdexchange")) {
                            // 사용자 아이디, 패스워드 교환;
                            // showToolbar 값이 Y 이면 툴바 표시;

                            String paramJJanUserId = uri.getQueryParameter("userId");
                            // Each non-empty parameter is stored through JJanController, and empty
                            // or missing ones leave the stored value unchanged. The page is then
                            // told to continue through idPwdExchangeFinished().
                            String paramJJanUserPwd = uri.getQueryParameter("userPwd");
                            String paramJJanSimplePwd = uri.getQueryParameter("simplePwd");
                            String paramJJanRpUserId = uri.getQueryParameter("rpUserId");
                            String paramJJanRegDtm = uri.getQueryParameter("regDtm");
                            String paramJJanShowToolbar = uri.getQueryParameter("showToolbar");

                            if (!TextUtils.isEmpty(paramJJanUserId)) {
                                JJanController.ShareInstance().setJJanUserId(paramJJanUserId);
                            }
                            if (!TextUtils.isEmpty(paramJJanUserPwd)) {
                                JJanController.ShareInstance().setJJanUserPwd(JJanView.this, paramJJanUserPwd);
                            }
                            if (!TextUtils.isEmpty(paramJJanSimplePwd)) {
                                JJanController.ShareInstance().setJJanSimplePwd(JJanView.this, paramJJanSimplePwd);
                            }
                            if (!TextUtils.isEmpty(paramJJanRpUserId)) {
                                JJanController.ShareInstance().setJJanRpUserId(paramJJanRpUserId);
                            }
                            if (!TextUtils.isEmpty(paramJJanRegDtm)) {
                                JJanController.ShareInstance().setJJanRegDtm(paramJJanRegDtm);
                            }
                            // Only an explicit Y turns the toolbar on; no value turns it off here.
                            if (paramJJanShowToolbar != null && !paramJJanShowToolbar.isEmpty() && paramJJanShowToolbar.equalsIgnoreCase("Y")) {
                                isShowToolbar = true;
                            }

                            webview.loadUrl("javascript:" + "idPwdExchangeFinished();");
                        } else if (jjanCmd.equalsIgnoreCase("close")) { // APP close;
                            // close finishes immediately, while closeall asks first through
                            // exitJJan.
                            finish();
                        } else if (jjanCmd.equalsIgnoreCase("closeall")) {
                            exitJJan();
                        } else if (jjanCmd.equalsIgnoreCase("exchangesimplepwd")) {
                            String paramCallback = uri.getQueryParameter("callback");
                            String paramValue = uri.getQueryParameter("val");

                            // A new Handler on the UI thread for each request; the ResultReceiver
                            // passed to showSoftInput delivers the IME's answer through it.
                            handler = new Handler();
                            editKeyPad.requestFocus();
                            inputManager.showSoftInput(editKeyPad, InputMethodManager.SHOW_FORCED,
                                    new ResultReceiver(handler) {
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            // Once the keyboard request is answered, a non-empty
                                            // field gets its cursor moved to the end so typing
                                            // continues after the preset value.
                                            if (editKeyPad.getText().toString().length() != 0) {
                                                // 에디트필드 포커스 후 커서 제일 끝으로 이동;
                                                Editable localEditable = editKeyPad.getText();
                                                Selection.setSelection(localEditable, localEditable.length());
                                            }
                                        }
                                    }
                            );

                            // The order matters: the callback name is stored and isSystemTouch set
                            // before setText, so the preset val is not echoed back to the page,
                            // while later keystrokes are.
                            callbackScript = paramCallback;
                            isSystemTouch = true;
                            editKeyPad.setText(paramValue);
                        } else if (jjanCmd.equalsIgnoreCase("exchangesimplepwdcompleted")) {
                            // Ends keypad entry by hiding the keyboard and clearing the field;
                            // isSystemTouch keeps the clearing from being sent to the page.
                            inputManager.hideSoftInputFromWindow(editKeyPad.getWindowToken(), 0);
                            isSystemTouch = true;
                            editKeyPad.setText("");
                        } else if (jjanCmd.equalsIgnoreCase("exchangezoomclass")) {
                            // Sends the stored text size to the page's setZoomClass so the page
                            // can apply it.
                            webview.loadUrl("javascript:" + "setZoomClass('" + JJanController.ShareInstance().getJJanTextSize() + "');");
                        } else if (jjanCmd.equalsIgnoreCase("clearcache")) {
                            // Removes the stored JJan user data and closes, like a confirmed
                            // logout but without asking.
                            JJanController.ShareInstance().deleteJJanUserData(JJanView.this, false);
                            finish();
                        } else if (jjanCmd.equalsIgnoreCase("fileuploadable")) {
                            // Tells the page that uploads are supported; file picking itself goes
                            // through onShowFileChooser.
                            webview.loadUrl("javascript:" + "fileUploadable(true);");
                        } else if (jjanCmd.equalsIgnoreCase("filedown")) {
                            String downUrl = uri.getQueryParameter("url");
                            String fileNm = uri.getQueryParameter("fileNm");

                            // Both url and fileNm are required, otherwise an alert is shown. While
                            // a download is in progress, further requests are dropped without
                            // notice until the receiver or onPause clears the flag.
                            if (!TextUtils.isEmpty(downUrl) && !TextUtils.isEmpty(fileNm)) {
                                if (!isFileDownloading) {
                                    isFileDownloading = true;

                                    // StorageUtil queues the download; jjanDownloadReceiver later
                                    // matches its queued id to report the result.
                                    StorageUtil.INSTANCE.downloadFileFromURL(JJanView.this, 0, downUrl, fileNm);
                                }
                            } else {
                                Library.showAlertDialog(JJanView.this, getString(R.string.file_infomation_is_incorrect), getString(R.string.confirm),
                                        null, null, null, null, null);
                            }
                        } else if (jjanCmd.equalsIgnoreCase("phonecall")) {
                            String strDialnum = uri.getQueryParameter("no");
                            // Builds a tel: URI from the no parameter as given and only opens the
                            // dialer, so the user still has to place the call.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strDialnum));
                            startActivity(dialIntent);
                        } else if (jjanCmd.equalsIgnoreCase("exchangead")) { // 광고 전송 ;
                            // Only the first banner is sent as image URL, link URL and location
                            // code; with no banners, three empty strings are passed so the page
                            // always gets three arguments.
                            ArrayList<HashMap<String, String>> arrAdInfo = JJanController.ShareInstance().arrJJanBanner;

                            try {
                                if (arrAdInfo.size() > 0) {
                                    webview.loadUrl("javascript: setADImg('" + arrAdInfo.get(0).get("imgUrl") + "', '" + arrAdInfo.get(0).get("linkUrl") + "', '" + arrAdInfo.get(0).get("locCd") + "');");
                                } else {
                                    webview.loadUrl("javascript: setADImg('', '', '');");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (jjanCmd.equalsIgnoreCase("jitalksendable")) { // 지톡 친구 여부 판단 ;
                            // The result is true only when bcLogId differs from the logged-in
                            // user's id and a friends-table lookup with key S returns at least one
                            // row; it goes back through jitalkSendable(true) or
                            // jitalkSendable(false).
                            boolean isFriend = false;

                            String bcLogId = uri.getQueryParameter("bcLogId");

                            if (!LoginControl.ShareInstance().getUserId().equals(bcLogId)) {
                                ArrayList<UserInfo> userInfoArray = ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", bcLogId);
                                if (userInfoArray.size() > 0) {
                                    isFriend = true;
                                }
                            }

                            webview.loadUrl("javascript:" + "jitalkSendable(" + isFriend + ");");
                        } else if (jjanCmd.equalsIgnoreCase("jitalksend")) { // 지톡 친구 채팅;
                            String bcLogId = uri.getQueryParameter("bcLogId");

                            ArrayList<UserInfo> userInfoArray = ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", bcLogId);

                            // Without a friend row nothing happens. A blank otoId becomes 0. When
                            // roomChkAndGetRoomId returns -1 a room is created; otherwise the
                            // existing room opens in GENERAL mode.
                            if (userInfoArray.size() > 0) {
                                long destinationOTOId = 0;

                                if (!TextUtils.isEmpty(userInfoArray.get(0).otoId)) {
                                    destinationOTOId = Long.parseLong(userInfoArray.get(0).otoId);
                                }

                                long roomId = ECTKTableDBbase.ShareInstance().roomChkAndGetRoomId(destinationOTOId);

                                if (roomId == -1) {
                                    setCreateRoomMove(destinationOTOId);
                                } else {
                                    Intent intent = new Intent(JJanView.this, GroupView.class);
                                    intent.putExtra("MODE", GroupView.MODE.GENERAL);
                                    intent.putExtra("roomId", roomId);
                                    startActivity(intent);
                                }
                            }
                        } else if (jjanCmd.equalsIgnoreCase("attachfile")) {
                            // The command is still accepted but only shows a toast.
                            Toast.makeText(JJanView.this, getString(R.string.feature_service_has_been_discontinued), Toast.LENGTH_SHORT).show();
                        } else if (jjanCmd.equalsIgnoreCase("newbrowser")) {
                            String newbrowserUrl = uri.getQueryParameter("url");

                            // The URL goes through getReplaceUrl and opens outside the WebView; an
                            // empty url is ignored.
                            if (!TextUtils.isEmpty(newbrowserUrl)) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppControl.INSTANCE.getReplaceUrl(newbrowserUrl)));
                                startActivity(intent);
                            }
                        } else if (jjanCmd.equalsIgnoreCase("tel")) {
                            String number = uri.getQueryParameter("number");

                            // Unlike phonecall, this variant ignores an empty number and catches
                            // failures to start the dialer.
                            if (!TextUtils.isEmpty(number)) {
                                try {
                                    Uri callNum = Uri.parse("tel:" + number);
                                    Intent intent = new Intent(Intent.ACTION_DIAL, callNum);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("action_Dial_error", e.toString());
                                }
                            }
                        }
                    } else if (uri.getHost() != null && !uri.getHost().isEmpty() && uri.getHost().equalsIgnoreCase("share")) { // 외부 카테고리와 공유를 해야하는 모듈에서 사용.;
                        String shareCmd = uri.getQueryParameter("cmd");
                        // Same rule as the jjan host: a share URL without cmd is consumed and
                        // ignored.
                        if (shareCmd == null || shareCmd.isEmpty()) return true; // cmd값이 없는 액션은 무시 ;

                        if (shareCmd.equalsIgnoreCase("kakao")) { // 카카오톡 공유하기;
                            // Without KakaoTalk installed, its store page opens instead and
                            // nothing is shared.
                            if (getPackageManager().getLaunchIntentForPackage("com.kakao.talk") == null) { // KakaoTalk 설치여부 체크;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                                startActivity(intent);
                                return true;
                            }

                            String menuNm = uri.getQueryParameter("menuNm");
                            String title = uri.getQueryParameter("title");
                            String btnTitle = uri.getQueryParameter("btnTitle");
                            String targetMvUrl = uri.getQueryParameter("url"); // 이동링크 URL;
                            // The target URL goes through getReplaceUrl when present; the same
                            // link backs both the content and the button.
                            if (targetMvUrl != null && !targetMvUrl.isEmpty()) {
                                targetMvUrl = AppControl.INSTANCE.getReplaceUrl(targetMvUrl);
                            }

                            // The feed title falls back to a fixed board name when menuNm is
                            // empty; the description is the title after a fixed prefix.
                            FeedTemplate params = FeedTemplate
                                    .newBuilder(ContentObject.newBuilder(TextUtils.isEmpty(menuNm) ? "지톡 짠 게시판" : menuNm
                                            , ""
                                            , LinkObject.newBuilder().setWebUrl(targetMvUrl).build())

                                            .setDescrption("제목:" + title)
                                            .build())
                                    .addButton(new ButtonObject(btnTitle
                                            , LinkObject.newBuilder().setWebUrl(targetMvUrl)
                                            .setMobileWebUrl(targetMvUrl)
                                            .build()))
                                    .build();

                            KakaoLinkService.getInstance()
                                    .sendDefault(JJanView.this, params, new ResponseCallback<KakaoLinkResponse>() {
                                        @Override
                                        public void onFailure(ErrorResult errorResult) {
                                            // Share failures are logged with the library's error
                                            // result; success is only logged.
                                            Log.e("KakaoLinkService_JJanView_error", "ErrorResult:" + errorResult.toString());
                                            KakaoLinkService.getInstance().getKakaoTalkInstallIntent(JJanView.this);
                                        }

                                        @Override
                                        public void onSuccess(KakaoLinkResponse result) {
                                            Log.e("KakaoLinkService_JJanView_success", "KakaoLinkResponse:" + result.toString());
                                        }
                                    });
                            // Share commands other than kakao fall through to the return below and
                            // are consumed without doing anything.
                            return true;
                        }
                    } else { // 인트로 외부 카테고리;
                        // Any other host under the custom scheme is passed with its full URL to
                        // IntentBannerController.
                        new IntentBannerController().dataKindsClassify(JJanView.this, url, null, 2);
                    }
                    return true;
                } else if (uri.getScheme().equalsIgnoreCase("intent")) {
                    try {
                        // intent: URLs are parsed into an Intent. The browsable category is added
                        // and the component and selector are cleared, so resolution depends on the
                        // package and data rather than an explicit target.
                        Intent intent = android.content.Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // Starts the intent when its package has a launch intent, and otherwise
                        // opens that package's store page. Any exception, including from parsing,
                        // is only printed, and the URL is still consumed.
                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            startActivity(intent);
                        } else {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(intent2);
                        }

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                } else if (!url.toUpperCase().contains("/M/LOGIN.ASPX") && url.toUpperCase().contains("/LOGIN.ASPX")) { // 강제로그인 http데이터 처리;
                    // A LOGIN.ASPX outside /M/ triggers a forced re-login: stored data is removed
                    // and the initial login POST is repeated with every launch extra empty.
                    JJanController.ShareInstance().deleteJJanUserData(JJanView.this, false);
                    String localJJanForceLoginAddr = ECTKApplication.INSTANCE.getJJanDomain() + JJanController.ShareInstance().loginUrl;
                    String localJJanForceLogin2Argu = JJanController.ShareInstance().getJJanLoginInitUrl(JJanView.this, "", "", "", "", "", "");
                    webview.postUrl(localJJanForceLoginAddr, localJJanForceLogin2Argu.getBytes());
                    return true;
                } else if (url.toUpperCase().contains("/M/LOGIN.ASPX") && !url.toUpperCase().contains("BCUSERID=")) { // 로그인 페이지 들어올시 사용자 아이디 관련 처리;
                    // Appends the app user id with & or ?, depending on whether a query exists;
                    // for example, .../M/Login.aspx?a=1 becomes
                    // .../M/Login.aspx?a=1&bcUserId=<id>. The new URL contains BCUSERID=, so it
                    // loads normally when it comes back here.
                    if (url.contains("?")) {
                        webview.loadUrl(url + "&bcUserId=" + LoginControl.ShareInstance().getUserId());
                    } else {
                        webview.loadUrl(url + "?bcUserId=" + LoginControl.ShareInstance().getUserId());
                    }
                    return true;
                } else if (url.toUpperCase().contains("/M/SETTING/SIMPLELOGIN.ASPX")
                        && uri.getHost() != null
                        && uri.getHost().equalsIgnoreCase(Uri.parse(ECTKApplication.INSTANCE.getJJanDomain()).getHost())) { // 간편로그인 관리 페이지 들어올시 + 간편비밀번호  처리;
                    // Only on the configured domain's host. A URL that already contains SIMPLEPWD
                    // falls through to the final return false, which also stops this reload from
                    // repeating; otherwise the stored simple password is appended with & or ?.
                    if (!url.toUpperCase().contains("SIMPLEPWD")) {
                        if (url.contains("?")) {
                            webview.loadUrl(url + "&simplePwd=" + JJanController.ShareInstance().getJJanSimplePwd(JJanView.this));
                        } else {
                            webview.loadUrl(url + "?simplePwd=" + JJanController.ShareInstance().getJJanSimplePwd(JJanView.this));
                        }
                        return true;
                    }
                } else if (url.toUpperCase().contains("/DEFAULT.ASPX")) { // 잠앱 첫 시작 페이지 편지함으로 이동 처리;
                    // Any DEFAULT.ASPX navigation is replaced by the inbox.
                    webview.loadUrl(JJanController.ShareInstance().getJJanMailUrl(JJanController.MAIL_TYPE.INBOX));
                    return true;
                }
            }
            // Every other URL, and a null one, is loaded by the WebView as usual.
            return false;
        }
    }
}
