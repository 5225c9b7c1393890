/*
 * Runs a chat room screen. A single click handler routes taps on the search arrows, the send
 * button, the right drawer's menu items, the notice banner and the add-friend and report actions
 * to helper methods or other activities. Fields hold the state these paths share: the current
 * mode, roomId, the invite list and the busy flags isTransmit and isCreateRoomCommunication. While
 * the mode is CREATEROOM, no server room exists yet. Drawer actions then only show a notice, and
 * sending first creates the room and then resumes the pending message under the new roomId. The
 * photo, album and video pickers launch their intents only after a permission check passes.
 */
package com.caldero.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.groupCreate.GroupInvite;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.GroupMemberInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.permission.PermissionUtil;
import com.caldero.setting.GroupSettingList;
import com.caldero.setting.ReportUser;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Receives view clicks, emoticon key clicks and messaging callbacks through the implemented
 * interfaces, so all of them act on the same room fields.
 */
public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {
    /**
     * Records the kind of message waiting while a room is being created. DEFAULT resumes through
     * replyInsertCommunication, and the other kinds resume through sendMessageByClassType with
     * beforeDataStr and beforeDataUri.
     */
    private enum MESSAGE_TYPE {
        DEFAULT,
        IMAGE,
        FILE,
        VIDEO
    }

    /**
     * CREATEROOM means no room exists on the server yet. invitedGroupCreate switches it to GENERAL
     * once the server returns a roomId.
     */
    public enum MODE {GENERAL, CREATEROOM, INVITED}

    private MODE current;
    private String groupNm = "";

    /**
     * A negative roomId is passed to settings as isPlusFriends and selects request code 400
     * instead of 200.
     */
    private long roomId;

    private TASatelite satelite;
    private LinearLayout noFriendMsgLy, progressLy;
    private ListView contentList;
    private ContentAdapter adapter = null;

    /**
     * Each flag becomes true when its end of the search results is reached, and the matching arrow
     * then ignores taps until the opposite arrow clears it.
     */
    private Boolean isSearChTop, isSearchBottom;
    private EditText bottomTxt;
    private String searchTxt;
    /**
     * Holds the list positions of search hits, and mSearchIndex points into it. The up-arrow
     * branch also treats an index of -1 as the top.
     */
    private final ArrayList<Integer> arrMatch;
    private int mSearchIndex;
    /**
     * True when no older messages are left to load. The up arrow then stops at the first hit
     * instead of calling addMsgDataBind(true).
     */
    private Boolean isEndData;
    private Boolean isTransmit;

    /**
     * Holds the OTO ids of the people in the room about to be created. It is cleared after a
     * server-side creation succeeds, so the same list is never submitted twice.
     */
    private ArrayList<Long> arrInviteOtoId;
    /**
     * Holds the members listed in the right drawer. It is read for the manager-room check and for
     * building the invite list.
     */
    private final ArrayList<GroupMemberInfo> arrRightMenu;
    private FrameLayout rightFrame;

    private File mImageCaptureFile;

    private Boolean isAdminRoom;
    private LinearLayout rightTopInvitedLy;
    private RelativeLayout rightMeetingLy, rightLiveLy;

    private PopupWindow emoticonWindow;
    private PopupWindow popupWindow;

    private ImageView specialEmoImg;
    private LinearLayout specialEmoLy;
    private ImageView openPopupImg;

    /**
     * Holds the selected special emoticon, with an empty string meaning none. The send check calls
     * trim on it, so it must not be null there.
     */
    private String replyEmoticonInfo;
    private Boolean roomValid;

    private String oneToOneRoomYn;
    /**
     * Stores the room's push setting: 1 means alarms on and 0 means off. pushSettingChk flips it.
     */
    private int gbn;
    private String insertMsg;
    private File imgFile;
    /**
     * True while a room-creation request is pending. It blocks the send button and is cleared on
     * every server response.
     */
    private Boolean isCreateRoomCommunication;
    private DrawerLayout mDrawerLayout;
    private Boolean roomMangerYn;
    private ImageView rightAlarmMenu, rightKakaoMenu, rightSettingMenu;
    private ImageView upMoveBtn, downMoveBtn;

    private MESSAGE_TYPE currentMsgType;
    /**
     * These two fields, with currentMsgType, hold a non-text message until the room it belongs to
     * exists.
     */
    private String beforeDataStr;
    private Uri beforeDataUri;

    @Override
    public void onClick(View v) {
        Intent intent;

        // Buttons are matched by view id in an if/else chain, so only the first matching branch
        // runs.
        if (v.getId() == R.id.downMoveBtn) {
            // The down arrow moves only while a search term is set and the bottom has not been
            // reached.
            if (!TextUtils.isEmpty(searchTxt) && !isSearchBottom) {
                // With more than one hit, moving down makes the top reachable again. With a single
                // hit the top flag is left as it is.
                if (arrMatch.size() > 1)
                    isSearChTop = false;

                // For example, with three matches, index 2 is the last one. The bottom flag is set
                // and the icon dimmed; otherwise the index steps to 1 or 2.
                if (mSearchIndex == arrMatch.size() - 1) {
                    isSearchBottom = true;
                    downMoveBtn.setImageResource(R.drawable.icon_search_down_off);
                    Toast.makeText(this, "더 이상 검색된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    mSearchIndex++;
                    // The adapter is refreshed before the scroll so the row for the new index
                    // redraws with its highlight.
                    adapter.notifyDataSetChanged();
                    contentList.setSelection(arrMatch.get(mSearchIndex));
                    upMoveBtn.setImageResource(R.drawable.icon_search_up_on);
                    downMoveBtn.setImageResource(R.drawable.icon_search_down_on);
                }
            }
        } else if (v.getId() == R.id.upMoveBtn) {
            if (!TextUtils.isEmpty(searchTxt) && !isSearChTop) {
                if (arrMatch.size() > 1)
                    isSearchBottom = false;

                // At the first hit, or with none selected, the arrow either stops when no older
                // data remains or loads an older page.
                if (mSearchIndex == -1 || mSearchIndex == 0) {
                    if (isEndData) {
                        isSearChTop = true;
                        upMoveBtn.setImageResource(R.drawable.icon_search_up_off);
                        Toast.makeText(this, "더 이상 검색된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        addMsgDataBind(true);
                    }
                } else {
                    mSearchIndex--;
                    adapter.notifyDataSetChanged();
                    contentList.setSelection(arrMatch.get(mSearchIndex));
                    upMoveBtn.setImageResource(R.drawable.icon_search_up_on);
                    downMoveBtn.setImageResource(R.drawable.icon_search_down_on);
                }
            }
        } else if (v.getId() == R.id.confirmLy) {
            // Sending is refused while a previous send is in flight. The toast in the else branch
            // depends on roomValid.
            if (!isTransmit) {
                if (isCreateRoomCommunication) {
                    Toast.makeText(this, "대화방 생성중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    // Either typed text or a selected emoticon is enough to send. Only when both
                    // trim to empty is the user prompted.
                    if (TextUtils.isEmpty(bottomTxt.getText().toString().trim()) && TextUtils.isEmpty(replyEmoticonInfo.trim())) {
                        Toast.makeText(this, "글을 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The untrimmed text is kept, because the trim above is used only for the
                        // emptiness check.
                        insertMsg = bottomTxt.getText().toString();
                        // With no room yet, the room is created first with no image file. Sending
                        // continues inside invitedGroupCreate's success callback.
                        if (current == MODE.CREATEROOM)
                            invitedGroupCreate(null);
                        else {
                            replyInsertCommunication(replyEmoticonInfo, null);

                            // The emoticon and attachment popups are closed only on the
                            // existing-room path.
                            if (emoticonWindow.isShowing()) {
                                emoticonWindow.dismiss();
                            }

                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                }
            } else {
                if (roomValid)
                    Toast.makeText(this, "글 전송 중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "존재하지 않는 방입니다..", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.rightAlarmMenu) {
            // The push toggle applies only to an existing room.
            if (current == MODE.CREATEROOM) {
                notifyRoomCreate();
            } else {
                pushSettingChk();
            }
        } else if (v.getId() == R.id.rightSettingMenu) {
            if (current == MODE.CREATEROOM) {
                notifyRoomCreate();
            } else {
                // The drawer is closed before the settings screen opens, so it is not left open on
                // return.
                if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                    mDrawerLayout.closeDrawers();
                }

                intent = new Intent(this, GroupSettingList.class);
                intent.putExtra("groupNm", groupNm);
                intent.putExtra("roomId", roomId);

                // isManagerRoom is true only in an admin room with exactly two drawer members, one
                // of whose otoId equals 63.
                boolean isManagerRoom = false;
                if (isAdminRoom && arrRightMenu.size() == 2) {
                    for (int i = 0; i < arrRightMenu.size(); i++) {
                        if (Long.parseLong(arrRightMenu.get(i).otoId) == 63) {
                            isManagerRoom = true;
                        }
                    }
                }

                intent.putExtra("isManagerRoom", isManagerRoom);
                intent.putExtra("isPlusFriends", roomId < 0);
                // Request code 400 covers manager rooms and negative roomIds. All other rooms use
                // 200.
                startActivityForResult(intent, (isManagerRoom || roomId < 0 ? 400 : 200));
            }
        } else if (v.getId() == R.id.rightKakaoMenu) {
            if (current == MODE.CREATEROOM) {
                notifyRoomCreate();
            } else {
                // The room invite link uses the app domain plus roomId. The same URL serves as the
                // content link and as the button's web and mobile link.
                final String param = ECTKApplication.INSTANCE.getAppDomain() + "/M/Room/roomInvite.htm?roomId=" + roomId;

                FeedTemplate params = FeedTemplate
                        .newBuilder(ContentObject.newBuilder(getString(R.string.app_name),
                                "",
                                LinkObject.newBuilder().setWebUrl(param)
                                        .build())
                                .setDescrption("지톡방에 도착한 메시지를 확인하세요!")
                                .build())
                        .addButton(new ButtonObject("확인하기", LinkObject.newBuilder()
                                .setWebUrl(param)
                                .setMobileWebUrl(param)
                                .build()))
                        .build();

                // The feed is shared through KakaoLink. A failure is logged and its error text
                // shown as a toast, and success needs no action.
                KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
                    @Override
                    public void onFailure(final ErrorResult errorResult) {
                        Log.e("KakaoLinkService_error", "ErrorResult:" + errorResult.toString());
                        Toast.makeText(getApplicationContext(), errorResult.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(final KakaoLinkResponse result) {
                    }
                });
            }
        } else if (v.getId() == R.id.rightLiveLy) {
            if (current == MODE.CREATEROOM) {
                notifyRoomCreate();
            } else {
                if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                    mDrawerLayout.closeDrawers();
                }
                startActivity(new Intent(this, LandScapeView.class));
            }
        } else if (v.getId() == R.id.rightMeetingLy) {
            if (current == MODE.CREATEROOM) {
                notifyRoomCreate();
            } else {
                if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                    mDrawerLayout.closeDrawers();
                }
                // The meeting URL carries the user id, nickname, view type, roomId and a Y or N
                // manager flag. Whatever app handles ACTION_VIEW opens it.
                StringBuilder sb = new StringBuilder();
                sb.append(ECTKApplication.INSTANCE.getJitalkHomeDomain());
                sb.append("/Live/VideoMeeting.aspx");
                sb.append("?id=").append(LoginControl.ShareInstance().getUserId());
                sb.append("&name=").append(LoginControl.ShareInstance().getNickNm());
                sb.append("&type=").append("view");
                sb.append("&roomId=").append(roomId);
                sb.append("&roomMangerYn=").append(roomMangerYn ? "Y" : "N");

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
            }
        } else if (v.getId() == R.id.rightTopInvitedLy) {
            if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                mDrawerLayout.closeDrawers();
            }

            // The current user is left out, so GroupInvite receives only the other members.
            ArrayList<GroupMemberInfo> listUserData = new ArrayList<>();
            for (int i = 0; i < arrRightMenu.size(); i++) {
                if (!arrRightMenu.get(i).userId.equals(LoginControl.ShareInstance().getUserId())) {
                    listUserData.add(arrRightMenu.get(i));
                }
            }

            intent = new Intent(this, GroupInvite.class);
            intent.putExtra("arrGroupMember", listUserData);
            intent.putExtra("roomId", roomId);
            if (current == MODE.CREATEROOM) {
                intent.putExtra("isFirstRoom", true);
            } else {
                intent.putExtra("isFirstRoom", false);

                // The one-to-one flag comes from the local room table. A missing row or an empty
                // value defaults to "N".
                EctkDbRoomInfo item = ECTKTableDBbase.ShareInstance().roomInfo(roomId);
                if (item != null && !item.isOneToOneRoomYn.equals("")) {
                    oneToOneRoomYn = item.isOneToOneRoomYn;
                } else {
                    oneToOneRoomYn = "N";
                }

                intent.putExtra("oneToOneRoomYn", oneToOneRoomYn);
            }
            // Invite results come back under request code 300.
            startActivityForResult(intent, 300);
        } else if (v.getId() == R.id.specialEmoCloseImg) {
            // Resetting to an empty string rather than null keeps the send check's trim call
            // working.
            replyEmoticonInfo = "";
            specialEmoLy.setVisibility(View.GONE);
            specialEmoImg.setImageBitmap(null);
            specialEmoImg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (v.getId() == R.id.notice_closeBtn) {
            // The close, reopen and don't-show-again buttons differ only in the arguments passed
            // to setShowTopNotice.
            setShowTopNotice(-1, false);
        } else if (v.getId() == R.id.openPopupImg) {
            setShowTopNotice(1, false);
        } else if (v.getId() == R.id.notice_notOpenBtn) {
            setShowTopNotice(-1, true);
        } else if (v.getId() == R.id.addFriendsLy) {
            // 1:1 채팅방 -> 친구추가
            ArrayList<EctkDbRoomMember> roomMemList = ECTKTableDBbase.ShareInstance().roomMemberList(roomId);
            // Adding a friend applies only to a room with exactly two members. The member whose
            // otoId differs from the logged-in user's otoId is the friend.
            if (roomMemList.size() == 2) {
                for (int i = 0; i < roomMemList.size(); i++) {
                    if (roomMemList.get(i).otoId != LoginControl.ShareInstance().getOTOId()) {
                        final String friendUserId = roomMemList.get(i).userId;

                        // Without a userId no request can be made, so only an alert is shown.
                        if (TextUtils.isEmpty(friendUserId)) {
                            Library.showAlertDialog(this, "친구정보가 올바르지 않습니다.\n 재 접속 후 다시 이용해 주세요.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                        } else {
                            // Asks the server to set the friend status to "S". The local lists
                            // change only after the server confirms.
                            RetrofitController.INSTANCE.setChangeFriendStatus(friendUserId, "S", new RetrofitController.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String resultData) {
                                    // The progress overlay is hidden on success, failure and error
                                    // alike.
                                    progressLy.setVisibility(View.GONE);
                                    try {
                                        JSONObject json = new JSONObject(resultData);
                                        // The result field is URL-decoded as UTF-8 and compared
                                        // ignoring case.
                                        if (URLDecoder.decode(json.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
                                            // The database row and the drawer are refreshed only
                                            // when the in-memory controller reports that the
                                            // status actually changed.
                                            if (FriendsController.ShareInstance().changeFriendStatus(friendUserId, "S")) {
                                                ECTKTableDBbase.ShareInstance().update_tbFriendsInfo(friendUserId, "S");
                                                // 친구추가 list reload
                                                getRightMenuAndRankDataCommunication();
                                                noFriendMsgLy.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int code) {
                                    Log.e("setChangeUserStatus", "fail code:" + code);
                                    progressLy.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    Log.e("setChangeUserStatus", "error:" + t);
                                    progressLy.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.reportLy) {
            // 신고하기
            intent = new Intent(this, ReportUser.class);
            intent.putExtra("roomId", roomId);
            startActivity(intent);
        }
    }

    /**
     * Shown for every drawer action tapped before the room exists.
     */
    private void notifyRoomCreate() {
        Library.showAlertDialog(this, "대화방을 생성 후 이용해 주세요.", getString(R.string.confirm), null, null, null, null, null);
    }

    /**
     * Flips gbn between 1 and 0 and swaps the alarm icon, so 1 becomes 0 and shows the off icon.
     * It then saves the value for this roomId and rebuilds the group list if the tab activity
     * exists.
     */
    private void pushSettingChk() {
        if (gbn == 1) {
            gbn = 0;
            Glide.with(this).load(R.drawable.ic_alarm_off).into(rightAlarmMenu);
        } else {
            gbn = 1;
            Glide.with(this).load(R.drawable.ic_alarm).into(rightAlarmMenu);
        }

        // 푸시설정값 DB update
        ECTKTableDBbase.ShareInstance().update_tbPushSetting(roomId, gbn);

        // 그룹노드 갱신
        if (TabMainActivity.tabActivity != null)
            ((TabMainActivity) TabMainActivity.tabActivity).groupListDataBinding();
    }

    /**
     * Creates the room for arrInviteOtoId. Two or fewer ids go to satelite.doGetOrMakeRoom, whose
     * result is handled outside this method. Larger lists go to the server as one comma-joined
     * string.
     */
    public void invitedGroupCreate(final File selectFile) {
        isCreateRoomCommunication = true;
        imgFile = selectFile;
        progressLy.setVisibility(View.VISIBLE);

        // Both the creation flag and the progress overlay are set before either request path
        // starts.
        if (arrInviteOtoId.size() <= 2) {
            satelite.doGetOrMakeRoom(OTOControl.getSharedInstance().getToken(false), arrInviteOtoId);
        } else {
            StringBuilder arrInvite = new StringBuilder();
            // The ids are comma-joined, so [5, 9, 12] becomes "5,9,12".
            for (int i = 0; i < arrInviteOtoId.size(); i++) {
                if (i > 0)
                    arrInvite.append(",");
                arrInvite.append(arrInviteOtoId.get(i));
            }

            RetrofitController.INSTANCE.setRoomCreate(arrInvite.toString(), new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String resultData) {
                    // The flag is cleared as soon as any response arrives, so sending is unblocked
                    // even if parsing then fails.
                    isCreateRoomCommunication = false;
                    try {
                        JSONObject json = new JSONObject(resultData);
                        if (URLDecoder.decode(json.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
                            roomId = json.optLong("roomId");
                            String isOneToOneYn = json.optBoolean("isOneToOneRoom") ? "Y" : "N";
                            arrInvite.setLength(0);

                            // The room row is saved locally with the invitee count, then one
                            // member row per id. Only the logged-in user's row is marked "Y".
                            ECTKTableDBbase.ShareInstance().roomInsert(roomId, isOneToOneYn, arrInviteOtoId.size(), "", "", 0, "");
                            for (int i = 0; i < arrInviteOtoId.size(); i++) {
                                String IsRoomCreateManagerYodl = LoginControl.ShareInstance().getOTOId() == arrInviteOtoId.get(i) ? "Y" : "N";
                                ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, arrInviteOtoId.get(i), IsRoomCreateManagerYodl, "N");
                            }

                            oneToOneRoomYn = isOneToOneYn;
                            // The stored member count is updated after the member rows are
                            // inserted.
                            ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId);

                            arrInviteOtoId.clear();

                            // The new roomId is registered as the current room before the pending
                            // message is sent.
                            ECTKApplication.INSTANCE.setCurrentRoomId(roomId);

                            isCreateRoomCommunication = false;
                            // The mode is set to GENERAL before sending resumes, so later taps
                            // take the normal send path.
                            current = MODE.GENERAL;
                            // The waiting message resumes according to its type: text or emoticon
                            // with the saved image file, or a media message from beforeDataStr and
                            // beforeDataUri.
                            if (currentMsgType == MESSAGE_TYPE.DEFAULT)
                                replyInsertCommunication(replyEmoticonInfo, imgFile);
                            else
                                sendMessageByClassType(beforeDataStr, beforeDataUri, currentMsgType);
                        }
                    } catch (Exception e) {
                        Log.e("setRoomCreate_data_error", e.toString());
                    }
                }

                @Override
                public void onFailure(int code) {
                    // On failure or error the mode stays CREATEROOM, so the next send tries
                    // creation again.
                    isCreateRoomCommunication = false;
                    Log.e("setRoomCreate", "fail code:" + code);
                    Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable t) {
                    isCreateRoomCommunication = false;
                    Log.e("setRoomCreate", "error:" + t);
                    Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts the camera only with camera permission. When the check fails, nothing is launched
     * here.
     */
    private void doTakePhotoAction() {
        if (PermissionUtil.INSTANCE.checkCameraPermission(this)) {
            // The capture target is a new file in the cache directory. It is shared through the
            // FileProvider authority so the camera app can write to it, and its result returns
            // under request code 3.
            mImageCaptureFile = new File(FileUtil.INSTANCE.getCachePath(), FileUtil.INSTANCE.initFileName("jpg"));

            if (mImageCaptureFile != null) {
                Uri photoURI = FileProvider.getUriForFile(GroupView.this, "com.caldero.fileprovider", mImageCaptureFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Opens a picker for any image type, and its result returns under request code 1.
     */
    private void doTakeAlbumAction() {
        if (PermissionUtil.INSTANCE.checkStoragePermission(this)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens a picker for any video type, and its result returns under request code 5. As with
     * albums, nothing is launched without storage permission.
     */
    private void doTakeMovieAction() {
        if (PermissionUtil.INSTANCE.checkStoragePermission(this)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, 5);
        }
    }
}
