/*
 * Shows a room settings menu whose rows depend on the current user's rank in the room and on
 * whether the room is a plus-friends or manager room, and carries out the action for a tapped row.
 * Each resume reads the user's owner and admin flags from the local database, rebuilds the list in
 * settingMenuData, and onItemClick maps the tapped position back to an action, so the row order
 * and the position checks must change together. Actions open other activities for a result, call
 * RetrofitController, or go through the TASatelite client, whose replies arrive in
 * onHttpPacketReceived. A new thumbnail goes from album or camera through a crop screen to an
 * upload, then a room-info message, and that message's reply writes the thumbnail kept in
 * groupThumb to the local database.
 */
package com.caldero.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.permission.PermissionUtil;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.ImageCropActivity;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import com.rentalor.pushpackets.protobuf.Packets;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the OTOControl message handler, the TASatelite reply handler and the list's click
 * listener.
 */
public class GroupSettingList extends BasicActivity implements OTOControl.OTOControlMsgHandler, TASateliteHandler, AdapterView.OnItemClickListener {

    /**
     * Built in onResume with this activity as its handler, and kept for later resumes; it is used
     * for the thumbnail upload, the room-info notice and the plus-friends exit message.
     */
    private TASatelite satelite;

    private String groupNm;
    /**
     * Read from the launching intent, 0 when the extra is absent; it is the key for every database
     * lookup and server call here.
     */
    private long roomId = 0;
    /**
     * Stays null until getChkRoomAuth finds a member row; while null, settingMenuData adds no
     * rows, so the list is empty.
     */
    private USER_RANK userRank;
    private boolean isPlusFriends;
    private boolean isManagerRoom;
    public enum USER_RANK { OWNER, ADMIN, GENERAL }

    private SettingAdapter adapter;

    /**
     * Request codes for startActivityForResult; they share one switch in onActivityResult, so each
     * must differ from PICK_FROM_CAMERA, PICK_FROM_ALBUM and CROP_FROM_CAMERA.
     */
    private final int MANDATE_MODE_OWNER = 3;
    private final int MANDATE_MODE_ADMIN = 4;
    private final int MANDATE_MODE_LEAVE = 5;
    private final int MANDATE_MODE_NOTICE = 6;
    private final int GROUP_MEMBER_DELETE = 7;
    private final int PICK_FROM_CAMERA = 0;
    private final int PICK_FROM_ALBUM = 1;
    private final int CROP_FROM_CAMERA = 2;

