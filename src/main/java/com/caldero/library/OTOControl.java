package com.caldero.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.hwadu.HwaduControl;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.push.NotificationUtils;
import com.caldero.push.PushPopupActivity;
import com.caldero.tab.TabMainActivity;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.pushpackets.protobuf.Packets;
import com.rentalor.pushservice.appclient.OTOMsgHandler;
import com.rentalor.pushservice.appclient.OTONotifyHandler;
import com.rentalor.pushservice.appclient.PushClientBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;

/**
 * 푸시 라이브러리의 메시지 / 읽음 알림 핸들러 (ECTKApplication 에서 등록).
 * 받은 메시지와 읽음 알림을 로컬 DB 에 저장하고, 수신 확인을 보내고, 알림 또는 팝업을 띄운 뒤
 * 목록(탭), 대화방, 설정 화면, 팝업에 넘긴다. 모든 콜백은 메인 스레드에서 온다.
 */
public class OTOControl implements OTOMsgHandler, OTONotifyHandler {

    public interface OTOControlMsgHandler {
        // msg 가 null 이면 3일치 메시지 로드가 끝났다는 뜻
        void onOTOMsgReceived(Packets.TalkMessage msg, long roomId);
    }

    public interface OTOControlNotiHandler {
        void onOTONotiReceived(List<Packets.NotifyRead> reads);
    }

    private static OTOControl instance = null;

    public boolean isLoading3DaysMsg = false;

    private OTOControlMsgHandler listHandler = null;
    private OTOControlMsgHandler viewHandler = null;
    private OTOControlMsgHandler settingHandler = null;
    private OTOControlNotiHandler notiHandler = null;
    private PushPopupActivity popup = null;

    public static synchronized OTOControl getSharedInstance() {
        if (instance == null) instance = new OTOControl();
        return instance;
    }

    public String getToken() {
        return getToken(false);
    }

    // isUrlEncoded: URL 에 넣을 수 있게 인코딩해서 돌려준다
    public String getToken(boolean isUrlEncoded) {
        String token = OTOApp.Companion.getInstance().getGetToken();
        return isUrlEncoded ? Library.encode(token) : token;
    }

    public void setOTOMsgHandler_List(OTOControlMsgHandler handler) {
        listHandler = handler;
    }

    public void setOTOMsgHandler_View(OTOControlMsgHandler handler) {
        viewHandler = handler;
    }

    public void removeOTOMsgHandler_View(OTOControlMsgHandler handler) {
        if (viewHandler == handler) viewHandler = null;
    }

    public void setOTONotiHandler_View(OTOControlNotiHandler handler) {
        notiHandler = handler;
    }

    public void setOTOMsgSettingHandler_View(OTOControlMsgHandler handler) {
        settingHandler = handler;
    }

    public void setOTOMsgSettingHandler_List(OTOControlMsgHandler handler) {
        settingHandler = handler;
    }

    public void removeOTOMsgHandler_SettingView() {
        settingHandler = null;
    }

    public void setPopupObject(PushPopupActivity popupActivity) {
        popup = popupActivity;
    }

    public void removeOTOMsgHandler_Popup(PushPopupActivity popupActivity) {
        if (popup == popupActivity) popup = null;
    }

    // 나와의 대화방이 로컬에 없으면 만든다.
    public void chkOneToOnRoom() {
        ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
        long selfRoomId = LoginControl.ShareInstance().getSelfRoomId();
        if (selfRoomId > 0 && !db.roomChkExists(selfRoomId)) {
            db.roomInsert(selfRoomId, "Y", 1, "", "", 0, "");
            db.roomMemberInsert(selfRoomId, LoginControl.ShareInstance().getOTOId(), "N", "N");
        }
    }

    @Override
    public void onMsgReceived(List<Packets.TalkMessage> msgs) {
        if (msgs.isEmpty()) return;

        Packets.TalkMessage notiMsg = null;
        String notiText = null;
        for (Packets.TalkMessage msg : msgs) {
            String text = storeMessage(msg, "N", -1);
            if (text != null && isAlarm(msg)) {
                notiMsg = msg;
                notiText = text;
            }
        }

        PushClientBase client = OTOApp.Companion.getInstance().getGetPushClient();
        if (client != null) client.sendMsgReceiveComplete(msgs);

        if (notiMsg != null) showNotification(notiMsg, notiText);

        for (Packets.TalkMessage msg : msgs) {
            if (listHandler != null) listHandler.onOTOMsgReceived(msg, msg.getRoomId());
            if (viewHandler != null) viewHandler.onOTOMsgReceived(msg, msg.getRoomId());
            if (settingHandler != null) settingHandler.onOTOMsgReceived(msg, msg.getRoomId());
        }
    }

