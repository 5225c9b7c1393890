/*
 * Runs the app's main five-tab screen and starts the session work that follows login. onCreate
 * builds the toolbar, the pager, the tab strip and the badge overlays, then takes one of two
 * paths. On a passive login it shows a blocking sync dialog and defers work until
 * load3DaysMsgEnded. Otherwise it starts address-book sync and the JTA file check at once. It then
 * sets up the push token (setOTOsetting), logs in again (processBeginLogin) and routes any pending
 * share, app URI or room id through goToPageSharedMsg. Server replies arrive in RetrofitController
 * callbacks, which write to LoginControl, Preferences and the local database and pass UI updates
 * to the fragment fields that MyPagerAdapter.getItem fills in.
 */
package com.caldero.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.AudioPlay;
import com.caldero.audio.MusicService;
import com.caldero.audio.util.JtaUtil;
import com.caldero.benjamin.BenJaMinRecord;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.DownloadJTATask;
import com.caldero.comm.util.Preferences;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.ectkFriends.A_List_Type_Activity;
import com.caldero.ectkFriends.A_View_Type_Activity;
import com.caldero.ectkFriends.BType_Activity;
import com.caldero.ectkFriends.CType_Activity;
import com.caldero.emoticon.util.EmoUtil;
import com.caldero.gift.GiftTabActivity;
import com.caldero.hwadu.HwaDu_HwaDap_View;
import com.caldero.hwadu.HwaduControl;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.FolderRoomDataInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.info.MusicInfo;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.AddrBookControl;
import com.caldero.library.AppControl;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.CustomViewPager;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.GiftControl;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.library.PagerSlidingTabStrip;
import com.caldero.login.LoginMember;
import com.caldero.push.NotificationUtils;
import com.caldero.storage.FileUtil;
import com.caldero.storage.MigrationUtil;
import com.caldero.view.GroupView;
import com.caldero.view.web.EtcView;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.pushpackets.protobuf.Packets;
import com.rentalor.pushservice.appclient.PushTokenClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OTOControlMsgHandler so that each incoming talk message refreshes the room list.
 * setOTOsetting registers it with OTOControl once a token is in place. Most public methods only
 * forward to one fragment, and each does nothing while that fragment has not been created yet.
 */
public class TabMainActivity extends BasicActivity implements OTOControl.OTOControlMsgHandler {

    // MEMBER
    private FriendsListFragment friendsListFragment;
    /**
     * Each fragment field stays null until MyPagerAdapter.getItem creates that page. That is why
     * every forwarding method checks for null first. onDestroy nulls the friends, room and audio
     * fields.
     */
    private RoomListFragment groupListFragment;
    private AudioListFragment audioListFragment;
    private GiftListFragment giftListFragment;
    private EctkFriendsFragment ectkFriensFragment;

    private MyPagerAdapter adapter;
    /**
     * Public, with swiping turned off in onCreate, so pages change only through the tab strip or
     * setCurrentItem calls.
     */
    public  CustomViewPager pager;
    private ActionBar actionBar;
    /**
     * Static handle to the live instance. addressBookSynch uses it as its context. onDestroy
     * clears it only when it still points at this object, so an older instance being destroyed
     * cannot wipe out a newer one.
     */
    public  static Activity tabActivity;
    /**
     * Lets onStart jump to the room-list tab only on the first start of this instance, not on
     * every return to the foreground.
     */
    private Boolean isFirstLoad = true;
    /**
     * Filled from the launching intent only; onNewIntent does not read it again. goToPageSharedMsg
     * consumes it once and sets it to null after forwarding.
     */
    private String shareMsg;
    private String shareMsgType;
    /**
     * Counts token-fetch retries in setOTOsetting and handleUserTokenFailure. It is reset to 0
     * only when a token arrives. Each retry increments it first, so at most five extra requests
     * run: counts 1 to 5 retry, and 6 stops.
     */
    public  int retryCnt = 0;
    /**
     * Created only on the passive-login path in onCreate. load3DaysMsgEnded dismisses it and shows
     * it again when the user retries.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True only when onCreate sees the passiveLogin preference. It forces setOTOsetting to fetch a
     * new token. After a token arrives it makes the code call load3DaysMsgs instead of starting
     * the push service, and it is the only case in which handleUserTokenFailure retries.
     */
    private Boolean shouldLoad3DaysMsg = false;
    public  TextView badge;
    private LinearLayout badgeLy, newLy_audio, newLy_gift;

    public ArrayList<Long> arrFavoriteRoomId = new ArrayList<>();

    private Boolean isClickNotifiMusic = false;
    /**
     * Last content tab chosen, from 0 to 3; it starts at 1, the room list. Choosing the gift tab
     * (4) leaves it unchanged, so refreshTabPosition can tell GiftListFragment which tab was
     * showing before.
     */
    private int indicatorPos = 1;

