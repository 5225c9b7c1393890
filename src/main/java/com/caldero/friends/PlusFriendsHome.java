/*
 * Shows the home page of one plus-friend channel: a header with its avatar, name and action
 * buttons, above a notice tab and a profile tab. onCreate reads the channel's otoId and the
 * starting tab from the intent, builds the views and asks FriendsController to load the friend
 * list. iFLoaded picks this channel's entry from that list, and setPlusFriendsInfo renders it from
 * local data. It then fetches the server profile, which replaces the profile rows and adds
 * notices. Network actions share the isCommunication flag. The favorite list belongs to
 * TabMainActivity and is changed here in place.
 */
package com.caldero.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.gift.GiftTabActivity;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.PlusFriendsMsgInfo;
import com.caldero.info.ProfileInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.IntentBannerController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.profile.data.ProfileController;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.GroupView;
import com.caldero.view.imgview.MultImageView;
import com.caldero.view.imgview.SingleImgView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves every header control and tells them apart by view id.
 */
public class PlusFriendsHome extends BasicActivity implements View.OnClickListener {
    /**
     * Comes from the "otoId" intent extra, and 0 means the extra was absent. Negated, it is this
     * channel's room id in the favorite list, the local DB and GroupView, so otoId 100 maps to
     * room -100.
     */
    private long pfOtoId;
    /**
     * Stays empty until the server profile arrives. It is then used as the sender id of the image
     * messages built for slide-image buttons.
     */
    private String pfUserId = "";
    /**
     * The tab now shown. setTabStatus keeps it current, and the server refresh re-applies it so
     * new data lands in the visible tab.
     */
    private STATUSMODE currentMode;
    /**
     * Stays null until iFLoaded finds the matching channel. The click handlers and the slide-image
     * code read it without a null check.
     */
    private PlusFriendsInfo pFriendsInfo = null;
    /**
     * Holds the same list object as TabMainActivity, so adds and removes here change that
     * activity's favorites. TabMainActivity.tabActivity must already be a TabMainActivity when
     * this activity is constructed.
     */
    private final ArrayList<Long> arrFavorite = ((TabMainActivity) TabMainActivity.tabActivity).arrFavoriteRoomId;
    /**
     * isChkFavorite records whether -pfOtoId is in arrFavorite. isCommunication is true while an
     * add, delete or bookmark request is in flight, so further taps show a busy toast instead of
     * sending again. Both are boxed and must be set before their first unboxing, which onCreate
     * does.
     */
    private Boolean isChkFavorite, isCommunication;

    private ImageView plusFriendsImg, bookmarkImg;
    private TextView plusFriendsNm, noticeTabTxt, profileTabTxt;

    private LinearLayout plusFriendsAddLy, plusFriendDeleteLy, plusFriendBookmarkLy;
    private View lineProfile, lineNotice;
    private ListView profileList;
    private MainNoticeAdapter mainAdapter;
    private ProfileAdapter pAdapter;

    /**
     * Every notice received from the server. The list shows these only after setTabStatus copies
     * them into arrTemp.
     */
    private final ArrayList<PlusFriendsMsgInfo> arrNews = new ArrayList<>();
    /**
     * The rows MainNoticeAdapter shows. It holds a copy of arrNews on the notice tab and is empty
     * on the profile tab, so there the main list shows only its header.
     */
    private final ArrayList<PlusFriendsMsgInfo> arrTemp = new ArrayList<>();
    /**
     * Backs ProfileAdapter. Each entry is one typed row: intro, phone, url or address.
     */
    private final ArrayList<PlusFriendsProfileInfo> arrProfile = new ArrayList<>();
    private final HashMap<String, Bitmap> imgFiles = new HashMap<>();

