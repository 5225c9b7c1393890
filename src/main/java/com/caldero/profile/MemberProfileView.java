/*
 * Shows a member profile, either another user's or the signed-in user's own, with a thumbnail,
 * display name, introduction, optional phone number and a row of action buttons that is built in
 * code. onCreate fills the header from the local user table for the otoId extra. Each onResume
 * asks the shared FriendsController for the friend list; its callback copies the list into
 * arrFriends and then requests the server profile. The parsed profile refreshes the header and the
 * local tables, then rebuilds the bottom row as own-profile items, friend items or a single
 * add-friend item. Friend registration and renaming go back to the server and, on success, update
 * the cached friend data.
 */
package com.caldero.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.gift.GiftTabActivity;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.PlusFriendsMsgInfo;
import com.caldero.info.ProfileInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.JJanController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.permission.PermissionUtil;
import com.caldero.profile.data.ProfileController;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.GroupView;
import com.caldero.view.imgview.SingleImgView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the close button, the thumbnail and the rename area. The
 * bottom-row items get their own anonymous listeners instead.
 */
public class MemberProfileView extends BasicActivity implements View.OnClickListener {
    /**
     * True when the shown otoId matches the signed-in user's otoId. It picks the own-profile
     * branch and decides whether a fresh thumbnail URL is saved to the login state.
     */
    private Boolean SelfYn = false;
    /**
     * Set once any non-null profile comes back from the server, withdrawn accounts included. Until
     * then a tap on the add-friend item does nothing, so the prompt never shows a blank name.
     */
    private Boolean userInfoCommunication = false;
    /**
     * Recomputed on every profile result. It is true only when arrFriends holds an entry with the
     * same otoId whose status is "S".
     */
    private Boolean chkFriend = false;
    private String userId = "";
    /**
     * Starts empty and takes the server nickname once the profile arrives. After a rename it holds
     * the chosen name, which the add-friend prompt and the image viewer then use.
     */
    private String nickNm = "";
    private EctkDbUserInfo userInfo;
    private String userIntroduction = "";
    private String userThumb = "";
    /**
     * Concatenation of the three phone parts from the last profile result. The call item dials
     * this value.
     */
    private String phoneNumber = "";
    /**
     * True only when the number matches a device contact and the server flag is "Y". It decides
     * whether the phone header is shown and whether the call item is added.
     */
    private Boolean openPhoneYn = false;
    /**
     * Final list that is cleared and refilled in place on each friend-list callback, and appended
     * to after a successful friend registration.
     */
    private final ArrayList<UserInfo> arrFriends = new ArrayList<>();
    /**
     * Read from the "otoId" extra, which defaults to 0 when absent. It is then overwritten with
     * the otoId parsed from the server profile.
     */
    private long otoId;
    private LinearLayout bottomItemLy,headerPhoneLy;
    private TextView headerHp1,headerHp2,headerHp3,headerIntroDesc,headerNickNm;
    private ImageView headerThumb;