    /**
     * Order matters here. The pager and adapter must exist before the tab strip binds, and the
     * badge views must be found before setTabBadgeChange or onResume touch them. The branch on
     * passiveLogin decides whether address-book sync and the JTA check run now or only after
     * load3DaysMsgEnded succeeds.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.tab_main);

        tabActivity = this;

        // A missing extra gives -1. Only the preference keeps this id, because the
        // goToPageSharedMsg call at the end of onCreate passes -1 and does not open a room from
        // it.
        long intentRoomId = getIntent().getLongExtra("intentRoomId", -1);
        Preferences.INSTANCE.setAppPreferencesPrimiteve("intentRoomId", intentRoomId);
        shareMsg = getIntent().getStringExtra("shareMsg");
        shareMsgType = getIntent().getStringExtra("shareMsgType");
        isClickNotifiMusic = getIntent().getBooleanExtra("isClickNotifiMusic", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Starting title for the room-list tab, which is the tab onStart selects first.
        // onPageSelected replaces it for each tab.
        actionBar.setTitle(" \ub300\ud654");
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(TabMainActivity.this, R.color.tab_select_bg)));

        // Initialize the ViewPager and set an adapter
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // The offscreen limit of 4 with five pages means every page lies within the limit of any
        // other. Once created, pages stay attached while the user switches tabs.
        pager = findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(4);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
        // The indicator uses the same selected-tab colour as the action bar, so both match the
        // chosen tab.
        tabs.setIndicatorColor(getResources().getColor(R.color.tab_select_bg));
        tabs.setBackgroundColor(getResources().getColor(R.color.tab_default_bg));
        tabs.setViewPager(pager);

        // Starts loading the friend list with the iFLoaded callback registered. onDestroy removes
        // that same object again.
        getUserFriendsInfoDataCommunication();

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
                // id>:<position>", so this finds the live fragment for the chosen page. If the
                // fragment or its view does not exist yet, the selection changes nothing: no
                // title, no refresh and no gift launch.
                final Fragment myFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
                if (myFragment != null && myFragment.getView() != null) {

                    // Tabs 0 and 1 re-run the JJan check, which pushes an unread count to both
                    // list fragments. Tab 2 re-initialises the friends page and tab 3 reloads the
                    // music list.
                    if (position == 0) {
                        indicatorPos = 0;
                        setUserFriendInfo();
                        actionBar.setTitle(" \uce5c\uad6c");
                        checkJJanUser();
                    }
                    else if (position == 1) {
                        indicatorPos = 1;
                        actionBar.setTitle(" \ub300\ud654");
                        checkJJanUser();
                    }
                    else if (position == 2) {
                        indicatorPos = 2;
                        actionBar.setTitle(" \uc9c0\uad6c\uc2dc\ubbfc \ud504\ub80c\uc988");
                        initEctkFriendsPage();
                    }
                    else if (position == 3) {
                        indicatorPos = 3;
                        refreshMusicList();
                        actionBar.setTitle(" \uc624\ub514\uc624");
                    }
                    // gift tab opens its own activity and keeps the previous tab
                    else if (position == 4) {
                        // The gift tab does not act as a page of its own: it opens GiftTabActivity
                        // instead. indicatorPos keeps the previous tab, and that value is passed
                        // on so the gift fragment can restore it.
                        startActivity(new Intent(TabMainActivity.this, GiftTabActivity.class));
                        refreshTabPosition(indicatorPos);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 15dp in pixels is taken off each badge width below. Example: at density 3 this is 45px.
        int width = (int) Library.getDpToPixel(TabMainActivity.this, 15);

        badgeLy = (LinearLayout) findViewById(R.id.badgeLy);
        badge = (TextView) findViewById(R.id.badgeTxt);

        // Each overlay is as wide as N of the five equal tab cells, minus 15dp, which places its
        // badge near the end of tab N. The room-list badge covers two cells. On a 1080px-wide
        // screen at density 3 that is (1080/5)*2 - 45 = 387px. The division is integer division,
        // done before multiplying.
        FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams((Library.getDisplayWidth(TabMainActivity.this) / 5) * 2-width, FrameLayout.LayoutParams.WRAP_CONTENT);
        badgeLy.setLayoutParams(layoutParams);
        // The top padding is 17 raw pixels, not dp, so the badge offset changes with screen
        // density.
        badgeLy.setPadding(0, 17, 0, 0);

        LinearLayout newLy_ectkFriends = (LinearLayout) findViewById(R.id.newLy_ectkFriends);
        FrameLayout.LayoutParams layoutParams2 = new  FrameLayout.LayoutParams((Library.getDisplayWidth(TabMainActivity.this) / 5) * 3-width, FrameLayout.LayoutParams.WRAP_CONTENT);
        newLy_ectkFriends.setLayoutParams(layoutParams2);
        newLy_ectkFriends.setPadding(0, 17, 0, 0);
        // Shown for the third cell but hidden at once; nothing else in this class makes it
        // visible.
        newLy_ectkFriends.setVisibility(View.GONE);

        newLy_audio = (LinearLayout) findViewById(R.id.newLy_audio);
        FrameLayout.LayoutParams layoutParams3 = new  FrameLayout.LayoutParams((Library.getDisplayWidth(TabMainActivity.this) / 5) * 4-width, FrameLayout.LayoutParams.WRAP_CONTENT);
        newLy_audio.setLayoutParams(layoutParams3);
        newLy_audio.setPadding(0, 17, 0, 0);

        newLy_gift = (LinearLayout) findViewById(R.id.newLy_gift);
        // Spans all five cells, so the gift marker sits near the right end of the strip. Its
        // visibility is set later by onResume and setJSONDataBinding.
        FrameLayout.LayoutParams layoutParams4 = new  FrameLayout.LayoutParams(Library.getDisplayWidth(TabMainActivity.this) - width, FrameLayout.LayoutParams.WRAP_CONTENT);
        newLy_gift.setLayoutParams(layoutParams4);
        newLy_gift.setPadding(0, 17, 0, 0);

        // Each row's first element is a basic emoticon file name. Each one is copied through
        // EmoUtil before any chat view can need it. An empty list copies nothing.
        final ArrayList<ArrayList<String>> arrBasicEmotion = ECTKApplication.eControl.arrBasicEmoIdx;
        for ( int a = 0; a < arrBasicEmotion.size(); a++ ) {
            String basicFileNm = arrBasicEmotion.get(a).get(0);
            EmoUtil.INSTANCE.setCopyBasicEmoticonFile(TabMainActivity.this, basicFileNm);
        }

        // Passive login: the progress dialog cannot be cancelled and stays up until
        // load3DaysMsgEnded dismisses it. Address-book sync and the JTA check are skipped here and
        // run from load3DaysMsgEnded on success.
        if (Preferences.INSTANCE.getAppPreferencesBoolean("passiveLogin")) {
            shouldLoad3DaysMsg = true;
            progressDialog = new ProgressDialog(TabMainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("\ub3d9\uae30\ud654\uac00 \uc9c4\ud589\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4.");
            progressDialog.show();
        } else {
            doBeginGetAndSendAddrBook();
            doBeginChkBasicJTAFiles();
        }

        ECTKApplication.eControl.initialize();
        // Has to run after shouldLoad3DaysMsg is set above, because that flag forces a new token
        // fetch and decides what happens after it.
        setOTOsetting();

        LoginControl.ShareInstance().checkVersionADCheck(TabMainActivity.this);
        // Logs in again with the saved id and password on every onCreate. The result can end the
        // activity through LoginFailed.
        processBeginLogin(LoginControl.ShareInstance().getOTOId(), LoginControl.ShareInstance().getUserId());
        // -1 means no room id from onCreate itself. Only a shared message or a pending app URI can
        // be routed here.
        goToPageSharedMsg(-1);

        // Sends the user to the system screen that asks to exempt this package from battery
        // optimisation. It runs on each onCreate for as long as the exemption is not granted.
        if (!Library.isIgnoringBatteryOptimizations(TabMainActivity.this)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

        NotificationUtils.INSTANCE.cancelNotifiMessage(TabMainActivity.this);

        ConstraintLayout migrationLy = (ConstraintLayout) findViewById(R.id.migrationLy);
        TextView exDlgTitle = (TextView) findViewById(R.id.dlg_Title);
        ProgressBar exDlgProgress = (ProgressBar) findViewById(R.id.dlg_Progressbar);
        TextView exDlgLeftBtn = (TextView) findViewById(R.id.dlg_left_Txt);
        TextView exDlgRightBtn = (TextView) findViewById(R.id.dlg_right_Txt);

        // Passes the migration overlay and its dialog widgets to MigrationUtil, which drives the
        // file migration UI.
        MigrationUtil.INSTANCE.moveFileMigration(TabMainActivity.this, migrationLy, exDlgTitle, exDlgProgress, exDlgLeftBtn, exDlgRightBtn);

    }

    // Handles a shared message, the app URI scheme, or a room id passed by intent
    private void goToPageSharedMsg(long _intentRoomId) {
        // Checked in a fixed order. A text or image share comes first; otherwise a pending app
        // URI; otherwise, only when no URI is pending, the room id argument. At most one of these
        // runs per call.
        if ( !TextUtils.isEmpty(shareMsg) ) {
            Intent intent = new Intent(TabMainActivity.this, DeliveryTabActivity.class);
            // For type "IMG" the shared value goes into the image slot and the text slot stays
            // empty. For any other type it goes into the text slot. Example: type "IMG" with a
            // file path gives "" as text and the path as the image value.
            intent.putExtra("msgInfo", new EctkDbMsgInfo(0, shareMsgType.equalsIgnoreCase("IMG") ? "" : shareMsg, 0, 0, 0, "N", -1,
                    shareMsgType, shareMsgType.equalsIgnoreCase("IMG") ? shareMsg : "", "", "", "", "", "04002", "",
                    "", "N", 0, -1, -1, ""));
            startActivity(intent);
            // Cleared so that later calls, such as from onNewIntent, do not forward the same share
            // again.
            shareMsg = null;
        } else {

            // The pending URI is kept in AppControl and cleared at the end of this branch whatever
            // happens, so each URI is handled at most once. Hosts are compared without regard to
            // case.
            Uri uriParse = AppControl.INSTANCE.getAppUriScheme();
            if (uriParse != null && !uriParse.equals(Uri.EMPTY)) {
                if (uriParse.getScheme().equalsIgnoreCase("com.ectk.14051501")) {
                    if (uriParse.getHost().equalsIgnoreCase("share")) {
                        String cmdStr = "";
                        String msgViewTypeStr = "";
                        String uriShareMsgStr = "";

                        cmdStr = uriParse.getQueryParameter("cmd");
                        if (cmdStr != null && !cmdStr.isEmpty()) {
                            // For "ectkfriends", viewType picks one of four activities. Any
                            // non-empty viewType also moves the pager to tab 2 after 250ms, even
                            // when it matches none of the four and no activity opens.
                            if (cmdStr.equalsIgnoreCase("ectkfriends")) {
                                msgViewTypeStr = uriParse.getQueryParameter("viewType");

                                Intent intent = null;
                                String contIdx = uriParse.getQueryParameter("contIdx");
                                String contentType = uriParse.getQueryParameter("contentType");
                                String contentUrl = uriParse.getQueryParameter("contentUrl");

                                if (msgViewTypeStr != null && !msgViewTypeStr.isEmpty()) {
                                    if (msgViewTypeStr.equalsIgnoreCase("aview")) {
                                        intent = new Intent(TabMainActivity.this, A_View_Type_Activity.class);
                                    } else if (msgViewTypeStr.equalsIgnoreCase("alist")) {
                                        intent = new Intent(TabMainActivity.this, A_List_Type_Activity.class);
                                    } else if (msgViewTypeStr.equalsIgnoreCase("b")) {
                                        intent = new Intent(TabMainActivity.this, BType_Activity.class);
                                    } else if (msgViewTypeStr.equalsIgnoreCase("c")) {
                                        intent = new Intent(TabMainActivity.this, CType_Activity.class);
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pager.setCurrentItem(2);
                                        }
                                    }, 250);
                                }

                                // Each query value is added only when present and non-empty, so
                                // the target activity sees a missing extra rather than an empty
                                // one.
                                if (intent != null) {
                                    if (contIdx != null && !contIdx.isEmpty()) {
                                        intent.putExtra("contIdx", contIdx);
                                    }
                                    if (contentType != null && !contentType.isEmpty()) {
                                        intent.putExtra("contentType", contentType);
                                    }
                                    if (contentUrl != null && !contentUrl.isEmpty()) {
                                        // The URL goes through AppControl.getReplaceUrl before it
                                        // is passed on, so the activity gets the rewritten URL,
                                        // not the raw parameter.
                                        contentUrl = AppControl.INSTANCE.getReplaceUrl(contentUrl);

                                        intent.putExtra("contentUrl", contentUrl);
                                    }
                                    startActivity(intent);
                                }

                            }
                        } else {
                            // no cmd parameter: forward the shared message
                            uriShareMsgStr = uriParse.getQueryParameter("msg");
                            // With no cmd parameter, the "msg" query value is forwarded as a plain
                            // "MSG" share. If "msg" is absent, getQueryParameter returns null and
                            // that null becomes the message text.
                            Intent intent = new Intent(TabMainActivity.this, DeliveryTabActivity.class);
                            intent.putExtra("msgInfo", new EctkDbMsgInfo(0, uriShareMsgStr, 0, 0, 0, "N", -1, "MSG",
                                    "", "", "", "", "", "04002", "", "", "N", 0, -1, -1, ""));
                            startActivity(intent);
                        }


                    } else if (uriParse.getHost().equalsIgnoreCase("gift")) {
                        // "payfinished" looks up the payment by approval code and opens the gift
                        // screen only when the parsed ApprovalStatus is "success".
                        // "recommendgoods" opens the gift screen with a goods code. Any other cmd
                        // does nothing.
                        String cmdStr = uriParse.getQueryParameter("cmd");
                        if (cmdStr != null && !cmdStr.isEmpty()) {
                            if (cmdStr.equalsIgnoreCase("payfinished")) {
                                String approvalCd = uriParse.getQueryParameter("appCd");
                                if (!TextUtils.isEmpty(approvalCd)) {
                                    // The call is asynchronous, so the gift screen may open after
                                    // this method has returned and the URI has been cleared. Parse
                                    // errors are logged and opening is skipped.
                                    RetrofitController.INSTANCE.getReceivedGiftDetails(approvalCd, new RetrofitController.RetrofitCallback<String>() {
                                        @Override
                                        public void onSuccess(@NonNull String data) {
                                            if (!TextUtils.isEmpty(data)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(data);
                                                    GoodsReceiveInfo goodsInfo = GiftControl.ShareInstance().toGoodsJSONParsing(jsonObject);
                                                    if (goodsInfo != null && goodsInfo.ApprovalStatus.equalsIgnoreCase("success")) {
                                                        Intent intent = new Intent(TabMainActivity.this, GiftTabActivity.class);
                                                        intent.putExtra("payCompletGoods", goodsInfo);
                                                        startActivity(intent);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("getReceivedGiftDetails_data_error", e.toString());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode) {
                                            Log.e("getReceivedDetails", "fail code:" + errorCode);
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable t) {
                                            Log.e("getReceivedDetails", "error:" + t);
                                        }
                                    });
                                }
                            } else if (cmdStr.equalsIgnoreCase("recommendgoods")) {
                                String goodsCd = uriParse.getQueryParameter("goodsCd");
                                if (goodsCd != null && !goodsCd.isEmpty()) {
                                    Intent intent = new Intent(TabMainActivity.this, GiftTabActivity.class);
                                    intent.putExtra("recommendGoodsCd", goodsCd);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if (uriParse.getHost().equalsIgnoreCase("jta")) {
                        // cdnUrl is URL-decoded and its last "/" segment becomes the local file
                        // name under internal storage. Example: decoded "a/b/song.jta" splits into
                        // [a, b, song.jta], giving internalPath + "/song.jta". The full decoded
                        // value is kept as the download link.
                        try {
                            String cdnUrl = uriParse.getQueryParameter("cdnUrl");
                            if ( cdnUrl != null && !cdnUrl.isEmpty() ) {
                                String filename = URLDecoder.decode(cdnUrl, "UTF-8");
                                String[] filenameArray = filename.split("\\/");
                                String album40Path = FileUtil.INSTANCE.getInternalPath() + "/" + filenameArray[ filenameArray.length - 1 ];
                                File imgFile = new File(album40Path);
                                if ( imgFile.exists() ) {
                                    Boolean isJtaFileExists = false;
                                    // Looks for the file name among the values of musicFileName.
                                    // The matching key, parsed as an int, becomes the current
                                    // SONG_NUMBER. If there is no match, the file is added to the
                                    // music data and SONG_NUMBER is set to 0.
                                    Object[] cdnnUrlKeys = AudioJavaControl.musicFileName.keySet().toArray();
                                    for ( Object key : cdnnUrlKeys) {
                                        Object data = AudioJavaControl.musicFileName.get(key.toString());
                                        if ( data.toString().equals(filenameArray[ filenameArray.length - 1 ]) ) {
                                            AudioJavaControl.SONG_NUMBER = Integer.parseInt(key.toString());
                                            isJtaFileExists = true;
                                            break;
                                        }
                                    }

                                    if ( !isJtaFileExists ) {
                                        AudioJavaControl.insertMusicData(imgFile);
                                        AudioJavaControl.SONG_NUMBER   = 0;
                                    }

                                    // When mediaProcess is PLAY, MusicService is started. Android
                                    // 8.0 (API 26) and later require startForegroundService to
                                    // start it from here. In any other state a message on
                                    // SONG_CHANGE_HANDLER switches the song instead. Both paths
                                    // clear SONG_STOP first.
                                    if ( AudioJavaControl.PLAY_TYPE.PLAY == AudioJavaControl.mediaProcess ) {
                                        AudioJavaControl.SONG_STOP = false;
                                        Intent serviceIntent = new Intent(TabMainActivity.this, MusicService.class);
                                        if ( Build.VERSION.SDK_INT >= 26 ) {
                                            startForegroundService(serviceIntent);
                                        } else {
                                            startService(serviceIntent);
                                        }
                                    } else {
                                        AudioJavaControl.SONG_STOP = false;
                                        AudioJavaControl.SONG_CHANGE_HANDLER.sendMessage(AudioJavaControl.SONG_CHANGE_HANDLER.obtainMessage());
                                    }

                                    // After playback is set up, the player screen opens and this
                                    // tab activity finishes.
                                    startActivity(new Intent(TabMainActivity.this, AudioPlay.class));
                                    finish();
                                } else {
                                    // download the JTA file
                                    if ( Library.getConnectionStatus(TabMainActivity.this) == 1 ) {
                                        // check the 3G POP-up view
                                        Library.showAlert(TabMainActivity.this , "3G, LTE \uc5f0\uacb0\uc744 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n3G, LTE \ud658\uacbd\uc5d0\uc11c\ub294 \ub370\uc774\ud130 \uc694\uae08\uc774 \ubc1c\uc0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "\uc2b9\uc778", new DialogInterface.OnClickListener() {
                                            // Runs only when the user confirms the dialog.
                                            // Cancelling downloads nothing.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadJTAFile(filename, album40Path);
                                            }
                                        }, getString(R.string.cancel), null);
                                    } else if ( Library.getConnectionStatus(TabMainActivity.this) == 2 ) {
                                        // don't need the 3G POP-up view
                                        downloadJTAFile(filename, album40Path);
                                    } else {
                                        // connection status check
                                        Library.showAlertDialog(TabMainActivity.this, "\ub124\ud2b8\uc6cc\ud06c \uc0c1\ud0dc\uac00 \uc88b\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc0c1\ud0dc\ub97c \ud655\uc778\ud574 \uc8fc\uc138\uc694.", getString(R.string.confirm), null, null, null, null, null);
                                    }
                                }
                            } else if ( cdnUrl == null || cdnUrl.isEmpty() ) {
                                // A missing or empty cdnUrl only switches to the audio tab (3)
                                // after 250ms. This condition is the exact opposite of the one
                                // above, so it covers every remaining case.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pager.setCurrentItem(3);
                                    }
                                }, 250);
                            }
                        } catch (Exception e) {
                            // Any failure in the JTA branch, including URL decoding or the
                            // song-number parse, is printed and skipped, and the URI is still
                            // cleared below.
                            e.printStackTrace();
                        }
                    } else if (uriParse.getHost().equalsIgnoreCase("benjamin")) {
                        // extData is passed on only when non-empty. The record screen opens
                        // whether or not it is present.
                        String extData = "";
                        Intent intent = new Intent(TabMainActivity.this, BenJaMinRecord.class);

                        extData = uriParse.getQueryParameter("extData");
                        if ( extData != null && !extData.isEmpty() ) {
                            intent.putExtra("extData", extData);
                        }
                        startActivity(intent);
                    } else if (uriParse.getHost().equalsIgnoreCase("profile")) {
                        String cmd_baeggob = "";

                        // Only cmd "baeggob", compared without regard to case, opens EtcView in
                        // HEALINGLIFE mode. Other values do nothing.
                        cmd_baeggob = uriParse.getQueryParameter("cmd");
                        if ( cmd_baeggob != null && !cmd_baeggob.isEmpty() && cmd_baeggob.equalsIgnoreCase("baeggob") ) {
                            Intent intent = new Intent(TabMainActivity.this, EtcView.class);
                            intent.putExtra("mode", EtcView.ETC_MODE.HEALINGLIFE);
                            startActivity(intent);
                        }
                    } else if (uriParse.getHost().equalsIgnoreCase("hwadu")) {
                        String cmd_hwadu = "";

                        cmd_hwadu = uriParse.getQueryParameter("cmd");
                        if ( cmd_hwadu != null && !cmd_hwadu.isEmpty() ) {
                            if (cmd_hwadu.equalsIgnoreCase("hwadulist")) {
                                // room id 0 is the hwadu room
                                if ( ECTKTableDBbase.ShareInstance().roomChkExists(0) ) {
                                    // Opens the HwaDu view 250ms later, and only if that room
                                    // already exists in the local database.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(TabMainActivity.this, HwaDu_HwaDap_View.class);
                                            startActivity(intent);
                                        }
                                    }, 250);
                                }
                            }
                        }
                    } else if (uriParse.getHost().equalsIgnoreCase("invite")) {

                        // Stays -1 when roomId is missing or not a number; the parse error is
                        // printed and skipped. roomChkExists then gets -1, and if that room does
                        // not exist the not-found alert is shown.
                        long roomId = -1;

                        try {
                            String rId = uriParse.getQueryParameter("roomId");
                            if ( rId != null && !rId.isEmpty() ) {
                                roomId = Long.parseLong(rId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String cmdInvite = uriParse.getQueryParameter("cmd");
                        if ( cmdInvite != null && !cmdInvite.isEmpty() && cmdInvite.equalsIgnoreCase("roominvite")) {
                            if ( ECTKTableDBbase.ShareInstance().roomChkExists(roomId) ) {
                                final Intent intent = new Intent(TabMainActivity.this, GroupView.class);
                                intent.putExtra("MODE", GroupView.MODE.GENERAL);
                                intent.putExtra("roomId", roomId);
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                    }
                                }, 250);
                            } else {
                                Library.showAlertDialog(TabMainActivity.this, "\ud574\ub2f9 \ubc29\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uac70\ub098, \uc785\uc7a5\uad8c\ud55c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.",
                                        getString(R.string.confirm),
                                        null, null, null, null, null);
                            }
                        }

                    } else if (uriParse.getHost().equalsIgnoreCase("jjan")) {
                        // Moves to a JJan board post only when cmd is "boardview" and both idx and
                        // menuCd are non-empty.
                        String jjanCmd = uriParse.getQueryParameter("cmd");
                        if ( jjanCmd != null && !jjanCmd.isEmpty() && jjanCmd.equalsIgnoreCase("boardview") ) {
                            String idx = uriParse.getQueryParameter("idx");
                            String menuCd = uriParse.getQueryParameter("menuCd");
                            if ( idx != null && !idx.isEmpty() ) {
                                if ( menuCd != null && !menuCd.isEmpty() ) {
                                    JJanController.ShareInstance().checkMoveJJan(TabMainActivity.this, true, "", "", "", "", idx, menuCd);
                                }
                            }
                        }
                    }
                }

                AppControl.INSTANCE.setAppUriScheme(null);
            } else {
                // Only reached when there is no shared message and no pending URI. Room 0 opens
                // the HwaDu view; any other id opens GroupView for that room. Calls from onCreate
                // pass -1, so in practice this runs for ids delivered through onNewIntent.
                if ( _intentRoomId != -1 ) {
                    Intent intent;
                    if ( _intentRoomId == 0 ) {
                        intent = new Intent(TabMainActivity.this, HwaDu_HwaDap_View.class);
                    } else {
                        intent = new Intent(TabMainActivity.this, GroupView.class);
                        intent.putExtra("roomId", _intentRoomId);
                    }
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Starts the JTA file check when no songs are loaded, or when the number of JTA entries from
     * JtaUtil differs from the number of JTA files. Example: 10 entries against 9 files triggers
     * it. The music list is refreshed in every case.
     */
    public void doBeginChkBasicJTAFiles() {
        if ( AudioJavaControl.songListMap.size() == 0 || (JtaUtil.INSTANCE.getJTAMusic(null).size() != AudioJavaControl.getJtaFile().size()) ) {
            JtaUtil.INSTANCE.checkJtaFileTask(TabMainActivity.this, null);
        }
        AudioJavaControl.refreshMusicList();
    }

