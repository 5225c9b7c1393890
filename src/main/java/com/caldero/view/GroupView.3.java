/*
 * Runs one chat room screen. On resume it works out the room title from the local database,
 * reloads or redraws the message list, and subscribes to the room's message feed. It also
 * registers a download-complete receiver that onPause unregisters again. Two bottom popups, one
 * for attachments and one for emoticons, are sized to the measured soft-keyboard height and share
 * that space, so opening one closes the other. A global layout listener keeps isKeyBoardVisible
 * and previousHeightDiffrence current and dismisses both popups when the keyboard shrinks. Room
 * title state is filled by settingRoomTitle and must be set before setActionBarTitle reads it.
 */
package com.caldero.view;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.info.Emoticon_Info;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.EmoticonController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.storage.StorageUtil;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click, emoticon-key, satellite and OTO message and notification handler,
 * so callbacks from all those sources land on this one instance and its shared fields.
 */
public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {
    private LinearLayout parentLayout, noFriendMsgLy, progressLy, emoticonBookmarkLy, emoticonRegisterLy, createMsgLy, bottomRegisterLy;
    private TextView plusFriendsHomeTxt;
    private ImageView rightAlarmMenu, emoticonNew, settingNewImg;
    /**
     * keyboardHeight is the height given to both popups; SELECT_TEXT_SIZE is reread from
     * preferences on every resume and falls back to 15 when unset.
     */
    private int groupCnt, SELECT_TEXT_SIZE, keyboardHeight;
    private String groupNm = "";
    private View emoticonView, popUpView;
    /**
     * A roomId of -1 means no room is resolved yet. topMsgId is reset to 0 whenever cached
     * messages are dropped.
     */
    private long roomId, topMsgId;
    private TASatelite satelite;
    private MODE current;
    private ListView contentList;
    /**
     * isDataBack decides in onResume whether to just redraw the existing list or load messages.
     * isEndData goes back to false together with topMsgId when the cache is cleared.
     */
    private Boolean isDataBack, isEndData;
    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<>();
    private ContentAdapter adapter = null;
    /**
     * Holds the emoticon tab cells; a tab click compares each cell's tag to highlight the chosen
     * one and clear the others.
     */
    private final ArrayList<LinearLayout> layouts;
    private PopupWindow popupWindow, emoticonWindow;
    private boolean isKeyBoardVisible;
    private ArrayList<Emoticon_Info> arrEmoticons;
    private RecyclerView emoRecyclerView;
    private ArrayList<Long> arrInviteOtoId;
    private String oneToOneRoomYn;
    private int gbn;
    private Boolean isSelfRoomView;
    private EmoListAdpater emoListAdpater;
    /**
     * Expected keys are "maxMsgId", holding a Long, and "readMsgs", holding an ArrayList<Long>.
     * onResume replays them through setMsgToRead whenever the map is non-empty.
     */
    private final HashMap<String, Object> tmpReadMsgInfo;

    /**
     * CREATEROOM means the room does not exist yet: the title comes from the invitees, and message
     * loading and list repositioning are skipped.
     */
    public enum MODE {
        GENERAL,
        CREATEROOM,
        INVITED
    }

    /**
     * The first settings row whose roomId matches supplies gbn; if no row matches, a row is
     * inserted with the current gbn. Example: a row with roomId "42" and gbn "0", viewed in room
     * 42, sets gbn to 0, inserts nothing and shows the alarm-off icon. Only gbn 1 shows the
     * alarm-on icon.
     */
    private void setPushAlarm() {
        ArrayList<HashMap<String, String>> arrSettingTable = ECTKTableDBbase.ShareInstance().select_tbPushSetting();
        boolean isSettingAlram = false;

        for (int i = 0; i < arrSettingTable.size(); i++) {
            if (Long.parseLong(arrSettingTable.get(i).get("roomId")) == roomId) {
                gbn = Integer.parseInt(arrSettingTable.get(i).get("gbn"));
                isSettingAlram = true;
                break;
            }
        }

        if (!isSettingAlram) {
            ECTKTableDBbase.ShareInstance().insert_tbPushSetting(roomId, gbn);
        }

        if (gbn == 1) {
            Glide.with(GroupView.this).load(R.drawable.ic_alarm).into(rightAlarmMenu);
        } else {
            Glide.with(GroupView.this).load(R.drawable.ic_alarm_off).into(rightAlarmMenu);
        }
    }


    /**
     * Acts as a toggle keyed on whether the attachment popup is showing. When opening, the
     * emoticon popup is closed first because both occupy the same bottom area. When closing, both
     * popups are dismissed and the keyboard is hidden.
     */
    private void openAndClosePopupWindow() {
        if (!popupWindow.isShowing()) {
            if (emoticonWindow != null) {
                if (emoticonWindow.isShowing()) {
                    emoticonWindow.dismiss();
                }
            }

            // The height is set again on every open because keyboardHeight can change after the
            // window was created.
            popupWindow.setHeight(keyboardHeight);
            // The bar under the popup is hidden while the keyboard is up and shown otherwise; the
            // dismiss listener from enablePopUpView hides it again.
            if (isKeyBoardVisible) {
                bottomRegisterLy.setVisibility(View.GONE);
            } else {
                bottomRegisterLy.setVisibility(View.VISIBLE);
            }

            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

            // The list is scrolled to its last row so the newest message stays in view above the
            // popup.
            setListBoottomPosMoving();

        } else {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            if (emoticonWindow != null) {
                if (emoticonWindow.isShowing()) {
                    emoticonWindow.dismiss();
                }
            }

            hideKeyboard();
        }
    }


    /**
     * The 200 ms delay lets the list lay out again after the popup changes the visible area. With
     * an empty adapter the requested selection is -1.
     */
    private void setListBoottomPosMoving() {
        contentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentList.setSelection(adapter.getCount() - 1);
            }
        }, 200L);
    }


    /**
     * A pos of 0 or below means the last row. Example: pos 0 with 10 rows selects row 9, while pos
     * 4 selects row 4. Focus is cleared first so it cannot pull the selection elsewhere, and the
     * 500 ms delay lets the adapter settle.
     */
    public void setListPositionChange(final int pos) {
        if (current != MODE.CREATEROOM) {
            contentList.clearFocus();

            contentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentList.setItemChecked(pos > 0 ? pos : adapter.getCount() - 1, true);
                    contentList.setSelection(pos > 0 ? pos : adapter.getCount() - 1);
                }
            }, 500L);
        }
    }


    /**
     * In create mode the title is the comma-joined nicknames of the invitees, skipping yourself
     * and unknown ids, while groupCnt counts every invitee. Example: invitees [self, A, B] give
     * "A,B" with a count of 3. Otherwise the room record is used in this order: the user's own
     * room name, the room name, the other member's name for one-to-one rooms, then a fixed label
     * chosen by member count.
     */
    private void settingRoomTitle() {
        if (current == MODE.CREATEROOM) {
            createMsgLy.setVisibility(View.VISIBLE);
            StringBuilder memebers = new StringBuilder();
            for (int i = 0; i < arrInviteOtoId.size(); i++) {
                EctkDbUserInfo userData = ECTKTableDBbase.ShareInstance().userInfo(arrInviteOtoId.get(i));
                if (userData != null && LoginControl.ShareInstance().getOTOId() != userData.otoId) {
                    if (memebers.length() > 0) memebers.append(",");
                    memebers.append(userData.nickNm);
                }
            }

            groupNm = memebers.toString();
            groupCnt = arrInviteOtoId.size();
            // Only the builder is cleared; groupNm already holds its own String from toString.
            memebers.setLength(0);

        } else {
            createMsgLy.setVisibility(View.GONE);
            if (roomId != -1) {
                // Viewing your own room forces one-to-one handling and uses your nickname, without
                // reading the room record.
                if (isSelfRoomView) {
                    oneToOneRoomYn = "Y";
                    groupNm = LoginControl.ShareInstance().getNickNm();
                } else {
                    EctkDbRoomInfo ri = ECTKTableDBbase.ShareInstance().roomInfo(roomId);
                    // If the room record is missing, the name, count and one-to-one flag keep
                    // their previous values.
                    if (ri != null) {
                        oneToOneRoomYn = ri.isOneToOneRoomYn;
                        groupCnt = ri.memCnt;
                        if (!TextUtils.isEmpty(ri.userRoomNm)) {
                            groupNm = ri.userRoomNm;
                        } else if (!TextUtils.isEmpty(ri.roomNm)) {
                            groupNm = ri.roomNm;
                        } else if (oneToOneRoomYn.equalsIgnoreCase("Y")) {
                            groupNm = ECTKTableDBbase.ShareInstance().roomGetMemberName(roomId);
                        } else {
                            // A member count of 0 or 1 means there is no other participant; the
                            // two fixed Korean strings are the "no participant" label and the
                            // "group chat" label.
                            if (groupCnt <= 1) {
                                groupNm = "대화상대 없음";
                            } else {
                                groupNm = "그룹대화";
                            }
                        }
                    }
                }
            }
        }

        // Must run after the fields above are set, since setActionBarTitle reads oneToOneRoomYn,
        // groupNm and groupCnt.
        setActionBarTitle();
    }


    /**
     * In create mode the count is appended only above two people; example: "A,B" with 3 gives "A,B
     * 3", but with 2 just "A,B". One-to-one rooms never show a count. Group rooms show "name
     * count" and pass true to checkOnAirRoomInfo, while every other case passes false.
     */
    private void setActionBarTitle() {
        String title;
        boolean isAirYn = false;

        if (current == MODE.CREATEROOM) {
            if (groupCnt <= 2) {
                title = groupNm;
            } else {
                title = groupNm + " " + groupCnt;
            }
        } else {
            if (oneToOneRoomYn.equalsIgnoreCase("Y")) {
                title = groupNm;

                ArrayList<EctkDbRoomMember> arrMember = ECTKTableDBbase.ShareInstance().roomMemberList(roomId);
                // The friend notice is checked only in ordinary positive rooms that are neither
                // your own room nor the admin room, and only when the room has exactly two
                // members.
                if (roomId != LoginControl.ShareInstance().getSelfRoomId() && roomId != LoginControl.ShareInstance().getAdminRoomId() && roomId > 0) {
                    if (arrMember.size() == 2) {
                        for (int i = 0; i < arrMember.size(); i++) {
                            if (arrMember.get(i).otoId != LoginControl.ShareInstance().getOTOId()) {
                                // The other member is looked up in the friend table by userId.
                                // Status "S" hides the not-a-friend notice, while any other
                                // status, or no friend row at all, shows it.
                                ArrayList<UserInfo> friendArrayList = ECTKTableDBbase.ShareInstance().select_tbFriendsInfo(null, arrMember.get(i).userId);
                                if (friendArrayList.size() > 0) {
                                    if (friendArrayList.get(0).status.equalsIgnoreCase("S")) {
                                        noFriendMsgLy.setVisibility(View.GONE);
                                    } else {
                                        noFriendMsgLy.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    noFriendMsgLy.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } else {
                title = groupNm + " " + groupCnt;
                isAirYn = true;
            }
        }

        plusFriendsHomeTxt.setText(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(GroupView.this, R.drawable.bg_chat_view_actionbar));
        }

        checkOnAirRoomInfo(isAirYn);
    }

    /**
     * Neither window is null-checked here, so both must already exist, as created by
     * enablePopUpView.
     */
    private void closePopupWindowView() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (emoticonWindow.isShowing()) {
            emoticonWindow.dismiss();
        }
    }

    /**
     * Builds one emoticon tab cell of the given pixel size, tagged with the file name that
     * getFileNm derives from lyId. The tag is what the click handler matches against every cell in
     * layouts.
     */
    private LinearLayout insertEmoticonLy(Bitmap bm, final String lyId, int _wSize, int _hSize) {
        final String emoIdxStr = ECTKApplication.eControl.getFileNm(lyId);
        final LinearLayout lll = new LinearLayout(getApplicationContext());
        lll.setTag(emoIdxStr);
        lll.setLayoutParams(new LinearLayout.LayoutParams(_wSize, _hSize));
        lll.setGravity(Gravity.CENTER);

        ImageView iv = new ImageView(getApplicationContext());
        iv.setLayoutParams(new LinearLayout.LayoutParams(_wSize, _hSize));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        iv.setImageBitmap(bm);
        lll.addView(iv);

        lll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every cell is visited: the matching one is highlighted and the rest are reset to
                // the plain background. The highlight is applied at once, before any asynchronous
                // download finishes.
                for (int i = 0; i < layouts.size(); i++) {
                    if (emoIdxStr.equals(layouts.get(i).getTag())) {
                        // The first entry of the first basic emoticon group is loaded with true;
                        // every other set is loaded with false.
                        if (emoIdxStr.equals(ECTKApplication.eControl.arrBasicEmoIdx.get(0).get(0))) {
                            loadEmotionsPackageInfo(emoIdxStr, true);
                        } else {
                            // A set that is not valid locally is fetched and then finalized before
                            // it is shown. If either step reports false, nothing is loaded and the
                            // panel keeps its old content, though the tab is still highlighted.
                            if (!ECTKApplication.eControl.isValidEmoticon(GroupView.this, emoIdxStr, -1)) {
                                ECTKApplication.eControl.getEmoticonImgs(GroupView.this, emoIdxStr, null, new EmoticonController.ResultBooleanCallback() {
                                    @Override
                                    public void resultCompleted(Boolean result) {
                                        if (result) {
                                            ECTKApplication.eControl.downloadCompleted(GroupView.this, emoIdxStr, null, new EmoticonController.ResultBooleanEmoticonCallback() {
                                                @Override
                                                public void resultCompleted(Boolean result) {
                                                    if (result) {
                                                        loadEmotionsPackageInfo(emoIdxStr, false);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                loadEmotionsPackageInfo(emoIdxStr, false);
                            }
                        }
                        layouts.get(i).setBackgroundColor(Color.parseColor("#AFB8C7"));
                        emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    } else {
                        layouts.get(i).setBackgroundColor(Color.parseColor("#F9F9F9"));
                    }
                }
            }
        });

        return lll;
    }


    /**
     * Estimates keyboard height on every layout pass as the root height minus the view height plus
     * status bar. The navigation bar height is added to the view height on devices without
     * hardware menu and back keys. Example: root 2000, view 1100, status bar 60 and no nav bar
     * give 840, so the keyboard counts as visible.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                parentLayout.getWindowVisibleDisplayFrame(r);

                                int screenHeight = parentLayout.getRootView().getHeight();
                                int viewHeight = parentLayout.getHeight();
                                if (hasSoftMenu()) {
                                    int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                                    if (resourceId > 0) {
                                        viewHeight += getResources().getDimensionPixelSize(resourceId);
                                    }
                                }

                                int statusBarHeight;

                                int statusbarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                                if (statusbarId > 0) {
                                    statusBarHeight = getResources().getDimensionPixelSize(statusbarId);
                                } else {
                                    statusBarHeight = 0;
                                }

                                // Space taken from the root view by the soft keyboard
                                int heightDifference = screenHeight - (viewHeight + statusBarHeight);
                                // A drop of more than 50 px since the previous pass means the
                                // keyboard shrank or closed, so both popups are dismissed.
                                // Example: 840 then 0 gives 840, which is above 50.
                                if (previousHeightDiffrence - heightDifference > 50) {
                                    popupWindow.dismiss();
                                    emoticonWindow.dismiss();
                                }

                                previousHeightDiffrence = heightDifference;

                                // Anything above 100 px counts as an open keyboard. The work runs
                                // only on the hidden-to-visible transition: the first measured
                                // height is stored under "popUpheight" once, when it is still 0,
                                // and changeKeyboardHeight is called.
                                if (heightDifference > 100) {
                                    if (!isKeyBoardVisible) {
                                        isKeyBoardVisible = true;
                                        if (Preferences.INSTANCE.getAppPreferencesInt("popUpheight") == 0) {
                                            Preferences.INSTANCE.setAppPreferencesPrimiteve("popUpheight", heightDifference);
                                        }

                                        changeKeyboardHeight(heightDifference);
                                    }
                                } else {
                                    if (isKeyBoardVisible) {
                                        isKeyBoardVisible = false;
                                    }
                                }
                            }
                        });
    }

    /**
     * An int field, so it starts at 0 and the first layout pass compares against 0.
     */
    int previousHeightDiffrence;

    /**
     * Reports a soft navigation bar only when the device has neither a permanent menu key nor a
     * hardware back key.
     */
    private boolean hasSoftMenu() {
        boolean hasSoftwareKey;

        boolean hasMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        hasSoftwareKey = !hasMenuKey && !hasBackKey;
        return hasSoftwareKey;
    }


    /**
     * Creates both popups full width and keyboardHeight tall with focusable false, so the activity
     * window keeps input focus and the keyboard stays attached to the text field. This must run
     * before any toggle, close or layout-listener code touches the windows.
     */
    private void enablePopUpView() {
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismiss listener hides the bar that goes with its popup, so that bar never
                // outlives the popup.
                bottomRegisterLy.setVisibility(View.GONE);
            }
        });

        emoticonWindow = new PopupWindow(emoticonView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        emoticonWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emoticonRegisterLy.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the emoticon grid from arrEmoticons: the basic set uses 6 columns and other sets 4.
     * The adapter is cleared first, so earlier sets never mix in, and a null list leaves the grid
     * empty.
     */
    private void enableEmoticonView(boolean isDefaultType, String currentEmoIdx) {
        emoListAdpater.clearData();

        int spanCnt = 4;
        if (isDefaultType) {
            spanCnt = 6;
        }

        emoRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCnt));

        emoListAdpater.setEmoType(isDefaultType);
        emoListAdpater.setCurrentEmoIdx(currentEmoIdx);

        if (arrEmoticons != null) {
            for (int i = 0; i < arrEmoticons.size(); i++) {
                emoListAdpater.addItem(arrEmoticons.get(i));
                emoListAdpater.notifyItemInserted(emoListAdpater.getItemCount());
            }
        }
    }


    /**
     * Pairs with the registration in onResume, so the receiver is active only while the screen is
     * in front. Clearing the shared download map also drops download entries tracked while the
     * screen was open.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(downloadCompleteReceiver);
        StorageUtil.INSTANCE.getMDownloadMap().clear();
    }


    /**
     * Listens for DownloadManager.ACTION_DOWNLOAD_COMPLETE; it is registered in onResume and
     * unregistered in onPause.
     */
    private final BroadcastReceiver downloadCompleteReceiver;


    /**
     * Refreshes the title, friends and emoticons, then either redraws the cached messages or loads
     * them (not in create mode). It then closes stale popups, rereads the text size, subscribes to
     * the feed, replays pending read receipts and registers the download receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        settingRoomTitle();
        getFriendsInfoLoaded();
        setRefreshEmoticon();

        if (isDataBack) {
            // The "msgDataRemove" flag is reset to false right away, so the cache is dropped only
            // once per request.
            if (Preferences.INSTANCE.getAppPreferencesBoolean("msgDataRemove")) {
                arrMsg.clear();
                isEndData = false;
                // With topMsgId at 0 and isEndData false, paging starts again from the newest
                // messages.
                topMsgId = 0;
                Preferences.INSTANCE.setAppPreferencesPrimiteve("msgDataRemove", false);
            }
            adapter.notifyDataSetChanged();
        } else {
            progressLy.setVisibility(View.GONE);
            if (current != MODE.CREATEROOM) {
                addMsgDataBind(false);
            }
        }

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        if (emoticonWindow != null) {
            if (emoticonWindow.isShowing()) {
                emoticonWindow.dismiss();
            }
        }

        SELECT_TEXT_SIZE = Preferences.INSTANCE.getAppPreferencesInt("txtSize");
        if (SELECT_TEXT_SIZE == 0) {
            SELECT_TEXT_SIZE = 15;
        }

        // Only a positive room id is subscribed, so a room that is still being created or
        // unresolved gets no feed.
        if (roomId > 0) {
            satelite.doSetMsgFeed(OTOControl.getSharedInstance().getToken(false), roomId, false);
        }

        if (tmpReadMsgInfo.size() > 0) {
            // The Object values are cast back to the Long and ArrayList<Long> that the map is
            // expected to hold.
            setMsgToRead((long) tmpReadMsgInfo.get("maxMsgId"), (ArrayList<Long>) tmpReadMsgInfo.get("readMsgs"));
        }

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, filter);
    }

    /**
     * The "new" badges show only when the list loads and reports new items; a failed load hides
     * them. The thumbnail tab strip is requested whatever the outcome.
     */
    private void setRefreshEmoticon() {
        ECTKApplication.eControl.loadUserEmoticonList(new EmoticonController.LoadEmoIdxCallback() {
            @Override
            public void resultCompleted(boolean status, final boolean isNew) {
                if (status) {
                    if (isNew) {
                        settingNewImg.setVisibility(View.VISIBLE);
                        emoticonNew.setVisibility(View.VISIBLE);
                    } else {
                        settingNewImg.setVisibility(View.GONE);
                        emoticonNew.setVisibility(View.GONE);
                    }
                } else {
                    settingNewImg.setVisibility(View.GONE);
                    emoticonNew.setVisibility(View.GONE);
                }

                // Cells are 52 by 41.6 dp turned into pixels; example: density 3 gives 156 by 124,
                // with 124.8 truncated.
                final int wSize = (int) (Library.getDensity(GroupView.this) * 52);
                final int hSize = (int) (Library.getDensity(GroupView.this) * 41.6);
                ECTKApplication.eControl.getEmoticonThumnails(GroupView.this, wSize, hSize, new EmoticonController.ResultBitmapArray() {
                    @Override
                    public void resultCompleted(final Bitmap[] emoThumImg) {
                        emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#F9F9F9"));
                        // A null thumbnail array leaves the tab strip unchanged, but the bookmark
                        // tab background has already been reset.
                        if (emoThumImg != null) {
                            addBottomEmoticonTabLy(emoThumImg, wSize, hSize);
                        }
                    }
                });
            }
        }, this, false);
    }
}
