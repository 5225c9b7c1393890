/*
 * Builds the chat room screen. onCreate reads the launch mode and room id from the intent and
 * records the id as the current room. It then inflates the message list, notice banner, bottom
 * input bar, attachment-menu and emoticon popups and the right-hand member drawer, and routes
 * their clicks to this activity. Text typed into the input is saved as a per-room draft and
 * scanned for parenthesised keywords, which are drawn as emoticon spans. Admin rooms hide the
 * input bar and lock the drawer, and only GENERAL rooms fetch a notice from the server, which is
 * shown only if its registration time differs from the one last stored.
 */
package com.caldero.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonInfoList;
import com.caldero.emoticon.EmoticonSpan;
import com.caldero.emoticon.EmoticonTextView;
import com.caldero.encryption.AES256Cipher;
import com.caldero.friends.PlusFriendsHome;
import com.caldero.gift.GiftTabActivity;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.Emoticon_Info;
import com.caldero.info.GroupMemberInfo;
import com.caldero.library.AppControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.EmoticonController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.profile.MemberProfileView;
import com.caldero.push.NotificationUtils;
import com.caldero.view.chat.MenuInfo;
import com.caldero.view.chat.Spacing;
import com.caldero.view.chat.adapter.MenuAdapter;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

    /**
     * Each onCreate overwrites this with the newest instance, so it refers to the chat screen
     * created most recently.
     */
    public static Activity viewActivity;

    /**
     * Read from the "MODE" extra and defaulting to GENERAL. CREATEROOM always adds the ZOOM entry
     * but blocks it with a toast, and it makes drawer rows always open MemberProfileView. Only
     * GENERAL loads the room notice.
     */
    public enum MODE {
        GENERAL, CREATEROOM, INVITED
    }

    private TASatelite satelite;

    private LinearLayout parentLayout;
    private InputMethodManager imm;
    private MenuItem searchMenu;
    private ListView contentList;
    private ScrollView noticeMsgScrollView;

    private View bottomView;
    private LinearLayout otoMsgLy;
    private LinearLayout bottomRegisterLy;
    private LinearLayout noFriendMsgLy;
    private ImageView otoUserImg;
    private EmoticonTextView notice_Word;
    private TextView notice_Nm;
    private TextView notice_Dtm;
    private LinearLayout notOpenBtn;
    private LinearLayout closeBtn;
    private ImageView openPopupImg;
    private TextView otoMsgTxt;
    private LinearLayout createMsgLy;
    private EditText bottomTxt;
    private RelativeLayout bottomMsgLy;
    private RelativeLayout bottomSearchLy;
    private ImageView downMoveBtn;
    private ImageView upMoveBtn;
    private LinearLayout plusFriendsHomeLy;
    private TextView plusFriendsHomeTxt;

    private View emoticonView;
    private LinearLayout specialEmoLy;
    private ImageView specialEmoImg;
    private ImageView emoticonNew;
    private LinearLayout emoticonTabLy;
    private LinearLayout emoticonRegisterLy;
    private LinearLayout emoticonBookmarkLy;
    private ImageView settingNewImg;
    private RecyclerView emoRecyclerView;
    private EmoListAdpater emoListAdpater;

    private LinearLayout progressLy;
    private View progressView;
    private ProgressBar myProgress;
    private TextView progressBarTitle;
    private TextView progressDataTxt;
    private TextView progressPerCnetTxt;

    /**
     * Emoticon tab containers. Choosing the bookmark tab repaints every entry here with the
     * unselected background colour.
     */
    private final ArrayList<LinearLayout> layouts;

    private DrawerLayout mDrawerLayout;
    private FrameLayout rightFrame;
    private RigthMenuAdapter rightAdapter;
    /**
     * Members listed in the right drawer, indexed by row position. Each otoId is a numeric string
     * that is parsed with Long.parseLong when its row is tapped.
     */
    private final ArrayList<GroupMemberInfo> arrRightMenu;
    private ImageView rightSettingMenu;
    private ImageView rightKakaoMenu;
    private ImageView rightAlarmMenu;
    private TextView rightMeetingTitle;
    private TextView tvRoomId;
    private RelativeLayout rightMeetingLy;
    private LinearLayout rightTopInvitedLy;
    private RelativeLayout rightLiveLy;

    private View mediaLy;
    private AnimationDrawable frameAnimation;

    /**
     * Taken from the "roomId" extra, or -1 when it is absent, and -1 is then treated as "no room".
     * Positive ids save drafts and show the search menu. Negative ids below -1 use the
     * PlusFriendsHome paths.
     */
    private long roomId;
    /**
     * When this is at or past arrMsg.size(), touching the input scrolls the list to its last row.
     */
    private int currentBottomPos;
    /**
     * While true, taps on the attachment menu only show a toast, chosen by roomValid, and start no
     * action.
     */
    private Boolean isTransmit;
    private MODE current;

    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<>();

    /**
     * Registration time of the fetched notice. It is compared with the "notice_" + roomId
     * preference and also forms the "closeNotice_" preference key.
     */
    private long noticeRegDtm;
    private Boolean isVisibleSetting;
    private LinearLayout noticeLy;
    private Boolean isAdminRoom;
    private Boolean isLiveWatch;
    private ContentAdapter adapter=null;

    /**
     * Height given to emoticonWindow before it is shown. It is seeded in onCreate through
     * changeKeyboardHeight.
     */
    private int keyboardHeight;
    private int dWidth;
    private Boolean roomValid;
    /**
     * Decides whether emoticonRegisterLy is hidden (keyboard up) or shown when the emoticon panel
     * opens.
     */
    private boolean isKeyBoardVisible;
    /**
     * Attachment menu popup. Opening the emoticon panel dismisses it first, so the two are never
     * shown together from that button.
     */
    private PopupWindow popupWindow;
    private PopupWindow emoticonWindow;
    private View popUpView;
    /**
     * Replaced only when the intent carries an "arrInviteOtoId" extra.
     */
    private ArrayList<Long> arrInviteOtoId;
    /**
     * Set when the room is the user's own self room, which keeps the drawer locked closed.
     */
    private Boolean isSelfRoomView;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_group_view_layout);
        viewActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is missing, which the next check turns
        // into GENERAL.
        current = (MODE) intent.getSerializableExtra("MODE");

        if (current == null) {
            current = MODE.GENERAL;
        }

        roomId = intent.getLongExtra("roomId", -1);

        /****
         * 현재 방 Id를 저장
         */
        ECTKApplication.INSTANCE.setCurrentRoomId(roomId);

        Log.e("###Group_View_OnCreate##", "roomId:" + roomId);
        ArrayList<Long> invites = (ArrayList<Long>) intent.getSerializableExtra("arrInviteOtoId");
        if (invites != null) arrInviteOtoId = invites;
        // Marks the user's own room, which later keeps the drawer locked and leaves out the ZOOM
        // entry.
        if (roomId == LoginControl.ShareInstance().getSelfRoomId()) isSelfRoomView = true;

        // If the notification bar holds a message for this room, the stored id is reset to -1 and
        // the chat notification is cancelled, so opening the room clears it. A notification for
        // any other room stays.
        long notiBarRoomId = Preferences.INSTANCE.getAppPreferencesLong("notiBarRoomId");
        if (notiBarRoomId != -1 && notiBarRoomId == roomId) {
            Preferences.INSTANCE.setAppPreferencesPrimiteve("notiBarRoomId", -1L);
            NotificationUtils.INSTANCE.cancelChatingMessage(this);
        }

        dWidth = Library.getDisplayWidth(this);

        /**
         * parentLayout(현재 뷰 장소)
         */
        parentLayout = findViewById(R.id.parentLayout);

        /**
         * Notice 공지사항 레이아웃(start)
         */
        //layout init
        noticeLy = findViewById(R.id.include_noticeLy);
        noticeMsgScrollView = findViewById(R.id.noticeMsgScrollView);
        notice_Word = findViewById(R.id.notice_Word);
        notice_Nm = findViewById(R.id.notice_Nm);
        notice_Dtm = findViewById(R.id.notice_Dtm);
        notOpenBtn = findViewById(R.id.notice_notOpenBtn);
        closeBtn = findViewById(R.id.notice_closeBtn);
        openPopupImg = findViewById(R.id.openPopupImg);
        createMsgLy = findViewById(R.id.include_createLy);
        noFriendMsgLy = findViewById(R.id.include_nofriendLy);
        LinearLayout addFriendsLy = findViewById(R.id.addFriendsLy);
        LinearLayout reportLy = findViewById(R.id.reportLy);

        contentList = findViewById(R.id.contentList);
        // Single choice mode lets the input's touch handler mark the last row with setItemChecked.
        contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        progressLy = findViewById(R.id.progressLy);

        //layout click event
        notOpenBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        openPopupImg.setOnClickListener(this);

        addFriendsLy.setOnClickListener(this);
        reportLy.setOnClickListener(this);

        adapter = new ContentAdapter(this, R.layout.tab_group_view_layout);
        contentList.setAdapter(adapter);

        //progress
        progressView = findViewById(R.id.include_progress);
        myProgress = findViewById(R.id.myProgress);
        progressBarTitle = findViewById(R.id.progressBarTitle);
        progressDataTxt = findViewById(R.id.progressDataTxt);
        progressPerCnetTxt = findViewById(R.id.progressPerCnetTxt);

        bottomView = findViewById(R.id.include_bottom);
        LinearLayout confirmLy = findViewById(R.id.confirmLy);
        LinearLayout bottomPlusLy = findViewById(R.id.bottomPlusLy);
        FrameLayout emoticonLy = findViewById(R.id.emoticonLy);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        bottomTxt = findViewById(R.id.bottomTxt);

        plusFriendsHomeLy = findViewById(R.id.plusFriendsHomeLy);
        plusFriendsHomeTxt = findViewById(R.id.plusFriendsHomeTxt);

        // Opens the profile for the room's counterpart. Math.abs turns a negative room id into a
        // positive otoId, for example roomId -500 gives otoId 500.
        plusFriendsHomeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(GroupView.this, PlusFriendsHome.class);
                intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE);
                intent.putExtra("otoId", Math.abs(roomId));
                startActivity(intent);
            }
        });

        //Layouts bindinng
        otoMsgLy = findViewById(R.id.include_otoMsgLy);
        otoUserImg = findViewById(R.id.otoUserImg);
        otoMsgTxt = findViewById(R.id.otoMsgTxt);

        bottomMsgLy = findViewById(R.id.bottomMsgLy);
        bottomSearchLy = findViewById(R.id.bottomSearchLy);

        downMoveBtn = findViewById(R.id.downMoveBtn);
        upMoveBtn = findViewById(R.id.upMoveBtn);

        bottomRegisterLy = findViewById(R.id.bottomRegisterLy);

        // Entries appear in the grid in insertion order. ZOOM is inserted conditionally just
        // before VOICE, so the list ends up with 6 or 7 items.
        ArrayList<MenuInfo> menuList = new ArrayList<>();
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.PICTURE, getString(R.string.menu_picture), R.drawable.btn_picture));
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.MOVIE, getString(R.string.menu_movie), R.drawable.btn_movie));
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.CAMERA, getString(R.string.menu_camera), R.drawable.btn_camera));
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.FILE, getString(R.string.menu_file), R.drawable.btn_file));
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.GIFT, getString(R.string.menu_gift),  R.drawable.btn_gift2));

        //set plus menu bottom layout
        if(current == MODE.CREATEROOM || (roomId > 0 && roomId != LoginControl.ShareInstance().getAdminRoomId() &&
                roomId != LoginControl.ShareInstance().getSelfRoomId()))
            menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.ZOOM, getString(R.string.menu_zoom), R.drawable.btn_zoom));
        menuList.add(new MenuInfo(MenuInfo.MENU_TYPE.VOICE, getString(R.string.menu_voice),  R.drawable.btn_voice));

        // Inflated without a parent so it can be hosted by a popup instead of the activity layout.
        popUpView = getLayoutInflater().inflate(R.layout.tab_group_view_bottom_menu_layout, null);
        RecyclerView menuRecyclerView = popUpView.findViewById(R.id.menuRecyclerView);
        MenuAdapter menuAdapter = new MenuAdapter();
        menuAdapter.addItem(menuList);
        menuAdapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenuInfo.MENU_TYPE menuType) {
                // Actions run only when nothing is being sent. Otherwise a toast explains why the
                // tap was ignored.
                if (!isTransmit) {
                    if (menuType == MenuInfo.MENU_TYPE.PICTURE) {
                        // i.e. 갤러리
                        doTakeAlbumAction();
                    } else if (menuType == MenuInfo.MENU_TYPE.MOVIE) {
                        // i.e. 동영상 업로드
                        doTakeMovieAction();
                    } else if (menuType == MenuInfo.MENU_TYPE.CAMERA) {
                        // i.e. 카메라
                        doTakePhotoAction();
                    } else if (menuType == MenuInfo.MENU_TYPE.FILE || menuType == MenuInfo.MENU_TYPE.VOICE) {
                        // i.e. 파일 업로드
                        doTakeFileAction();
                    } else if (menuType == MenuInfo.MENU_TYPE.GIFT) {
                        // i.e. 선물하기
                        Intent giftIntent = new Intent(GroupView.this, GiftTabActivity.class);
                        startActivity(giftIntent);
                        // The chat activity finishes after starting the gift screen, so going back
                        // does not return to this room.
                        finish();
                    } else if (menuType == MenuInfo.MENU_TYPE.ZOOM) {
                        // i.e. 화상통신 ZOOM
                        if(current == MODE.CREATEROOM){
                            Toast.makeText(GroupView.this,"첫 대화를 남겨 대화방 생성 후 진행 하실 수 있습니다.",Toast.LENGTH_SHORT ).show();
                        } else {
                            // Each placeholder in the URL template is substituted in turn by
                            // AppControl.getSecurityEncryptedVal, using the same AES256Cipher
                            // instance: first the user id, then the room id.
                            AES256Cipher aEs256cipher = new AES256Cipher();
                            String url = "http://zoom.service.example/Jitalk/RoomsCheck.aspx?site=Jitalk&userId={userId}&roomId={roomId}";
                            url = AppControl.INSTANCE.getSecurityEncryptedVal(aEs256cipher, url, "{userId}", LoginControl.ShareInstance().getUserId());
                            url = AppControl.INSTANCE.getSecurityEncryptedVal(aEs256cipher, url, "{roomId}", String.valueOf(roomId));

                        // An empty result opens nothing. Otherwise ACTION_VIEW hands the URL to
                        // whichever installed app handles it, such as a browser.
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            }
                        }
                    }
                } else {
                    // roomValid picks the toast: the "sending, please wait" message for a valid
                    // room, or the "room does not exist" message otherwise.
                    if (roomValid == true) {
                        Toast.makeText(GroupView.this, "메시지 전송 중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GroupView.this, "존재하지 않는 방입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // With three columns, 6 items fill 2 rows and get 100 vertical spacing. 7 items need 3
        // rows (the last holding one item) and get 20.
        int horizontalSpace = 10;
        int verticalSpace = menuList.size() == 6 ? 100 : 20;

        menuRecyclerView.setAdapter(menuAdapter);
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        menuRecyclerView.addItemDecoration(new Spacing(horizontalSpace, verticalSpace, 3));

        //콘텐츠 레이아웃 추가
        emoticonRegisterLy = findViewById(R.id.emoticonRegisterLy);

        // emoticonView is inflated on its own, so its children are found through it. specialEmoLy,
        // specialEmoImg and emoticonNew come from the activity layout instead.
        emoticonView = getLayoutInflater().inflate(R.layout.tab_group_view_emoticon_layout, null);
        specialEmoLy = findViewById(R.id.specialEmoLy);
        specialEmoImg = findViewById(R.id.specialEmoImg);

        ImageView specialEmoCloseImg = findViewById(R.id.specialEmoCloseImg);
        specialEmoCloseImg.setOnClickListener(this);

        emoticonNew = findViewById(R.id.emoticonNew);
        emoticonTabLy = emoticonView.findViewById(R.id.emoticonTabLy);

        // Tab icons are 52 x 41.6 density units. At density 2.0 that is 104 x 83 px, because 83.2
        // is truncated by the int cast.
        int tabIconWidth = (int) (52 * Library.getDensity(this));
        int tabIconHeight = (int) (41.6 * Library.getDensity(this));

        //환경설정 아이콘
        FrameLayout emoticonSettingLy = emoticonView.findViewById(R.id.emoticonSettingLy);
        LinearLayout emoticonSettingIcon = new LinearLayout(getApplicationContext());
        emoticonSettingIcon.setLayoutParams(new LinearLayout.LayoutParams(tabIconWidth, tabIconHeight));
        emoticonSettingIcon.setGravity(Gravity.CENTER);

        ImageView setting_icon = new ImageView(getApplicationContext());
        setting_icon.setLayoutParams(new LinearLayout.LayoutParams(tabIconWidth, tabIconHeight));
        setting_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setting_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emo_tab_setting));

        RelativeLayout emoticonNewLy = new RelativeLayout(getApplicationContext());
        int newImgSize = (int)Library.getDpToPixel(this, 16);
        RelativeLayout.LayoutParams newImgParams = new RelativeLayout.LayoutParams(newImgSize, newImgSize);
        // Places the badge 56% across and 19% down the tab. At 104 x 83 px the margins are 58 and
        // 15 px (58.24 and 15.77, truncated).
        newImgParams.setMargins((int)(tabIconWidth*0.56), (int)(tabIconHeight*0.19), 0, 0);
        settingNewImg = new ImageView(getApplicationContext());
        settingNewImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        settingNewImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emo_new));
        // The "new" badge starts hidden, so the settings tab shows only its icon until the badge
        // is made visible.
        settingNewImg.setVisibility(View.GONE);
        settingNewImg.setLayoutParams(newImgParams);

        emoticonSettingIcon.addView(setting_icon);
        emoticonNewLy.addView(settingNewImg);
        // The icon and the badge layer are both added to the FrameLayout, with the badge layer
        // added second so it draws on top of the icon.
        emoticonSettingLy.addView(emoticonSettingIcon);
        emoticonSettingLy.addView(emoticonNewLy);

        emoticonSettingLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupView.this, EmoticonInfoList.class));
            }
        });

        //즐겨찾기
        emoticonBookmarkLy = emoticonView.findViewById(R.id.emoticonBookmark);
        LinearLayout emoticonBookmarkIcon = new LinearLayout(getApplicationContext());
        emoticonBookmarkIcon.setLayoutParams(new LinearLayout.LayoutParams(tabIconWidth, tabIconHeight));
        emoticonBookmarkIcon.setGravity(Gravity.CENTER);

        ImageView bookmark_icon = new ImageView(getApplicationContext());
        bookmark_icon.setLayoutParams(new LinearLayout.LayoutParams(tabIconWidth, tabIconHeight));
        bookmark_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bookmark_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emo_tab_favorite));

        emoticonBookmarkIcon.addView(bookmark_icon);
        emoticonBookmarkLy.addView(emoticonBookmarkIcon);

        emoticonBookmarkLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the bookmark tab and resets every other tab in layouts to the
                // unselected colour before the package is loaded.
                emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#AFB8C7"));
                for (int i = 0; i < layouts.size(); i++) {
                    LinearLayout linearLayout = layouts.get(i);
                    linearLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                }
                // When isValidEmoticon reports package "000000" as not ready, its images are
                // fetched first and the package is loaded from the callback, which ignores the
                // Boolean result. Otherwise it loads at once.
                if(!ECTKApplication.eControl.isValidEmoticon(GroupView.this, "000000", -1))
                    ECTKApplication.eControl.getEmoticonImgs(GroupView.this, "000000", null, new EmoticonController.ResultBooleanCallback() {
                        @Override
                        public void resultCompleted(Boolean re) {
                            loadEmotionsPackageInfo("000000",false);
                        }
                    });
                else
                    loadEmotionsPackageInfo("000000", false);
            }
        });

        //이모티콘 리스트 추가
        emoRecyclerView = emoticonView.findViewById(R.id.emoRecyclerView);
        emoListAdpater = new EmoListAdpater(GroupView.this);
        emoRecyclerView.setAdapter(emoListAdpater);

        // A stored value of 0 is treated as unset and replaced by the keyboard_height dimension.
        int keyHeight = Preferences.INSTANCE.getAppPreferencesInt("popUpheight");
        if (keyHeight == 0)
            keyHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight(keyHeight);

        // The "999901" package list is fetched once here and captured by the watcher, which reuses
        // it on every keystroke.
        final ArrayList<Emoticon_Info> arrSmileyEmoticons = (ArrayList<Emoticon_Info>)ECTKApplication.eControl.getDefaultEmoticonInfo(GroupView.this, "999901").get("999901");
        bottomTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Non-empty text is saved as a draft, but only for positive room ids. Clearing the
                // field deletes the draft for whatever roomId is set.
                if(text.length() > 0){
                    if(roomId > 0)
                        ECTKTableDBbase.ShareInstance().insert_tbTempMsg(roomId, text.toString()); //임시 메세지 보관.

                    // Matches a parenthesised run with no inner ')'. For "hi (smile) there" the
                    // match starts at 3 and ends at 10, and the loop copies positions 4 to 8,
                    // giving "smile".
                    String regex = "\\(([^)]+)\\)";
                    Matcher m = Pattern.compile(regex).matcher(text);

                    StringBuilder word = new StringBuilder();
                    while (m.find()) {
                        word.setLength(0);
                        for(int pos = m.start()+1; pos < m.end()-1; pos++){
                            char c =  text.charAt(pos);
                            word.append(c);
                        }

                        // Every emoticon whose keyWord equals the word gets a span covering the
                        // whole match, parentheses included. The image size is 1.4 times the text
                        // size, so a 40 px font gives 56 px.
                        for (int j = 0; j < arrSmileyEmoticons.size(); j++) {
                            if (arrSmileyEmoticons.get(j).keyWord.equals(word.toString())) {
                                EmoticonSpan similigSpan = new EmoticonSpan(arrSmileyEmoticons, word.toString(), (int) (bottomTxt.getTextSize() * 1.4), null, GroupView.this);
                                int groupStart = m.start();
                                int groupEnd = m.end();

                                bottomTxt.getText().setSpan(similigSpan, groupStart, groupEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                }else{
                    ECTKTableDBbase.ShareInstance().delete_TempMsg(roomId);
                }

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

        });

        /**
         * DrawerLayout Right View 이벤트 (start)
         */
        mDrawerLayout = findViewById(R.id.drawer_layout);
        rightFrame = findViewById(R.id.right_fragment);
        rightSettingMenu = findViewById(R.id.rightSettingMenu);
        rightKakaoMenu = findViewById(R.id.rightKakaoMenu);
        rightAlarmMenu = findViewById(R.id.rightAlarmMenu);
        rightLiveLy = findViewById(R.id.rightLiveLy);
        rightMeetingLy = findViewById(R.id.rightMeetingLy);
        rightMeetingTitle = findViewById(R.id.rightMeetingTitle);
        tvRoomId = findViewById(R.id.tv_room_id);
        ImageView rightLiveImg = findViewById(R.id.rightLiveImg);
        rightTopInvitedLy = findViewById(R.id.rightTopInvitedLy);
        mediaLy = findViewById(R.id.media_Ly);

        rightLiveImg.setBackground(ContextCompat.getDrawable(this, R.drawable.frame_animation_list));
        frameAnimation = (AnimationDrawable) rightLiveImg.getBackground();

        rightSettingMenu.setOnClickListener(this);
        rightKakaoMenu.setOnClickListener(this);
        rightAlarmMenu.setOnClickListener(this);
        rightLiveLy.setOnClickListener(this);
        rightMeetingLy.setOnClickListener(this);
        rightTopInvitedLy.setOnClickListener(this);

        rightAdapter = new RigthMenuAdapter(this);
        ListView rightListView = findViewById(R.id.right_list);
        rightListView.setAdapter(rightAdapter);

        // Tapping a drawer row opens a profile. In CREATEROOM mode, or when the row is the user's
        // own otoId, it opens MemberProfileView directly.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (current != MODE.CREATEROOM) {
                    if (Long.parseLong(arrRightMenu.get(position).otoId) == LoginControl.ShareInstance().getOTOId()) {
                        intent = new Intent(GroupView.this, MemberProfileView.class);
                        intent.putExtra("otoId", Long.parseLong(arrRightMenu.get(position).otoId));
                        startActivity(intent);
                    } else {
                        // For other members, nothing opens when the room is one of these fixed ids
                        // or the member's otoId is 63. Otherwise positive rooms open
                        // MemberProfileView and the rest open the PlusFriendsHome profile.
                        if (roomId != -28033 && roomId != -33209 && roomId != -27052 && roomId != -45302 &&
                                (roomId != -42799 & roomId != -42010) && Long.parseLong(arrRightMenu.get(position).otoId) != 63) {
                            if (roomId > 0) {
                                intent = new Intent(GroupView.this, MemberProfileView.class);
                                intent.putExtra("otoId", Long.parseLong(arrRightMenu.get(position).otoId));
                            } else {
                                intent = new Intent(GroupView.this, PlusFriendsHome.class);
                                intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE);
                            }
                            intent.putExtra("otoId", Long.parseLong(arrRightMenu.get(position).otoId));
                            startActivity(intent);
                        }
                    }
                } else {
                    intent = new Intent(GroupView.this, MemberProfileView.class);
                    intent.putExtra("otoId", Long.parseLong(arrRightMenu.get(position).otoId));
                    startActivity(intent);
                }

                // The drawer is closed after any row tap, including taps that opened nothing.
                if (mDrawerLayout.isDrawerOpen(rightFrame)) mDrawerLayout.closeDrawers();
            }
        });

        // Closing the drawer restores the search item for positive rooms. Opening it hides the
        // keyboard, closes the popups and collapses search before the settings icon and live
        // animation are updated.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (roomId > 0) {
                    searchMenu.setVisible(true);
                }
                // The live indicator animates only while the drawer is open and the room is being
                // watched live.
                if(isLiveWatch) frameAnimation.stop();
            }
            /** Called when a drawer has settled in a completely opened state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard();
                closePopupWindowView();
                searchMenu.collapseActionView();

                if (isVisibleSetting) {
                    rightSettingMenu.setVisibility(View.VISIBLE);
                } else {
                    rightSettingMenu.setVisibility(View.GONE);
                }
                if (isLiveWatch) frameAnimation.start();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        /**
         * DrawerLayout Right View 이벤트(end)
         */

        //이벤트 처리
        downMoveBtn.setOnClickListener(this);
        upMoveBtn.setOnClickListener(this);
        confirmLy.setOnClickListener(this);

        bottomPlusLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndClosePopupWindow();
            }
        });

        // Toggles the emoticon panel. If it is hidden, the attachment popup is dismissed, the
        // panel is sized to keyboardHeight and shown at the bottom, and the list is shifted. If it
        // is shown, both popups close and the keyboard hides.
        emoticonLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emoticonWindow.isShowing()) {
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                    emoticonWindow.setHeight(keyboardHeight);
                    if (isKeyBoardVisible) {
                        emoticonRegisterLy.setVisibility(View.GONE);
                    } else {
                        emoticonRegisterLy.setVisibility(View.VISIBLE);
                    }
                    emoticonWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    setListBoottomPosMoving();
                } else {
                    emoticonWindow.dismiss();
                    popupWindow.dismiss();
                    hideKeyboard();
                }
            }
        });

        // The popups are set up before keyboard height tracking starts on parentLayout, whose size
        // changes feed keyboardHeight.
        enablePopUpView();
        checkKeyboardHeight(parentLayout);

        // Restores a saved draft. setText fires the watcher, which saves the same text again and
        // adds emoticon spans for any restored keywords.
        if(roomId > -1) {
            String temp = ECTKTableDBbase.ShareInstance().select_tbTempMsg(roomId);
            if(!TextUtils.isEmpty(temp)){
                    bottomTxt.setText(temp);
            }
        }
        // Touching the input closes the popups. Returning false lets the EditText still handle the
        // touch, placing the cursor and opening the keyboard.
        bottomTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                closePopupWindowView();
                view.requestFocus();
                // When the user is already at the end of the list, the last row is checked and
                // selected after 200 ms so the newest message stays visible while the keyboard
                // opens.
                if (currentBottomPos >= arrMsg.size()) {
                    contentList.clearFocus();
                    contentList.postDelayed(new Runnable() {
                        @Override public void run() {
                            contentList.setItemChecked(adapter.getCount()-1, true);
                            contentList.setSelection(adapter.getCount()-1);
                        }
                    }, 200L);
                }
                return false;
            }
        });

        //메시지 기능 join
        OTOControl.getSharedInstance().setOTOMsgHandler_View(this);
        OTOControl.getSharedInstance().setOTONotiHandler_View(this);


        // mReceiver is registered for connectivity-change broadcasts.
        IntentFilter theFilter = new IntentFilter();
        // Action for network connectivity.
        theFilter.addAction(
                "android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, theFilter);

        //push alarm receiver
        setPushAlarm();

        // The satelite instance is created only once and reused if already set.
        if (satelite == null) {
            satelite = new TASatelite(this);
        }

        // For a one-to-one room, the room counts as an admin room when any member's userId starts
        // with the fixed "#ectk" prefix. The loop stops at the first match.
        if (roomId != -1) {
            EctkDbRoomInfo RoomInfo = ECTKTableDBbase.ShareInstance().roomInfo(roomId);
            if (RoomInfo != null) {
                if (RoomInfo.isOneToOneRoomYn.equals("Y")) {
                    ArrayList<EctkDbRoomMember> arrMember = ECTKTableDBbase.ShareInstance().roomMemberList(roomId);
                    for (int i = 0; i < arrMember.size(); i++) {
                        if (arrMember.get(i).userId.startsWith("#ectk")) {
                            isAdminRoom = true;
                            break;
                        }
                    }
                }
            }
        }

        // Admin rooms are read-only: the input bar is hidden and the drawer is locked. The friends
        // home link is shown only for ids below -1 that are not among the listed fixed ids.
        if (isAdminRoom) {
            if (roomId < -1 && roomId != -28033 && roomId != -33209 && roomId != -27052 && roomId != -45302 && roomId != -42799) {
                plusFriendsHomeLy.setVisibility(View.VISIBLE);
            }

            bottomView.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            plusFriendsHomeLy.setVisibility(View.GONE);
            // Outside admin rooms, the drawer is locked only for the self room and unlocked for
            // every other room.
            if(isSelfRoomView) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            else mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Only GENERAL rooms fetch a notice. Missing "msg" or "nickNm" fields become empty
        // strings, and a missing "regDtm" leaves noticeRegDtm unchanged.
        if (current == MODE.GENERAL) {
            //notice
            RetrofitController.INSTANCE.getRoomNoticeInfo(roomId, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject noticeInfoObj = new JSONObject(response);

                            String msg = "";
                            if (noticeInfoObj.has("msg")) {
                                msg = noticeInfoObj.getString("msg");
                            }
                            if (noticeInfoObj.has("regDtm")) {
                                noticeRegDtm = noticeInfoObj.getLong("regDtm");
                            }
                            String nickNm = "";
                            if (noticeInfoObj.has("nickNm")) {
                                nickNm = noticeInfoObj.getString("nickNm");
                            }

                            // The notice is shown only when its time is positive and differs from
                            // the one stored for this room. Its closed state is read from the
                            // "closeNotice_" + time preference.
                            if (noticeRegDtm > 0 && Preferences.INSTANCE.getAppPreferencesLong("notice_" + roomId) != noticeRegDtm) {
                                setNoticeDataSetting(nickNm, msg, noticeRegDtm, Preferences.INSTANCE.getAppPreferencesInt("closeNotice_" + noticeRegDtm));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int status) {
                    Log.e("getRoomNoticeInfo", "fail code:" + status);
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("getRoomNoticeInfo", "error:" + throwable);
                }
            });
        }
    }
}