    /**
     * Receives the friend list loaded in onCreate and scans the plus-friend part for the entry
     * whose otoId equals pfOtoId. If nothing matches, pFriendsInfo stays null and the page keeps
     * its empty header.
     */
    private final FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(final ArrayList<UserInfo> arrUserInfo, final ArrayList<PlusFriendsInfo> _arrPFInfo, int cnt) {
            if (_arrPFInfo != null) {
                for (int i = 0; i < _arrPFInfo.size(); i++) {
                    // Linear scan, and the first matching entry wins.
                    if (_arrPFInfo.get(i).otoId == pfOtoId) {
                        pFriendsInfo = _arrPFInfo.get(i);
                        break;
                    }
                }

                // Rendering starts only after a match, because setPlusFriendsInfo and
                // setFriendsStatus dereference pFriendsInfo.
                if (pFriendsInfo != null) {
                    setPlusFriendsInfo();
                }
            }
        }
    };

    private LinearLayout plusFriendsShortcutsLy;
    private LinearLayout plusFriendsGiftLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plus_friends_home_layout);
        // Both flags are boxed Booleans, so they must hold a value here before onClick or
        // setPlusFriendsInfo unboxes them.
        isChkFavorite = isCommunication = false;

        pfOtoId = getIntent().getLongExtra("otoId", 0);
        currentMode = (STATUSMODE) getIntent().getSerializableExtra("type");
        // A missing or unreadable "type" extra opens the profile tab.
        currentMode = currentMode == null ? STATUSMODE.PROFILE : currentMode;

        // The alert only finishes the activity when the user confirms it. Until then the rest of
        // onCreate still runs with otoId 0.
        if (pfOtoId == 0) {
            Library.showAlertDialog(this, "알 수 없는 OTOID 정보입니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
                    , null, null, null, null);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.plusfriends_actionbar_title_main));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        // Inflated with no parent so it can become the main list's header. The tab bar and buttons
        // then scroll with the notices.
        View headerView = getLayoutInflater().inflate(R.layout.plus_friends_home_header, null, false);

        plusFriendsImg = headerView.findViewById(R.id.plusFriendsImg);
        plusFriendsNm = headerView.findViewById(R.id.plusFriendsNm);
        plusFriendsAddLy = headerView.findViewById(R.id.plusFriendsAddLy);
        plusFriendDeleteLy = headerView.findViewById(R.id.plusFriendDeleteLy);
        plusFriendsShortcutsLy = headerView.findViewById(R.id.plusFriendsShortcutsLy);
        plusFriendsGiftLy = headerView.findViewById(R.id.plusFriendsGiftLy);
        bookmarkImg = headerView.findViewById(R.id.bookmarkImg);
        plusFriendBookmarkLy = headerView.findViewById(R.id.plusFriendBookmarkLy);

        LinearLayout noticeTabLy = headerView.findViewById(R.id.noticeTabLy);
        noticeTabTxt = headerView.findViewById(R.id.noticeTabTxt);
        LinearLayout profileTabLy = headerView.findViewById(R.id.profileTabLy);
        profileTabTxt = headerView.findViewById(R.id.profileTabTxt);
        lineProfile = headerView.findViewById(R.id.line_profile);
        lineNotice = headerView.findViewById(R.id.line_notice);

        ListView mListView = findViewById(R.id.mainListView);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mainAdapter = new MainNoticeAdapter());

        // Profile rows use a separate ListView, and setTabStatus shows or hides it.
        profileList = findViewById(R.id.profileListView);
        profileList.setAdapter(pAdapter = new ProfileAdapter());

        plusFriendsGiftLy.setVisibility(pfOtoId == 25281 ? View.VISIBLE : View.GONE);//선물 메뉴는 이 OTOID에서만 노출됩니다.

        plusFriendsImg.setOnClickListener(this);
        noticeTabLy.setOnClickListener(this);
        profileTabLy.setOnClickListener(this);
        plusFriendsAddLy.setOnClickListener(this);
        plusFriendDeleteLy.setOnClickListener(this);
        plusFriendsShortcutsLy.setOnClickListener(this);
        plusFriendsGiftLy.setOnClickListener(this);
        plusFriendBookmarkLy.setOnClickListener(this);

        // The callback is registered before loading starts, so the result always reaches iFLoaded.
        // It is keyed to the logged-in user's id.
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late load result from touching this destroyed activity's views.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
    }

    /**
     * Renders the locally loaded channel first, then requests the server profile, which overwrites
     * the name, avatar and profile rows and appends notices. The favorite check looks for the
     * negated id; for otoId 25 it searches arrFavorite for -25.
     */
    private void setPlusFriendsInfo() {
        isChkFavorite = false;
        if (arrFavorite != null) {
            for (int i = 0; i < arrFavorite.size(); i++) {
                // The stored Long is unboxed and compared to the negated long as a number.
                if (arrFavorite.get(i) == -pfOtoId) {
                    isChkFavorite = true;
                    break;
                }
            }
        }

        if (isChkFavorite) {
            bookmarkImg.setImageResource(R.drawable.ic_bookmark_ver_02);
        } else {
            bookmarkImg.setImageResource(R.drawable.btn_unbookmark_01);
        }

        // Loads the thumbnail cropped to a circle and gives up after 10000 ms.
        Glide.with(this)
                .load(pFriendsInfo.thumbNail)
                .apply(RequestOptions.circleCropTransform())
                .timeout(10000)
                .into(plusFriendsImg);
        plusFriendsNm.setText(pFriendsInfo.nickNm);

        // Rows are added in a fixed order: intro, phone, url, address. Empty fields add no row.
        // The type strings must match the cases in ProfileAdapter.getView.
        if (!TextUtils.isEmpty(pFriendsInfo.introduce)) {
            arrProfile.add(new PlusFriendsProfileInfo("ment", pFriendsInfo.introduce));
        }

        if (!TextUtils.isEmpty(pFriendsInfo.phone)) {
            arrProfile.add(new PlusFriendsProfileInfo("phone", pFriendsInfo.phone));
        }

        if (!TextUtils.isEmpty(pFriendsInfo.url)) {

            arrProfile.add(new PlusFriendsProfileInfo("url", pFriendsInfo.url));
        }

        if (!TextUtils.isEmpty(pFriendsInfo.address)) {
            arrProfile.add(new PlusFriendsProfileInfo("address", pFriendsInfo.address));
        }

        pAdapter.notifyDataSetChanged();

        // The buttons are set before the tab. setTabStatus also notifies the adapters, so the new
        // rows appear.
        setFriendsStatus();
        setTabStatus(currentMode);

        // Asynchronous. Until it answers, the page shows the locally loaded data. A failure or
        // error only logs, so that data stays.
        RetrofitController.INSTANCE.getUserProfileInfo(pfOtoId, null, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ProfileController.INSTANCE.getJSONParsingUserProfileInfo(data, new ProfileController.CallbackProfileInfo() {
                    @Override
                    public void resultComplited(ProfileInfo pInfo, List<PlusFriendsMsgInfo> arrPMInfo) {
                        // A null profile leaves everything as rendered from local data.
                        if (pInfo != null) {
                            // Cleared and rebuilt, so the server values replace the local rows
                            // instead of adding to them.
                            arrProfile.clear();

                            pfUserId = pInfo.userId;
                            plusFriendsNm.setText(pInfo.nickNm);

                            if (!TextUtils.isEmpty(pInfo.introDesc)) {
                                arrProfile.add(new PlusFriendsProfileInfo("ment", pInfo.introDesc));
                            }

                            if (!TextUtils.isEmpty(pInfo.representtel)) {
                                arrProfile.add(new PlusFriendsProfileInfo("phone", pInfo.representtel));
                            }

                            if (!TextUtils.isEmpty(pInfo.url)) {
                                arrProfile.add(new PlusFriendsProfileInfo("url", pInfo.url));
                            }

                            if (!TextUtils.isEmpty(pInfo.address)) {
                                arrProfile.add(new PlusFriendsProfileInfo("address", pInfo.address));
                            }

                            // Notices are appended to arrNews. They become visible only when
                            // setTabStatus copies them into arrTemp. arrPMInfo must not be null
                            // here.
                            if (arrPMInfo.size() > 0) {
                                arrNews.addAll(arrPMInfo);
                            }

                            // Re-applies the current tab so the refreshed rows or notices show
                            // without a tap.
                            setTabStatus(currentMode);
                            // Caches the fresh name, thumbnail and intro in the local DB.
                            // pInfo.otoId must be a numeric string, or Long.parseLong throws.
                            ECTKTableDBbase.ShareInstance().userUpdate(Long.parseLong(pInfo.otoId), pInfo.nickNm, pInfo.thumb, pInfo.introDesc);

                            // The isFinishing check skips the avatar load once the activity is
                            // closing. The application context ties the request to the app, not to
                            // this activity's lifecycle.
                            if (!isFinishing()) {
                                Glide.with(getApplicationContext())
                                        .load(pInfo.thumb)
                                        .apply(RequestOptions.circleCropTransform())
                                        .timeout(10000)
                                        .into(plusFriendsImg);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getUserProfileInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getUserProfileInfo", "error:" + t.getMessage());
            }
        });
    }

    /**
     * A receiveYn of "Y" in any letter case means subscribed: the page shows delete and bookmark
     * and hides add. Any other value shows only add. receiveYn must not be null.
     */
    private void setFriendsStatus() {
        if (pFriendsInfo.receiveYn.toUpperCase().equals("Y")) {
            plusFriendsAddLy.setVisibility(View.GONE);
            plusFriendDeleteLy.setVisibility(View.VISIBLE);
            plusFriendBookmarkLy.setVisibility(View.VISIBLE);
        } else {
            plusFriendsAddLy.setVisibility(View.VISIBLE);
            plusFriendDeleteLy.setVisibility(View.GONE);
            plusFriendBookmarkLy.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the visible tab. It updates currentMode, the tab text colors, and the indicator
     * heights (3 dp for the selected tab, 1 dp for the other), then swaps the content. A null mode
     * changes nothing.
     */
    private void setTabStatus(STATUSMODE _mode) {
        if (_mode == STATUSMODE.NOTICE) {
            currentMode = STATUSMODE.NOTICE;

            noticeTabTxt.setTextColor(getResources().getColor(R.color.plus_friends_tab_select_on_color));
            lineNotice.setBackgroundColor(getResources().getColor(R.color.plus_friends_tab_select_on_color));

            profileTabTxt.setTextColor(getResources().getColor(R.color.plus_friends_tab_select_off_text_color));
            lineProfile.setBackgroundColor(getResources().getColor(R.color.plus_friends_tab_select_off_color));

            // The (int) cast drops any fraction of the converted pixel height.
            ViewGroup.LayoutParams param = lineNotice.getLayoutParams();
            param.height = (int) Library.getDpToPixel(this, 3.0f);
            lineNotice.setLayoutParams(param);

            param = lineProfile.getLayoutParams();
            param.height = (int) Library.getDpToPixel(this, 1.0f);
            lineProfile.setLayoutParams(param);

            // arrTemp is rebuilt as a full copy each time, so notices added since the last switch
            // show up and switching twice does not duplicate rows.
            arrTemp.clear();
            arrTemp.addAll(arrNews);
            mainAdapter.notifyDataSetChanged();
            profileList.setVisibility(View.GONE);

        } else if (_mode == STATUSMODE.PROFILE) {
            currentMode = STATUSMODE.PROFILE;

            noticeTabTxt.setTextColor(getResources().getColor(R.color.plus_friends_tab_select_off_text_color));
            lineNotice.setBackgroundColor(getResources().getColor(R.color.plus_friends_tab_select_off_color));

            profileTabTxt.setTextColor(getResources().getColor(R.color.plus_friends_tab_select_on_color));
            lineProfile.setBackgroundColor(getResources().getColor(R.color.plus_friends_tab_select_on_color));

            ViewGroup.LayoutParams param = lineProfile.getLayoutParams();
            param.height = (int) Library.getDpToPixel(this, 3.0f);
            lineProfile.setLayoutParams(param);

            param = lineNotice.getLayoutParams();
            param.height = (int) Library.getDpToPixel(this, 1.0f);
            lineNotice.setLayoutParams(param);

            // With arrTemp empty, the main list shows only its header, and profileList below it
            // shows the profile rows.
            arrTemp.clear();
            pAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            profileList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.plusFriendsImg) {
            // Opens a full-screen preview of the thumbnail. It passes the channel name as
            // "groupNm" and the intro text as "nickNm".
            Intent intent = new Intent(this, SingleImgView.class);
            intent.putExtra("previewUrl", pFriendsInfo.thumbNail);
            intent.putExtra("groupNm", pFriendsInfo.nickNm);
            intent.putExtra("nickNm", pFriendsInfo.introduce);
            startActivity(intent);

        } else if (v.getId() == R.id.plusFriendsAddLy) {
            // Add and delete go through setPlusFriendsStatus only when no other request is
            // pending.
            if (!isCommunication) {
                setPlusFriendsStatus(true);
            } else {
                Toast.makeText(this, "통신중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.plusFriendDeleteLy) {
            if (!isCommunication) {
                setPlusFriendsStatus(false);
            } else {
                Toast.makeText(this, "통신중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.plusFriendsShortcutsLy) {
            // Opens the channel's chat room (-pfOtoId) only if the local DB has it. Any open
            // GroupView is closed first, then this page finishes, leaving the new room on top.
            if (ECTKTableDBbase.ShareInstance().roomChkExists(-pfOtoId)) {
                if (GroupView.viewActivity != null) {
                    GroupView.viewActivity.finish();
                }

                Intent intent = new Intent(this, GroupView.class);
                intent.putExtra("MODE", GroupView.MODE.GENERAL);
                intent.putExtra("roomId", -pfOtoId);
                startActivity(intent);
                finish();

            } else {
                Library.showAlert(this, "저장된 메시지가 없습니다.");
            }

        } else if (v.getId() == R.id.plusFriendsGiftLy) {
            // Reachable only when the gift row is visible, as set in onCreate. This page closes
            // after it.
            startActivity(new Intent(PlusFriendsHome.this, GiftTabActivity.class));
            finish();

        } else if (v.getId() == R.id.plusFriendBookmarkLy) {
            // Toggles the favorite on the server, sending the opposite of isChkFavorite for room
            // -pfOtoId. Only a "success" result changes the shared list, the icon and the toast,
            // and then asks TabMainActivity to refresh its friend data.
            if (!isCommunication) {
                isCommunication = true;

                RetrofitController.INSTANCE.setFavoriteStatus(!isChkFavorite, -pfOtoId, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jo = new JSONObject(data);
                            // The result is URL-decoded as UTF-8. optString gives "" for a missing
                            // key, so a bad reply fails the comparison instead of throwing.
                            String result = URLDecoder.decode(jo.optString("result"), "UTF-8");

                            if (result.equalsIgnoreCase("success")) {
                                String toastMsg = "";

                                // Removes the first entry equal to -pfOtoId. If none matches, the
                                // flag and icon stay as they were and the toast text stays "".
                                if (isChkFavorite) {
                                    for (int i = 0; i < arrFavorite.size(); i++) {
                                        if (arrFavorite.get(i) == -pfOtoId) {
                                            isChkFavorite = false;
                                            // remove(int) removes by position, so the loop index
                                            // is passed rather than the value.
                                            arrFavorite.remove(i);

                                            bookmarkImg.setImageResource(R.drawable.btn_unbookmark_01);
                                            toastMsg = getString(R.string.cancel_from_favorites);
                                            break;
                                        }
                                    }

                                } else {
                                    isChkFavorite = true;
                                    // -pfOtoId is boxed into a Long as it is added.
                                    arrFavorite.add(-pfOtoId);

                                    toastMsg = getString(R.string.register_to_favorites);
                                    bookmarkImg.setImageResource(R.drawable.ic_bookmark_ver_02);
                                }


                                Toast.makeText(PlusFriendsHome.this, toastMsg, Toast.LENGTH_SHORT).show();
                                ((TabMainActivity) TabMainActivity.tabActivity).setUserFriendInfo();
                                // isCommunication is released on every outcome of this request.
                                isCommunication = false;
                            }
                        } catch (Exception e) {
                            // Bad JSON or bad decoding is only logged. The finally block below
                            // still clears isCommunication.
                            Log.e("setFavoriteStatus_data_error", e.toString());
                        } finally {
                            isCommunication = false;
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.e("setFavoriteStatus", "fail code:" + code);
                        isCommunication = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("setFavoriteStatus", "error:" + t);
                        isCommunication = false;
                    }
                });

            } else {
                Toast.makeText(this, "통신중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.noticeTabLy) {
            setTabStatus(STATUSMODE.NOTICE);

        } else if (v.getId() == R.id.profileTabLy) {
            setTabStatus(STATUSMODE.PROFILE);
        }
    }

    /**
     * Sends a subscribe (true) or unsubscribe (false) request for this channel. On "SUCCESS" it
     * updates receiveYn and the buttons. An unsubscribe also asks the server to drop the favorite
     * and removes it locally. The flag is cleared at the end of the outer onSuccess, before that
     * second request answers.
     */
    private void setPlusFriendsStatus(final Boolean _isAdd) {
        isCommunication = true;

        RetrofitController.INSTANCE.insertDeletePlusFriend(pfOtoId, _isAdd, false, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // An empty body skips parsing and shows no toast, but the flag is still cleared
                // below.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        String result = URLDecoder.decode(jo.optString("result"), "UTF-8");

                        if (result.toUpperCase().equals("SUCCESS")) {
                            // The cached channel info is updated in place instead of reloading the
                            // friend list.
                            pFriendsInfo.receiveYn = _isAdd ? "Y" : "N";
                            setFriendsStatus();
                            // Here _isAdd is false, so the nested request asks the server to set
                            // the favorite off.
                            if (!_isAdd) {
                                //친구 삭제시 즐겨찾기 해제 요청
                                RetrofitController.INSTANCE.setFavoriteStatus(_isAdd, -pfOtoId,
                                        new RetrofitController.RetrofitCallback<String>() {
                                            @Override
                                            public void onSuccess(String data) {
                                                try {
                                                    JSONObject jo = new JSONObject(data);
                                                    String result = URLDecoder.decode(jo.optString("result"), "UTF-8");

                                                    if (result.equalsIgnoreCase("success")) {
                                                        // On success it removes -pfOtoId from the shared
                                                        // list by index and resets the icon. No toast
                                                        // follows.
                                                        for (int i = 0; i < arrFavorite.size(); i++) {
                                                            if (arrFavorite.get(i) == -pfOtoId) {
                                                                isChkFavorite = false;
                                                                arrFavorite.remove(i);
                                                                bookmarkImg.setImageResource(R.drawable.btn_unbookmark_01);
                                                                break;
                                                            }
                                                        }
                                                        isCommunication = false;
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("setFavoriteStatus_data_error", e.toString());
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code) {
                                                Log.e("setFavoriteStatus", "fail code:" + code);
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Log.e("setFavoriteStatus", "error:" + t);
                                            }
                                        });
                            }
                        } else {
                            // Any result other than "SUCCESS" in any letter case, or a parse
                            // failure below, shows the generic error toast.
                            Toast.makeText(PlusFriendsHome.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PlusFriendsHome.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                    }
                }

                isCommunication = false;
            }

            @Override
            public void onFailure(int code) {
                Log.e("setPlusFriendsStatus", "fail code:" + code);
                isCommunication = false;
            }

            @Override
            public void onError(Throwable t) {
                Log.e("setPlusFriendsStatus", "error:" + t);
                isCommunication = false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this page. The item still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes its count and items from arrTemp, not from ArrayAdapter's own storage. Calling
     * notifyDataSetChanged after changing arrTemp is enough. getView inflates its own row layout,
     * so the resource passed to super does not shape rows.
     */
    private class MainNoticeAdapter extends ArrayAdapter<PlusFriendsMsgInfo> {
        public MainNoticeAdapter() {
            super(PlusFriendsHome.this, R.layout.plus_friends_home_layout);
        }

        @Override
        public int getCount() {
            return arrTemp.size();
        }

        @Override
        public PlusFriendsMsgInfo getItem(int position) {
            return arrTemp.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter's getItemId returns the position itself.
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsHolder holder;

            // View-holder pattern: a new row caches its child views in a tag, and recycled rows
            // reuse them without new findViewById calls.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.plus_friends_home_notice_item, null);

                holder = new NewsHolder();
                holder.itemRegDate = convertView.findViewById(R.id.itemRegDate);
                holder.itemContent = convertView.findViewById(R.id.itemContent);
                holder.itemImage = convertView.findViewById(R.id.itemImage);
                holder.itemBtnLy = convertView.findViewById(R.id.itemBtnLy);
                holder.itemBtnTitle = convertView.findViewById(R.id.itemBtnTitle);

                convertView.setTag(holder);

            } else {
                holder = (NewsHolder) convertView.getTag();
            }

            TextView itemRegDate = holder.itemRegDate;
            TextView itemContent = holder.itemContent;
            ImageView itemImage = holder.itemImage;
            LinearLayout itemBtnLy = holder.itemBtnLy;
            TextView itemBtnTitle = holder.itemBtnTitle;

            // Visibility is set in both branches, because a recycled row may still carry the image
            // state of its previous position.
            if (!TextUtils.isEmpty(arrTemp.get(position).imgUrl)) {
                itemImage.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(arrTemp.get(position).imgUrl)
                        .timeout(10000)
                        .into(itemImage);

            } else {
                itemImage.setVisibility(View.GONE);
            }

            itemRegDate.setText(arrTemp.get(position).dtm);
            itemContent.setText(arrTemp.get(position).content);

            // The button shows only when both a title and a link are present.
            if (!TextUtils.isEmpty(arrTemp.get(position).btnTitle) && !TextUtils.isEmpty(arrTemp.get(position).btnLink)) {
                itemBtnLy.setVisibility(View.VISIBLE);
                itemBtnTitle.setText(arrTemp.get(position).btnTitle);

                // A new listener is set on every bind. It captures this position and reads arrTemp
                // when clicked, so it acts on the notice shown at click time.
                itemBtnLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentBannerController ibc;

                        final Uri bannerUri = Uri.parse(arrTemp.get(position).btnLink);
                        // A link whose host is "slideimg" (any letter case) and has a non-empty
                        // "imgArrUrl" query fetches an image list and opens it in MultImageView.
                        // Every other link goes to IntentBannerController.
                        if (bannerUri != null && "slideimg".equalsIgnoreCase(bannerUri.getHost())) {
                            String urliString = bannerUri.getQueryParameter("imgArrUrl");
                            if (!TextUtils.isEmpty(urliString)) {
                                RetrofitController.INSTANCE.getSlideImgList(urliString, new RetrofitController.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        if (!TextUtils.isEmpty(data)) {
                                            try {
                                                JSONObject jo = new JSONObject(data);
                                                // Unlike optString elsewhere, getString throws when
                                                // "result" is missing. The catch below logs it.
                                                String result = URLDecoder.decode(jo.getString("result"), "UTF-8");

                                                if (result.equalsIgnoreCase("success")) {
                                                    ArrayList<String> arrList = new ArrayList<>();

                                                    JSONArray list = jo.getJSONArray("list");
                                                    for (int i = 0; i < list.length(); i++) {
                                                        // Each array element is turned into its string form,
                                                        // whether it came as a string or another JSON value.
                                                        arrList.add(list.get(i).toString());
                                                    }

                                                    // An empty list opens nothing.
                                                    if (arrList.size() > 0) {
                                                        ArrayList<EctkDbMsgInfo> arrImgList = new ArrayList<>();

                                                        // Each URL becomes an "IMG" message in room
                                                        // -pfOtoId. It carries the notice's msgIdx, the
                                                        // channel name and pfUserId, and the URL fills two
                                                        // of its fields.
                                                        for (int i = 0; i < arrList.size(); i++) {
                                                            arrImgList.add(new EctkDbMsgInfo(
                                                                    arrTemp.get(position).msgIdx, "", pfOtoId, 0L,
                                                                    -pfOtoId, "Y", 0, "IMG", arrList.get(i),
                                                                    pFriendsInfo.nickNm, arrList.get(i), pfUserId,
                                                                    "", "", "", "", "N", 0L, -1L, -1L, "")
                                                            );
                                                        }

                                                        Intent pfImgIntent = new Intent(PlusFriendsHome.this, MultImageView.class);
                                                        pfImgIntent.putExtra("arrPfImg", arrImgList);
                                                        pfImgIntent.putExtra("groupNm", pFriendsInfo.nickNm);
                                                        startActivity(pfImgIntent);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.e("getSlideImgList_Json_Error", e.toString());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        Log.e("getSlideImgList", "fail code:" + code);
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        Log.e("getSlideImgList", "error:" + t);
                                    }
                                });
                            }

                        } else {
                            ibc = new IntentBannerController();
                            // Non-slide links are handed to IntentBannerController with this
                            // activity as context.
                            ibc.dataKindsClassify(PlusFriendsHome.this, arrTemp.get(position).btnLink, null, 1);
                        }
                    }
                });

            } else {
                itemBtnLy.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * itemContent is typed EmoticonTextView, so the view with id itemContent in the notice row
     * layout must be that type.
     */
    private class NewsHolder {
        TextView itemRegDate;
        EmoticonTextView itemContent;
        ImageView itemImage;

        LinearLayout itemBtnLy;
        TextView itemBtnTitle;
    }

    /**
     * Mirrors MainNoticeAdapter but reads arrProfile, with one icon-and-text row per entry.
     */
    private class ProfileAdapter extends ArrayAdapter<PlusFriendsProfileInfo> {
        public ProfileAdapter() {
            super(PlusFriendsHome.this, R.layout.plus_friends_home_layout);
        }

        @Override
        public int getCount() {
            return arrProfile.size();
        }

        @Override
        public PlusFriendsProfileInfo getItem(int position) {
            return arrProfile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProfileHolder holder;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.plus_friends_home_profile_item, null);

                holder = new ProfileHolder();
                holder.itemImg = convertView.findViewById(R.id.itemImg);
                holder.itemTxt = convertView.findViewById(R.id.itemTxt);

                convertView.setTag(holder);

            } else {
                holder = (ProfileHolder) convertView.getTag();
            }

            ImageView itemImg = holder.itemImg;
            TextView itemTxt = holder.itemTxt;

            // The row type picks the icon. "ment" hides it, and the other three show their own
            // icon. A type outside these four keeps whatever icon state the recycled row had.
            switch (arrProfile.get(position).type) {
                case "ment":
                    itemImg.setVisibility(View.GONE);
                    break;

                case "phone":
                    itemImg.setImageResource(R.drawable.btn_call_small_blue_01);
                    itemImg.setVisibility(View.VISIBLE);
                    break;

                case "url":
                    itemImg.setImageResource(R.drawable.ic_web_small_blue_01);
                    itemImg.setVisibility(View.VISIBLE);
                    break;

                case "address":
                    itemImg.setImageResource(R.drawable.ic_location_small_blue_01);
                    itemImg.setVisibility(View.VISIBLE);
                    break;
            }

            itemTxt.setText(arrProfile.get(position).msg);

            return convertView;
        }
    }

    private class ProfileHolder {
        ImageView itemImg;
        TextView itemTxt;
    }

    /**
     * One profile row. type is one of the four strings ProfileAdapter.getView switches on, and msg
     * is the text shown.
     */
    public class PlusFriendsProfileInfo {
        private String type, msg;

        public PlusFriendsProfileInfo(String _type, String _msg) {
            this.type = _type;
            this.msg = _msg;
        }
    }

    /**
     * The starting tab is passed through the "type" intent extra as a Serializable. Enums are
     * Serializable, so this enum can be read back in onCreate.
     */
    public enum STATUSMODE {
        NOTICE,
        PROFILE
    }
}
