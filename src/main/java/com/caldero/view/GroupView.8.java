/*
 * Runs a chat room screen that keeps the loaded messages in arrMsg, shown through a
 * ContentAdapter, and updates that list from incoming talk messages and read receipts delivered
 * through the OTOControl callbacks. Incoming messages are filtered to this room, then parsed as
 * JSON by their "name" and "append_data" fields to decide between deleting rows, adding join or
 * exit rows, updating the room notice, closing the screen or rebinding the list. The bottom
 * emoticon panel builds one tab per emoticon package and loads that package's items into
 * arrEmoticons. Picking a basic emoticon edits the input text, and picking any other shows a large
 * preview and records replyEmoticonInfo.
 */
package com.caldero.view;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.Emoticon_Info;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.storage.FileUtil;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import com.rentalor.pushpackets.protobuf.Packets;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

    public enum MODE {
        GENERAL, CREATEROOM, INVITED;
    }

    /**
     * Chooses how setMessagDataBinding reloads the list; CREATEROOM is switched to GENERAL on the
     * first message that needs binding.
     */
    private MODE current;
    private EditText bottomTxt;
    private ArrayList<Emoticon_Info> arrEmoticons;

    private LinearLayout progressLy;

    private Boolean shouldShowToastMsg_3DaysMsg;
    private Boolean isEndData;

    /**
     * Rows shown by the adapter, shared by every callback; rows may be real messages or synthetic
     * ones such as "DTM" date headers and "JOIN"/"EXIT" entries, and any change must be followed
     * by adapter.notifyDataSetChanged().
     */
    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();

    private ContentAdapter adapter = null;
    private long roomId;

    private LinearLayout emoticonTabLy;

    /**
     * Positions in _emoIdx line up with ECTKApplication.eControl.arrEmoIdx, so a null bitmap skips
     * its tab without shifting the others; the first tab gets the highlight colour, and afterwards
     * the first package is loaded, flagged by whether its file name equals the first basic index.
     */
    private void addBottomEmoticonTabLy(Bitmap[] _emoIdx, int wSize, int hSize) {
        emoticonTabLy.removeAllViews();

        ArrayList<ArrayList<String>> arrEmoIdx = ECTKApplication.eControl.arrEmoIdx;

        for (int i = 0; i < _emoIdx.length; i++) {
            if (_emoIdx[i] == null) {
                continue;
            }

            LinearLayout ly = insertEmoticonLy(_emoIdx[i], arrEmoIdx.get(i).get(0), wSize, hSize);

            if (i == 0) {
                ly.setBackgroundColor(Color.parseColor("#AFB8C7"));
            } else {
                ly.setBackgroundColor(Color.parseColor("#F9F9F9"));
            }
            layouts.add(ly);
            emoticonTabLy.addView(ly);
        }

        loadEmotionsPackageInfo(ECTKApplication.eControl.getFileNm(ECTKApplication.eControl.arrEmoIdx.get(0).get(0)), ECTKApplication.eControl.getFileNm(ECTKApplication.eControl.arrEmoIdx.get(0).get(0)).equals(ECTKApplication.eControl.arrBasicEmoIdx.get(0).get(0)));
    }

    private LinearLayout specialEmoLy;
    private ImageView specialEmoImg;
    /**
     * Registration time of the notice most recently received for this room, or 0 if none has
     * arrived.
     */
    private long noticeRegDtm = 0;

    @Override
    public void clickEmoIndex(String _emoIdx, Emoticon_Info _emoInfo, String fileNm) {
        // Emoticons from the basic package edit the input text, and those from every other package
        // open the large preview instead.
        if (_emoIdx.equals(ECTKApplication.eControl.arrBasicEmoIdx.get(0).get(0))) {
            if (_emoInfo.keyWord.equals("emoDel")) {
                // Key code 67 is KeyEvent.KEYCODE_DEL; sending the down and then the up event
                // makes the field delete one character, as the hardware key would.
                bottomTxt.dispatchKeyEvent(new KeyEvent(0, 0, 0, 67, 0));
                bottomTxt.dispatchKeyEvent(new KeyEvent(0, 0, 1, 67, 0));
            } else {
                int startPos = bottomTxt.getSelectionStart();
                // Inserts the keyword wrapped in parentheses at the cursor, for example "(smile)",
                // rather than inserting an image.
                bottomTxt.getText().insert(startPos, "(" + _emoInfo.keyWord + ")");
            }
        } else {
            // Runs the click handling of the preview's close button before the new preview is
            // built.
            onClick(findViewById(com.caldero.R.id.specialEmoCloseImg));

            specialEmoLy.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = new AnimationDrawable();

            boolean isAnim = false;
            Bitmap[] bm = null;
            Drawable[] drawables = null;
            if (_emoInfo.type.equalsIgnoreCase("anim")) {
                isAnim = true;
            }

            try {
                File storageDir;
                // For the "000000" package the images are read from the folder of the emoticon's
                // own emoIdx; for any other package they are read from the folder of the selected
                // package.
                if (_emoIdx.equals("000000"))
                    storageDir = FileUtil.INSTANCE.getInternalFolder(_emoInfo.emoIdx);
                else
                    storageDir = FileUtil.INSTANCE.getInternalFolder(_emoIdx);


                bm = new Bitmap[_emoInfo.arrImage.size()];

                if (isAnim) drawables = new Drawable[_emoInfo.arrImage.size()];

                for (int i = 0; i < _emoInfo.arrImage.size(); i++) {
                    File emoFile = new File(storageDir, _emoInfo.arrImage.get(i));
                    bm[i] = BitmapFactory.decodeStream(new FileInputStream(emoFile));

                    // Every frame is scaled to 137 by 98 dp, so frames of different sizes share
                    // one preview size.
                    bm[i] = Bitmap.createScaledBitmap(bm[i], (int) Library.getDpToPixel(this, 137), (int) Library.getDpToPixel(this, 98), true);

                    if (isAnim)
                        drawables[i] = new BitmapDrawable(getResources(), bm[i]);
                }

                if (isAnim) {
                    // Delay and repeat are strings, and parseInt throws on a non-number, which
                    // lands in the catch below; with 3 images and repeat 2 the animation gets 6
                    // frames of delay milliseconds each.
                    int duration = Integer.parseInt(_emoInfo.delay);
                    int repeat = Integer.parseInt(_emoInfo.repeat);
                    for (int r = 0; r < repeat; r++) {
                        for (Drawable drawable : drawables) {
                            frameAnimation.addFrame(drawable, duration);
                        }
                    }
                    specialEmoImg.setBackground(frameAnimation);
                    frameAnimation.start();
                    frameAnimation.setOneShot(true);
                } else {
                    specialEmoImg.setImageBitmap(bm[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Records the reply target as "package,item"; for other packages the item is the index
            // in arrEmoticons whose image list holds fileNm, the last match wins, and with no
            // match the earlier value is kept.
            if (_emoIdx.equals("000000")) {
                replyEmoticonInfo = _emoInfo.emoIdx + "," + _emoInfo.itemIdx;
            } else {
                for (int i = 0; i < arrEmoticons.size(); i++) {
                    for (int j = 0; j < arrEmoticons.get(i).arrImage.size(); j++) {
                        if (arrEmoticons.get(i).arrImage.get(j).equals(fileNm)) {
                            replyEmoticonInfo = _emoIdx + "," + i;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tab layouts created in addBottomEmoticonTabLy, in the same order as they are added to
     * emoticonTabLy.
     */
    private final ArrayList<LinearLayout> layouts;
    /**
     * Emoticon chosen for the next outgoing message, written as "package,item".
     */
    private String replyEmoticonInfo;
    @Override
    public void onOTONotiReceived(List<Packets.NotifyRead> _msg) {

        boolean isRefreshed = false;

        if (_msg != null && _msg.size() > 0) {

            for (int i = 0; i < _msg.size(); i++) {
                Packets.NotifyRead o = _msg.get(i);

                for (int j = 0; j < arrMsg.size(); j++) {
                    // An unread count is only ever lowered, or set for the first time when it is
                    // -1, so a late or repeated receipt cannot raise it; each receipt updates only
                    // the first matching row.
                    if (arrMsg.get(j).msgId == o.getMsgId() && (arrMsg.get(j).unreadCnt == -1 || arrMsg.get(j).unreadCnt > (int) o.getUnReadCount())) {
                        arrMsg.get(j).unreadCnt = (int) o.getUnReadCount();

                        isRefreshed = true;
                        break;
                    }
                }
            }

            // The adapter is refreshed once after all receipts are applied, and only when at least
            // one row changed.
            if (isRefreshed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadEmotionsPackageInfo(String _emoIdx, Boolean isApple) {
        // Both branches below replace arrEmoticons with a new list, so clearing only empties the
        // list object held before.
        if (arrEmoticons == null) arrEmoticons = new ArrayList<Emoticon_Info>();
        else arrEmoticons.clear();

        if (_emoIdx.equals("000000")) {
            arrEmoticons = ECTKApplication.eControl.readEmoFavorite(this);

            // Drops entries from the end while more than 24 remain; for example, 30 favourites
            // become the first 24.
            for (int i = arrEmoticons.size() - 1; i >= 0; i--)
                if (arrEmoticons.size() > 24) arrEmoticons.remove(i);
        } else {
            arrEmoticons = (ArrayList<Emoticon_Info>) ECTKApplication.eControl.getDefaultEmoticonInfo(this, _emoIdx).get(_emoIdx);
        }

        // Shows the loaded package in the panel, passing along whether it is the basic one.
        enableEmoticonView(isApple, _emoIdx);
    }

    @Override
    public void onOTOMsgReceived(final Packets.TalkMessage _msg, long _msgRoomId) {
        Log.e("GroupView_msgReceive", _msg == null ? "null" : _msg.getMsg() + ", _msgRoomId:" + _msgRoomId + ", time:" + _msg.getTime());

        // A null message is handled as a signal and not a row: it clears isEndData and refreshes
        // the list, and only when shouldShowToastMsg_3DaysMsg is set does it also show a toast and
        // hide the progress layout.
        if (_msg == null) {
            isEndData = false;

            if (shouldShowToastMsg_3DaysMsg) {
                Toast.makeText(GroupView.this, "이전 대화 목록을 가져왔습니다.", Toast.LENGTH_LONG).show();
                progressLy.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            long localRoomId = roomId;
            boolean isNormalChatRoom = localRoomId == _msgRoomId;
            boolean isDirectMsgChatRoom = false;
            boolean shouldAddMessageToList = false;

            // Room ids below -1 belong to direct rooms: a message from the admin room counts if
            // its append_data.roomId equals this room, and any other counts if the room id is the
            // negated sender id, so sender 42 matches room -42.
            if (localRoomId < -1) {
                if (_msgRoomId == LoginControl.ShareInstance().getAdminRoomId()) {
                    try {
                        JSONObject jsonObject = new JSONObject(_msg.getMsg());
                        String noticeText = jsonObject.optString("name");
                        JSONObject append_data = jsonObject.optJSONObject("append_data");

                        if (append_data != null) {
                            if (append_data.optLong("roomId") == roomId) {
                                isDirectMsgChatRoom = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    long local = -_msg.getSenderId();

                    if (roomId == local) isDirectMsgChatRoom = true;
                }
            }

            if (isNormalChatRoom || isDirectMsgChatRoom) shouldAddMessageToList = true;

            if (shouldAddMessageToList) {
                try {
                    final JSONObject jsonObject = new JSONObject(_msg.getMsg());
                    String sub_name = jsonObject.getString("name");

                    JSONObject append_data = null;

                    if (jsonObject.has("append_data"))
                        append_data = jsonObject.getJSONObject("append_data");

                    // Messages of type text_message_with_append_data are sorted by
                    // append_data.type; image, emoticon and button messages rebind the list, while
                    // the other types act directly.
                    if (sub_name.equals("text_message_with_append_data") && append_data != null) {
                        String appendType = append_data.optString("type");

                        boolean isRefreshMsgList = false;

                        switch (appendType) {
                            case "emoticon":
                            case "image":
                            case "msgButton":
                                isRefreshMsgList = true;
                                break;
                            case "roomOwnerChange":
                            case "roomAdminChange":
                                getFriendsInfoLoaded();
                                break;
                            case "msgDelete":
                                long msgId = append_data.optLong("msgId");
                                for (int i = 0; i < arrMsg.size(); i++) {
                                    if (arrMsg.get(i).msgId == msgId) {
                                        arrMsg.remove(i);
                                        break;
                                    }
                                }
                                // After the deletion the last row is checked, and a trailing "DTM"
                                // or "BROKEN" row left behind is removed too.
                                int addIdx = arrMsg.size() == 1 ? 0 : arrMsg.size() - 1;
                                if (arrMsg.get(addIdx).msgType.equals("DTM") || arrMsg.get(addIdx).msgType.equals("BROKEN")) {
                                    arrMsg.remove(addIdx);
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            case "plusFriendRoomExit":
                                // Only rooms with a negative id close here, and only when the
                                // event names this room.
                                if (roomId < 0) {
                                    if (roomId == append_data.optLong("roomId")) {
                                        finish();
                                    }
                                }
                                break;
                            case "roomNotice":
                                // This local roomId is a String and hides the field, so the checks
                                // below use this.roomId for the field.
                                String roomId = "";
                                String msg = "";
                                long regDtm = 0;
                                String nickNm = "";

                                if (append_data.has("roomId")) roomId = append_data.optString("roomId");
                                if (append_data.has("msg")) msg = append_data.optString("msg");
                                if (append_data.has("regDtm")) regDtm = append_data.optLong("regDtm");
                                if (append_data.has("nickNm")) nickNm = append_data.optString("nickNm");

                                if (!TextUtils.isEmpty(roomId) && Long.parseLong(roomId) == this.roomId) {
                                    if (!TextUtils.isEmpty(msg) && regDtm != 0) {
                                        noticeRegDtm = regDtm;

                                        // The notice is shown only when the registration time
                                        // stored under "notice_" plus the room id differs from the
                                        // new one; its close state is read under "closeNotice_"
                                        // plus that time.
                                        long noticeReg = Preferences.INSTANCE.getAppPreferencesLong("notice_" + this.roomId);
                                        if (noticeReg != noticeRegDtm) {
                                            int closeNotice = Preferences.INSTANCE.getAppPreferencesInt("closeNotice_" + regDtm);
                                            setNoticeDataSetting(nickNm, msg, noticeRegDtm, closeNotice);
                                        }
                                    }
                                }
                                break;
                        }

                        if (isRefreshMsgList) {
                            setMessagDataBinding(_msg.getMsgId());
                        }
                    } else if (sub_name.equals("join_room_notify") || sub_name.equals("exit_room_notify") || sub_name.equals("club_kick_user_message")) {
                        // An exit notice ends the screen at once and skips every list update.
                        if (sub_name.equals("exit_room_notify")) {
                            finish();
                            return;
                        }

                        ArrayList<EctkDbMsgInfo> msgTemp = null;

                        // With an empty list a "DTM" header with today's date is added and no
                        // database lookup is made, so msgTemp stays null and the row is built from
                        // the JSON below.
                        if (arrMsg.size() == 0) {
                            Calendar c = Calendar.getInstance();
                            String txtDtm = c.get(Calendar.YEAR) + "년 " + (c.get(Calendar.MONTH) + 1) + "월 " + c.get(Calendar.DAY_OF_MONTH) + "일 " + Library.getDayStr(c.get(Calendar.DAY_OF_WEEK));

                            arrMsg.add(new EctkDbMsgInfo(-1, txtDtm, -1, 0, this.roomId, "Y", -1, "DTM", "", "", "", "", "", "", "", "", "", 0, -1, -1, ""));
                        } else {
                            // Loads the stored rows for this room between the last loaded message
                            // id and the new message id.
                            msgTemp = ECTKTableDBbase.ShareInstance().messageList(this.roomId, arrMsg.get(arrMsg.size() - 1).msgId, _msg.getMsgId());
                        }

                        // Without stored rows, one row is built from the payload: the first id in
                        // user_list for a join, the first in kickedUser otherwise; if parsing
                        // fails, targetId stays 0 and no row is added.
                        if (msgTemp == null || msgTemp.size() == 0) {
                            long targetId = 0;
                            String actionType = "";
                            try {
                                if (sub_name.equalsIgnoreCase("join_room_notify")) {
                                    actionType = "JOIN";
                                    targetId = jsonObject.getJSONArray("user_list").getLong(0);
                                } else {
                                    actionType = "EXIT";
                                    targetId = jsonObject.getJSONArray("kickedUser").getLong(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (targetId != 0 && !actionType.isEmpty())
                                arrMsg.add(new EctkDbMsgInfo(_msg.getMsgId(), null, targetId, _msg.getTime(), this.roomId, "N", -1, actionType, null, null, null, null, null, "04002", null, null, null, 0, -1, -1, null));
                        } else {
                            for (int i = 0; i < msgTemp.size(); i++) {
                                // Each stored row's msg is a comma-separated list of user ids, and
                                // each id becomes its own row; parseLong throws on a non-number,
                                // which ends the handling in the outer catch.
                                for (String s : msgTemp.get(i).msg.split(",")) {
                                    // If a non-join event names the current user, the screen shows
                                    // a toast and finishes; the break leaves only the inner loop,
                                    // so later stored rows are still processed.
                                    if (!sub_name.equals("join_room_notify") && Long.parseLong(s) == LoginControl.ShareInstance().getOTOId()) {
                                        Toast.makeText(this, "다른 기기에서 그룹을 나가셨거나, 그룹에서 탈퇴 되었습니다.", Toast.LENGTH_SHORT).show();

                                        finish();
                                        break;
                                    }

                                    arrMsg.add(new EctkDbMsgInfo(_msg.getMsgId(), null, Long.parseLong(s), _msg.getTime(), this.roomId, "N", -1, msgTemp.get(i).msgType, null, null, null, null, null, "04002", null, null, null, 0, -1, -1, null));
                                }
                            }
                        }

                        // After a membership change the list, room title and member info are
                        // refreshed, and the list position is reset.
                        adapter.notifyDataSetChanged();
                        settingRoomTitle();
                        getFriendsInfoLoaded();

                        setListPositionChange(0);

                    } else {
                        // Any other message rebinds the list by default; only an admin msgDelete
                        // that removed a loaded row, or an admin roomInfoChange, skips this.
                        boolean isRefreshMsgList = true;

                        if (sub_name.equals("text_message")) {
                            if (jsonObject.has("admin_msg") && jsonObject.getBoolean("admin_msg")) {
                                JSONObject sub_jsonObject = new JSONObject(jsonObject.getString("msg"));
                                String subType = sub_jsonObject.getString("type");

                                if (subType.equalsIgnoreCase("msgDelete")) {
                                    long msgId = sub_jsonObject.getLong("msgId");

                                    for (int i = 0; i < arrMsg.size(); i++) {
                                        if (arrMsg.get(i).msgId == msgId) {
                                            arrMsg.remove(i);
                                            adapter.notifyDataSetChanged();
                                            isRefreshMsgList = false;
                                            break;
                                        }
                                    }
                                } else if (subType.equalsIgnoreCase("roomInfoChange")) {
                                    // 방 정보가 변경된 관련된 메시지
                                    isRefreshMsgList = false;
                                }
                            }
                        }

                        if (isRefreshMsgList) {
                            setMessagDataBinding(_msg.getMsgId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In CREATEROOM mode, or in GENERAL mode with an empty list or one holding only a temporary
     * message, the whole list is rebound; otherwise only the row for tempMsgId is added, and in
     * INVITED mode nothing happens.
     */
    private void setMessagDataBinding(final long tempMsgId) {

        if (current == MODE.CREATEROOM) {
            current = MODE.GENERAL;
            addMsgDataBind(false);
        } else if (current == MODE.GENERAL) {
            if (arrMsg.size() == 0 || (arrMsg.size() == 1 && arrMsg.get(0).isTmepMsg)) {
                isEndData = false;
                addMsgDataBind(false);
            } else {
                addRowMsgDataBinding(tempMsgId);
            }
        }
    }
}