    /**
     * Used as view ids of the bottom-row item containers, so each click listener can switch on
     * v.getId(). These values stay apart from the icon ids 1 to 4 that are set inside each item.
     */
    private final int ITEM_MESSAGE = 1000;
    private final int ITEM_PROFILE = 1001;
    private final int ITEM_GIFT = 1002;
    private final int ITEM_CALL = 1003;
    private final int ITEM_JJAN = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_profile_layout);

        Intent m_intent = getIntent();
        // A missing extra yields 0. That value still goes to the local lookup, and a null result
        // closes the screen just below.
        otoId = m_intent.getLongExtra("otoId",0);

        View layClose= findViewById(R.id.lay_close);
        headerThumb= (ImageView)findViewById(R.id.headerThumb);
        headerNickNm= (TextView)findViewById(R.id.headerNickNm);
        LinearLayout headerEditNameLy= (LinearLayout)findViewById(R.id.headerEditNameLy);
        headerHp1= (TextView)findViewById(R.id.headerHp1);
        headerHp2= (TextView)findViewById(R.id.headerHp2);
        headerHp3= (TextView)findViewById(R.id.headerHp3);
        headerPhoneLy= (LinearLayout)findViewById(R.id.headerPhoneLy);
        headerIntroDesc= (TextView)findViewById(R.id.headerIntroDesc);
        bottomItemLy = (LinearLayout)findViewById(R.id.bottomItemLy);
        // The bottom row is laid out horizontally, so items built later sit side by side in the
        // order they are added.
        bottomItemLy.setOrientation(LinearLayout.HORIZONTAL);

        layClose.setOnClickListener(this);
        headerEditNameLy.setOnClickListener(this);
        headerThumb.setOnClickListener(this);


        // The local cache row supplies the first header contents before any network call. Without
        // it the screen cannot show anything.
        userInfo = ECTKTableDBbase.ShareInstance().userInfo(otoId);
        if(userInfo == null){
            // The return matters: it stops the code below from dereferencing a null userInfo.
            // Finishing inside onCreate also skips onResume, so no friend or profile load starts.
            finish();
            return;
        }

        // The cached thumbnail is shown as a circle, with the placeholder drawn while it loads.
        // getUserImgCache later replaces it with the server thumbnail.
        Glide.with(getApplicationContext())
                .load(userInfo.thumb)
                .placeholder(R.drawable.btn_pro_01)
                .apply(RequestOptions.circleCropTransform())
                .into(headerThumb);
        userId = userInfo.userId;

        // Compares the cached login otoId with the requested one. Any mismatch is treated as
        // another member's profile.
        if(LoginControl.ShareInstance().getOTOId() == otoId){
            SelfYn = true;
        }else{
            SelfYn = false;
            // Only other members' profiles show the rename area. For the user's own profile the
            // layout's default visibility is left as it is.
            headerEditNameLy.setVisibility(View.VISIBLE);
        }

        headerIntroDesc.setText(userInfo.desc);
        // Caps the name width at four fifths of the display. For a 1080-pixel-wide display, 1080/5
        // = 216 and 216*4 = 864 pixels, using integer division.
        headerNickNm.setMaxWidth((Library.getDisplayWidth(this)/5)*4);
        // getCompareNickNm receives both the user id and the nickname, so the header can show a
        // locally stored name for this user instead of the raw nickname.
        headerNickNm.setText(ECTKTableDBbase.ShareInstance().getCompareNickNm(userInfo.userId,userInfo.nickNm));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so returning from the profile editor or the gift shop reloads the
        // friend list and, through the callback, the server profile and the bottom row.
        getFriendsInfoLoaded();
    }

    /**
     * Kept as a field so the same instance can be registered here and removed in onDestroy.
     */
    private FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> arrUserInfo, ArrayList<PlusFriendsInfo> result2, int cnt) {
            // A null list skips the profile request entirely, leaving the header from onCreate and
            // an empty bottom row.
            if (arrUserInfo != null) {
                arrFriends.clear();
                arrFriends.addAll(arrUserInfo);

                // The profile request starts only after arrFriends is refilled, because the friend
                // check inside its result reads that list.
                getUserInfo();
            }
        }
    };

    private void getFriendsInfoLoaded(){
        // Registers this screen's callback on the shared controller, then starts a load for the
        // signed-in user's id with the flag set to true.
        FriendsController.ShareInstance()
                .setCallback(iFLoaded)
                .beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback before teardown so the shared controller stops holding, and
        // calling into, a destroyed activity.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        super.onDestroy();
    }

    /**
     * Opens the chat screen in create-room mode with two invitees, the signed-in user and the
     * shown member, then closes this profile.
     */
    protected void setCreateRoomMove(){

        // Any chat screen already open through the static reference is finished first, so only one
        // instance remains after the new one starts.
        if(GroupView.viewActivity!=null){
            GroupView.viewActivity.finish();
        }
        ArrayList<Long> arrInvite = new ArrayList<>();
        arrInvite.add(LoginControl.ShareInstance().getOTOId());
        arrInvite.add(otoId);

        Intent intent = new Intent(MemberProfileView.this, GroupView.class);
        intent.putExtra("MODE", GroupView.MODE.CREATEROOM);
        intent.putExtra("arrInviteOtoId",arrInvite);
        startActivity(intent);
        finish();
    }

    private void  getUserInfo(){
        // Sends both otoId and userId. The success body is a raw string that ProfileController
        // parses into a ProfileInfo and a message list, and the message list is not used here.
        RetrofitController.INSTANCE.getUserProfileInfo(otoId, userId, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ProfileController.INSTANCE.getJSONParsingUserProfileInfo(
                        data,
                        new ProfileController.CallbackProfileInfo() {
                            @Override
                            public void resultComplited(final ProfileInfo info, List<PlusFriendsMsgInfo> arrPMInfo) {
                                // A null parse result leaves the screen unchanged, and the
                                // add-friend guard stays closed.
                                if(info != null){
                                    userInfoCommunication = true;

                                    // Status "e", compared case-insensitively, takes the
                                    // withdrawn-account path. That path replaces the name and
                                    // picture, removes the user locally and returns before any
                                    // bottom-row item is built.
                                    if(info.status.equalsIgnoreCase("e")){
                                        //탈퇴한 유저일 경우

                                        headerNickNm.setText("알 수 없음");

                                        Glide.with(getApplicationContext())
                                                .load(R.drawable.pic_default)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(headerThumb);

                                        // Parses info.otoId as a long. A non-numeric value would
                                        // throw NumberFormatException inside this callback.
                                        ECTKTableDBbase.ShareInstance().userDelete(Long.parseLong(info.otoId));

                                        // Removes the user from every local room's member list and
                                        // recounts each room, so member counts no longer include
                                        // the removed account.
                                        ArrayList<EctkDbRoomInfo> roomList = ECTKTableDBbase.ShareInstance().roomListAll(false);
                                        for(int i=0; i<roomList.size(); i++) {
                                            ECTKTableDBbase.ShareInstance().roomMemberDelete(roomList.get(i).roomId, Long.parseLong(info.otoId));
                                            ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomList.get(i).roomId);
                                        }
                                        return;
                                    }

                                    nickNm = info.nickNm;
                                    // Replaces the otoId taken from the intent with the server
                                    // value. Later room lookups, local updates and the thumbnail
                                    // notification all use it.
                                    otoId = Long.parseLong(info.otoId);
                                    userThumb = info.thumb;
                                    userIntroduction = info.introDesc;
                                    userId = info.userId;

                                    headerIntroDesc.setText(userIntroduction);
                                    headerNickNm.setText(ECTKTableDBbase.ShareInstance().getCompareNickNm(userId,nickNm));

                                    if(SelfYn){
                                        // On the user's own profile, the server thumbnail URL is
                                        // also saved to the login state.
                                        LoginControl.ShareInstance().setUserThumbUrl(userThumb);
                                    }

                                    // Writes the fresh nickname, thumbnail and introduction back
                                    // to the local user row, so the next onCreate starts from
                                    // current data.
                                    ECTKTableDBbase.ShareInstance().userUpdate(otoId,nickNm,userThumb,userIntroduction);
                                    getUserImgCache(userThumb);

                                    // The contact scan runs first on every result. The server flag
                                    // is only checked when the scan finds a match. Example: parts
                                    // "12", "34", "56" make "123456", which matches a contact
                                    // saved as "12-34-56" once dashes are removed.
                                    openPhoneYn = getOpenUserPhoneNumber(info.hp1+info.hp2+info.hp3) && info.openPhoneYn.equalsIgnoreCase("Y");

                                    // Clears items from any earlier result. Without this, each
                                    // resume or re-fetch would append another full set of items.
                                    bottomItemLy.removeAllViews();

                                    if(SelfYn){
                                        LoginControl.ShareInstance().setIntroDesc(userIntroduction);
                                        // The own profile always gets three items, in this order:
                                        // self chat, profile editor and gift shop.
                                        for(int i=0;i<3; i++){
                                            RelativeLayout layItem = new RelativeLayout(MemberProfileView.this);
                                            ImageView imgItemIcon  = new ImageView(MemberProfileView.this);
                                            TextView txtItemLabel = new TextView(MemberProfileView.this);

                                            // The icon needs an id so the label's BELOW rule can
                                            // point at it. Ids 1 to 3 only need to be unique
                                            // inside their own item container.
                                            imgItemIcon.setId(i+1);

                                            if(i==0){
                                                layItem.setId(ITEM_MESSAGE);
                                                imgItemIcon.setImageResource(R.drawable.btn_chat_small_01);
                                                txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                txtItemLabel.setText("나와의 대화");
                                            }else if(i==1){
                                                layItem.setId(ITEM_PROFILE);
                                                imgItemIcon.setImageResource(R.drawable.btn_edit_small_01);
                                                txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                txtItemLabel.setText("프로필 관리");
                                            }else {
                                                layItem.setId(ITEM_GIFT);
                                                imgItemIcon.setImageResource(R.drawable.btn_giftshop_small_01);
                                                txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                txtItemLabel.setText("선물가게");
                                            }
                                            layItem.addView(imgItemIcon);
                                            layItem.addView(txtItemLabel);

                                            RelativeLayout.LayoutParams layoutParamsImgView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            // In this branch the icon is centered horizontally. In
                                            // the friend branches the label gets the centering
                                            // rule instead.
                                            layoutParamsImgView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            // Margins are raw pixel values, not dp: 50 on each
                                            // side and 20 under the icon.
                                            layoutParamsImgView.setMargins(50,0,50,20);

                                            RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParamsTextView.setMargins(50,0,50,0);
                                            layoutParamsTextView.addRule(RelativeLayout.BELOW,imgItemIcon.getId());

                                            imgItemIcon.setLayoutParams(layoutParamsImgView);
                                            txtItemLabel.setLayoutParams(layoutParamsTextView);

                                            bottomItemLy.addView(layItem);

                                            layItem.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()){
                                                        // Opens the user's own chat room from the login
                                                        // state in general mode. Any open chat screen is
                                                        // finished first, and then this profile closes.
                                                        case ITEM_MESSAGE:
                                                            if(GroupView.viewActivity!=null){
                                                                GroupView.viewActivity.finish();
                                                            }

                                                            Intent intent = new Intent(MemberProfileView.this, GroupView.class);
                                                            intent.putExtra("MODE", GroupView.MODE.GENERAL);
                                                            intent.putExtra("roomId",LoginControl.ShareInstance().getSelfRoomId());
                                                            startActivity(intent);
                                                            finish();

                                                            break;
                                                        case ITEM_PROFILE:
                                                            // The profile editor opens on top of this screen.
                                                            // When it returns, onResume refetches the profile.
                                                            startActivity(new Intent(MemberProfileView.this, SelfProfileView.class));
                                                            break;
                                                        case ITEM_GIFT:
                                                            startActivity(new Intent(MemberProfileView.this, GiftTabActivity.class));
                                                            finish();
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                    }else{
                                        //지퍈 추가
                                       JJanController.ShareInstance().checkJJanUser(JJanController.JJANUSER_DIVISTION.PROFILE,userId,new JJanController.ResultBooleanCallback() {
                                           // Runs after the JJan check for this user on the
                                           // profile screen. chkJJanUser decides whether the JJan
                                           // item is added, and unReadCnt is not used here.
                                           @Override
                                           public void resultCompleted(Boolean chkJJanUser, int unReadCnt) {
                                               // Reset on each result, so a user removed from the
                                               // friend list since the last fetch loses the friend
                                               // items.
                                               chkFriend = false;

                                               // Matches on both otoId and status "S". An entry
                                               // with the same otoId but another status does not
                                               // count as a friend.
                                               for (int i = 0; i < arrFriends.size(); i++) {
                                                   if (arrFriends.get(i).otoId.equals(info.otoId) && arrFriends.get(i).status.equals("S")) {
                                                       chkFriend = true;
                                                       break;
                                                   }
                                               }

                                               // The phone parts are set even when the phone header
                                               // is hidden, so the call item and the header always
                                               // agree with the last result.
                                               phoneNumber = info.hp1+info.hp2+info.hp3;
                                               headerHp1.setText(info.hp1);
                                               headerHp2.setText(info.hp2);
                                               headerHp3.setText(info.hp3);


                                             if(chkFriend){
                                                 // Three items without a visible phone number, four
                                                 // with one. In both cases the JJan item may still be
                                                 // left out below.
                                                 int itemCnt = 3;

                                                 if(openPhoneYn){
                                                     itemCnt = 4;
                                                     headerPhoneLy.setVisibility(View.VISIBLE);
                                                 }else{
                                                     headerPhoneLy.setVisibility(View.GONE);
                                                 }
                                                 // With openPhoneYn the order is message, call, JJan,
                                                 // gift. Without it the order is message, JJan, gift.
                                                 // Index 3 exists only in the four-item case.
                                                 for(int i = 0; i<itemCnt; i++){
                                                     RelativeLayout layItem = new RelativeLayout(MemberProfileView.this);

                                                     ImageView imgItemIcon  = new ImageView(MemberProfileView.this);
                                                     TextView txtItemLabel = new TextView(MemberProfileView.this);
                                                     // Each item gets its own icon id, from 1 upward, for
                                                     // the label's BELOW rule in that item.
                                                     imgItemIcon.setId(i+1);

                                                     if(i==0){
                                                         layItem.setId(ITEM_MESSAGE);
                                                         imgItemIcon.setImageResource(R.drawable.btn_chat_small_01);
                                                         txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                         txtItemLabel.setText("대화하기");

                                                     }else if(i==1){
                                                         // At index 1 a visible phone number puts the call
                                                         // item ahead of the JJan item.
                                                         if(openPhoneYn){
                                                             layItem.setId(ITEM_CALL);
                                                             imgItemIcon.setImageResource(R.drawable.btn_call_small_01);
                                                             txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                             txtItemLabel.setText("전화걸기");
                                                         }else{
                                                             layItem.setId(ITEM_JJAN);
                                                             imgItemIcon.setImageResource(R.drawable.ic_circle_jjan_small_w_01);
                                                             txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                             txtItemLabel.setText("짠편지");
                                                         }
                                                     }else if(i==2){
                                                         // At index 2 the JJan item follows the call item.
                                                         // Without a phone number the gift item takes this
                                                         // position.
                                                         if(openPhoneYn){
                                                             layItem.setId(ITEM_JJAN);
                                                             imgItemIcon.setImageResource(R.drawable.ic_circle_jjan_small_w_01);
                                                             txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                             txtItemLabel.setText("짠편지");
                                                         }else {
                                                             layItem.setId(ITEM_GIFT);
                                                             imgItemIcon.setImageResource(R.drawable.btn_giftshop_small_01);
                                                             txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                             txtItemLabel.setText("선물가게");
                                                         }
                                                     }else {
                                                         // Only reached when itemCnt is 4, so the gift item
                                                         // comes last after call and JJan.
                                                         layItem.setId(ITEM_GIFT);
                                                         imgItemIcon.setImageResource(R.drawable.btn_giftshop_small_01);
                                                         txtItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                                                         txtItemLabel.setText("선물가게");
                                                     }

                                                     layItem.addView(imgItemIcon);
                                                     layItem.addView(txtItemLabel);

                                                     RelativeLayout.LayoutParams layoutParamsImgView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                     layoutParamsImgView.setMargins(50,0,50,20);

                                                     RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                     layoutParamsTextView.setMargins(50,0,50,0);
                                                     layoutParamsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                     layoutParamsTextView.addRule(RelativeLayout.BELOW,imgItemIcon.getId());

                                                     imgItemIcon.setLayoutParams(layoutParamsImgView);
                                                     txtItemLabel.setLayoutParams(layoutParamsTextView);


                                                     // The JJan item is added only when the static
                                                     // isJJanUser flag is set and the check returned
                                                     // true. A null result leaves it out. Example: phone
                                                     // visible but the check false gives message, call,
                                                     // gift.
                                                     if(layItem.getId() == ITEM_JJAN) {
                                                         if (JJanController.isJJanUser && chkJJanUser != null && chkJJanUser) {
                                                             bottomItemLy.addView(layItem);
                                                         }
                                                     }else{
                                                         bottomItemLy.addView(layItem);
                                                     }

                                                     layItem.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             // The listener is attached even to a JJan item that
                                                             // was not added. It only ever runs for items
                                                             // actually placed in the row.
                                                             switch (v.getId()){
                                                                 case ITEM_MESSAGE:
                                                                     // Does nothing unless the server-supplied otoId is
                                                                     // positive.
                                                                     if(otoId >0){
                                                                         // A result of -1 means no existing one-to-one room
                                                                         // was found locally, so a new room is created. Any
                                                                         // other id opens that room in general mode.
                                                                         long roomId = ECTKTableDBbase.ShareInstance().roomChkAndGetRoomId(otoId);
                                                                         if(roomId == -1){
                                                                             setCreateRoomMove();
                                                                         }else{
                                                                             if(GroupView.viewActivity!=null){
                                                                                 GroupView.viewActivity.finish();
                                                                             }

                                                                             Intent intent = new Intent(MemberProfileView.this, GroupView.class);
                                                                             intent.putExtra("MODE", GroupView.MODE.GENERAL);
                                                                             intent.putExtra("roomId",roomId);
                                                                             startActivity(intent);
                                                                             finish();
                                                                         }
                                                                     }

                                                                     break;
                                                                 case ITEM_GIFT:
                                                                     startActivity(new Intent(MemberProfileView.this, GiftTabActivity.class));
                                                                     finish();
                                                                     break;
                                                                 case ITEM_CALL:
                                                                     // ACTION_DIAL needs no runtime permission.
                                                                     try {
                                                                         // The dial URI uses the concatenated digits as they
                                                                         // are, so the dialer receives exactly what the
                                                                         // server sent.
                                                                         Uri number = Uri.parse("tel:" + phoneNumber);
                                                                         Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                                                         startActivity(callIntent);
                                                                     } catch (Exception e) {
                                                                         e.printStackTrace();
                                                                         Log.e("action_Dial_error", e.toString());
                                                                     }
                                                                     break;
                                                                 case ITEM_JJAN:
                                                                     // Only the user id is passed, with false and empty
                                                                     // strings for the other arguments, to start a JJan
                                                                     // flow aimed at this member.
                                                                     JJanController.ShareInstance().checkMoveJJan(MemberProfileView.this,false,"","","",userId,"","");
                                                                     break;
                                                             }
                                                         }
                                                     });
                                                 }
                                             }else{
                                                 // Non-friends never see the phone number, even when
                                                 // openPhoneYn is true.
                                                 headerPhoneLy.setVisibility(View.GONE);

                                                 RelativeLayout layItem = new RelativeLayout(MemberProfileView.this);

                                                 ImageView imgItemIcon  = new ImageView(MemberProfileView.this);
                                                 TextView txtItemLabel = new TextView(MemberProfileView.this);
                                                 // The id only needs to be unique inside this single
                                                 // container for the label's BELOW rule. The
                                                 // container keeps no id, so the listener below does
                                                 // not switch on ids.
                                                 imgItemIcon.setId(ITEM_JJAN);
                                                 imgItemIcon.setImageResource(R.drawable.btn_friendplus_small_01);
                                                 txtItemLabel.setText("친구추가");
                                                 layItem.addView(imgItemIcon);
                                                 layItem.addView(txtItemLabel);

                                                 RelativeLayout.LayoutParams layoutParamsImgView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                 layoutParamsImgView.setMargins(50,0,50,20);

                                                 RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                 layoutParamsTextView.setMargins(50,0,50,0);
                                                 layoutParamsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                 layoutParamsTextView.addRule(RelativeLayout.BELOW,imgItemIcon.getId());

                                                 imgItemIcon.setLayoutParams(layoutParamsImgView);
                                                 txtItemLabel.setLayoutParams(layoutParamsTextView);

                                                 // This single add-friend item is the only bottom-row
                                                 // item for a non-friend.
                                                 bottomItemLy.addView(layItem);

                                                 layItem.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // The registration prompt appears only after a
                                                         // profile has been received, so nickNm and userId
                                                         // hold server values.
                                                         if(userInfoCommunication) {
                                                           Library.showAlertDialog(MemberProfileView.this, nickNm + "님을 친구로 등록하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int which) {
                                                                     // Registration runs only when the dialog's confirm
                                                                     // button is pressed. The cancel button has no
                                                                     // listener.
                                                                     RetrofitController.INSTANCE.setRegisterFriend(userId, new RetrofitController.RetrofitCallback<String>() {
                                                                         @Override
                                                                         public void onSuccess(String data) {
                                                                             try {
                                                                                 JSONObject regResult = new JSONObject(data);

                                                                                 // The result field is URL-decoded as UTF-8 before
                                                                                 // the comparison. Any value other than "success"
                                                                                 // silently changes nothing.
                                                                                 String resultStr = URLDecoder.decode(regResult.optString("result"), "UTF-8");

                                                                                 if (resultStr.equalsIgnoreCase("success")) {
                                                                                     // When the shared controller has no entry to update,
                                                                                     // the new friend is added both to its list and to
                                                                                     // this screen's list. Then the friend check succeeds
                                                                                     // on the next render.
                                                                                     if(!FriendsController.ShareInstance().changeFriendStatus(userId,"S")){
                                                                                         FriendsController.ShareInstance().arrUserInfo.add(new UserInfo(userId, nickNm, userIntroduction, userThumb,"S",String.valueOf(otoId)));
                                                                                         arrFriends.add(new UserInfo(userId, nickNm, userIntroduction, userThumb,"S",String.valueOf(otoId)));
                                                                                     }
                                                                                     // Refetching the profile rebuilds the bottom row,
                                                                                     // which now shows friend items instead of the
                                                                                     // add-friend item.
                                                                                     getUserInfo();
                                                                                 }
                                                                             } catch (Exception ex) {
                                                                                 ex.printStackTrace();
                                                                             }
                                                                         }

                                                                         @Override
                                                                         public void onFailure(int code) {
                                                                             // Failure and error both show the same generic
                                                                             // toast, and nothing local is changed.
                                                                             Log.e("setRegisterFriend","fail code:"+code);
                                                                             Toast.makeText(MemberProfileView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                                                                         }

                                                                         @Override
                                                                         public void onError(Throwable t) {
                                                                             Log.e("setRegisterFriend","error:"+t);
                                                                             Toast.makeText(MemberProfileView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                                                                         }
                                                                     });
                                                                 }
                                                             }, null, null, getString(R.string.cancel), null);
                                                         }
                                                     }
                                                 });
                                             }
                                           }
                                       });

                                    }
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getUserProfileInfo","fail code:"+code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getUserProfileInfo","error:"+t.getMessage());
            }
        });



    }

    /**
     * Returns true only when some device contact number, with dashes removed, equals strNumber
     * exactly. A null cursor or no match returns false, and the cursor is closed before returning.
     */
    private Boolean getOpenUserPhoneNumber(String strNumber){
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

        // Only the number column is requested, with no selection or sort, so every phone row is
        // scanned until one matches.
        Cursor listContacts = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,null, null, null);

        boolean chkFind = false;

        if(listContacts != null) {
            while(listContacts.moveToNext()){
                // Only dashes are stripped. Spaces, parentheses or a leading plus sign remain, so
                // those entries do not equal the plain server digits.
                String number = listContacts.getString(listContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-","");
                if(strNumber.equals(number)){
                    chkFind = true;
                    break;
                }
            }
        }

        // Closes the cursor on both the match and the no-match path, because the loop breaks out
        // early on a match.
        if (listContacts != null && !listContacts.isClosed()) {
            listContacts.close();
        }

        return chkFind;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.lay_close){
            finish();
        }else if(view.getId() == R.id.headerThumb){
            Intent intent = new Intent(MemberProfileView.this, SingleImgView.class);
            // The extras carry the thumbnail URL, the nickname under "groupNm" and the
            // introduction under "nickNm". Before the profile arrives these are all empty strings.
            intent.putExtra("previewUrl", userThumb);
            intent.putExtra("groupNm", nickNm);
            intent.putExtra("nickNm", userIntroduction);
            startActivity(intent);
        }else if(view.getId() == R.id.headerEditNameLy){
            setUserNickNameChahge();
        }
    }

    /**
     * Opens a rename dialog that shows the cached nickname and the current name, with a
     * 20-character limit. The chosen name is sent to the server and applied locally only on a
     * "success" result.
     */
    private void setUserNickNameChahge(){

		/*친구의 알명칭 등록 */
        Library.customDialogChangeName(this,getString(R.string.renaming_msg), userInfo.nickNm,nickNm,"친구가 설정한 이름 : ","", 20,true,new Library.OnDialogChaneNameListener() {
            @Override
            public void onChangeName(final String text) {
                // An empty entry falls back to the current nickNm, so clearing the field submits
                // the existing name.
                final String friendName = TextUtils.isEmpty(text) ? nickNm : text;

                // The user id and the chosen name are sent. The response JSON drives the local
                // updates below.
                RetrofitController.INSTANCE.setChangeUserName(userId, friendName, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if(!TextUtils.isEmpty(data)){
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                String resultCode = jsonObject.optString("result");

                                // Unlike friend registration, the result field is compared without
                                // URL-decoding. The returned friend id and name are decoded as
                                // UTF-8.
                                if (resultCode.equalsIgnoreCase("success")){
                                    String friendUserId = URLDecoder.decode(jsonObject.optString("friendUserId"),"UTF-8");
                                    String friendNm = URLDecoder.decode(jsonObject.optString("friendNm"),"UTF-8");
                                    // The friend controller and the local rename table are updated
                                    // only when the server returned a friend id. The header is
                                    // updated in either case.
                                    if(!TextUtils.isEmpty(friendUserId)) {
                                        FriendsController.ShareInstance().changeFriendName(friendUserId,friendNm);
                                        ECTKTableDBbase.ShareInstance().insert_UserRename(otoId,friendUserId,friendNm);
                                    }

                                    // The header shows the name sent in the request, not the name
                                    // echoed back by the server.
                                    nickNm =friendName;

                                    headerNickNm.setText(nickNm);
                                }else{
                                    //서버 에러 등
                                    Toast.makeText(MemberProfileView.this,getString(R.string.unknown_error_has_occurred),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            //서버 에러 등
                            Toast.makeText(MemberProfileView.this,getString(R.string.unknown_error_has_occurred),Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Failure and error only log here. Unlike an empty or unsuccessful body, they
                    // show no toast.
                    @Override
                    public void onFailure(int code) {
                        Log.e("setChangeUserName","fail code:"+code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("setChangeUserName","error:"+t);
                    }
                });
            }
        });
    }

    /**
     * Loads the server thumbnail as a circle with a 10-second timeout, falling back to the default
     * image on error. It also passes the URL to the main tab screen when that screen exists.
     */
    private void getUserImgCache(String imgUrl){
        Glide.with(getApplicationContext())
                .load(imgUrl)
                .error(R.drawable.btn_pro_01)
                .timeout(10000)
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The drawable is set directly into the header view once ready, replacing
                        // the cached image set in onCreate.
                        headerThumb.setImageDrawable(resource);
                    }
                });

        // Uses the static tab reference. The one-to-one room thumbnail there is updated with the
        // current otoId and the same URL, without waiting for this load to finish.
        if(TabMainActivity.tabActivity!=null){
            ((TabMainActivity)TabMainActivity.tabActivity).changeOneToOneRoomThumb(otoId,imgUrl);
        }
    }
}