    /**
     * Set by doTakePhotoAction before the camera starts, and read again when the camera result
     * comes back.
     */
    private File mImageCaptureFile;
    private Uri mImageCaptureUri;
    /**
     * Filled from the setroominfo reply and written to the room row when the later sendmessage
     * reply has a transact_id other than 1; until then it is empty.
     */
    private String groupThumb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_group_setting_layout);

        Intent data = getIntent();
        groupNm = data.getStringExtra("groupNm");
        roomId = data.getLongExtra("roomId", 0);
        isPlusFriends = data.getBooleanExtra("isPlusFriends", false);
        isManagerRoom = data.getBooleanExtra("isManagerRoom", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.room_setting_title));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        // Registers this activity for incoming talk messages, which arrive in onOTOMsgReceived;
        // onDestroy calls OTOControl's removal method.
        OTOControl.getSharedInstance().setOTOMsgSettingHandler_List(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Created only once, so a second resume keeps the same client.
        if(satelite == null)
            satelite = new TASatelite(this);

        // Runs on every resume, so the rank and the menu are read again after returning from a
        // child screen.
        getChkRoomAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Library.dismissAlertDialog();

        OTOControl.getSharedInstance().removeOTOMsgHandler_SettingView();
    }

    /******************
     * settingList Data
     ******************/
    private void getChkRoomAuth() {

        // Looks up the current user's own member row in this room.
        EctkDbRoomMember rMem = ECTKTableDBbase.ShareInstance().roomMemberAuthority(roomId, LoginControl.ShareInstance().getOTOId());
        if(rMem != null) {
            // ownerYn "Y" gives OWNER whatever adminYn is; "N" with adminYn "Y" gives ADMIN; "N"
            // with "N" gives GENERAL. Matching ignores case, so "y" also counts. Any other pair
            // leaves userRank unchanged from before.
            if(rMem.ownerYn.equalsIgnoreCase("Y")) userRank = USER_RANK.OWNER;
            else if(rMem.ownerYn.equalsIgnoreCase("N") && rMem.adminYn.equalsIgnoreCase("Y")) userRank = USER_RANK.ADMIN;
            else if(rMem.ownerYn.equalsIgnoreCase("N") && rMem.adminYn.equalsIgnoreCase("N")) userRank = USER_RANK.GENERAL;
        }

        // A new adapter is built on each call, so the list always reflects the rank just read.
        adapter = new SettingAdapter(this, settingMenuData());
        ListView listView = findViewById(R.id.setting_list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }

    /**
     * Row positions here must match the position checks in onItemClick and the row-1 check in the
     * adapter. For an owner in an ordinary room the rows are: 0 section, 1 group name, 2
     * thumbnail, 3 message request, 4 owner handover, 5 sub-admin, 6 expel, 7 section, 8 delete
     * all, 9 info text, 10 report, 11 exit.
     */
    private ArrayList<SettingMenu> settingMenuData() {
        ArrayList<SettingMenu> array = new ArrayList<>();

        if(userRank == USER_RANK.OWNER) {
            array.add(new SettingMenu("그룹 관리"));
            array.add(new SettingMenu("그룹 이름 관리", null, false, false));
            array.add(new SettingMenu("그룹 대표이미지 관리", null, false, false));
            array.add(new SettingMenu("지구시민 메시지 수신/해지 신청", null, false, false));
            array.add(new SettingMenu("그룹장 권한 위임", null, false, false));
            array.add(new SettingMenu("부운영자 설정", null, false, false));
            array.add(new SettingMenu("멤버 내보내기", null, false, false));

            array.add(new SettingMenu("대화방 관리"));
            array.add(new SettingMenu("대화 내용 모두 삭제", null, false, false));
            array.add(new SettingMenu("멀티미디어 파일 삭제는 '더보기 > 설정'에서 하실 수 있습니다.", null, false, false));
            // The report row is added only outside manager and plus-friends rooms; without it the
            // exit row moves up by one position.
            if(!isManagerRoom && !isPlusFriends)
                array.add(new SettingMenu("신고하기", null, false, false));
            array.add(new SettingMenu("나가기", null, true, false));
        } else if(userRank == USER_RANK.ADMIN) {
            array.add(new SettingMenu("그룹 관리"));
            array.add(new SettingMenu("그룹 이름 관리", null, false, false));
            array.add(new SettingMenu("그룹 대표이미지 관리", null, false, false));
            array.add(new SettingMenu("멤버 내보내기", null, false, false));

            array.add(new SettingMenu("대화방 관리"));
            array.add(new SettingMenu("대화 내용 모두 삭제", null, false, false));
            array.add(new SettingMenu("멀티미디어 파일 삭제는 '더보기 > 설정'에서 하실 수 있습니다.", null, false, false));
            if(!isManagerRoom && !isPlusFriends)
                array.add(new SettingMenu("신고하기", null, false, false));
            array.add(new SettingMenu("나가기", null, true, false));
        } else if(userRank == USER_RANK.GENERAL) {
            array.add(new SettingMenu("대화방 관리"));
            // In a manager room the birthday row sits at position 1, which the adapter uses to
            // show its check image.
            if(isManagerRoom)
                array.add(new SettingMenu("친구 생일 알림 받기", null, false, false));
            array.add(new SettingMenu("대화 내용 모두 삭제", null, false, true));
            array.add(new SettingMenu("멀티미디어 파일 삭제는 '더보기 > 설정'에서 하실 수 있습니다.", null, false, false));
            if(!isManagerRoom && !isPlusFriends)
                array.add(new SettingMenu("신고하기", null, false, false));
            array.add(new SettingMenu("나가기", null, true, false));
        }

        return array;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Checked before rank, so in a manager room only positions 1, 2 and 4 act, matching the
        // general list there: section, birthday, delete all, info, exit.
        if(isManagerRoom) {
            if(position == 1) {
                // 친구 생일 알림 받기 체크
                final Boolean isPush = LoginControl.ShareInstance().getBirthDayReceivePushYn();
                RetrofitController.INSTANCE.setBirthDayReceivedYn(!isPush, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String results) {
                        // An empty body, a missing result key or a result other than "success"
                        // leaves the stored flag as it was.
                        if(!TextUtils.isEmpty(results)) {
                            try {
                                JSONObject data = new JSONObject(results);
                                String result = data.getString("result");
                                if(result.equalsIgnoreCase("success")) {
                                    LoginControl.ShareInstance().setBirthDayReceivePushYn(!isPush);
                                    // Redraws the list so getView reads the new flag for row 1.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.e("setBirthDayReceivedYn_result_error", e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        Log.e("setBirthDayReceivedYn", "fail code:"+error);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("setBirthDayReceivedYn", "error:"+t);
                    }
                });
            } else if(position == 2) { // 대화내용 모두 삭제
                roomMessageDeleteAll();
            } else if(position == 4) { // 나가기
                checkRoomAuthAndExit();
            }
        } else {
            // Plus-friends rows are section, delete all, info, exit, so only positions 1 and 3
            // act.
            if (isPlusFriends) {
                if (position == 1) { // 대화내용 모두 삭제
                    roomMessageDeleteAll();
                } else if (position == 3) { // 나가기
                    leavePlusFriendsRoom();
                }
            } else {
                if (userRank == USER_RANK.OWNER) {
                    if (position == 1) { // 그룹 이름 관리
                        settingGroupName();
                    } else if (position == 2) { // 그룹 대표 이미지 관리
                        settingGroupThumb();
                    } else if (position == 3) {// 지구시민 메시지 수신신청(groupMsgRequest)
                        Intent intent = new Intent(this, GroupMsgRequest.class);
                        intent.putExtra("roomId", roomId);
                        startActivity(intent);
                    } else if (position == 4) { // 그룹장 권한 위임(owner - authSetting)
                        Intent intent = new Intent(this, AuthSetting.class);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("mode", AuthSetting.MANDATE_MODE.OWNER);
                        startActivityForResult(intent, MANDATE_MODE_OWNER);
                    } else if (position == 5) { // 부운영자 설정 (admin- authSetting)
                        Intent intent = new Intent(this, AuthSetting.class);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("mode", AuthSetting.MANDATE_MODE.ADMIN);
                        startActivityForResult(intent, MANDATE_MODE_ADMIN);
                    } else if (position == 6) { // 멤버 내보내기(groupSetting - authSetting)
                        setExpelFromRoomMember();
                    } else if (position == 8) { // 대화내용 모두 삭제
                        roomMessageDeleteAll();
                    } else if (position == 10) { // 신고하기(reportUser)
                        roomReportUser();
                    } else if (position == 11) { // 나가기
                        checkRoomAuthAndExit();
                    }
                } else if (userRank == USER_RANK.ADMIN) {
                    if (position == 1) { // 그룹 이름 관리
                        settingGroupName();
                    } else if (position == 2) { // 그룹 대표 이미지 관리
                        settingGroupThumb();
                    } else if (position == 3) { // 멤버 내보내기(groupSetting - authSetting)
                        setExpelFromRoomMember();
                    } else if (position == 5) { // 대화내용 모두 삭제
                        roomMessageDeleteAll();
                    } else if (position == 7) { // 신고하기(reportUser)
                        roomReportUser();
                    } else if (position == 8) { // 나가기
                        checkRoomAuthAndExit();
                    }
                } else {
                    if (position == 1) { // 대화내용 모두 삭제
                        roomMessageDeleteAll();
                    } else if (position == 3) { // 신고하기(reportUser)
                        roomReportUser();
                    } else if (position == 4) { // 나가기
                        checkRoomAuthAndExit();
                    }
                }
            }
        }
    }

    /* 멤버 내보내기 */
    private void setExpelFromRoomMember() {
        // Unlike the handover screens, the expel screen also receives the group name; its OK
        // result closes this screen through MANDATE_MODE_LEAVE.
        Intent intent = new Intent(this, AuthSetting.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("groupNm", groupNm);
        intent.putExtra("mode", AuthSetting.MANDATE_MODE.LEAVE);
        startActivityForResult(intent, MANDATE_MODE_LEAVE);
    }

    /* 그룹 대표 이미지 관리 */
    private void settingGroupThumb() {
        // Dialog index i follows this array order: 0 album, 1 camera, 2 delete.
        final String[] arrList = {"앨범", "카메라", "삭제"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(arrList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (i == 0) {
                    doTakeAlbumAction();
                } else if(i == 1) {
                    doTakePhotoAction();
                } else if(i == 2) {
                    // Asks the server to remove the room thumbnail; the result is reported by
                    // toast.
                    RetrofitController.INSTANCE.setDeleteRoomThumb(roomId, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String results) {
                            try {
                                JSONObject obj = new JSONObject(results);
                                // Only a "success" result clears the local thumbnail to an empty
                                // string; a body that is not JSON lands in the catch and shows the
                                // generic error.
                                if (obj.optString("result").equalsIgnoreCase("success")) {
                                    ECTKTableDBbase.ShareInstance().updateRoomThumb(roomId, "");
                                    Toast.makeText(GroupSettingList.this, "썸네일이 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("setDeleteRoomThumb_data_error", e.toString());
                                Toast.makeText(GroupSettingList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int error) {
                            Log.e("setDeleteRoomThumb", "fail code:"+error);
                            Toast.makeText(GroupSettingList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.e("setDeleteRoomThumb", "error:"+t);
                            Toast.makeText(GroupSettingList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /* 그룹 이름 변경 */
    private void settingGroupName() {
        Intent intent = new Intent(this, ChangeGroupNameActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    /* 채팅 내용 모두 삭제 (room) */
    private void roomMessageDeleteAll() {
        // Nothing is deleted until the confirm button is pressed; cancel only closes the dialog.
        Library.showAlertDialog(this, "현재 대화방의 모든 대화 내용을 삭제하시겠습니까?\n삭제 후에는 대화방이 리스트의 하단으로 위치 됩니다.\n(새로운 메시지가 올 경우 다시 상단으로 이동)", getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the stored messages for this room, then records the deletion in a
                // preference and on the application object before closing this screen.
                ECTKTableDBbase.ShareInstance().delete_Message(-1, roomId);
                Preferences.INSTANCE.setAppPreferencesPrimiteve("msgDataRemove", true);
                ECTKApplication.INSTANCE.setMsgDeletedRoomInfo(roomId);
                finish();
            }
        }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /* 플러스친구 방 나가기 */
    private void leavePlusFriendsRoom() {
        // On confirm, sends an exit request to the user's admin room instead of deleting locally.
        // Local cleanup waits for the sendmessage reply with transact_id 1 in
        // onHttpPacketReceived.
        Library.showAlertDialog(this, "대화방에서 나가시겠습니까?\n나가기를 하면 대화내용 및 대화방 정보가 모두 삭제됩니다.", getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject appendData = new JSONObject();
                    appendData.put("type", "plusFriendRoomExit");
                    appendData.put("roomId", roomId);
                    // The fourth argument is 1 here and 0 in the thumbnail notice; the sendmessage
                    // reply handler tells the two apart by transact_id.
                    satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), LoginControl.ShareInstance().getAdminRoomId(),
                            "", 1, appendData, "", false);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /* 신고하기 */
    private void roomReportUser() {
        Intent intent = new Intent(this, ReportUser.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    /* 나가기 */
    private void checkRoomAuthAndExit() {

        // Reads the member row again instead of relying on userRank, together with the full member
        // list for the size check below.
        EctkDbRoomMember rMem = ECTKTableDBbase.ShareInstance().roomMemberAuthority(roomId, LoginControl.ShareInstance().getOTOId());
        ArrayList<EctkDbRoomMember> roomMemberList = ECTKTableDBbase.ShareInstance().roomMemberList(roomId);

        // A non-owner, or an owner who is the only member, goes to the withdraw screen. For
        // example, an owner in a three-member room is instead asked to hand over ownership first.
        if(rMem.ownerYn.equalsIgnoreCase("N") || roomMemberList.size() == 1) {
            Intent intent = new Intent(this, GroupWithdraw.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("groupNm", groupNm);
            startActivityForResult(intent, GROUP_MEMBER_DELETE);
        } else {
            Library.showAlertDialog(this, "그룹장은 그룹을 나갈 수 없습니다.\n그룹장을 변경하시겠습니까?", getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the same request code as the owner handover row, so a successful
                    // handover also closes this screen.
                    Intent intent = new Intent(GroupSettingList.this, AuthSetting.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("mode", AuthSetting.MANDATE_MODE.OWNER);
                    startActivityForResult(intent, MANDATE_MODE_OWNER);
                }
            }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void doTakePhotoAction() {
        // Returns without any action when camera permission is not granted.
        if(!PermissionUtil.INSTANCE.checkCameraPermission(this))
            return;

        // The photo goes to a new file under the app cache path, whose name FileUtil builds with a
        // jpg extension.
        mImageCaptureFile = new File(FileUtil.INSTANCE.getCachePath(), FileUtil.INSTANCE.initFileName("jpg"));
        if (mImageCaptureFile != null) {
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            Uri imageUri = FileProvider.getUriForFile(this, "com.caldero.fileprovider", mImageCaptureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    private void doTakeAlbumAction()
    {
        // Returns without any action when storage permission is not granted.
        if(!PermissionUtil.INSTANCE.checkStoragePermission(this))
            return;

        Intent intent = new Intent();
        // Lets any app that offers images return a content URI in the result data.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves here, before the switch and before the super call.
        if(resultCode != RESULT_OK)
            return;
        switch(requestCode)
        {
            case PICK_FROM_ALBUM:{
                ECTKApplication.INSTANCE.setExceptCase(true);
                // The picked URI is turned into a file path for the crop screen; a result with no
                // URI starts nothing.
                if ((data != null) && (data.getData() != null)) {
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    String path = Library.getPath(this, data.getData());
                    intent.putExtra("imgUriPath", path);
                    intent.putExtra("isProfile", true);
                    startActivityForResult(intent, CROP_FROM_CAMERA);
                }
                break;
            }

            case PICK_FROM_CAMERA: {
                ECTKApplication.INSTANCE.setExceptCase(true);
                Intent intent = new Intent(this, ImageCropActivity.class);
                // The path comes from mImageCaptureFile because the camera wrote to the
                // EXTRA_OUTPUT URI, and its result intent need not carry the image.
                intent.putExtra("imgFilePath", mImageCaptureFile.getPath());
                intent.putExtra("isProfile", true);
                startActivityForResult(intent, CROP_FROM_CAMERA);
                break;
            }

            case CROP_FROM_CAMERA: {
                // The crop screen returns the cropped file's path in "filePath".
                String imgPath = data.getStringExtra("filePath");
                File destFile = new File(imgPath);
                // Uploads the image as the new room info only when the file exists; the reply
                // arrives in onHttpPacketReceived under setroominfo.
                if (destFile.exists())
                    satelite.doSetRoomInfo(OTOControl.getSharedInstance().getToken(false), roomId, destFile, false);

                break;
            }

            // A finished handover, sub-admin change or expel returns RESULT_OK to the caller and
            // closes this screen.
            case MANDATE_MODE_OWNER:
            case MANDATE_MODE_ADMIN:
            case MANDATE_MODE_LEAVE:{
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            }

            case GROUP_MEMBER_DELETE: {
                // The withdraw screen's room id, or -1 if absent, is passed back with the finish
                // flag so the caller can react to the exit.
                long delRoomId = data.getLongExtra("delRoomId", -1);

                Intent intent = getIntent();
                intent.putExtra("finish", true);
                intent.putExtra("delRoomId", delRoomId);
                setResult(RESULT_OK, intent);

                finish();
                break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries MediaStore for the file path of the given image, or of the external image store when
     * uri is null, newest first by modification date. It returns the path in the first row, or
     * null when the query fails or has no rows.
     */
    private File getImageFile(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = getContentResolver().query(uri , projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null || mCursor.getCount() < 1) {
            return null;
        }
        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();

        String path = mCursor.getString(column_index);

        if (mCursor !=null )
            mCursor.close();

        return new File(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int Id = item.getItemId();
        // Home closes the screen, and the call still reaches the super method.
        if(Id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOTOMsgReceived(Packets.TalkMessage msg, long _roomId) {
        try {
            // The message body is JSON whose "name" field is URL-encoded and decoded as UTF-8.
            JSONObject obj = new JSONObject(msg.getMsg());
            String name = URLDecoder.decode(obj.getString("name"), "UTF-8");

            // Only exit and kick notices matter here.
            if(name.equals("exit_room_notify") || name.equals("club_kick_user_message")) {
                // Checks this screen's roomId, not _roomId, so any such notice closes the screen
                // once the room is gone from the local database.
                if(!ECTKTableDBbase.ShareInstance().roomChkExists(roomId)) {

                    Intent intent = getIntent();
                    intent.putExtra("finish", true);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onHttpPacketReceived(JSONObject results, Object arg) {
        Log.e("### GroupSettingList satelite comm finishd ###", results.toString());

        try {
            // A missing key or non-JSON reply is caught below and only printed.
            String state = results.getString("state");

            // Replies are routed by "location": setroominfo for the thumbnail upload, sendmessage
            // for the two messages sent through satelite.
            if(state.equals("ok")) {
                JSONObject _result = results.getJSONObject("data");
                if(results.getString("location").equals("setroominfo")) {
                    // The server reports the room id and the new thumbnail; the thumbnail is kept
                    // for the later sendmessage reply.
                    long notiRoomId = Long.parseLong(_result.getString("id"));
                    groupThumb = _result.getString("room_thumbnail");

                    JSONObject appendData = new JSONObject();
                    appendData.put("type", "roomInfoChange");
                    appendData.put("roomThumb", groupThumb);
                    Toast.makeText(this, "변경되었습니다.", Toast.LENGTH_SHORT).show();
                    // Announces the changed thumbnail to the room with transact 0, so its reply
                    // takes the thumbnail branch below.
                    satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), notiRoomId, "", 0, appendData, "", false);
                } else if(results.getString("location").equals("sendmessage")) {
                    JSONObject resultData = results.getJSONObject("data");
                    // transact_id 1 is the plus-friends exit; the room, its members, messages and
                    // push settings are removed locally, then the favorite entry goes through
                    // TabMainActivity.
                    if(resultData.getLong("transact_id") == 1) {
                        ECTKTableDBbase.ShareInstance().roomDelete(roomId);
                        ECTKTableDBbase.ShareInstance().roomMemberDelete(roomId, -1);
                        ECTKTableDBbase.ShareInstance().delete_Message(-1, roomId);
                        ECTKTableDBbase.ShareInstance().delete_tbPushSetting(roomId);
                        ((TabMainActivity) TabMainActivity.tabActivity).setDeleteFavorite(roomId);

                        Intent intent = getIntent();
                        intent.putExtra("finish", true);
                        setResult(RESULT_OK, intent);

                        finish();
                    } else {
                        // Any other transact_id is the thumbnail notice; the stored groupThumb is
                        // saved and the main tab's group list is rebound.
                        ECTKTableDBbase.ShareInstance().updateRoomThumb(roomId, groupThumb);
                        ((TabMainActivity) TabMainActivity.tabActivity).groupListDataBinding();
                    }
                }

            } else if(state.equals("token is not valid")) {
                // An invalid token logs the user out.
                LoginControl.ShareInstance().logoutByInvalidToken();
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onTokenIsNotValid(JSONObject results) {
        // These satelite error callbacks only log and leave the screen unchanged.
        Log.e("### GroupSettingList satelite comm err1### ", results.toString());
    }

    @Override
    public void onHttpException(Exception ex, JSONObject results, String addr, Object arg) {
        Log.e("### GroupSettingList satelite comm err2### ", ex.toString()+", "+results.toString());
    }

    @Override
    public void onHttpException(Exception ex, TAMultiData data, String addr, Object arg) {
        Log.e("### GroupSettingList satelite comm err3 ###", ex.toString()+", "+data.toString());
    }

    /**************************
     * ListView Adapter
     **************************/
    private class SettingAdapter extends ArrayAdapter<SettingMenu> {

        /**
         * Holds the rows given to the constructor; the base ArrayAdapter receives no items.
         */
        private ArrayList<SettingMenu> arrList;

        /**
         * Counts arrList, because the list held by the superclass is empty.
         */
        @Override
        public int getCount() {

            return arrList.size();
        }


        public SettingAdapter(Context p_context, ArrayList<SettingMenu> _arrayList) {
            // The layout id goes to the superclass, but getView inflates its own layouts, so it is
            // not used for rows.
            super(p_context, R.layout.tab_group_setting_layout);
            arrList = _arrayList;
        }

        @Override
        public SettingMenu getItem(int position) {

            return arrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter returns the position as the id.
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new view; convertView is not reused.
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v;
            // Section rows use the header layout and show only the title.
            if (arrList.get(position).isGroupHeader()) {
                v = vi.inflate(R.layout.tab_group_setting_header_item, null);
                TextView tv_headerTitle = v.findViewById(R.id.headerTitle);
                tv_headerTitle.setText(arrList.get(position).title);
            } else {
                v = vi.inflate(R.layout.tab_group_setting_target_item, null);
                TextView targetTitle = v.findViewById(R.id.targetTitle);
                TextView subText = v.findViewById(R.id.subText);
                View endLine = v.findViewById(R.id.endLine);
                ImageView image = v.findViewById(R.id.image);
                ImageView chkImg = v.findViewById(R.id.chkImg);

                // Only row 1 in a manager room shows the check image in place of the image,
                // reflecting the stored birthday flag.
                if(position == 1 && isManagerRoom) {
                    // birthday notification check
                    chkImg.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);

                    final Boolean isPush = LoginControl.ShareInstance().getBirthDayReceivePushYn();
                    if(isPush) chkImg.setImageResource(R.drawable.ic_check_on);
                    else chkImg.setImageResource(R.drawable.ic_check_off);
                } else {
                    chkImg.setVisibility(View.GONE);
                }

                targetTitle.setText(arrList.get(position).title);

                // A row without subText hides that view.
                if(arrList.get(position).subText != null) {
                    subText.setVisibility(View.VISIBLE);
                    subText.setText(arrList.get(position).subText);
                } else {
                    subText.setVisibility(View.GONE);
                }

                // The end line shows only for rows marked as ending, such as the exit row.
                if(arrList.get(position).isEndItem) {
                    endLine.setVisibility(View.VISIBLE);
                } else {
                    endLine.setVisibility(View.GONE);
                }
            }

            return v;
        }
    }
}