    /**
     * Forwards to the audio fragment; does nothing until that page has been created.
     */
    public void refreshMusicList() {
        if ( audioListFragment != null ) {
            audioListFragment.refreshMusicList();
        }
    }

    /**
     * Ends the passive-login sync. Success clears the passiveLogin preference, so the next
     * onCreate takes the normal path. It then runs the deferred address-book and JTA work, loads
     * banners, and starts the push service once the first-login record is stored. Failure shows a
     * dialog that cannot be cancelled: confirm retries the load, cancel closes the activity.
     */
    public void load3DaysMsgEnded(Boolean isSuccess) {
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        if ( isSuccess ) {
            Preferences.INSTANCE.setAppPreferencesPrimiteve("passiveLogin", false);

            ECTKTableDBbase.ShareInstance().messageUpdateHwaduMsg();
            doBeginGetAndSendAddrBook();
            doBeginChkBasicJTAFiles();
            getMainDataInfo();
            RetrofitController.INSTANCE.setFirstLoginRecord(new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(@NonNull String data) {
                    ECTKApplication.INSTANCE.pushServiceStart();
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.e("setFirstLoginRecord", "fail code:" + errorCode);
                }

                @Override
                public void onError(@NonNull Throwable t) {
                    Log.e("setFirstLoginRecord", "error:" + t);
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(TabMainActivity.this);
            builder.setMessage("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc5f0\uacb0 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Within this class the failure call comes from handleUserTokenFailure, which
                    // returns early unless shouldLoad3DaysMsg is true. That is also the case in
                    // which onCreate created this dialog.
                    progressDialog.show();
                    OTOControl.getSharedInstance().load3DaysMsgs();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alertDialog = null;

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Sends the saved id and encrypted password. Flags from the response go into HwaduControl, the
     * JJan log preference and the local folder table. A loginResult of "0" or an empty one goes on
     * to getUserInfo; any other value goes to LoginFailed. Network failures are only logged, so
     * the screen stays as it is.
     */
    private void processBeginLogin(final long _otoId, final String _userId) {

        RetrofitController.INSTANCE.doLogin(_userId, LoginControl.ShareInstance().getSavedPwdEncryptedWithPK(), "", "Y", new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(@NonNull String data) {

                String loginResult = "";
                boolean isDongSchoolUser = false;
                JSONObject jsonMsgBackUp = null;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    loginResult = jsonObject.optString("loginResult");
                    isDongSchoolUser = jsonObject.optBoolean("isDongSchoolUser");
                    jsonMsgBackUp = jsonObject.optJSONObject("msgBackUpFile");
                    boolean isDisplay = jsonObject.optBoolean("hwaduUserDisplay");

                    HwaduControl.INSTANCE.setHwaDuRoomDisplay(isDisplay);
                    boolean isHwaDapPostWriter = jsonObject.optBoolean("hwadapBtnDisplay");
                    HwaduControl.INSTANCE.setHwadapAllReplyPostAnswer(isHwaDapPostWriter);

                    // Defaults to "N" when the key is absent, so the stored preference is written
                    // on every login.
                    String isJjanLogWrite = "N";
                    if (jsonObject.has("isJjanLogWrite")) {
                        isJjanLogWrite = jsonObject.optString("isJjanLogWrite");
                    }
                    Preferences.INSTANCE.setAppPreferencesPrimiteve("isJjanLogWrite", isJjanLogWrite);

                    JSONArray arrFolder = jsonObject.optJSONArray("myFolderRoom");
                    if (arrFolder != null) {
                        for (int a = 0; a < arrFolder.length(); a++) {
                            JSONObject objFolderList = arrFolder.getJSONObject(a);

                            // folderIdx comes as a string, with "0" when missing. A value that is
                            // not a number throws, and the outer catch then skips every folder
                            // after it.
                            long folderId = Long.parseLong(objFolderList.optString("folderIdx", "0"));
                            String folderNm = objFolderList.optString("forderNm");

                            JSONArray arrRoomId = objFolderList.optJSONArray("roomId");

                            // A folder with no local rows is inserted; otherwise it is renamed
                            // only when the name differs without regard to case. Its room list is
                            // then stored as JSON array text, or "" when roomId is missing.
                            ArrayList<FolderRoomDataInfo> arrFolderRoom = ECTKTableDBbase.ShareInstance().folderRoomList(folderId);
                            if (arrFolderRoom.size() == 0) {
                                ECTKTableDBbase.ShareInstance().insertFolderRoom(folderId, folderNm);
                            } else {
                                if (arrFolderRoom.get(0).getFolderNm().equalsIgnoreCase(folderNm) == false) {
                                    ECTKTableDBbase.ShareInstance().updateFolderNm(folderId, folderNm);
                                }
                            }
                            ECTKTableDBbase.ShareInstance().updateFolderRoom(folderId, arrRoomId == null ? "" : arrRoomId.toString());
                        }
                    }

                } catch (Exception e) {
                    Log.e("##processLogin_Error##", e.toString());
                }

                // The backup entry is keyed by user id and removed when the response has none.
                // This also happens when parsing failed before that field was read.
                if (jsonMsgBackUp == null) {
                    Preferences.INSTANCE.removeAppPreferences("saveBackUpData" + LoginControl.ShareInstance().getUserId());
                } else {
                    Preferences.INSTANCE.setAppPreferencesPrimiteve("saveBackUpData" + LoginControl.ShareInstance().getUserId(), jsonMsgBackUp.toString());
                }
                // A parse failure leaves loginResult empty, which goes to getUserInfo just as
                // success does. KangChunControl is updated only when a result was present.
                if (TextUtils.isEmpty(loginResult) == false) {
                    if (loginResult.equalsIgnoreCase("0") == true) {
                        getUserInfo(_otoId, _userId);
                    } else {
                        LoginFailed(loginResult);
                    }

                    KangChunControl.setKangChunUser(isDongSchoolUser);
                } else {
                    getUserInfo(_otoId, _userId);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("processBeginLogin", "fail code:" + errorCode);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                Log.e("processBeginLogin", "error:" + t);
            }
        });

    }

    /**
     * Every string field is URL-decoded before use. The birthday fields are applied only when the
     * returned userId matches the logged-in user. Nickname, thumbnail, intro, room ids and PC flag
     * are applied whatever the userId. A JSON error stops at the field where it occurs, and
     * earlier fields stay written.
     */
    private void getUserInfo(long _otoId, String userId) {

        RetrofitController.INSTANCE.getUserInfoView(_otoId, userId, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(@NonNull String data) {
                if (TextUtils.isEmpty(data) == false) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.has("userId")) {
                            String userId = URLDecoder.decode(jsonObject.getString("userId"), "UTF-8");
                            if(TextUtils.isEmpty(userId) == false && userId.equals(LoginControl.ShareInstance().getUserId()) == true) {
                                if(jsonObject.has("birthDay")) {
                                    LoginControl.ShareInstance().setBirthDay(jsonObject.getString("birthDay"));
                                }
                                if(jsonObject.has("birthDaySendPushYn")) {
                                    LoginControl.ShareInstance().setBirthDaySendPushYn(jsonObject.getBoolean("birthDaySendPushYn"));
                                }
                                if(jsonObject.has("birthDayReceivePushYn")) {
                                    LoginControl.ShareInstance().setBirthDayReceivePushYn(jsonObject.getBoolean("birthDayReceivePushYn"));
                                }
                            }
                        }
                        if(jsonObject.has("realNickNm")) {
                            String realNickNm = URLDecoder.decode(jsonObject.getString("realNickNm"), "UTF-8");
                            Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", realNickNm);
                        }
                        if(jsonObject.has("thumb")) {
                            String userThumb = URLDecoder.decode(jsonObject.getString("thumb"), "UTF-8");
                            LoginControl.ShareInstance().setUserThumbUrl(userThumb);
                        }
                        if(jsonObject.has("nickNm")) {
                            String nickNm = URLDecoder.decode(jsonObject.getString("nickNm"), "UTF-8");
                            LoginControl.ShareInstance().setNickNm(nickNm);
                        }
                        if(jsonObject.has("introDesc")) {
                            String introDesc = URLDecoder.decode(jsonObject.getString("introDesc"), "UTF-8");
                            LoginControl.ShareInstance().setIntroDesc(introDesc);
                        }
                        if(jsonObject.has("adminRoomId")) {
                            long adminRoomId = jsonObject.getLong("adminRoomId");
                            LoginControl.ShareInstance().setAdminRoomId(adminRoomId);
                        }
                        if(jsonObject.has("isPCUser")) {
                            boolean isPCUser = jsonObject.getBoolean("isPCUser");
                            LoginControl.ShareInstance().setIsPCUser(isPCUser);
                        }
                        if(jsonObject.has("selfRoomId")) {
                            long selfRoomId = jsonObject.getLong("selfRoomId");
                            LoginControl.ShareInstance().setSelfRoomId(selfRoomId);
                        }
                    } catch (Exception e) {
                        Log.e("userInfo_Data_Error", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("getUserInfo", "fail code:" + errorCode);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                Log.e("getUserInfo", "error:" + t);
            }
        });

    }

    /**
     * Syncs when the first-run auto-add check has not been recorded yet, or later when auto sync
     * is turned on. Both paths use the same arguments.
     */
    private void doBeginGetAndSendAddrBook() {

        if (Preferences.INSTANCE.getAppPreferencesBoolean("firstCheckAutoFriendAdd") == false) {
            addressBookSynch(false, false);
        } else {
            if (Preferences.INSTANCE.getAppPreferencesBoolean("isAutoSyncAddrBook") == true) {
                addressBookSynch(false, false);
            }
        }
    }

    /**
     * Builds a new AddrBookControl for each call and uses the static tabActivity as its context.
     */
    public void addressBookSynch(Boolean doLoadFriendListAfterSend, Boolean doForceLoad) {
        AddrBookControl addressControl = new AddrBookControl();
        addressControl.getUserContactData(TabMainActivity.tabActivity, doLoadFriendListAfterSend, doForceLoad);
    }

    /**
     * Forwards to the friends page; does nothing before that page exists.
     */
    private void initEctkFriendsPage() {
        if ( ectkFriensFragment != null ) {
            ectkFriensFragment.initEctkFriendsPage();
        }
    }

    // Uses the stored OTO token when it is still valid, otherwise requests a new one
    private void setOTOsetting() {

        // A new token is fetched when the push library holds no token or user id, when they differ
        // from the copies in app preferences, or on a passive login. Otherwise the stored token is
        // reused and the else branch starts messaging at once.
        if (OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals("") ||
                (OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals("")) ||
                (OTOApp.Companion.getInstance().getGetPref().getUser_id().getValue() == 0) ||
                (!OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals(Preferences.INSTANCE.getAppPreferencesString("otoToken"))) ||
                (!(OTOApp.Companion.getInstance().getGetPref().getUser_id().getValue() == Preferences.INSTANCE.getAppPreferencesLong("otoUserId"))) ||
                shouldLoad3DaysMsg) {

            // The running push token client is stopped before the new token is requested.
            PushTokenClient.getInstance().stopTokenClient();

            RetrofitController.INSTANCE.getUserToken(LoginControl.ShareInstance().getUserId(), new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(@NonNull String data) {
                    // A null body falls back to the token and user id saved in app preferences, if
                    // both are set. Without them it calls itself again while retryCnt is still at
                    // most 5.
                    if (data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (URLDecoder.decode(jsonObject.getString("result"), "UTF-8").equalsIgnoreCase("success")) {

                                String token = URLDecoder.decode(jsonObject.getString("token"), "UTF-8");
                                String otoId = URLDecoder.decode(jsonObject.getString("otoId"), "UTF-8");
                                String userThumb = "";
                                String nickNm = "";
                                String introDesc = "";
                                long adminRoomId = 0;
                                boolean isPCUser = false;
                                String realNickNm = "";
                                long selfRoomId = 0;

                                if (jsonObject.has("thumb")) {
                                    userThumb = URLDecoder.decode(jsonObject.getString("thumb"), "UTF-8");
                                }
                                if (jsonObject.has("nickNm")) {
                                    nickNm = URLDecoder.decode(jsonObject.getString("nickNm"), "UTF-8");
                                }
                                if (jsonObject.has("introDesc")) {
                                    introDesc = URLDecoder.decode(jsonObject.getString("introDesc"), "UTF-8");
                                }
                                if (jsonObject.has("adminRoomId")) {
                                    adminRoomId = jsonObject.getLong("adminRoomId");
                                }
                                if (jsonObject.has("isPCUser")) {
                                    isPCUser = jsonObject.getBoolean("isPCUser");
                                }
                                if (jsonObject.has("realNickNm")) {
                                    realNickNm = URLDecoder.decode(jsonObject.getString("realNickNm"), "UTF-8");
                                }
                                if (jsonObject.has("selfRoomId")) {
                                    selfRoomId = jsonObject.getLong("selfRoomId");
                                }

                                // Success ends the retry sequence, so a later failure gets its
                                // full five retries again.
                                retryCnt = 0;

                                ECTKTableDBbase.ShareInstance().userInsert(Long.parseLong(otoId), nickNm,
                                        userThumb, introDesc, LoginControl.ShareInstance().getUserId());

                                // The token and user id are written both to the push library's
                                // preferences and to app preferences. The next comparison at the
                                // top then matches, and the else branch is taken.
                                OTOApp.Companion.getInstance().getGetPref().getToken().setValue(token);
                                OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(Long.parseLong(otoId));
                                OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
                                Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", token);
                                Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", Long.parseLong(otoId));
                                LoginControl.ShareInstance().setUserThumbUrl(userThumb);
                                LoginControl.ShareInstance().setNickNm(nickNm);
                                LoginControl.ShareInstance().setIntroDesc(introDesc);
                                LoginControl.ShareInstance().setAdminRoomId(adminRoomId);
                                LoginControl.ShareInstance().setIsPCUser(isPCUser);
                                LoginControl.ShareInstance().setSelfRoomId(selfRoomId);
                                Preferences.INSTANCE.setAppPreferencesPrimiteve("realNickNm", realNickNm);

                                Log.e("!!shouldLoad3DaysMsg!!", "shouldLoad3DaysMsg:" + String.valueOf(shouldLoad3DaysMsg));

                                // On a passive login the three-day message load runs first. The
                                // push service starts later, from load3DaysMsgEnded. Otherwise
                                // push starts now and this activity becomes the message handler.
                                if (shouldLoad3DaysMsg) {
                                    OTOControl.getSharedInstance().load3DaysMsgs();
                                } else {
                                    ECTKApplication.INSTANCE.pushServiceStart();
                                    OTOControl.getSharedInstance().setOTOMsgHandler_List(TabMainActivity.this);
                                }
                            } else {
                                // A result other than "success" is only logged; no retry and no
                                // fallback follow.
                                Log.e("push service error", data + "#");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (Preferences.INSTANCE.getAppPreferencesString("otoToken") != null &&
                                Preferences.INSTANCE.getAppPreferencesString("otoToken").length() > 0 &&
                                Preferences.INSTANCE.getAppPreferencesLong("otoUserId") != 0) {

                            OTOApp.Companion.getInstance().getGetPref().getToken().setValue(Preferences.INSTANCE.getAppPreferencesString("otoToken"));
                            OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(Preferences.INSTANCE.getAppPreferencesLong("otoUserId"));
                            OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);

                            if (shouldLoad3DaysMsg) {
                                OTOControl.getSharedInstance().load3DaysMsgs();
                            } else {
                                ECTKApplication.INSTANCE.pushServiceStart();
                                OTOControl.getSharedInstance().setOTOMsgHandler_List(TabMainActivity.this);
                            }
                        } else {
                            retryCnt++;

                            if (retryCnt <= 5) {
                                setOTOsetting();
                            }

                        }

                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.e("setUserProfileInfo", "fail code:" + errorCode);
                    // Network failure and thrown errors both go to handleUserTokenFailure, which
                    // only acts during a passive login.
                    handleUserTokenFailure();
                }

                @Override
                public void onError(@NonNull Throwable t) {
                    Log.e("setUserProfileInfo", "error:" + t.getMessage());
                    handleUserTokenFailure();
                }
            });
        } else {
            // Valid stored token: push starts, this activity receives messages, one-to-one rooms
            // are checked and banners load. On the fetch path getMainDataInfo is not called in
            // setOTOsetting; on a passive login it is called from load3DaysMsgEnded.
            ECTKApplication.INSTANCE.pushServiceStart();
            OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
            OTOControl.getSharedInstance().setOTOMsgHandler_List(TabMainActivity.this);
            OTOControl.getSharedInstance().chkOneToOnRoom();
            getMainDataInfo();
        }
    }

    /**
     * Only the passive-login sync retries; otherwise the failure is left as it is. After five
     * retries it reports failure through load3DaysMsgEnded. retryCnt is not reset there, and the
     * retry in that dialog calls load3DaysMsgs, not setOTOsetting.
     */
    private void handleUserTokenFailure() {
        if (!shouldLoad3DaysMsg) {
            return;
        }
        retryCnt++;
        if (retryCnt <= 5) {
            setOTOsetting();
        } else {
            load3DaysMsgEnded(false);
        }
    }

    /**
     * The dialog is dismissed before the window goes away. The friends callback is removed with
     * the same iFLoaded object that was registered. The JJan flags are reset. The four shared
     * banner lists are emptied, because setJSONDataBinding only appends to them and a new instance
     * would otherwise add duplicates.
     */
    @Override
    protected void onDestroy() {
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        FriendsController.ShareInstance().removeCallbck(iFLoaded).Clear();

        JJanController.ShareInstance().isJJanCheckFinished = false;
        JJanController.isJJanUser = false;

        Library.dismissAlertDialog();

        AppControl.INSTANCE.setAppUriScheme(null);
        ECTKApplication.INSTANCE.getMoreBanner().clear();
        ECTKApplication.INSTANCE.getRoomListTopBanner().clear();
        ECTKApplication.INSTANCE.getRoomListBottomBanner().clear();
        ECTKApplication.INSTANCE.getFriendListBanner().clear();
        friendsListFragment = null;
        groupListFragment = null;
        audioListFragment = null;

        if ( tabActivity == this ) {
            tabActivity = null;
        }

        super.onDestroy();
    }

    /**
     * With the music-notification flag set, every start selects the audio tab, because the flag is
     * never cleared. Otherwise only the first start selects the room list, and later starts keep
     * the current tab.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if ( isClickNotifiMusic ) {
            isFirstLoad = false;
            pager.setCurrentItem(3);
        } else {
            if ( isFirstLoad && !isClickNotifiMusic ) {
                isFirstLoad = false;
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Five pages, one per ICONS entry. getItem stores each new fragment in the matching activity
     * field, which is how the forwarding methods reach them. getItemPosition returns
     * POSITION_NONE, so notifyDataSetChanged makes the pager treat every page as changed.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private int[] ICONS = {
                R.drawable.friend_01,
                R.drawable.talk_01,
                R.drawable.talk_friends_01,
                R.drawable.audio_01,
                R.drawable.tab05_off
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getPageIconResId(int position) {
            // No bounds check: positions outside 0 to 4 throw ArrayIndexOutOfBoundsException.
            return ICONS[position];
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        /**
         * Called only when the pager needs a new fragment for a position. The field is replaced on
         * each call, so it points at the newest instance. Positions outside 0 to 4 return null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    friendsListFragment = new FriendsListFragment();
                    return friendsListFragment;
                case 1:
                    groupListFragment = new RoomListFragment();
                    return groupListFragment;
                case 2:
                    ectkFriensFragment = new EctkFriendsFragment();
                    return ectkFriensFragment;
                case 3:
                    audioListFragment = new AudioListFragment();
                    return audioListFragment;
                case 4:
                    giftListFragment = new GiftListFragment();
                    return giftListFragment;
                default:
                    return null;
            }
        }

        @Override // Remove the fragment of the destroyed page
        public void destroyItem(View container, int position, Object object) {
            if(position <= getCount()) {
                // Removes the page fragment through its own FragmentManager and commits, then
                // tells the adapter its data changed.
                FragmentManager fragmentManager = ((Fragment)object).getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove((Fragment)object);
                transaction.commit();

                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Whatever position is passed, replaces the icon at index 0 of this adapter's array, then
         * notifies the pager.
         */
        public void changeIconRes(int position) {
            ICONS[0] = R.drawable.mbtn_play;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Besides the title it resets the action bar background to the selected-tab colour.
     */
    public void setActionBarTitle(String str) {
        actionBar.setTitle(str);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(TabMainActivity.this, R.color.tab_select_bg)));
    }

    /**
     * Each resume re-runs the JJan check for unread counts and shows or hides the gift marker, so
     * both update after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkJJanUser();

        if ( GiftControl.ShareInstance().compareGiftNewIconYn(TabMainActivity.this) ) {
            newLy_gift.setVisibility(View.VISIBLE);
        } else {
            newLy_gift.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The count returned by the JJan check goes to both list fragments as an unread count, whether
     * or not the check succeeded.
     */
    private void checkJJanUser() {
        JJanController.ShareInstance().checkJJanUser(JJanController.JJANUSER_DIVISTION.MAIN, LoginControl.ShareInstance().getUserId(),
                new JJanController.ResultBooleanCallback() {
                    @Override
                    public void resultCompleted(Boolean isSuccess, int cnt) {
                        fragmentInvalidateOptionsMenu(cnt);
                    }
                });
    }

    /**
     * The decoded CDN value is the link and the internal-storage path is the target.
     */
    private void downloadJTAFile(String _linkStr, String _filePath) {
        new DownloadJTATask().execute(TabMainActivity.this, _linkStr, _filePath, false);
    }

    /**
     * Only the room id is read from the new intent. shareMsg and the music flag keep their
     * onCreate values, and getIntent is not replaced, so a shared message arriving here is not
     * forwarded.
     */
    @Override
    protected void onNewIntent(Intent _intent) {
        super.onNewIntent(_intent);
        goToPageSharedMsg(_intent.getLongExtra("intentRoomId", -1));
    }

    /**
     * Each list fragment gets the count only if its page exists.
     */
    private void fragmentInvalidateOptionsMenu(int _unReadCnt) {
        if ( friendsListFragment != null ) {
            friendsListFragment.friendsListInvalidateOptionsMenu(_unReadCnt);
        }

        if ( groupListFragment != null ) {
            groupListFragment.groupListInvalidateOptionsMenu(_unReadCnt);
        }
    }
    
    /**
     * Also called after a favourite is removed, so the friends page shows the change.
     */
    public void setUserFriendInfo() {
        if ( friendsListFragment != null ) {
            friendsListFragment.setUserFriendInfo();
        }
    }

    public void showAudioPlayActivity() {
        if ( audioListFragment != null ) {
            audioListFragment.showAudioPlay(false);
        }
    }

    /**
     * Forwards the last content tab so the gift fragment can move back to it.
     */
    private void refreshTabPosition(int _indicatorPos) {
        if ( giftListFragment != null ) {
            giftListFragment.refreshTabPosition(_indicatorPos);
        }
    }

    /**
     * The callback is registered before loading starts so the result has somewhere to go. It must
     * be the iFLoaded field, because onDestroy removes it by that same reference.
     */
    public void getUserFriendsInfoDataCommunication() {
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), true);
    }

