/*
 * Handles one chat room's message list and its server replies. New rows read from the local
 * message table are merged into the in-memory list arrMsg. Locally shown placeholder messages
 * (msgId 0) are matched to stored rows and take on their server ids. Server replies arrive through
 * onHttpPacketReceived, which branches first on the "state" field and then on "location". Those
 * replies create or join rooms, confirm sent messages, broadcast deletions and update read and
 * unread state. The class shares roomId, arrMsg, arrInviteOtoId, replyEmoticonInfo, insertMsg and
 * delMsgIds between these paths. A getormakeroom reply fills in roomId and then sends the message
 * that was held back while the room did not yet exist.
 */
package com.caldero.view;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.tab.TabMainActivity;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements
    TASateliteHandler,
    View.OnClickListener,
    EmoListAdpater.EmoKeyClickListener,
        OTOControl.OTOControlMsgHandler,
        OTOControl.OTOControlNotiHandler {
  /**
   * current becomes GENERAL when a placeholder is matched to a stored row, when a held message is
   * sent after room creation, and after an unread-count reply arrives while it is CREATEROOM.
   */
  public enum MODE {
    GENERAL,
    CREATEROOM,
    INVITED
  }

  private MODE current;
  /**
   * roomId stays 0 until a getormakeroom reply supplies it. The "sender is not in the chatroom"
   * handling branches on whether it is still 0.
   */
  private long roomId;
  private TASatelite satelite;
  /**
   * Entries are inserted in ascending msgId order. An entry with msgId 0 is a placeholder still
   * waiting for its stored row.
   */
  ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();
  private ContentAdapter adapter = null;
  /**
   * Holds the arrMsg positions of search hits. Each existing position is shifted up by one
   * whenever a new hit is appended.
   */
  private final ArrayList<Integer> arrMatch;
  private Boolean isDataBack;
  private Boolean isTransmit;
  private Boolean isSearchMode;
  private String replyEmoticonInfo;
  private Boolean lastItemVisibleFlag;
  private Boolean roomValid;
  /**
   * Member ids for the room being created or invited to. The list is cleared once the matching
   * server reply has been written to the local tables, and a size of exactly 2 marks a one-to-one
   * room.
   */
  private ArrayList<Long> arrInviteOtoId;
  private String oneToOneRoomYn;
  private String insertMsg;
  /**
   * Its first entry is the message whose deletion is being broadcast. The next transact_id 0
   * sendmessage reply removes that message from arrMsg and the table.
   */
  ArrayList<Long> delMsgIds;
  private File imgFile;
  private LinearLayout otoMsgLy;
  private TextView otoMsgTxt;
  private ImageView otoUserImg;
  private Boolean isCreateRoomCommunication;
  private Boolean isSelfRoomView;
  private LinearLayout progressLy;
  private ListView contentList;
  private View bottomView;
  private RigthMenuAdapter rightAdapter;
  private EditText bottomTxt;
  private final DateFormat formatter1;
  private final DateFormat formatter2;
  /**
   * currentMsgType, beforeDataStr and beforeDataUri are kept so that a non-text message can be
   * sent once getormakeroom returns a room id.
   */
  private MESSAGE_TYPE currentMsgType;
  private String beforeDataStr;
  private Uri beforeDataUri;

  private enum MESSAGE_TYPE {
    DEFAULT, IMAGE, FILE, VIDEO
  }

  // when inflow message, need ui modify
  private void addRowMsgDataBinding(long _msgId) {
    long msgId;
    if (arrMsg.get(arrMsg.size() - 1).msgType.equals("BROKEN")) {
      msgId = arrMsg.get((arrMsg.size() - 2 >= 0) ? arrMsg.size() - 2 : 0).msgId;
    } else {
      msgId = arrMsg.get(arrMsg.size() - 1).msgId;

      if (msgId == 0) {
        for (int i = 0; i < arrMsg.size(); i++) {
          if (arrMsg.get(i).msgId == 0) {
            int index = (arrMsg.size() == 1) ? 0 : i - 1;
            msgId = arrMsg.get(index).msgId;
            break;
          }
        }
      }
    }
    // The rows returned here are reduced below to those not already in arrMsg, and only those are
    // appended.
    ArrayList<EctkDbMsgInfo> arrTemp = ECTKTableDBbase.ShareInstance().messageList(roomId, msgId, _msgId);
    String timeStr = "";
    Calendar currentCal = Calendar.getInstance();
    Calendar msgCal = Calendar.getInstance();
    // Walking arrTemp backwards lets arrTemp.remove(i) drop a row without shifting the rows still
    // to be visited.
    for (int i = arrTemp.size() - 1; i >= 0; i--) {

      // arrMsg is scanned newest-first, and when roomId is above 0 the scan stops after 10 entries
      // (k counts them). For example, the 11th entry from the end is never compared.
      for (int j = arrMsg.size() - 1, k = 0; j >= 0; j--) {
        k++;
        if (roomId > 0 && k > 10)
          break;
        // A placeholder is matched by equal text and equal emoticon. Its local file at fileUrl is
        // deleted, it takes the stored row's id and fileUrl, it stops being temporary, and that id
        // is reported as read.
        if (arrMsg.get(j).msgId == 0 && arrMsg.get(j).msg.equals(arrTemp.get(i).msg) && arrMsg.get(j).emoticon.equals(arrTemp.get(i).emoticon)) {
          if (!TextUtils.isEmpty(arrMsg.get(j).fileUrl)) {
            try {
              File file = new File(arrMsg.get(j).fileUrl);
              if (file.exists()) {
                file.delete();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          arrMsg.get(j).msgId = arrTemp.get(i).msgId;
          arrMsg.get(j).fileUrl = arrTemp.get(i).fileUrl;
          arrMsg.get(j).isTmepMsg = false;

          ArrayList<Long> arrTemp1 = new ArrayList<Long>();
          arrTemp1.add(arrTemp.get(i).msgId);
          setMsgToRead(arrTemp1.get(0), arrTemp1);

          current = MODE.GENERAL;
          isDataBack = true;
        }

        // After adoption the stored row has the same id as an arrMsg entry, so it is dropped.
        // Whatever is left in arrTemp is genuinely new.
        if (arrTemp.get(i).msgId == arrMsg.get(j).msgId) {
          arrTemp.remove(i);
          break;
        }
      }
    }

    ArrayList<Long> arrRead = new ArrayList<Long>();
    if (arrTemp.size() > 0) {
      for (int i = 0; i < arrTemp.size(); i++) {
        msgCal.setTimeInMillis(arrTemp.get(i).time_milliseconds);

        // A message from the current calendar day uses formatter1. Every other date, including the
        // previous day, uses formatter2.
        if (msgCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && msgCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) && msgCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH)) {
          timeStr = formatter1.format(msgCal.getTime());
        } else if (msgCal.get(Calendar.DAY_OF_MONTH) + 1 == currentCal.get(Calendar.DAY_OF_MONTH)) {
          timeStr = formatter2.format(msgCal.getTime());
        } else {
          timeStr = formatter2.format(msgCal.getTime());
        }

        arrTemp.get(i).nickNm = ECTKTableDBbase.ShareInstance().getCompareNickNm(arrTemp.get(i).userId, arrTemp.get(i).nickNm);
        if (arrMsg.size() != 0) {
          // Scans from the end and inserts after the first entry with a smaller id, keeping the
          // order ascending. Example: ids [3,8] plus new row 5: at j=1 8 is not smaller, at j=0 3
          // is, so insert at 1 giving [3,5,8].
          for (int j = arrMsg.size() - 1; j >= 0; j--) {
            if (arrTemp.get(i).msgId > arrMsg.get(j).msgId) {
              arrMsg.add(j + 1, new EctkDbMsgInfo(arrTemp.get(i).msgId, arrTemp.get(i).msg, arrTemp.get(i).senderId, arrTemp.get(i).time_milliseconds, arrTemp.get(i).roomId,
                  arrTemp.get(i).readYn, arrTemp.get(i).unreadCnt, arrTemp.get(i).msgType, arrTemp.get(i).fileUrl, arrTemp.get(i).nickNm, arrTemp.get(i).thumb, arrTemp.get(i).userId, timeStr,
                  "04002", arrTemp.get(i).emoticon, arrTemp.get(i).fileNm, arrTemp.get(i).adminMsgYn, arrTemp.get(i).expireDtm, arrTemp.get(i).parentMsgId, arrTemp.get(i).originalRoomId
                  , arrTemp.get(i).previewUrl));
              break;
            }
          }
        } else {
          arrMsg.add(new EctkDbMsgInfo(arrTemp.get(i).msgId, arrTemp.get(i).msg, arrTemp.get(i).senderId, arrTemp.get(i).time_milliseconds, arrTemp.get(i).roomId,
              arrTemp.get(i).readYn, arrTemp.get(i).unreadCnt, arrTemp.get(i).msgType, arrTemp.get(i).fileUrl, arrTemp.get(i).nickNm, arrTemp.get(i).thumb, arrTemp.get(i).userId, timeStr,
              "04002", arrTemp.get(i).emoticon, arrTemp.get(i).fileNm, arrTemp.get(i).adminMsgYn, arrTemp.get(i).expireDtm, arrTemp.get(i).parentMsgId, arrTemp.get(i).originalRoomId
              , arrTemp.get(i).previewUrl));
        }
        arrRead.add(arrTemp.get(i).msgId);


        // In search mode the text tested depends on msgType: msg for MSG, BTN and BTN2, fileNm for
        // FILE, and nothing for other types. A non-empty match shifts the stored hit positions and
        // records arrMsg.size()-1.
        if (isSearchMode && !TextUtils.isEmpty((arrMsg.get(i).msgType.equals("MSG")) ? getMatchingIndex(arrMsg.get(i).msg) :
            (arrMsg.get(i).msgType.equals("FILE")) ? getMatchingIndex(arrMsg.get(i).fileNm) :
                (arrMsg.get(i).msgType.equals("BTN")) ? getMatchingIndex(arrMsg.get(i).msg) : (arrMsg.get(i).msgType.equals("BTN2")) ? getMatchingIndex(arrMsg.get(i).msg) : "")) {

          for (int l = 0; l < arrMatch.size(); l++) {
            arrMatch.set(l, arrMatch.get(l) + 1);
          }
          arrMatch.add(arrMsg.size() - 1);
        }
      }

      // The read ids of all newly added rows go to the server in a single call.
      if (arrRead.size() > 0) {
        satelite.doSetMsgToRead(OTOControl.getSharedInstance().getToken(false), arrRead, arrRead);
      }
      adapter.notifyDataSetChanged();
      rightAdapter.notifyDataSetChanged();
    }

    // The new-message banner appears only when the list is not scrolled to the end, the newest
    // message came from another user, and it belongs to this room. Otherwise the list position is
    // adjusted with setListPositionChange(0).
    if (!lastItemVisibleFlag && arrMsg.get(arrMsg.size() - 1).senderId != LoginControl.ShareInstance().getOTOId() && roomId == arrMsg.get(arrMsg.size() - 1).roomId) {
      setCircleImageLoader(arrMsg.get(arrMsg.size() - 1).thumb, otoUserImg);
      otoMsgLy.setVisibility(View.VISIBLE);

      String txt = "";
      // The banner text depends on the type. BTN and BTN2 bodies are JSON with a "msg" field. A
      // parse failure leaves txt empty, and the banner then keeps its previous text because
      // setText runs only for non-empty text.
      switch (arrMsg.get(arrMsg.size() - 1).msgType) {
        case "MSG":
          txt = (TextUtils.isEmpty(arrMsg.get(arrMsg.size() - 1).emoticon)) ? arrMsg.get(arrMsg.size() - 1).msg : "(이모티콘)" + arrMsg.get(arrMsg.size() - 1).msg;
          break;
        case "IMG":
        case "FILE":
        case "AUDIO":
        case "VIDEO":
          txt = arrMsg.get(arrMsg.size() - 1).msg;
          break;
        case "BTN":
        case "BTN2":
          if (!TextUtils.isEmpty(arrMsg.get(arrMsg.size() - 1).msg)) {
            try {
              JSONObject job = new JSONObject(arrMsg.get(arrMsg.size() - 1).msg);
              txt = job.getString("msg");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
      }

      if (!TextUtils.isEmpty(txt)) {
        otoMsgTxt.setText(txt);
      }

      // Tapping the banner jumps to the last list row and hides the banner.
      otoMsgLy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          contentList.setSelection(adapter.getCount() - 1);
          otoMsgLy.setVisibility(View.GONE);
        }
      });

    } else {
      setListPositionChange(0);
    }
  }

  @Override
  public void onHttpPacketReceived(JSONObject response, Object obj) {
    Log.e("**GroupView satelite comm finishd111**", ((response != null) ? response.toString() : "data is null"));
    try {
      // Any "ok" reply marks the room valid, whatever its location.
      if (response.getString("state").equals("ok")) {
        roomValid = true;
        // isMyRoom switches to "Y" once the current user's id is reached and stays "Y" for the
        // later members. It is stored only for rooms of more than two members. Example: members
        // [a, me, b] give a "N", me "Y", b "Y".
        if (response.getString("location").equals("getormakeroom")) {
          roomId = Long.parseLong(response.getJSONObject("data").getString("room_id"));
          ECTKTableDBbase.ShareInstance().roomInsert(roomId, "Y", arrInviteOtoId.size(), "", "", 0, "");
          String isMyRoom = "N";
          for (int i = 0; i < arrInviteOtoId.size(); i++) {
            if (LoginControl.ShareInstance().getOTOId() == arrInviteOtoId.get(i)) {
              isMyRoom = "Y";
            }
            ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, arrInviteOtoId.get(i), (arrInviteOtoId.size() > 2) ? isMyRoom : "N", "N");
          }
          oneToOneRoomYn = (arrInviteOtoId.size() == 2) ? "Y" : "N";
          ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId);
          ECTKApplication.INSTANCE.setCurrentRoomId(roomId);
          isCreateRoomCommunication = false;
          arrInviteOtoId.clear();

          // The message that triggered room creation is sent now. Plain replies go through
          // replyInsertCommunication, and other types use the saved string, Uri and type.
          if (currentMsgType == MESSAGE_TYPE.DEFAULT) {
            replyInsertCommunication(replyEmoticonInfo, imgFile);
          } else {
            current = MODE.GENERAL;
            sendMessageByClassType(beforeDataStr, beforeDataUri, currentMsgType);
          }
        } else if (response.getString("location").equals("inviteroom")) {
          // Invitees are added with "N" flags, then the member count and the action bar title are
          // refreshed.
          for (int i = 0; i < arrInviteOtoId.size(); i++) {
            ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, arrInviteOtoId.get(i), "N", "N");
          }
          rightAdapter.notifyDataSetChanged();
          ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId);
          setActionBarTitle();
          arrInviteOtoId.clear();
        } else if (response.getString("location").equals("sendmessage") || response.getString("location").equals("sendimgmsg")) {
          JSONObject data = response.getJSONObject("data");
          // Only a transact_id of 0 is handled. The reply is either the broadcast of a pending
          // deletion or the confirmation of a newly sent message.
          if (data.getInt("transact_id") == 0) {
            if (delMsgIds.size() > 0 && response.getString("location").equals("sendmessage")) {
              long msgId = delMsgIds.get(0);
              for (int i = 0; i < arrMsg.size(); i++) {
                if (arrMsg.get(i).msgId == msgId) {
                  ECTKTableDBbase.ShareInstance().delete_Message(msgId, -1);
                  arrMsg.remove(i);
                  Toast.makeText(this, "삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                  adapter.notifyDataSetChanged();
                  break;
                }
              }
              delMsgIds.clear();
            } else {
              // The confirmed message is stored under the server id with the current user as
              // sender. It is marked read ("Y") only when isSelfRoomView is set. An image reply
              // also sets the matching entry's fileUrl and replaces insertMsg with the image
              // label.
              long serverMsgId = Long.parseLong(data.getString("msg_id"));
              long sendTime = Long.parseLong(data.getString("send_time"));
              String imgUrl = "";
              String msgType = "";
              if (response.getString("location").equals("sendmessage")) {
                msgType = "MSG";
              } else if (response.getString("location").equals("sendimgmsg")) {
                msgType = "IMG";
                insertMsg = "(이미지)";
                imgUrl = data.getString("img_url");
              }
              String yn = (isSelfRoomView) ? "Y" : "N";
              for (int j = 0; j < arrMsg.size(); j++) {
                if (serverMsgId == arrMsg.get(j).msgId) {
                  arrMsg.get(j).fileUrl = imgUrl;
                  break;
                }
              }
              ECTKTableDBbase.ShareInstance().messageInsert(serverMsgId, insertMsg, LoginControl.ShareInstance().getOTOId(), sendTime, roomId, yn, -1, msgType, imgUrl, replyEmoticonInfo, "", "N", 0, -1, -1, "");
              setMessagDataBinding(serverMsgId);
              getFriendsInfoLoaded();
              insertMsg = "";
              // The posted Runnable runs after the pending focus change. It checks and selects the
              // entry whose id is the negated server id, then hides the keyboard and the bottom
              // view.
              final long tmpMsgId = -serverMsgId;
              contentList.clearFocus();
              contentList.requestFocusFromTouch();

              // wait list requestFocusFromTouch....
              contentList.postDelayed(new Runnable() {
                public void run() {

                  for (int i = arrMsg.size() - 1; i >= 0; i--) {
                    if (arrMsg.get(i).msgId == tmpMsgId) {
                      contentList.setItemChecked(i, true);
                      contentList.setSelection(i);
                      hideKeyboard();
                      bottomView.setVisibility(View.GONE);
                      break;
                    }
                  }
                }
              }, 0);

              // replyEmoticonInfo is split on commas. The first field and the second field, parsed
              // as an int, are recorded as an emoticon favorite.
              if (replyEmoticonInfo != null && replyEmoticonInfo.length() > 0) {
                ECTKApplication.eControl.wirteEmoFavorite(getApplicationContext(), replyEmoticonInfo.split(",")[0], Integer.parseInt(replyEmoticonInfo.split(",")[1]));
              }

              isTransmit = false;
              replyEmoticonInfo = "";
              // Routes through onClick as if the specialEmoCloseImg view had been tapped.
              onClick(findViewById(com.caldero.R.id.specialEmoCloseImg));
            }
            bottomTxt.requestFocus();
            // Any transact_id 0 reply clears the room's stored temporary message.
            ECTKTableDBbase.ShareInstance().delete_TempMsg(roomId);
          }
        } else if (response.getString("location").equals("sendfilemsg") || response.getString("location").equals("sendvideomsg")) {
          // nothing to do for file and video message replies
        } else if (response.getString("location").equals("deleteroommsg")) {
          // The first id in data is broadcast as a msgDelete message. Its sendmessage reply then
          // comes back through the delMsgIds branch above.
          JSONArray array = response.getJSONArray("data");
          if (array.length() > 0) {
            JSONObject appendObj = new JSONObject();
            appendObj.put("type", "msgDelete");
            appendObj.put("msgId", array.get(0));
            satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0, appendObj, "", false);
          }else{
            Toast.makeText(this, "알 수 없는 오류가 발생하여 글 삭제를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
          }
        } else if (response.getString("location").equals("setreceivedmsgstate")) {
          try {
            JSONArray jary = response.getJSONArray("data");
            long maxMsgId = 0;
            // data is read as pairs, and only the even positions, taken as message ids, are
            // compared. Example: [12,0,15,1] checks 12, then 15, so 15 is the maximum. obj is the
            // id list that was passed along with the request.
            for (int i = 0; i < jary.length(); i += 2) {
              long msgId = jary.getLong(i);
              if (msgId > maxMsgId) {
                maxMsgId = msgId;
              }
            }
            setMsgToRead(maxMsgId, ((ArrayList<Long>) obj));
          } catch (Exception e) {
            e.printStackTrace();
          }

        } else if (response.getString("location").equals("getsendedmsgstate")) {
          try {
            JSONArray jary = response.getJSONArray("data");
            // data holds (msgId, unread count) pairs. Each pair updates the table and the
            // in-memory entry, and the adapter is refreshed after each pair.
            for (int i = 0; i < jary.length(); i += 2) {
              long msgId = jary.getLong(i);
              int unReadCount = jary.getInt(i + 1);
              ECTKTableDBbase.ShareInstance().messageUnReadCntUpdate(msgId, unReadCount);
              for (int j = 0; j < arrMsg.size(); j++) {
                if (arrMsg.get(j).msgId == msgId) {
                  arrMsg.get(j).unreadCnt = unReadCount;
                  break;
                }
              }
              adapter.notifyDataSetChanged();
              if (current == MODE.CREATEROOM) {
                current = MODE.GENERAL;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (response.getString("state").equals("sender is not in the chatroom")) {
        if (response.getString("location").equals("sendmessage") || response.getString("location").equals("sendimgmsg")) {
          // With no room id, sending is only disabled. Otherwise the room, the user's membership,
          // its messages and its favorite entry are removed locally. The activity then finishes,
          // returning delRoomId to the caller.
          if (roomId == 0) {
            isTransmit = false;
            hideKeyboard();
            bottomView.setVisibility(View.GONE);
            Toast.makeText(this, "해당 그룹에서 퇴장 하셨습니다.\n화답 권한이 없습니다.", Toast.LENGTH_SHORT).show();
          } else {
            ECTKTableDBbase.ShareInstance().roomDelete(roomId);
            ECTKTableDBbase.ShareInstance().roomMemberDelete(roomId, LoginControl.ShareInstance().getOTOId());
            ECTKTableDBbase.ShareInstance().delete_Message(-1, roomId);
            if (TabMainActivity.tabActivity != null) {
              ArrayList<Long> arrTemp = ((TabMainActivity) TabMainActivity.tabActivity).arrFavoriteRoomId;
              for (int j = 0; j < arrTemp.size(); j++) {
                // arrTemp.get(j) == roomId compares a Long with a long, so the Long is unboxed and
                // the values are compared.
                if (arrTemp.get(j) == roomId) {
                  arrTemp.remove(j);
                  break;
                }
              }
            }
            Toast.makeText(this, "다른 기기에서 그룹을 나가셨거나, 그룹에서 탈퇴 되었습니다.", Toast.LENGTH_SHORT).show();
            Intent intent = getIntent();
            intent.putExtra("delRoomId", roomId);
            setResult(RESULT_OK, intent);
            finish();
          }
        }
      } else if (response.getString("state").equals("token is not valid")) {
        LoginControl.ShareInstance().logoutByInvalidToken();
      } else if (response.getString("state").equals("room_id is not valid")) {
        roomValid = false;
        Toast.makeText(this, "존재하지 않는 방입니다.", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Runs after every reply, including unknown states and replies whose JSONException was caught,
    // so the progress view is always hidden.
    progressLy.setVisibility(View.GONE);
  }

}
