/*
 * Drives one group chat room screen: it launches pickers, sends text, emoticon, image, video and
 * file messages to roomId and handles results from member invitation and room exit screens. Every
 * picker or camera result arrives in onActivityResult, keyed by request code, and goes to
 * sendMessageByClassType. That method either holds the item while the room is still being created
 * or routes it by type: files are copied and uploaded, videos are uploaded in place, and images go
 * to a crop screen. Text, image and emoticon sends go through replyInsertCommunication, which
 * first appends a temporary entry to arrMsg via tmpMsgInsert and then calls satelite. The upload
 * paths share one progress view and the isConnecting gate.
 */
package com.caldero.view;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.permission.PermissionUtil;
import com.caldero.storage.FileUtil;
import com.rentalor.common.satelite.BaseHttpProgressHandler;
import com.rentalor.opentalkon.data.TAFileMsgData;
import com.rentalor.opentalkon.data.TAImgMsgData;
import com.rentalor.opentalkon.data.TAVideoMsgData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler,
    OTOControl.OTOControlNotiHandler{

    /**
     * Held in current: CREATEROOM makes sendMessageByClassType hold a picked item and call
     * invitedGroupCreate instead of sending, and the value is also passed to the crop screen as
     * the "mode" extra.
     */
    public static enum MODE {
        GENERAL,
        CREATEROOM,
        INVITED,
    };

    private MODE current;
    /**
     * Output file for the camera request; the camera result case and sendPictureMessage both read
     * its path, so it must be set before request code 3 completes.
     */
    private File mImageCaptureFile;
    private EditText bottomTxt;
    private LinearLayout createMsgLy;
    private TASatelite satelite;
    private RigthMenuAdapter rightAdapter;
    private ImageView specialEmoImg;
    private LinearLayout specialEmoLy;
    private long    roomId;

    /**
     * Backing list of the chat adapter; tmpMsgInsert appends to it directly, and its last
     * element's time_milliseconds decides whether a day divider is added.
     */
    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();
    private GroupView.ContentAdapter adapter = null;

    private enum  MESSAGE_TYPE {
        DEFAULT, IMAGE, FILE, VIDEO
    }
    /**
     * Set true while the progress callback reports now < max and false once now == max.
     */
    private Boolean isUploadProgress;
    private Boolean isTransmit;
    /**
     * Created on the first invitation result and only appended to afterwards, so each doInviteRoom
     * call sends every id collected so far on this screen.
     */
    private ArrayList<Long> arrInviteOtoId;
    /**
     * Gate for file and video uploads: when false, both send paths show a network alert instead of
     * calling satelite.
     */
    private Boolean isConnecting;
    /**
     * Text that replyInsertCommunication sends; the plain text branch sends nothing when it is
     * null or empty.
     */
    private String insertMsg;
    private Boolean isFileDownLoad;
    private ProgressBar myProgress;
    private TextView progressBarTitle, progressDataTxt,progressPerCnetTxt ;

    private View progressView;
    private MESSAGE_TYPE currentMsgType;
    /**
     * Item held in CREATEROOM mode, together with beforeDataUri and currentMsgType, so it can be
     * sent once the room exists.
     */
    private String beforeDataStr;
    private Uri beforeDataUri;

    /**
     * Opens the system content picker for any MIME type under request code 6, which
     * onActivityResult treats as a general file pick; nothing is launched when the storage
     * permission check returns false.
     */
    private void doTakeFileAction() {
        if (PermissionUtil.INSTANCE.checkStoragePermission(this)) {
            Intent pickIntent = new Intent();
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("*/*");

            startActivityForResult(pickIntent, 6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every cancelled or failed result is dropped here, so no branch below sees a non-OK
        // result.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1: // 갤러리에서 이미지를 선택했을 때
                ECTKApplication.INSTANCE.setExceptCase(true);
                if (data != null) {
                    if (data.getData() != null) {
                        String extension = FileUtil.INSTANCE.getFileExtension(this, data.getData());

                        if (extension != null) {
                            // GIFs are sent as FILE so they take the file upload path rather than
                            // the crop screen that IMAGE leads to; a null extension sends nothing.
                            if (extension.equalsIgnoreCase("gif")) {
                                sendMessageByClassType(null, data.getData(), MESSAGE_TYPE.FILE);
                            } else {
                                sendMessageByClassType(null, data.getData(), MESSAGE_TYPE.IMAGE);
                            }
                        }
                    }
                }
                break;

            case 5: // 비디오 선택
                ECTKApplication.INSTANCE.setExceptCase(true);
                sendMessageByClassType(null, data.getData(), MESSAGE_TYPE.VIDEO);
                break;
            case 6: // 파일 선택
                ECTKApplication.INSTANCE.setExceptCase(true);

                if (data != null) {

                    Uri uri = data.getData();

                    String path = FileUtil.INSTANCE.getFileExtension(this, data.getData());

                    // The extension must be 1 to 4 characters: "pdf", "docx" or "jpeg" pass, while
                    // "xhtml" or a missing extension shows the invalid file alert.
                    if (path == null || path.length() == 0 || path.length() > 4) {

                        Library.showAlertDialog(this, "올바른 파일이 아닙니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        isFileDownLoad = false;
                                        dialog.dismiss();
                                    }
                                }, null,
                                null,
                                null,
                                null);

                    } else {



                        if (!TextUtils.isEmpty(path)) {

                            // Maps the extension to 0, 1 or 2, which are routed to IMAGE, VIDEO
                            // and FILE; any other return value sends nothing.
                            int t = Library.getExtensionMessageType(path);

                            if (t == 0) {  // 사진
                                sendMessageByClassType(null, uri, MESSAGE_TYPE.IMAGE);
                            } else if (t == 1) {   // 비디오
                                sendMessageByClassType(null, uri, MESSAGE_TYPE.VIDEO);
                            } else if (t == 2) {   // 파일
                                sendMessageByClassType(null, uri, MESSAGE_TYPE.FILE);
                            }
                        }

                    }
                }

                break;
            case 3: // 카메라 촬영
                ECTKApplication.INSTANCE.setExceptCase(true);
                // The camera returns no usable data Uri here, so the send uses the capture file's
                // path and a null Uri.
                sendMessageByClassType(mImageCaptureFile.getPath(), null, MESSAGE_TYPE.IMAGE);
                break;
            case 300: // 멤버 초대
                // Expects a comma-separated id list: "12,34" adds 12 and 34; a non-numeric entry
                // makes Long.parseLong throw NumberFormatException.
                String inviteMemberList = data.getStringExtra("arrAddMemberId");
                String[] arrMember = inviteMemberList.split(",");
                if(arrInviteOtoId == null) arrInviteOtoId = new ArrayList<Long>();
                for(String id : arrMember) {
                   arrInviteOtoId.add(Long.parseLong(id));
                }
                satelite.doInviteRoom(OTOControl.getSharedInstance().getToken(false), roomId, arrInviteOtoId);
                break;
            case 400:
                // Returned by the room settings screen; when finish is true the deleted room id is
                // put on this activity's own intent and handed back to the caller, with -1 when
                // the extra is absent.
                boolean is_finish = data.getBooleanExtra("finish", false);
                long delRoomId = data.getLongExtra("delRoomId", -1);

                if (is_finish == true) {

                    Intent intent = getIntent();
                    intent.putExtra("delRoomId", delRoomId);
                    setResult(RESULT_OK, intent);
                    finish();

                }
                break;
            case 200:
                boolean isFinish = data.getBooleanExtra("finish", false);

                // The room was left elsewhere, so the screen shows a toast and closes, returning
                // an empty OK result.
                if (isFinish) {
                    getIntent();
                    Toast.makeText(this, "다른 기기에서 그룹을 나가셨거나, 그룹에서 퇴장하셨습니다.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }

    /**
     * 받은 msgType 에 따라 각 메소드로 File Uri or String filePath 를 전송한다
     * @param _msgType
     */
    private void sendMessageByClassType(String _filePath, Uri _fileUri, MESSAGE_TYPE _msgType) {
        // While the room is being created nothing is sent: the item is held in fields and
        // invitedGroupCreate is called instead.
        if (current == MODE.CREATEROOM) {
            beforeDataStr   = _filePath;
            beforeDataUri   = _fileUri;
            currentMsgType  = _msgType;
            invitedGroupCreate(null);
        } else {
            // 전송 준비 완료 후 메시지 박스 gone 처리
            createMsgLy.setVisibility(View.GONE);

                if (_msgType == MESSAGE_TYPE.FILE) {
                        sendFileMessage(_filePath, _fileUri);
                } else if (_msgType == MESSAGE_TYPE.VIDEO) {
                        sendMovieMessage(_fileUri);
                } else if (_msgType == MESSAGE_TYPE.IMAGE) {
                        sendPictureMessage(_fileUri, _filePath);
                }
        }
    }

    /**
     * 선택한 파일을 유저 클라이언트 내 dir에 복사하고, 파일 메시지로 전송한다
     */
    private void sendFileMessage(String _filePath, Uri _fileUri) {
        // A file path is used when one is given; otherwise the Uri is resolved to a path, and a
        // null or empty result ends the method without any message.
        if (TextUtils.isEmpty(_filePath)) {
            _filePath = Library.getPath(this, _fileUri);
        }

        if (_filePath != null && _filePath.length() > 0) {
            java.io.File file = new java.io.File(_filePath);
            if (file.exists()) {
                // Zero-byte files are rejected before the copy, so an empty file is never
                // uploaded.
                if(file.length()  == 0){
                    Toast.makeText(this, getString(R.string.file_corrupted_and_cannot_transferred), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // file copy
                    final java.io.File copyFile = FileUtil.INSTANCE.copyFile(_fileUri, file.getName());

                    // 100M within limit
                    if (copyFile.length() / 1024.0f / 1024.0f > 100) {
                        Toast.makeText(this, getString(R.string.file_size_large_and_cannot_transferred), Toast.LENGTH_LONG)
                             .show();
                    } else {
                        if(isConnecting){
                            TAFileMsgData data = new TAFileMsgData();
                            data.setToken(OTOControl.getSharedInstance().getToken(false));
                            data.setRoom_id(String.valueOf(roomId));
                            data.setTransact_id("0");
                            data.setApns_msg("(파일)");
                            data.setFile(copyFile);

                            progressView.setVisibility(View.VISIBLE);
                            progressBarTitle.setText("파일 업로드 중입니다...");

                            // The Handler binds to the looper of the thread that creates it, and
                            // runOnUiThread then makes sure the view updates run on the main
                            // thread whatever thread reports progress.
                            final Handler myProgressHandler2 = new Handler();
                            satelite.doSendFileMsg(data, new BaseHttpProgressHandler() {
                                @Override
                                public void onHttpDataReceived( long transact_id, final int now, final int max) {
                                    myProgressHandler2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Three phases keyed on now and max: below max
                                                    // updates bytes and percent, equal to max hides the
                                                    // overlay, and above max shows a confirming state at
                                                    // 100 percent and deletes the temporary copy.
                                                    if(now < max){
                                                        isUploadProgress = true;
                                                        progressDataTxt.setText(now + "Byte / " + max + "Byte");
                                                        // Integer percent truncated toward zero: now = 512
                                                        // and max = 2048 gives 0.25 * 100 = 25, and 2047 of
                                                        // 2048 shows 99.
                                                        int persentage = (int)(((float)now/(float)max) * 100);
                                                        myProgress.setProgress(persentage);
                                                        progressPerCnetTxt.setText(String.valueOf(persentage));

                                                    }else if(now == max){
                                                        isUploadProgress = false;
                                                        progressView.setVisibility(View.GONE);
                                                    }else{
                                                        progressBarTitle.setText("파일 전송 확인중입니다...");
                                                        progressDataTxt.setText(max + "Byte / " + max + "Byte");
                                                        myProgress.setProgress(100);
                                                        if(copyFile.exists()) copyFile.delete();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }, 0);

                        }else{
                            Library.showAlertDialog(this, "네트워크 연결을 확인해 주세요.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null,
                                    null,
                                    null,
                                    null);
                        }

                    }
                }

            } else {
                Toast.makeText(this, getString(R.string.file_path_not_valid_check_path), Toast.LENGTH_LONG)
                     .show();
            }
        }
    }
    /**
     * 파일 명에 '+', '#', '[', ']'가 하나라도 포함되어 있을 경우 ' '로 바꾼다
     * @param fileNm 파일 명
     * @return fileNm 파일명 특수문자 제거
     */
    private String removeSpecialChar(String fileNm) {
        // Each matching character becomes one space, so "a+b#[c].txt" becomes "a b  c .txt"; the
        // outer brackets form a union of the single-character classes.
        return fileNm.replaceAll("[[+][#]\\[\\]]", " ");
    }

    private void sendMovieMessage(Uri _movieUri) {
        // Videos always resolve a path from the Uri and upload the file in place, with no copy and
        // no temporary file to delete.
        String filePath = Library.getPath(this, _movieUri);

        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            if (file.exists()) {
                if(file.length()  == 0){
                    Toast.makeText(this, getString(R.string.file_corrupted_and_cannot_transferred), Toast.LENGTH_LONG)
                            .show();
                }
                else if (file.length() / 1024.0f / 1024.0f > 100) {
                    Toast.makeText(this, getString(R.string.file_size_large_and_cannot_transferred), Toast.LENGTH_LONG)
                         .show();
                } else {
                    if(isConnecting){
                        TAVideoMsgData data = new TAVideoMsgData();
                        data.setToken(OTOControl.getSharedInstance().getToken(false));
                        data.setRoom_id(String.valueOf(roomId));
                        data.setTransact_id("0");
                        data.setApns_msg("(비디오)");
                        data.setVideoFile(file);

                        progressView.setVisibility(View.VISIBLE);
                        progressBarTitle.setText("파일 업로드 중입니다...");

                        final Handler myProgressHandler = new Handler();
                        satelite.doSendVideoMsg(data, new BaseHttpProgressHandler() {
                            @Override
                            public void onHttpDataReceived( long transact_id, final int now, final int max) {
                                myProgressHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(now < max){
                                                    isUploadProgress = true;
                                                    progressDataTxt.setText(now + "Byte / " + max + "Byte");
                                                    int persentage = (int)(((float)now/(float)max) * 100);
                                                    myProgress.setProgress(persentage);
                                                    progressPerCnetTxt.setText(String.valueOf(persentage));

                                                }else if(now == max){
                                                    isUploadProgress = false;
                                                    progressView.setVisibility(View.GONE);
                                                }else{
                                                    progressBarTitle.setText("파일 전송 확인중입니다...");
                                                    progressDataTxt.setText(max + "Byte / " + max + "Byte");
                                                    myProgress.setProgress(100);
                                                    progressPerCnetTxt.setText(String.valueOf(100));
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, 0);

                    }else{
                        Library.showAlertDialog(this, "네트워크 연결을 확인해 주세요.", getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null,
                                null,
                                null,
                                null);
                    }

                }
            }else{
                // Reached when the resolved path does not point to an existing file.
                Library.showAlertDialog(this, "지원하지 않는 파일 형식입니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null,
                        null,
                        null,
                        null);
            }
        }
    }

    /**
     * Cropping and sending happen in ImageCropActivity; this method only starts it and passes the
     * mode.
     */
    private void sendPictureMessage(Uri data, String imgFilePath) {
        Intent intent = new Intent(this, ImageCropActivity.class);

        // A gallery pick passes its resolved path as "imgUriPath"; otherwise the capture file path
        // goes under "imgFilePath", which is the same path the camera case passes in.
        if(TextUtils.isEmpty(imgFilePath)) {
            intent.putExtra("imgUriPath", Library.getPath(this, data));
        } else {
            intent.putExtra("imgFilePath", mImageCaptureFile.getPath());
        }

        intent.putExtra("mode", current);
        startActivity(intent);
    }

    /*********************************************************************************
     * 메세지, 이미지, 이모티콘 전송
     * @param emoticonInfo : 이모티콘 정보
     * @param _file : 이미지 파일
     *********************************************************************************/
    public void replyInsertCommunication(final String emoticonInfo, File _file) {
        // Hides the compose box on every call, including when nothing is sent.
        createMsgLy.setVisibility(View.GONE);

        // No file and no emoticon means a plain text send; the text is shown locally through
        // tmpMsgInsert before doSendMessage is called.
        if(_file == null && TextUtils.isEmpty(emoticonInfo)) { // 메세지 전송
            if (!TextUtils.isEmpty(insertMsg)) {
                tmpMsgInsert(insertMsg, roomId, "N", "MSG", "", "");
                satelite.doSendMessage(OTOControl.getSharedInstance().getToken(false), roomId, insertMsg, (long) 0, insertMsg);
            }
        } else {
            if(_file != null) { // 이미지 전송
                // Images use the same 100 MiB limit; an oversized image is neither shown locally
                // nor sent.
                if(_file.length() / 1024.0f / 1024.0f > 100) {
                    Toast.makeText(this, getString(R.string.file_size_large_and_cannot_transferred), Toast.LENGTH_LONG).show();
                } else {
                    isTransmit = true;

                    // Inserted as a temporary IMG entry with the local file path, so the image
                    // appears before the upload finishes.
                    tmpMsgInsert("(이미지)", roomId, "N", "IMG", _file.getPath(), "");

                    TAImgMsgData data = new TAImgMsgData();
                    data.setToken(OTOControl.getSharedInstance().getToken(false));
                    data.setRoom_id(String.valueOf(roomId));
                    data.setTransact_id("0");
                    data.setApns_msg("(이미지)");
                    data.setImageFile(_file);

                    String sender_id = String.valueOf(LoginControl.ShareInstance().getOTOId());
                    data.setSender_id(sender_id);
                    satelite.doSendImgMsg(data);
                }
            } else if(!TextUtils.isEmpty(emoticonInfo)) { // 이모티콘 전송
                JSONObject data = null;
                try {
                    // The emoticon entry is inserted with the current insertMsg text and the
                    // emoticon info, and the emoticon preview area is then cleared.
                    tmpMsgInsert(insertMsg, roomId, "Y", "MSG", "", emoticonInfo);
                    data = new JSONObject();
                    data.put("type", "emoticon");
                    data.put("emoticon", emoticonInfo);

                    specialEmoLy.setVisibility(View.GONE);
                    specialEmoImg.setImageBitmap(null);
                    specialEmoImg.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));

                    String message = "";

                    // This branch runs only when emoticonInfo is non-empty, so message is always
                    // the emoticon placeholder that doSendMessageWithAppendData receives.
                    if(TextUtils.isEmpty(emoticonInfo)) message = insertMsg; else message = "(이모티콘)";

                    satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId,
                            insertMsg, (long) 0, data, message, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends a locally created message, marked with isTmepMsg, for immediate display, and then
     * clears the input box.
     */
    private void tmpMsgInsert(String _msg, long _roomId, String _readYn, String _msgType, String _fileUrl, String _emoticonInfo) {
        // A day divider entry of type DTM is added only when the list already holds a message and
        // today's date differs from that last message's date; an empty list gets no divider.
        if (arrMsg.size() > 0 && checkDateCompare(System.currentTimeMillis(), arrMsg.get(arrMsg.size() - 1).time_milliseconds) != 0) {
            Calendar cal = Calendar.getInstance();
            String dateStr = cal.get(Calendar.YEAR) + "년 " + (cal.get(Calendar.MONTH) + 1) + "월 " + cal.get(Calendar.DAY_OF_MONTH) + "일 " + Library.getDayStr(cal.get(Calendar.DAY_OF_WEEK));
            arrMsg.add(new EctkDbMsgInfo(-1, dateStr, -1, 0, _roomId, "Y", -1, "DTM", "", "", "", "", "", "", "", "", "", 0L, -1, -1, ""));
        }

        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // Pattern "aa hh:mm" gives the AM/PM marker followed by 12-hour time, for example "PM
        // 03:07" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
        String formattedDate = sdf.format(date);

        EctkDbMsgInfo temp = new EctkDbMsgInfo(0, _msg, LoginControl.ShareInstance().getOTOId(), time, _roomId, _readYn, rightAdapter.getCount()-1, _msgType, _fileUrl, LoginControl.ShareInstance().getNickNm(), LoginControl.ShareInstance().getUserThumbUrl(), LoginControl.ShareInstance().getUserId(), formattedDate, "04002", _emoticonInfo,null, "N",0L,-1L,-1L,null);
        temp.isTmepMsg = true;
        arrMsg.add(temp);

        // The list is refreshed after the append so the new entry is shown, and the input box is
        // cleared last.
        this.setListPositionChange(0);
        adapter.notifyDataSetChanged();
        bottomTxt.setText("");
    }

    /**
     * Compares calendar days, not instants: both times are formatted as yyyy-MM-dd in the default
     * time zone, and string comparison of these fixed-width digit strings follows date order.
     */
    private int checkDateCompare(long toDate, long fromDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date toD = new Date();
        toD.setTime(toDate);
        String to = simpleDateFormat.format(toD);

        Date fro = new Date();
        fro.setTime(fromDate);
        String from = simpleDateFormat.format(fro);

        // Returns 0 when both times fall on the same local day, even if they are hours apart; any
        // nonzero value means the days differ.
        return to.compareTo(from);
    }
}
