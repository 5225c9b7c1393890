/*
 * Shows a server-paged list of content entries for one of three menus (latest, theme, audio), with
 * a side drawer that holds account counters and links to other screens. onResume starts each load
 * through setMenuTab, which styles the tabs and the header and then calls setInitData. setInitData
 * requests one page of rowCnt items and hands the JSON to jsonParsingContentInfo; settingDataList
 * swaps the parsed rows into arrInfo, and pagingBtnSetting shows or hides the previous and next
 * arrows. pageNo, isEndData, mGbnMenu and currentOrder are shared state that every step of that
 * chain reads and that onClick changes. Many interactions also reset the kcTimeVal held on
 * ECTKApplication to 0.
 */
package com.caldero.kangchun;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.application.KcBasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.KangChunInfo;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every drawer row, tab, header button and paging arrow, and as
 * the item listener for the list; onClick picks the action by view id.
 */
public class KangChunMainActivity extends KcBasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private KangChunAdapter kAdapter;
    private LinearLayout progressLy, noItemDataLy;
    private TextView tab02, tab03, tab04, readingCnt, bookmarkCnt, hadReadCnt, noItemDataTxt;
    private ImageView preBtnImg, nextBtnImg;
    /**
     * First visible list row. It is saved in onPause and reapplied by settingDataList after each
     * load. Nothing else writes it, so after a page change the list scrolls to the row saved at
     * the last pause.
     */
    private int mListPosition = 0;
    /**
     * pageNo starts at 1 and is sent with rowCnt as the page size; a page that returns fewer than
     * rowCnt rows is treated as the last one.
     */
    private int pageNo = 1, rowCnt = 10;
    private ListView kangchunList;
    private LinearLayout sortLy;
    private LinearLayout latestSortLy, readingSortLy;
    private TextView latestSortTxt, readingSortTxt;
    private LinearLayout topHelpMsgLy;
    /**
     * isEndData hides the next arrow while true. isKcHelpPopup is cleared only by the close
     * button, so the help header stays hidden for the rest of this activity's life; the stored
     * preference set by the other button lasts longer.
     */
    private Boolean isEndData = false, isKcHelpPopup = true;
    /**
     * The constant names go to the server as the order parameter through name(), so renaming them
     * changes the request.
     */
    private enum ORDER_MODE { latest, readCnt };
    /**
     * Backing list shared with the adapter. It is final and refilled in place, so the adapter
     * always sees the same instance.
     */
    private final ArrayList<KangChunInfo> arrInfo = new ArrayList<KangChunInfo>();
    private TextView cCntTxt, totalCntTxt;
    /**
     * Selected tab. Its name() is sent to the server as the list type and passed to KangChunView
     * as the menu extra.
     */
    private KangChunControl.GBN_MENU mGbnMenu = KangChunControl.GBN_MENU.latest;
    private ORDER_MODE currentOrder = ORDER_MODE.latest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kangchun_main_layout);
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String contIdx = getIntent().getStringExtra("contIdx");
        String menuName = getIntent().getStringExtra("menu");
        // The menu extra is matched ignoring case, so "Theme" selects theme; a missing value or
        // any other value keeps the latest tab.
        if (menuName != null && !menuName.isEmpty()) {
            if (menuName.equalsIgnoreCase("audio"))
                mGbnMenu = KangChunControl.GBN_MENU.audio;
            else if (menuName.equalsIgnoreCase("theme"))
                mGbnMenu = KangChunControl.GBN_MENU.theme;
        }

        // Tool bar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_list);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("일지 강천");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        }

        progressLy = findViewById(R.id.progressLy);

        // Navigation View
        mDrawerLayout = findViewById(R.id.main_drawer);

        // user info
        ImageView userThumbImg = findViewById(R.id.leftUserThumb);
        TextView userNameTxt = findViewById(R.id.leftUserNm);

        // contents data count
        RelativeLayout bookmarkLy = findViewById(R.id.leftBookmarkLy);
        bookmarkCnt = findViewById(R.id.bookmarkCnt);
        RelativeLayout readingLy = findViewById(R.id.leftReadingLy);
        readingCnt = findViewById(R.id.readingCnt);
        RelativeLayout openLy = findViewById(R.id.leftOpenLy);
        hadReadCnt = findViewById(R.id.hadReadCnt);

        // left menu
        RelativeLayout pwChangeLy = findViewById(R.id.leftPwChangeLy);
        RelativeLayout noticeLy = findViewById(R.id.leftNoticeLy);
        RelativeLayout guidingLy = findViewById(R.id.leftGuidingLy);
        RelativeLayout inquiryLy = findViewById(R.id.leftInquiryLy);
        RelativeLayout logoutLy = findViewById(R.id.leftLogoutLy);

        // tab
        LinearLayout tabLy02 = findViewById(R.id.tabLy02);
        tab02 = findViewById(R.id.tab02);
        tab02.setTypeface(null, Typeface.BOLD);
        LinearLayout tabLy03 = findViewById(R.id.tabLy03);
        tab03 = findViewById(R.id.tab03);
        LinearLayout tabLy04 = findViewById(R.id.tabLy04);
        tab04 = findViewById(R.id.tab04);
        LinearLayout tabLy05 = findViewById(R.id.tabLy05);
        // listView
        kangchunList = findViewById(R.id.kangchunList);
        noItemDataLy = findViewById(R.id.noItemDataLy);
        noItemDataTxt = findViewById(R.id.noItemDataTxt);

        // list header
        View header = getLayoutInflater().inflate(R.layout.kangchun_main_list_header, null, false);

        sortLy = header.findViewById(R.id.sortLy);
        latestSortLy = header.findViewById(R.id.latestSortLy);
        latestSortTxt = header.findViewById(R.id.latestSortTxt);
        readingSortLy = header.findViewById(R.id.readingSortLy);
        readingSortTxt = header.findViewById(R.id.readingSortTxt);

        topHelpMsgLy = header.findViewById(R.id.topHelpMsgLy);
        LinearLayout notLookMsgBtnLy = header.findViewById(R.id.notLookMsgBtnLy);
        LinearLayout closeBtnLy = header.findViewById(R.id.closeBtnLy);

        // The header takes list position 0, so onItemClick subtracts one to reach the matching
        // arrInfo index.
        kangchunList.addHeaderView(header);
        // list footer
        View footer = getLayoutInflater().inflate(R.layout.kangchun_main_list_footer, null, false);

        preBtnImg = footer.findViewById(R.id.preBtnImg);
        nextBtnImg = footer.findViewById(R.id.nextBtnImg);
        cCntTxt = footer.findViewById(R.id.cCntTxt);
        totalCntTxt = footer.findViewById(R.id.totalCntTxt);
        kangchunList.addFooterView(footer);

        // The adapter reads arrInfo directly, so settingDataList only has to change that list and
        // call notifyDataSetChanged.
        kAdapter = new KangChunAdapter(this, R.layout.kangchun_main_list_item, arrInfo);
        kangchunList.setAdapter(kAdapter);
        kangchunList.setOnItemClickListener(this);

        bookmarkLy.setOnClickListener(this);
        readingLy.setOnClickListener(this);
        openLy.setOnClickListener(this);
        pwChangeLy.setOnClickListener(this);
        noticeLy.setOnClickListener(this);
        guidingLy.setOnClickListener(this);
        inquiryLy.setOnClickListener(this);
        logoutLy.setOnClickListener(this);
        tabLy02.setOnClickListener(this);
        tabLy03.setOnClickListener(this);
        tabLy04.setOnClickListener(this);
        tabLy05.setOnClickListener(this);
        notLookMsgBtnLy.setOnClickListener(this);
        closeBtnLy.setOnClickListener(this);
        latestSortLy.setOnClickListener(this);
        readingSortLy.setOnClickListener(this);
        preBtnImg.setOnClickListener(this);
        nextBtnImg.setOnClickListener(this);

        // The toggle ties the home button to the drawer; onPostCreate and onConfigurationChanged
        // keep its indicator in step with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        kangchunList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling resets the timer value here; slow drags and idle states leave it
                // unchanged.
                if (scrollState == SCROLL_STATE_FLING) {
                    ECTKApplication.INSTANCE.setKcTimeVal(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        KangChunControl.ShareInstance().deleteExpiredFile(); // 만료된 컨텐츠 삭제

        // The help header starts visible unless the don't-show-again preference is set; setMenuTab
        // checks it again for each tab.
        if (!Preferences.INSTANCE.getAppPreferencesBoolean("isNotNoticeOpenMsg"))
            topHelpMsgLy.setVisibility(View.VISIBLE);

        // setting view data
        userNameTxt.setText(LoginControl.ShareInstance().getNickNm() + "(" + LoginControl.ShareInstance().getUserId() + ")");

        // Glide crops the user thumbnail to a circle and shows btn_pro_01 while it loads.
        Glide.with(this).load(LoginControl.ShareInstance().getUserThumbUrl())
                .apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(userThumbImg);

        // When launched with a contIdx, that content opens at once on top of this list, flagged
        // isNew false and tagged with the tab chosen from the menu extra; the list itself still
        // loads in onResume.
        if (!TextUtils.isEmpty(contIdx)) {
            Intent i = new Intent(this, KangChunView.class);
            i.putExtra("menu", mGbnMenu.name());
            i.putExtra("contIdx", contIdx);
            i.putExtra("isNew", false);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume without resetting pageNo, so coming back from a detail screen
        // shows the same page; setMenuTab also sets the order back to latest.
        setMenuTab(false);
        // Drawer counters are refreshed on every resume, so changes made on other screens appear
        // here.
        getUserContentDataCnt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so the next load can restore the scroll position through setSelection.
        mListPosition = kangchunList.getFirstVisiblePosition();
    }

    /**
     * Fetches the bookmark, reading and read counts for the drawer. The texts are written only
     * when the response has result "success", so a failure, an error or bad JSON leaves the
     * previous numbers in place.
     */
    private void getUserContentDataCnt() {

        RetrofitController.INSTANCE.getKangChunMyListCnt(new RetrofitController.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jObject = new JSONObject(data);
                        String result = jObject.optString("result");
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            // 북마크
                            bookmarkCnt.setText(jObject.optString("bookmarkCnt"));
                            // 읽는중
                            readingCnt.setText(jObject.optString("readingCnt"));
                            // 읽음
                            hadReadCnt.setText(jObject.optString("hadReadCnt"));
                        }
                    } catch (Exception e) {
                        Log.e("getKangChunUserContentCnt_jsonError", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("getKangChunMyListCnt", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getKangChunMyListCnt", "error:" + t);
            }
        });
    }

    /**
     * isInit true restarts at page 1 and clears the end flag, as tab and sort changes need; false
     * fetches pageNo as it stands, as the arrows and onResume need. The progress overlay is shown
     * here and hidden only in settingDataList, which runs only through onSuccess.
     */
    private void setInitData(boolean isInit) {
        if (isInit) {
            pageNo = 1;
            isEndData = false;
        }

        progressLy.setVisibility(View.VISIBLE);
        noItemDataTxt.setText("");
        ECTKApplication.INSTANCE.setKcTimeVal(0);

        // The third argument is passed as null; the tab and the order are sent as enum names.
        RetrofitController.INSTANCE.getKangChunListDataInfo(pageNo, rowCnt, null, mGbnMenu.name(), currentOrder.name(), new RetrofitController.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String data) {
                jsonParsingContentInfo(data);
            }

            @Override
            public void onFailure(int code) {
                Log.e("getKangChunListDataInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getKangChunListDataInfo", "error:" + t);
            }
        });
    }

    /**
     * Turns the response into a page. Both counts default to "0", and an empty string or a result
     * other than "success" gives an empty list, which settingDataList treats as no data. An
     * exception part-way through keeps the rows parsed before it; for example, a bad third item
     * leaves two rows.
     */
    private void jsonParsingContentInfo(String jsonStr) {
        ArrayList<KangChunInfo> tmpInfo = new ArrayList<>();
        String cCnt = "0", totalCnt = "0";

        if (!TextUtils.isEmpty(jsonStr)) {
            String idx, title, number, type, bookCount;
            Boolean isAudio, isNew, isOpen;
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                // getString throws when "result" is missing, which lands in the catch below with
                // an empty list.
                String result = jObject.getString("result");
                if (result != null && !result.isEmpty() && result.equalsIgnoreCase("success")) {
                    // The counts are read before the list, so they keep their server values even
                    // if a later item fails to parse.
                    totalCnt = jObject.getString("totalCnt");
                    cCnt = jObject.getString("cCnt");

                    JSONArray jArray = jObject.getJSONArray("list");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject item = jArray.getJSONObject(i);

                        idx = item.getString("idx");
                        title = item.getString("title");
                        // The display number gets a trailing dot, so "no" 12 becomes "12.".
                        number = item.getString("no") + ".";
                        type = item.getString("type");
                        bookCount = item.getString("readCnt");
                        isAudio = item.getBoolean("isAudio");
                        isNew = item.getBoolean("isNew");

                        String readPer = item.getString("readPercent");

                        // isOpen is optional. When it is missing the row counts as open; otherwise
                        // only "Y", in any case, opens it. onItemClick shows an expiry dialog for
                        // rows that are not open.
                        if (item.has("isOpen")) {
                            isOpen = item.getString("isOpen").equalsIgnoreCase("Y");
                        } else
                            isOpen = true;

                        tmpInfo.add(new KangChunInfo(idx, title, number, type, bookCount, isAudio, isNew, readPer, isOpen));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("jsonParsingContentInfo", "json parsing error:" + e.getMessage());
            }
        }

        settingDataList(totalCnt, cCnt, tmpInfo);
    }

    /**
     * An empty result on page 1 hides the list and shows the no-data text, with a different
     * message for the audio tab; on a later page the rows already shown stay. In both cases
     * isEndData becomes true.
     */
    private void settingDataList(String totalCnt, String cCnt, ArrayList<KangChunInfo> newList) {
        if (newList.size() == 0) {
            if (pageNo == 1) {
                kangchunList.setVisibility(View.GONE);
                noItemDataLy.setVisibility(View.VISIBLE);
                if (mGbnMenu == KangChunControl.GBN_MENU.audio)
                    noItemDataTxt.setText("서비스 준비 중입니다.");
                else
                    noItemDataTxt.setText("해당 강천이 존재하지 않습니다.");
            }
            isEndData = true;
        } else {
            // Each page replaces arrInfo instead of appending to it, because paging goes through
            // the arrows, not through scrolling.
            arrInfo.clear();
            noItemDataLy.setVisibility(View.GONE);
            arrInfo.addAll(newList);

            // A short page is the last page. With rowCnt 10, a page of 7 rows sets isEndData, and
            // pagingBtnSetting then hides the next arrow.
            if (arrInfo.size() < rowCnt)
                isEndData = true;

            // Footer texts come straight from the server's cCnt and totalCnt strings.
            cCntTxt.setText(cCnt);
            totalCntTxt.setText(totalCnt);

            kAdapter.notifyDataSetChanged();
            // Restores the row saved in onPause. Because of the header, position 0 is the header
            // itself.
            kangchunList.setSelection(mListPosition);
            kangchunList.setVisibility(View.VISIBLE);
        }
        progressLy.setVisibility(View.GONE);

        pagingBtnSetting();
    }

    /**
     * The previous arrow is hidden only on page 1; the next arrow shows until isEndData is set. A
     * pageNo below 1 matches neither branch, and both arrows keep their last visibility.
     */
    private void pagingBtnSetting() {
        if (pageNo == 1) {
            preBtnImg.setVisibility(View.GONE);
            if (isEndData)
                nextBtnImg.setVisibility(View.GONE);
            else
                nextBtnImg.setVisibility(View.VISIBLE);
        } else if (pageNo > 1) {
            preBtnImg.setVisibility(View.VISIBLE);
            if (isEndData)
                nextBtnImg.setVisibility(View.GONE);
            else
                nextBtnImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator again after any restored state has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the toggle can refresh its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog opened through Library so it does not outlive the activity.
        Library.dismissAlertDialog();
    }

    /**
     * Drawer rows close the drawer and open another screen; tabs and sort buttons change state and
     * reload; the arrows move pageNo and fetch again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBookmarkLy) { // Navigation Menu - 북마크
            mDrawerLayout.closeDrawers();
            startActivity(new Intent(this, KangChunBookMark.class));
        } else if (v.getId() == R.id.leftReadingLy) { // Navigation Menu - 읽는중
            mDrawerLayout.closeDrawers();
            Intent intent = new Intent(this, KangChunTypeActivity.class);
            intent.putExtra("mode", "reading");
            startActivity(intent);
        } else if (v.getId() == R.id.leftOpenLy) { // Navigation Menu - 읽음
            mDrawerLayout.closeDrawers();
            Intent intent = new Intent(this, KangChunTypeActivity.class);
            intent.putExtra("mode", "open");
            startActivity(intent);
        } else if (v.getId() == R.id.leftPwChangeLy) { // Navigation Menu - 비밀번호 변경
            Intent intent = new Intent(this, KangChunWebView.class);
            intent.putExtra("mode", KangChunWebView.WEB_MODE.EXCHANGEPWD);
            startActivity(intent);
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftNoticeLy) { // Navigation Menu - 일지소식
            Intent intent = new Intent(this, KangChunWebView.class);
            intent.putExtra("mode", KangChunWebView.WEB_MODE.NOTIFICATION);
            startActivity(intent);
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftGuidingLy) { // Navigation Menu - 일지 소개
            Intent intent = new Intent(this, KangChunWebView.class);
            intent.putExtra("mode", KangChunWebView.WEB_MODE.GUIDING);
            startActivity(intent);
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftInquiryLy) { // Navigation menu - 문의하기
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
            intent.putExtra("cd", "03005");
            startActivity(intent);
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.leftLogoutLy) {
            // Only a confirm button is given. Confirming clears the stored user data through
            // KangChunControl and then finishes this screen.
            Library.showAlertDialog(this, "로그아웃 하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    // 로그아웃
                    KangChunControl.ShareInstance().deleteKangChunUserData(KangChunMainActivity.this, false);
                    finish();
                }
            }, null, null, null, null);
        } else if (v.getId() == R.id.tabLy02) { // 상단 tab - 일지강천
            // Tabs reload only when the tab changes; setMenuTab(true) restarts at page 1 with the
            // latest order.
            if (mGbnMenu != KangChunControl.GBN_MENU.latest) {
                mGbnMenu = KangChunControl.GBN_MENU.latest;
                setMenuTab(true);
            }
        } else if (v.getId() == R.id.tabLy03) { // 상단 tab - 일지테마
            if (mGbnMenu != KangChunControl.GBN_MENU.theme) {
                mGbnMenu = KangChunControl.GBN_MENU.theme;
                setMenuTab(true);
            }
        } else if (v.getId() == R.id.tabLy04) { // 상단 tab - 오디오
            if (mGbnMenu != KangChunControl.GBN_MENU.audio) {
                mGbnMenu = KangChunControl.GBN_MENU.audio;
                setMenuTab(true);
            }
        } else if (v.getId() == R.id.tabLy05) { // 상단 tab - 검색
            // Search opens another screen and leaves mGbnMenu and the list unchanged.
            Intent intent = new Intent(this, KangChunTypeActivity.class);
            intent.putExtra("mode", "search");
            startActivity(intent);
        } else if (v.getId() == R.id.notLookMsgBtnLy) {
            topHelpMsgLy.setVisibility(View.GONE);
            // Saved as a preference, so the help header stays hidden on later launches as well,
            // unlike the close button below.
            Preferences.INSTANCE.setAppPreferencesPrimiteve("isNotNoticeOpenMsg", true);
            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.closeBtnLy) {
            // Hides the header only for this activity's lifetime; setMenuTab honours this flag
            // when the latest tab is shown again.
            isKcHelpPopup = false;
            topHelpMsgLy.setVisibility(View.GONE);
            ECTKApplication.INSTANCE.setKcTimeVal(0);
        } else if (v.getId() == R.id.latestSortLy) {
            // A sort change restarts at page 1, and the sort buttons are restyled right after the
            // request starts.
            if (currentOrder != ORDER_MODE.latest) {
                currentOrder = ORDER_MODE.latest;
                setInitData(true);
                setChangeSortBackground();
            }
        } else if (v.getId() == R.id.readingSortLy) {
            if (currentOrder != ORDER_MODE.readCnt) {
                currentOrder = ORDER_MODE.readCnt;
                setInitData(true);
                setChangeSortBackground();
            }
        } else if (v.getId() == R.id.preBtnImg) {
            // Going back clears isEndData, since the next arrow was only reachable from a page
            // with a full rowCnt of rows.
            pageNo--;
            isEndData = false;
            setInitData(false);
        } else if (v.getId() == R.id.nextBtnImg) {
            // isEndData is left as it is; the page that comes back decides whether the next arrow
            // stays.
            pageNo++;
            setInitData(false);
        }
    }

    /**
     * Sets the order back to latest, then styles the three tabs. The help header is shown only on
     * the latest tab, and the sort header only on the theme tab. Ends by loading through
     * setInitData.
     */
    private void setMenuTab(boolean isInit) {
        // Every call resets the order, including the one from onResume, so a readCnt sort does not
        // survive a return to this screen.
        currentOrder = ORDER_MODE.latest;

        if (mGbnMenu == KangChunControl.GBN_MENU.latest) {
            tab02.setTypeface(null, Typeface.BOLD);
            tab02.setTextColor(getResources().getColor(R.color.kangchun_tab_title_on_color));
            tab03.setTypeface(null, Typeface.NORMAL);
            tab03.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));
            tab04.setTypeface(null, Typeface.NORMAL);
            tab04.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));

            // The help header needs both conditions: the permanent preference not set, and the
            // close button not used during this activity's life.
            if (!Preferences.INSTANCE.getAppPreferencesBoolean("isNotNoticeOpenMsg") && isKcHelpPopup)
                topHelpMsgLy.setVisibility(View.VISIBLE);

            sortLy.setVisibility(View.GONE);
        } else if (mGbnMenu == KangChunControl.GBN_MENU.theme) {
            tab02.setTypeface(null, Typeface.NORMAL);
            tab02.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));
            tab03.setTypeface(null, Typeface.BOLD);
            tab03.setTextColor(getResources().getColor(R.color.kangchun_tab_title_on_color));
            tab04.setTypeface(null, Typeface.NORMAL);
            tab04.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));

            topHelpMsgLy.setVisibility(View.GONE);

            sortLy.setVisibility(View.VISIBLE);
            // Re-styles the sort buttons, because currentOrder was just set to latest above.
            setChangeSortBackground();
        } else {
            tab02.setTypeface(null, Typeface.NORMAL);
            tab02.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));
            tab03.setTypeface(null, Typeface.NORMAL);
            tab03.setTextColor(getResources().getColor(R.color.kangchun_tab_title_off_color));
            tab04.setTypeface(null, Typeface.BOLD);
            tab04.setTextColor(getResources().getColor(R.color.kangchun_tab_title_on_color));

            topHelpMsgLy.setVisibility(View.GONE);

            sortLy.setVisibility(View.GONE);
        }

        setInitData(isInit);
    }

    /**
     * Highlights the button for currentOrder and dims the other one; any order other than latest
     * counts as readCnt.
     */
    private void setChangeSortBackground() {
        if (currentOrder == ORDER_MODE.latest) {
            latestSortLy.setBackground(ContextCompat.getDrawable(this, R.drawable.select_tab_left_on));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.kangchun_tab_sort_on_color));
            readingSortLy.setBackground(ContextCompat.getDrawable(this, R.drawable.select_tab_right_off));
            readingSortTxt.setTextColor(Library.getAPIColor(this, R.color.kangchun_tab_sort_off_color));
        } else {
            latestSortLy.setBackground(ContextCompat.getDrawable(this, R.drawable.select_tab_left_off));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.kangchun_tab_sort_off_color));
            readingSortLy.setBackground(ContextCompat.getDrawable(this, R.drawable.select_tab_right_on));
            readingSortTxt.setTextColor(Library.getAPIColor(this, R.color.kangchun_tab_sort_on_color));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kangchun_menu, menu);
        // The close item is always made visible on this screen.
        menu.findItem(R.id.kangchun_close_menu).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens or closes the drawer; if the toggle does not handle the event, it falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerToggle.onOptionsItemSelected(item))
                return true;
        } else if (item.getItemId() == R.id.kangchun_close_menu) {
            // Confirming calls clearTimer; cancel just closes the dialog.
            Library.showAlertDialog(this, getResources().getString(R.string.kangchun_close_ment), getString(R.string.confirm),
                    (dialog, which) -> clearTimer(), null, null, getString(R.string.cancel), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; clearTimer runs before super handles the back
        // press.
        if (keyCode == 4) {
            clearTimer();
            clearTimer();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and count + 1 is the footer, so only positions 1 to count map
        // to arrInfo at position - 1; for example, position 3 is index 2.
        if (position > 0 && position <= kAdapter.getCount()) {
            // Open rows go to KangChunView with the current tab name; closed rows only show the
            // expiry dialog.
            if (arrInfo.get(position - 1).isOpen) { // 글이 열려 있을 경우
                Intent i = new Intent(this, KangChunView.class);
                i.putExtra("menu",mGbnMenu.name());
                i.putExtra("contIdx", arrInfo.get(position - 1).idx);
                startActivity(i);
            } else
                Library.showAlertDialog(this, "해당 글은 모바일에서 열람기간이 지난 강천입니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null, null, null);
        }
    }
}