    @Override
    public void onTokenExpired() {
        LoginControl.ShareInstance().logoutByInvalidToken();
    }

    @Override
    public void onNotify(List<Packets.NotifyRead> reads) {
        for (Packets.NotifyRead read : reads) {
            ECTKTableDBbase.ShareInstance().messageUnReadCntUpdate(read.getMsgId(), (int) read.getUnReadCount());
        }
        if (notiHandler != null) notiHandler.onOTONotiReceived(reads);
    }

    // 최근 3일치 대화(방, 멤버, 메시지)를 satellite 에서 받아 저장하고 탭 화면과 대화방에 알린다. 탭 화면은 이후 메시지도 받는다.
    public void load3DaysMsgs() {
        isLoading3DaysMsg = true;
        final String url = TASatelite.Companion.getValidResourceUrl("getrecentmsgs");
        final String body = "token=" + getToken(true);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        OTOApp.Companion.getInstance().getGetTaskMgr().runTask(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    JSONObject reply = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    conn.disconnect();
                    if (reply.optString("state").equals("ok")) data = reply.getJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final JSONObject result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        load3DaysMsgsEnded(result);
                    }
                });
            }
        });
    }

    // 메시지를 먼저 반영하고 방 목록으로 방 정보와 멤버 권한을 맞춘다.
    private void load3DaysMsgsEnded(JSONObject data) {
        if (data != null) {
            ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
            long me = LoginControl.ShareInstance().getOTOId();

            JSONArray msgs = data.optJSONArray("messages");
            for (int i = 0; msgs != null && i < msgs.length(); i++) {
                JSONObject o = msgs.optJSONObject(i);
                storeMessage(Packets.TalkMessage.newBuilder().setMsgId(o.optLong("msg_id")).setRoomId(o.optLong("room_id"))
                        .setSenderId(o.optLong("sender_id")).setTime(o.optLong("time")).setMsg(o.optString("msg")).build(), "Y", o.optInt("un_read_count"));
            }

            JSONArray rooms = data.optJSONArray("rooms");
            for (int i = 0; rooms != null && i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                long roomId = room.optLong("room_id");
                JSONArray users = room.optJSONArray("users");
                db.roomInsert(roomId, room.optBoolean("one_to_one") ? "Y" : "N", users.length(), room.optString("room_name"), room.optString("room_thumbnail"), 0, "");
                for (int j = 0; j < users.length(); j++) {
                    JSONObject user = users.optJSONObject(j);
                    long otoId = user.optLong("id");
                    if (otoId != me) {
                        db.userInsert(otoId, user.optString("nick_name"), user.optString("image_path"), user.optString("intro_desc"), user.optString("user_id"));
                    }
                    db.roomMemberInsert(roomId, otoId, user.optBoolean("owner") ? "Y" : "N", user.optBoolean("admin") ? "Y" : "N");
                }
                db.roomMemCntUpdate(roomId);
                db.roomUpdateUnreadCnt(roomId);
            }
        }

        isLoading3DaysMsg = false;

        if (TabMainActivity.tabActivity instanceof TabMainActivity) {
            ((TabMainActivity) TabMainActivity.tabActivity).load3DaysMsgEnded(data != null);
            listHandler = (TabMainActivity) TabMainActivity.tabActivity;
        }
        if (listHandler != null) listHandler.onOTOMsgReceived(null, 0);
        if (viewHandler != null) viewHandler.onOTOMsgReceived(null, 0);
    }

    /**
     * 메시지 하나를 DB 에 반영한다. 대화 행으로 저장한 메시지는 알림 문구를, 입장 / 퇴장 / 삭제 같은
     * 제어 메시지는 null 을 돌려준다. 내가 보낸 메시지는 읽은 것으로 저장한다.
     */
    private String storeMessage(Packets.TalkMessage msg, String readYn, int unreadCnt) {
        ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
        long roomId = msg.getRoomId();
        long me = LoginControl.ShareInstance().getOTOId();

        JSONObject json;
        try {
            json = new JSONObject(msg.getMsg());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (json.has("server_msg")) return null; // 서버 공지 (모든 id 가 0)
        if (json.has("sender_info")) HwaduControl.INSTANCE.insertSendUser(msg.getMsg());
        if (msg.getSenderId() == me) readYn = "Y";

        String name = json.optString("name");

        // 퇴장 / 강퇴: 내가 나간 방이면 방을 지우고, 아니면 멤버를 빼고 EXIT 행을 남긴다.
        if (name.equals("exit_room_notify") || name.equals("club_kick_user_message")) {
            List<Long> ids = idList(json.optJSONArray("kickedUser"));
            if (ids.isEmpty()) ids.add(msg.getSenderId());
            if (ids.contains(me)) {
                deleteRoom(roomId);
            } else if (db.roomChkExists(roomId)) {
                for (long otoId : ids) db.roomMemberDelete(roomId, otoId);
                db.roomMemCntUpdate(roomId);
                insertNoticeRow(msg, ids, "EXIT");
            }
            return null;
        }

        JSONArray userList = name.equals("join_room_notify") ? json.optJSONArray("user_list") : null;
        chkRoom(roomId, msg.getSenderId(), userList);

        if (name.equals("join_room_notify")) {
            List<Long> ids = idList(userList);
            for (long otoId : ids) db.roomMemberInsert(roomId, otoId, "N", "N");
            db.roomMemCntUpdate(roomId);
            insertNoticeRow(msg, ids, "JOIN");
            return null;
        }

        String text = json.optString("msg");
        String notiText = text;
        String msgType = "MSG", fileUrl = "", emoticon = "", fileNm = "", previewUrl = "", adminMsgYn = "N";
        JSONObject appendData = json.optJSONObject("append_data");

        if (appendData == null) {
            if (json.optBoolean("admin_msg")) {
                adminMsgYn = "Y";
                // 관리 메시지의 msg 가 {"type":...} 이면 제어 메시지 (삭제 / 방 정보 변경)
                try {
                    JSONObject sub = new JSONObject(text);
                    if (sub.optString("type").equalsIgnoreCase("msgDelete")) db.delete_Message(sub.optLong("msgId"), -1);
                    return null;
                } catch (JSONException e) {
                    // 일반 관리자 메시지
                }
            }
        } else {
            switch (appendData.optString("type")) {
                case "emoticon":
                    emoticon = appendData.optString("emoticon");
                    notiText = "(이모티콘)" + text;
                    break;
                case "image":
                    msgType = "IMG";
                    fileUrl = appendData.optString("img_url");
                    notiText = text = text.isEmpty() ? "(이미지)" : text;
                    break;
                case "video":
                    msgType = "VIDEO";
                    fileUrl = appendData.optString("video_url");
                    previewUrl = appendData.optString("preview_url");
                    notiText = text = text.isEmpty() ? "(비디오)" : text;
                    break;
                case "file":
                    msgType = "FILE";
                    fileUrl = appendData.optString("file_url");
                    fileNm = appendData.optString("file_name");
                    notiText = text = text.isEmpty() ? "(파일)" : text;
                    break;
                case "msgButton":
                    msgType = appendData.has("leftTitle") ? "BTN2" : "BTN";
                    text = appendData.toString();
                    notiText = appendData.optString("msg");
                    break;
                case "msgDelete":
                    db.delete_Message(appendData.optLong("msgId"), -1);
                    return null;
                case "roomInfoChange":
                    db.updateRoomThumb(roomId, appendData.optString("roomThumb"));
                    return null;
                case "badgeSync":
                    db.messageReadYnUpdate(appendData.optLong("roomId"), appendData.optLong("lastReadMsgId"));
                    db.roomUpdateUnreadCnt(appendData.optLong("roomId"));
                    return null;
                case "plusFriendRoomExit":
                    deleteRoom(appendData.optLong("roomId"));
                    return null;
                case "roomOwnerChange":
                case "roomAdminChange":
                case "roomNotice":
                    return null;
            }
        }

        db.messageInsert(msg.getMsgId(), text, msg.getSenderId(), msg.getTime(), roomId, readYn, unreadCnt, msgType, fileUrl, emoticon, fileNm, adminMsgYn,
                0, -1, -1, previewUrl);
        db.roomUpdateUnreadCnt(roomId);
        return notiText;
    }

    private static List<Long> idList(JSONArray arr) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.optLong(i));
        return ids;
    }

    // 입장 / 퇴장 행: msg 에 대상 otoId 를 쉼표로 이어 저장 (대화방이 한 명씩 펼쳐 보여준다)
    private static void insertNoticeRow(Packets.TalkMessage msg, List<Long> ids, String msgType) {
        StringBuilder sb = new StringBuilder();
        for (long otoId : ids) sb.append(sb.length() > 0 ? "," : "").append(otoId);
        ECTKTableDBbase.ShareInstance().messageInsert(msg.getMsgId(), sb.toString(), msg.getSenderId(), msg.getTime(), msg.getRoomId(), "Y", -1, msgType,
                "", "", "", "N", 0, -1, -1, "");
    }

    // 로컬에 없는 방의 메시지면 나, 보낸 사람, 초대된 사람으로 방을 만든다 (화두방 0, 플러스친구 방 제외).
    private static void chkRoom(long roomId, long senderId, JSONArray userList) {
        ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
        if (roomId <= 0 || db.roomChkExists(roomId)) return;

        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        ids.add(LoginControl.ShareInstance().getOTOId());
        ids.add(senderId);
        ids.addAll(idList(userList));

        boolean isOneToOne = ids.size() == 2 && (userList == null || userList.length() == 2);
        db.roomInsert(roomId, isOneToOne ? "Y" : "N", ids.size(), "", "", 0, "");
        for (long otoId : ids) db.roomMemberInsert(roomId, otoId, "N", "N");
    }

    private static void deleteRoom(long roomId) {
        ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();
        db.roomDelete(roomId);
        db.roomMemberDelete(roomId, -1);
        db.delete_Message(-1, roomId);
        db.delete_tbPushSetting(roomId);
    }

    // 남이 보낸 메시지이고, 지금 보고 있는 방이 아니고, 방 알림이 켜져 있을 때만 알린다.
    private static boolean isAlarm(Packets.TalkMessage msg) {
        if (msg.getSenderId() == LoginControl.ShareInstance().getOTOId()) return false;
        if (msg.getRoomId() == ECTKApplication.INSTANCE.getCurrentRoomId()) return false;
        EctkDbRoomInfo room = ECTKTableDBbase.ShareInstance().roomInfo(msg.getRoomId());
        return room == null || room.isPushNotice;
    }

    // 채팅 알림을 띄우고, 팝업 설정이 켜져 있고 앱이 뒤에 있으면 팝업도 띄운다 (열린 팝업이 있으면 내용만 바꾼다).
    private void showNotification(Packets.TalkMessage msg, String text) {
        Context ctx = ECTKApplication.INSTANCE;
        ECTKTableDBbase db = ECTKTableDBbase.ShareInstance();

        String sendObject = "ETC";
        String senderNm = ctx.getString(R.string.app_name);
        EctkDbUserInfo user = db.userInfo(msg.getSenderId());
        if (user != null) senderNm = db.getCompareNickNm(user.userId, user.nickNm);

        // 쫀 메일 / 메모 / 게시판 버튼 메시지는 쫀 팝업으로
        JSONObject appendData = null;
        try {
            appendData = new JSONObject(msg.getMsg()).optJSONObject("append_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (appendData != null) {
            if (appendData.optBoolean("isJJanMail") || appendData.optBoolean("isJJanMemo")) {
                sendObject = "JJAN";
            } else if (appendData.optBoolean("isJJanBoard") || appendData.optBoolean("isJJanBoardGoodNews") || appendData.optBoolean("isJJanBoardGoodNewsComment")) {
                sendObject = "JJANBOARD";
            }
            if (!sendObject.equals("ETC")) senderNm = appendData.optString("jjanSenderNm");
        }

        int unreadCnt = 0;
        for (EctkDbRoomInfo room : db.roomListAll(false)) unreadCnt += room.unreadCnt;

        Preferences.INSTANCE.setAppPreferencesPrimiteve("notiBarRoomId", msg.getRoomId());
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.putExtra("intentRoomId", msg.getRoomId());
        NotificationUtils.INSTANCE.chatMessage(ctx, R.mipmap.app_icon_white, null, senderNm, text, intent, true, unreadCnt);

        if (Preferences.INSTANCE.getAppPreferencesBoolean("notifyPopup") && Library.isApplicationInBackground(ctx)) {
            if (popup != null) {
                popup.changePopupContent(msg.getRoomId(), msg.getSenderId(), text, msg.getMsgId(), msg.getTime(), sendObject, senderNm);
            } else {
                Intent popupIntent = new Intent(ctx, PushPopupActivity.class);
                popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popupIntent.putExtra("otoRoomId", msg.getRoomId());
                popupIntent.putExtra("otoSendId", msg.getSenderId());
                popupIntent.putExtra("otoMsg", text);
                popupIntent.putExtra("otoMsgId", msg.getMsgId());
                popupIntent.putExtra("otoTime", msg.getTime());
                popupIntent.putExtra("sendObject", sendObject);
                popupIntent.putExtra("senderNm", senderNm);
                ctx.startActivity(popupIntent);
            }
        }
    }
}