    /**
     * Empty callback: the loaded lists and result code are ignored here.
     */
    private FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> _arrUserInfo, ArrayList<PlusFriendsInfo> _arrPlusFriendInfo, int _result) {
        }
    };

    /**
     * An empty response is logged and the banners stay as they were. A non-empty one is parsed and
     * bound in parsingJSONData.
     */
    public void getMainDataInfo() {
        RetrofitController.INSTANCE.getBannerInfoAndEtcInfo(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(@NonNull String data) {
                if (TextUtils.isEmpty(data) == false) {
                    parsingJSONData(data);
                } else {
                    Log.e("getMainDataInfo", "is not empty data");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("getMainDataInfo", "fail code:" + errorCode);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                Log.e("getMainDataInfo", "error:" + t);
            }
        });
    }

    /**
     * Passes a one-to-one room's new thumbnail to the room list, if that page exists.
     */
    public void changeOneToOneRoomThumb(long recvId, String thumbUrl) {
        if ( groupListFragment != null ) {
            groupListFragment.changeRoomThumb(recvId, thumbUrl);
        }
    }

    /**
     * Zero or negative counts hide the badge; positive ones show the number in white.
     */
    public void setTabBadgeChange(int badgeCnt) {
        if ( badgeCnt > 0 ) {
            badge.setTextColor(getResources().getColor(R.color.white));
            badge.setText(String.valueOf(badgeCnt));
            badgeLy.setVisibility(View.VISIBLE);
        } else {
            badgeLy.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the room list fragment's data, if it exists.
     */
    public void groupListDataBinding() {
        if ( groupListFragment != null ) {
            groupListFragment.groupListDataChange(-1, true);
        }
    }

    /**
     * Chosen by the current tab: on the friends tab (0) the favourites entry is renamed, on any
     * other tab the room list entry is.
     */
    public void dataSetRoomInfoChange(long _roomId, String _roomNm) {
        if ( pager.getCurrentItem() == 0 ) {
            if ( friendsListFragment != null ) {
                friendsListFragment.changeInfoFavorites(_roomId, _roomNm);
            }
        } else {
            if ( groupListFragment != null ) {
                groupListFragment.setRoomInfoChange(_roomId, _roomNm);
            }
        }
    }

    /**
     * FriendsController is updated first, whatever tab is showing. The visible list is then
     * updated: the friends tab renames the friend, any other tab refreshes room members.
     */
    public void dataSetUserInfoChange(long _friendOtoId, String _friendNm) {
        FriendsController.ShareInstance().changeFriendName(_friendOtoId, _friendNm);

        if ( pager.getCurrentItem() == 0 ) {
            if ( friendsListFragment != null ) {
                friendsListFragment.changeInfoFriend(_friendOtoId, _friendNm);
            }
        } else {
            if ( groupListFragment != null ) {
                groupListFragment.setRoomMemberInfoChange(_friendOtoId);
            }
        }
    }

    // Overriding Methods
    @Override
    public void onOTOMsgReceived(Packets.TalkMessage msg, long _msgRoomId) {
        // Any incoming message refreshes the whole room list; the message and its room id are not
        // used here.
        groupListDataBinding();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A result other than RESULT_OK returns before super.onActivityResult. That skips
     * FragmentActivity's dispatch of the result to fragments. An OK result with request code 40515
     * selects the room-list tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode != RESULT_OK ) {
            return;
        }
        if ( requestCode == 40515 ) {
            pager.setCurrentItem(1);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes "1" and "2" clear the saved password and auto login with no message. "3" and "4" do
     * the same and offer to log in now or later; "4" also clears the saved id and opens the id
     * login. "5" logs out, opens login and a web page. Any other code shows a message containing
     * the code and closes this screen.
     */
    private void LoginFailed(final String result) {
        switch (result) {
            case "1": case "2":
                LoginControl.ShareInstance().setSavePwd(null);
                Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", false);
                break;
            case "3":
                LoginControl.ShareInstance().setSavePwd(null);
                Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", false);
                Library.showAlert(TabMainActivity.this, "\ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", "\uc9c0\uae08 \ub85c\uadf8\uc778 \ud558\uae30", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginControl.ShareInstance().logout(TabMainActivity.this, "Login Fail Result Code:" + result);
                        Intent intent = new Intent(TabMainActivity.this, LoginMember.class);
                        startActivity(intent);
                        finish();
                    }
                },
                        "\ub2e4\uc74c\uc5d0 \ub85c\uadf8\uc778", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
            case "4":
                LoginControl.ShareInstance().setSaveUserId(null);
                LoginControl.ShareInstance().setSavePwd(null);
                Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", false);
                Library.showAlert(TabMainActivity.this, "\ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", "\uc9c0\uae08 \ub85c\uadf8\uc778 \ud558\uae30", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginControl.ShareInstance().logout(TabMainActivity.this, "Login Fail Result Code:" + result);
                        Intent intent = new Intent(TabMainActivity.this, LoginMember.class);
                        intent.putExtra("goUserIdLogin", true);
                        startActivity(intent);
                        finish();
                    }
                },
                        "\ub2e4\uc74c\uc5d0 \ub85c\uadf8\uc778", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                break;
            case "5":
                Library.showAlert(TabMainActivity.this, "\ud68c\uc6d0\ub2d8\uc758 \uc9c0\uad6c\uc2dc\ubbfc \ud1b5\ud569\ud68c\uc6d0 \uacc4\uc815\uc740 1\ub144 \uc774\uc0c1 \uc7a5\uae30 \ubbf8\uc0ac\uc6a9\uc73c\ub85c \ud734\uba74\uc0c1\ud0dc\ub85c \uc804\ud658\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\ud734\uba74\ud574\uc9c0 \ud6c4 \ub2e4\uc2dc \ub85c\uadf8\uc778 \ud574 \uc8fc\uc138\uc694.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read before logout runs, so the web page link uses the value
                        // from before logout.
                        String userId = LoginControl.ShareInstance().getUserId();
                        LoginControl.ShareInstance().logout(TabMainActivity.this, "Login Fail Result Code:" + result);
                        Intent intent = new Intent(TabMainActivity.this, LoginMember.class);
                        startActivity(intent);
                        // Opens a web page on the app's domain in the browser, with the user's id
                        // as a query parameter, next to the login screen.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=Dormancy&ref=App&host=Dormancy&DormancyId=" + userId)));
                        finish();
                    }
                });
                break;
            default:
                Library.showAlert(TabMainActivity.this, "\uc811\uc18d\uc774 \uc6d0\ud560\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574\uc8fc\uc138\uc694.\n MsgCode : " + result, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Finds the first matching id and asks the server to unset the favourite. The id leaves the
     * local list only after a "success" reply. Long.valueOf makes remove take the object, not an
     * index. Example: with [7, 42] and roomId 42, remove(42L) drops 42, whereas remove(42) would
     * read index 42.
     */
    public void setDeleteFavorite(long roomId) {
        if(arrFavoriteRoomId.size() > 0) {
            for (int a = 0; a < arrFavoriteRoomId.size(); a++) {
                if (arrFavoriteRoomId.get(a) == roomId) {
                    RetrofitController.INSTANCE.setFavoriteStatus(false, roomId, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(@NonNull String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (URLDecoder.decode(jsonObject.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
                                    arrFavoriteRoomId.remove(Long.valueOf(roomId));
                                    setUserFriendInfo();
                                }
                            } catch (Exception e) {
                                Log.e("setFavoriteStatus_data_error", e.toString());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            Log.e("setFavoriteStatus", "fail code:" + errorCode);
                        }

                        @Override
                        public void onError(@NonNull Throwable t) {
                            Log.e("setFavoriteStatus", "error:" + t);
                        }
                    });

                    break;
                }
            }
        }
    }

    /**
     * Passes both the display name and the real name to the room list, if it exists.
     */
    public void refreshRoomName(Long roomId, String displayRoomName, String realRoomName) {
        if ( groupListFragment != null ) {
            groupListFragment.refreshRoomName(roomId, displayRoomName, realRoomName);
        }
    }

    /**
     * Builds three groups from one reply: banner rows, new JTA ids and a gift object with up to
     * four new-item arrays. Any missing banner field or wrong type throws. The catch then skips
     * the gift and JTA binding too, so nothing from that reply is applied.
     */
    private void parsingJSONData(String _getResponse) {
        try {
            JSONObject jsonObject = new JSONObject(_getResponse);

            // banner rows
            ArrayList<HashMap<String, String>> bannerRows = new ArrayList<>();

            // new jta audio data
            ArrayList<Integer> arrJTAs = new ArrayList<>();

            // gift categories
            JSONObject gifts = new JSONObject();

            if ( jsonObject.has("ad") ) {
                // BANNER DATA
                JSONArray bannerData = (JSONArray) jsonObject.get("ad");
                // Every banner field is URL-decoded and the row is kept whatever its locCd;
                // sorting by location happens in setJSONDataBinding.
                for ( int a = 0; a < bannerData.length(); a++ ) {
                    JSONObject aBannerData = bannerData.getJSONObject(a);
                    HashMap<String, String> colValue = new HashMap<>();
                    colValue.put("locCd", URLDecoder.decode(aBannerData.getString("locCd"), "UTF-8"));
                    colValue.put("imgUrl", URLDecoder.decode(aBannerData.getString("imgUrl"), "UTF-8"));
                    colValue.put("linkUrl", URLDecoder.decode(aBannerData.getString("linkUrl"), "UTF-8"));
                    colValue.put("adIdx", URLDecoder.decode(aBannerData.getString("adIdx"), "UTF-8"));
                    colValue.put("title", URLDecoder.decode(aBannerData.getString("title"), "UTF-8"));
                    bannerRows.add(colValue);
                }
            }

            if ( jsonObject.has("newJTA") ) {
                // JTA DATA
                JSONArray jtaData = jsonObject.getJSONArray("newJTA");
                // Ids are read as ints. An empty array leaves arrJTAs empty, and the audio marker
                // is not touched later.
                if ( jtaData.length() > 0 ) {
                    for ( int b = 0; b < jtaData.length(); b++ ) {
                        arrJTAs.add(jtaData.getInt(b));
                    }
                }
            }

            if ( jsonObject.has("newGoodsCd") ) {
                // Each new-item array is copied under its own key. Missing keys are left out, and
                // GiftControl still gets the object, possibly empty.
                gifts.put("newGoodsCd", (JSONArray) jsonObject.get("newGoodsCd"));
            }

            if ( jsonObject.has("newCompanyIdx") ) {
                gifts.put("newCompanyIdx", (JSONArray) jsonObject.get("newCompanyIdx"));
            }

            if ( jsonObject.has("newGiftThemeIdx") ) {
                gifts.put("newGiftThemeIdx", (JSONArray) jsonObject.get("newGiftThemeIdx"));
            }

            if ( jsonObject.has("newGiftRecomIdx") ) {
                gifts.put("newGiftRecomIdx", (JSONArray) jsonObject.get("newGiftRecomIdx"));
            }

            // The gift data is stored before binding, because setJSONDataBinding's
            // compareGiftNewIconYn check uses it.
            GiftControl.ShareInstance().setJsonGiftNewData(gifts);

            setJSONDataBinding(bannerRows, arrJTAs);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("parsingBannerData_Error", e.toString());
        }
    }

    private void setJSONDataBinding(ArrayList<HashMap<String,String>> _arrBanner, ArrayList<Integer> _arrJTAs) {
        // BANNER DATA BIND
        if ( _arrBanner.size() > 0 ) {
            // Rows go to one of four shared banner lists by locCd. Rows with other or empty codes
            // are dropped. Rows are appended without clearing, so a second call in the same
            // session adds them again.
            for ( int x = 0; x < _arrBanner.size(); x++ ) {
                if ( !TextUtils.isEmpty(_arrBanner.get(x).get("locCd")) ) {
                    if (_arrBanner.get(x).get("locCd").equalsIgnoreCase("05001")) {
                        ECTKApplication.INSTANCE.getFriendListBanner().add(_arrBanner.get(x));
                    } else if (_arrBanner.get(x).get("locCd").equalsIgnoreCase("05009")) {
                        ECTKApplication.INSTANCE.getMoreBanner().add(_arrBanner.get(x));
                    } else if (_arrBanner.get(x).get("locCd").equalsIgnoreCase("05013")) {
                        ECTKApplication.INSTANCE.getRoomListBottomBanner().add(_arrBanner.get(x));
                    } else if (_arrBanner.get(x).get("locCd").equalsIgnoreCase("05014")) {
                        ECTKApplication.INSTANCE.getRoomListTopBanner().add(_arrBanner.get(x));
                    }
                }
            }
        }

        // The friends fragment binds banners only when its list is non-empty. The room list binds
        // whatever it holds.
        if ( ECTKApplication.INSTANCE.getFriendListBanner().size() > 0 ) {
            if ( friendsListFragment != null ) {
                friendsListFragment.setBannerBinding();
            }
        }

        if ( groupListFragment != null ) {
            groupListFragment.setBannerBinding();
        }

        // GIFT NEW IMG DATA BIND
        if ( GiftControl.ShareInstance().compareGiftNewIconYn(TabMainActivity.this) ) {
            // Same check as onResume, run again now that new gift data has been stored.
            newLy_gift.setVisibility(View.VISIBLE);
        } else {
            newLy_gift.setVisibility(View.GONE);
        }

        // AUDIO JTA NEW IMG DATA BIND
        if ( _arrJTAs != null && _arrJTAs.size() > 0 ) {
            // Reads the local JTA list once and compares each server id against it.
            ArrayList<MusicInfo> musicList = JtaUtil.INSTANCE.getJTAMusic(null);

            boolean isOld;

            // Stops at the first server id with no local match: the audio marker is shown and the
            // new-JTA flag set. Example: server [12, 15] with local 12 hides the marker for 12,
            // then shows it for 15 and stops. If every id is known, the last pass leaves it
            // hidden.
            for ( int y = 0; y < _arrJTAs.size(); y++ ) {
                isOld = false;

                for ( int k = 0; k < musicList.size(); k++ ) {
                    if ( _arrJTAs.get(y).intValue() == musicList.get(k).getJtaIdx() ) {
                        isOld = true;
                        break;
                    }
                }

                if ( !isOld ) {
                    newLy_audio.setVisibility(View.VISIBLE);
                    ECTKApplication.INSTANCE.setNewJTA(true);
                    break;
                } else {
                    newLy_audio.setVisibility(View.GONE);
                    ECTKApplication.INSTANCE.setNewJTA(false);
                }
            }

            // The audio fragment re-checks its own new-item state after the flag is set, if that
            // page exists.
            if ( audioListFragment != null ) {
                audioListFragment.checkNewAudio();
            }
        }
    }
}
