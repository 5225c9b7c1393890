package com.caldero.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.EctkDbUserInfo;
import com.caldero.info.FolderRoomDataInfo;
import com.caldero.info.FolderType;
import com.caldero.info.LatestMessageRoomInfo;
import com.caldero.info.MusicInfo;
import com.caldero.info.UserInfo;
import com.caldero.storage.model.FileData;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

// 로컬 DB: 사용자별 테이블(<이름>_<userId>), 음원/로그인이력/웹로그는 기기 공용
public class ECTKTableDBbase {
    public static final String DB_NAME = "ECTK_DB";
    private static final String MSG_COLS = "msgId INTEGER, msg TEXT, senderId INTEGER, time INTEGER, roomId INTEGER, readYn TEXT, unreadCnt INTEGER, msgType TEXT, fileUrl TEXT, "
            + "emoticon TEXT, fileNm TEXT, adminMsgYn TEXT, expireDtm INTEGER, parentMsgId INTEGER, originalRoomId INTEGER, previewUrl TEXT";
    // 사용자별 테이블: 이름, 컬럼
    private static final String[][] USER_TABLES = {
            {"tbUser", "otoId INTEGER PRIMARY KEY, nickNm TEXT, thumb TEXT, desc TEXT, userId TEXT"},
            {"tbFriendsInfo", "userId TEXT PRIMARY KEY, otoId INTEGER, nickNm TEXT, introDesc TEXT, thumbUrl TEXT, status TEXT"},
            {"tbRoom", "roomId INTEGER PRIMARY KEY, isOneToOneRoom TEXT, memCnt INTEGER, roomNm TEXT, roomThumb TEXT, unreadCnt INTEGER, userRoomNm TEXT"},
            {"tbRoomMember", "roomId INTEGER, otoId INTEGER, ownerYn TEXT, adminYn TEXT, UNIQUE(roomId, otoId)"},
            {"tbMessage", MSG_COLS + ", UNIQUE(roomId, msgId)"},
            {"tbFailMessage", "idx INTEGER PRIMARY KEY AUTOINCREMENT, " + MSG_COLS},
            {"tbTempMsg", "roomId INTEGER PRIMARY KEY, msg TEXT"},
            {"tbPushSetting", "roomId INTEGER PRIMARY KEY, gbn INTEGER"},
            {"tbUserRename", "otoId INTEGER PRIMARY KEY, userId TEXT, name TEXT"},
            {"tbFolderRoom", "folderIdx INTEGER PRIMARY KEY, folderNm TEXT, roomIds TEXT"},
            {"tbFixingOrder", "roomId INTEGER PRIMARY KEY, fixOrder INTEGER"},
            {"tbFileDownload", "msgId INTEGER PRIMARY KEY, name TEXT, size INTEGER, modifier INTEGER"}};
    private static ECTKTableDBbase instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase sdb;
    private String uid;

    private ECTKTableDBbase() {
        helper = new SQLiteOpenHelper(ECTKApplication.INSTANCE, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE tbMusic (jtaIdx INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, copyright TEXT, thumbNail TEXT, duration INTEGER, fileNm TEXT, downLoadDate INTEGER, sortNum INTEGER)");
                d.execSQL("CREATE TABLE tbLoginHis (idx INTEGER PRIMARY KEY AUTOINCREMENT, isLogin INTEGER, time INTEGER, memo TEXT)");
                d.execSQL("CREATE TABLE tbWebLog (idx INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, time INTEGER, isStart INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {}
        };
    }

    // 로그인한 사용자의 테이블로 연다. 로그아웃(closeDatabase) 후에는 다음 사용자로 다시 연다.
    public static synchronized ECTKTableDBbase ShareInstance() {
        String userId = LoginControl.ShareInstance().getUserId();
        if (instance == null) instance = new ECTKTableDBbase();
        instance.open(userId == null ? "" : userId);
        return instance;
    }

    // 다른 사용자 id 로만 전환 (로그아웃 직후처럼 id 가 비어 있으면 그대로 유지)
    private synchronized void open(String userId) {
        if (uid != null && (userId.isEmpty() || userId.equals(uid))) return;
        uid = userId;
        for (String[] tb : USER_TABLES) db().execSQL("CREATE TABLE IF NOT EXISTS " + t(tb[0]) + " (" + tb[1] + ")");
    }

    public synchronized void closeDatabase() {
        helper.close();
        sdb = null;
    }

    // 닫혀 있으면 다시 연다
    private SQLiteDatabase db() {
        if (sdb == null || !sdb.isOpen()) sdb = helper.getWritableDatabase();
        return sdb;
    }

    // 회원탈퇴: 현재 사용자의 테이블 내용 삭제
    public synchronized void deleteTableInfo() {
        for (String[] tb : USER_TABLES) db().execSQL("DELETE FROM " + t(tb[0]));
    }

    private String t(String name) {
        return "\"" + name + "_" + uid.replace("\"", "\"\"") + "\"";
    }

    private static String[] s(Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        return a;
    }

    private Cursor q(String sql, Object... args) {
        return db().rawQuery(sql, s(args));
    }

    private long one(long def, String sql, Object... args) {
        Cursor c = q(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : def;
        } finally {
            c.close();
        }
    }

    private String str(String sql, Object... args) {
        Cursor c = q(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void upsert(String table, ContentValues cv, String where, Object... args) {
        if (db().update(table, cv, where, s(args)) == 0) db().insert(table, null, cv);
    }

    private static ContentValues cv(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            Object o = kv[i + 1];
            if (o == null) v.putNull((String) kv[i]);
            else if (o instanceof String) v.put((String) kv[i], (String) o);
            else v.put((String) kv[i], ((Number) o).longValue());
        }
        return v;
    }

    private static long myOtoId() {
        return LoginControl.ShareInstance().getOTOId();
    }

    // ---------------- tbUser ----------------
    public synchronized void userInsert(long otoId, String nickNm, String thumb, String desc, String userId) {
        db().insertWithOnConflict(t("tbUser"), null, cv("otoId", otoId, "nickNm", nickNm, "thumb", thumb, "desc", desc, "userId", userId), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void userInsert(ArrayList<UserInfo> users) {
        db().beginTransaction();
        try {
            for (UserInfo u : users) {
                try {
                    userInsert(Long.parseLong(u.otoId), u.nickNm, u.thumbUrl, u.introDesc, u.userId);
                } catch (NumberFormatException e) {
                    // otoId 없는 사용자는 건너뜀
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    // 빈 문자열 인자는 변경하지 않음
    public synchronized void userUpdate(long otoId, String nickNm, String thumb, String desc) {
        ContentValues v = new ContentValues();
        if (nickNm != null && !nickNm.isEmpty()) v.put("nickNm", nickNm);
        if (thumb != null && !thumb.isEmpty()) v.put("thumb", thumb);
        if (desc != null && !desc.isEmpty()) v.put("desc", desc);
        if (v.size() > 0) db().update(t("tbUser"), v, "otoId=?", s(otoId));
    }

    public synchronized void userDelete(long otoId) {
        db().execSQL("DELETE FROM " + t("tbUser") + " WHERE otoId=?", new Object[]{otoId});
    }

    public synchronized EctkDbUserInfo userInfo(long otoId) {
        Cursor c = q("SELECT otoId, IFNULL(nickNm,''), IFNULL(thumb,''), IFNULL(desc,''), IFNULL(userId,'') FROM " + t("tbUser") + " WHERE otoId=?", otoId);
        try {
            return c.moveToFirst() ? new EctkDbUserInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)) : null;
        } finally {
            c.close();
        }
    }

    // ---------------- tbFriendsInfo / tbUserRename ----------------
    public synchronized void insert_tbFriendsInfo(String userId, long otoId, String nickNm, String introDesc, String thumbUrl, String status) {
        db().insertWithOnConflict(t("tbFriendsInfo"), null, cv("userId", userId, "otoId", otoId, "nickNm", nickNm, "introDesc", introDesc, "thumbUrl", thumbUrl, "status", status), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update_tbFriendsInfo(String userId, String status) {
        db().update(t("tbFriendsInfo"), cv("status", status), "userId=?", s(userId));
    }

    // status, userId 가 비어 있으면 조건에서 제외
    public synchronized ArrayList<UserInfo> select_tbFriendsInfo(String status, String userId) {
        ArrayList<UserInfo> list = new ArrayList<>();
        ArrayList<Object> args = new ArrayList<>();
        String where = " WHERE 1=1";
        if (status != null && !status.isEmpty()) { where += " AND f.status=?"; args.add(status); }
        if (userId != null && !userId.isEmpty()) { where += " AND f.userId=?"; args.add(userId); }
        Cursor c = q("SELECT IFNULL(f.userId,''), IFNULL(f.nickNm,''), IFNULL(f.introDesc,''), IFNULL(f.thumbUrl,''), IFNULL(f.status,''), f.otoId, r.name FROM " + t("tbFriendsInfo")
                + " f LEFT JOIN " + t("tbUserRename") + " r ON r.userId=f.userId" + where, args.toArray());
        try {
            while (c.moveToNext()) {
                UserInfo u = new UserInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), String.valueOf(c.getLong(5)));
                if (!c.isNull(6) && !c.getString(6).isEmpty()) u.userFriendNm = c.getString(6);
                list.add(u);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // 별칭을 적용하지 않은 친구 본래 이름 (없으면 nickNm "")
    public synchronized UserInfo getRealNameFriend(long otoId) {
        Cursor c = q("SELECT IFNULL(userId,''), IFNULL(nickNm,''), IFNULL(introDesc,''), IFNULL(thumbUrl,''), IFNULL(status,'') FROM " + t("tbFriendsInfo") + " WHERE otoId=?", otoId);
        try {
            if (c.moveToFirst()) return new UserInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), String.valueOf(otoId));
        } finally {
            c.close();
        }
        EctkDbUserInfo u = userInfo(otoId);
        return u != null ? new UserInfo(u.userId, u.nickNm, u.desc, u.thumb, "", String.valueOf(otoId)) : new UserInfo("", "", "", "", "", String.valueOf(otoId));
    }

    public synchronized void insert_UserRename(long otoId, String userId, String name) {
        db().insertWithOnConflict(t("tbUserRename"), null, cv("otoId", otoId, "userId", userId, "name", name), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete_UserRename(long otoId) {
        db().execSQL("DELETE FROM " + t("tbUserRename") + " WHERE otoId=?", new Object[]{otoId});
    }

    // 사용자가 지정한 이름이 있으면 그 이름, 없으면 nickNm
    public synchronized String getCompareNickNm(String userId, String nickNm) {
        if (userId == null) return nickNm;
        String name = str("SELECT name FROM " + t("tbUserRename") + " WHERE userId=?", userId);
        return name == null || name.isEmpty() ? nickNm : name;
    }

    // ---------------- tbRoom ----------------
    // 이미 있는 방이면 비어 있지 않은 값만 갱신 (방이름, 썸네일, 개인 방이름 유지)
    public synchronized void roomInsert(long roomId, String isOneToOneYn, int memCnt, String roomNm, String roomThumb, int unreadCnt, String userRoomNm) {
        if (roomChkExists(roomId)) {
            ContentValues v = cv("isOneToOneRoom", isOneToOneYn, "memCnt", memCnt);
            if (roomNm != null && !roomNm.isEmpty()) v.put("roomNm", roomNm);
            if (roomThumb != null && !roomThumb.isEmpty()) v.put("roomThumb", roomThumb);
            if (userRoomNm != null && !userRoomNm.isEmpty()) v.put("userRoomNm", userRoomNm);
            db().update(t("tbRoom"), v, "roomId=?", s(roomId));
        } else {
            db().insert(t("tbRoom"), null, cv("roomId", roomId, "isOneToOneRoom", isOneToOneYn, "memCnt", memCnt, "roomNm", roomNm, "roomThumb", roomThumb, "unreadCnt", unreadCnt, "userRoomNm", userRoomNm));
        }
    }

    // 방 행과 상단고정만 삭제 (멤버, 메시지, 푸시설정은 호출측에서 따로 삭제)
    public synchronized void roomDelete(long roomId) {
        db().execSQL("DELETE FROM " + t("tbRoom") + " WHERE roomId=?", new Object[]{roomId});
        db().execSQL("DELETE FROM " + t("tbFixingOrder") + " WHERE roomId=?", new Object[]{roomId});
    }

    public synchronized boolean roomChkExists(long roomId) {
        return one(0, "SELECT COUNT(*) FROM " + t("tbRoom") + " WHERE roomId=?", roomId) > 0;
    }

    private String roomSql(String where) {
        return "SELECT r.roomId, IFNULL(r.isOneToOneRoom,''), IFNULL(r.memCnt,0), IFNULL(r.roomNm,''), IFNULL(r.roomThumb,''), IFNULL(m.msg,''), IFNULL(m.time,0), IFNULL(r.unreadCnt,0), "
                + "IFNULL(m.msgType,''), IFNULL(m.emoticon,''), IFNULL(r.userRoomNm,''), IFNULL(f.fixOrder,0), IFNULL(p.gbn,1), IFNULL(m.msgId,0) FROM " + t("tbRoom") + " r LEFT JOIN "
                + t("tbMessage") + " m ON m.rowid=(SELECT rowid FROM " + t("tbMessage") + " WHERE roomId=r.roomId ORDER BY msgId DESC LIMIT 1) LEFT JOIN " + t("tbFixingOrder")
                + " f ON f.roomId=r.roomId LEFT JOIN " + t("tbPushSetting") + " p ON p.roomId=r.roomId " + where;
    }

    private ArrayList<EctkDbRoomInfo> rooms(String where, boolean withMembers, Object... args) {
        ArrayList<EctkDbRoomInfo> list = new ArrayList<>();
        Cursor c = q(roomSql(where), args);
        try {
            while (c.moveToNext()) {
                EctkDbRoomInfo r = new EctkDbRoomInfo(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5), c.getLong(6), c.getInt(7),
                        c.getString(8), c.getString(9), c.getString(10), c.getInt(11));
                r.isPushNotice = c.getInt(12) != 0;
                list.add(r);
            }
        } finally {
            c.close();
        }
        if (withMembers) for (EctkDbRoomInfo r : list) r.arrMember = roomMemberList(r.roomId);
        return list;
    }

    public synchronized EctkDbRoomInfo roomInfo(long roomId) {
        ArrayList<EctkDbRoomInfo> list = rooms("WHERE r.roomId=?", true, roomId);
        return list.isEmpty() ? null : list.get(0);
    }

    // 화두방(0) 먼저, 다음 상단고정(최근 고정 순), 다음 마지막 메시지 시간 역순
    public synchronized ArrayList<EctkDbRoomInfo> roomListAll(boolean withMembers) {
        return rooms("ORDER BY (r.roomId=0) DESC, IFNULL(f.fixOrder,0) DESC, IFNULL(m.time,0) DESC", withMembers);
    }

    public synchronized LatestMessageRoomInfo latestMsgRoomInfo(long roomId) {
        Cursor c = q(roomSql("WHERE r.roomId=?"), roomId);
        try {
            if (!c.moveToFirst()) return null;
            LatestMessageRoomInfo r = new LatestMessageRoomInfo();
            r.setRoomId(c.getLong(0));
            r.setOneToOneRoom(c.getString(1));
            r.setMemCnt(c.getInt(2));
            r.setRoomNm(c.getString(3));
            r.setRoomThumb(c.getString(4));
            r.setUnreadCnt(c.getInt(7));
            r.setUserRoomNm(c.getString(10));
            r.setLastMsgId(c.getLong(13));
            r.setLastMsgTime(c.getLong(6));
            r.setMsg(c.getString(5));
            r.setMsgType(c.getString(8));
            return r;
        } finally {
            c.close();
        }
    }

    public synchronized void roomMemCntUpdate(long roomId) {
        db().execSQL("UPDATE " + t("tbRoom") + " SET memCnt=(SELECT COUNT(*) FROM " + t("tbRoomMember") + " WHERE roomId=?) WHERE roomId=?", new Object[]{roomId, roomId});
    }

    // 읽지 않은 메시지 수 (내가 보낸 메시지 제외)
    public synchronized void roomUpdateUnreadCnt(long roomId) {
        db().execSQL("UPDATE " + t("tbRoom") + " SET unreadCnt=(SELECT COUNT(*) FROM " + t("tbMessage") + " WHERE roomId=? AND readYn='N' AND senderId<>?) WHERE roomId=?",
                new Object[]{roomId, myOtoId(), roomId});
    }

    public synchronized void hwaduUnReadCntUpdate() {
        roomUpdateUnreadCnt(0);
    }

    public synchronized void updateRoomThumb(long roomId, String thumb) {
        db().update(t("tbRoom"), cv("roomThumb", thumb), "roomId=?", s(roomId));
    }

    public synchronized void updateUserRoomNm(long roomId, String name) {
        db().update(t("tbRoom"), cv("userRoomNm", name), "roomId=?", s(roomId));
    }

    // 나와 otherOtoId 둘만 있는 1:1 방 id, 없으면 -1
    public synchronized long roomChkAndGetRoomId(long otherOtoId) {
        return one(-1, "SELECT r.roomId FROM " + t("tbRoom") + " r WHERE r.isOneToOneRoom='Y' AND r.roomId>0 AND EXISTS(SELECT 1 FROM " + t("tbRoomMember")
                + " WHERE roomId=r.roomId AND otoId=?) AND NOT EXISTS(SELECT 1 FROM " + t("tbRoomMember") + " WHERE roomId=r.roomId AND otoId NOT IN (?,?)) LIMIT 1",
                otherOtoId, otherOtoId, myOtoId());
    }

    // 나를 뺀 멤버 이름 (개인 지정 이름 적용), 없으면 ""
    public synchronized String roomGetMemberName(long roomId) {
        StringBuilder sb = new StringBuilder();
        for (EctkDbRoomMember m : roomMemberList(roomId)) {
            if (m.otoId == myOtoId()) continue;
            String name = getCompareNickNm(m.userId, m.nickNm);
            if (name == null || name.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(name);
        }
        return sb.toString();
    }

    // 플러스친구 방(음수 roomId)의 안 읽은 수 갱신
    public synchronized void messageUpdatePlusFriends() {
        db().execSQL("UPDATE " + t("tbRoom") + " SET unreadCnt=(SELECT COUNT(*) FROM " + t("tbMessage") + " m WHERE m.roomId=" + t("tbRoom")
                + ".roomId AND m.readYn='N' AND m.senderId<>?) WHERE roomId<0", new Object[]{myOtoId()});
    }

    // 3일치 메시지 로드 후 화두방(0) 안 읽은 수 갱신
    public synchronized void messageUpdateHwaduMsg() {
        roomUpdateUnreadCnt(0);
    }

    // ---------------- tbRoomMember ----------------
    public synchronized void roomMemberInsert(long roomId, long otoId, String ownerYn, String adminYn) {
        db().insertWithOnConflict(t("tbRoomMember"), null, cv("roomId", roomId, "otoId", otoId, "ownerYn", ownerYn, "adminYn", adminYn), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void roomMemberUpdate(long roomId, long otoId, String ownerYn, String adminYn) {
        db().update(t("tbRoomMember"), cv("ownerYn", ownerYn, "adminYn", adminYn), "roomId=? AND otoId=?", s(roomId, otoId));
    }

    // otoId -1 이면 방의 모든 멤버 삭제
    public synchronized void roomMemberDelete(long roomId, long otoId) {
        if (otoId == -1) db().execSQL("DELETE FROM " + t("tbRoomMember") + " WHERE roomId=?", new Object[]{roomId});
        else db().execSQL("DELETE FROM " + t("tbRoomMember") + " WHERE roomId=? AND otoId=?", new Object[]{roomId, otoId});
    }

    private ArrayList<EctkDbRoomMember> members(String where, Object... args) {
        ArrayList<EctkDbRoomMember> list = new ArrayList<>();
        Cursor c = q("SELECT rm.otoId, IFNULL(u.nickNm,''), IFNULL(u.thumb,''), IFNULL(u.desc,''), IFNULL(u.userId,''), IFNULL(rm.ownerYn,'N'), IFNULL(rm.adminYn,'N') FROM "
                + t("tbRoomMember") + " rm LEFT JOIN " + t("tbUser") + " u ON u.otoId=rm.otoId " + where + " ORDER BY rm.rowid", args);
        try {
            while (c.moveToNext()) list.add(new EctkDbRoomMember(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized ArrayList<EctkDbRoomMember> roomMemberList(long roomId) {
        return members("WHERE rm.roomId=?", roomId);
    }

    public synchronized EctkDbRoomMember roomMemberAuthority(long roomId, long otoId) {
        ArrayList<EctkDbRoomMember> list = members("WHERE rm.roomId=? AND rm.otoId=?", roomId, otoId);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized EctkDbRoomMember roomMemberOneToOneRoomOtherUser(long roomId) {
        ArrayList<EctkDbRoomMember> list = members("WHERE rm.roomId=? AND rm.otoId<>?", roomId, myOtoId());
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------- tbMessage / tbFailMessage ----------------
    private static ContentValues msgValues(long msgId, String msg, long senderId, long time, long roomId, String readYn, int unreadCnt, String msgType, String fileUrl, String emoticon,
                                           String fileNm, String adminMsgYn, long expireDtm, long parentMsgId, long originalRoomId, String previewUrl) {
        return cv("msgId", msgId, "msg", msg, "senderId", senderId, "time", time, "roomId", roomId, "readYn", readYn, "unreadCnt", unreadCnt, "msgType", msgType, "fileUrl", fileUrl,
                "emoticon", emoticon, "fileNm", fileNm, "adminMsgYn", adminMsgYn, "expireDtm", expireDtm, "parentMsgId", parentMsgId, "originalRoomId", originalRoomId, "previewUrl", previewUrl);
    }

    public synchronized void messageInsert(long msgId, String msg, long senderId, long time, long roomId, String readYn, int unreadCnt, String msgType, String fileUrl, String emoticon,
                                           String fileNm, String adminMsgYn, long expireDtm, long parentMsgId, long originalRoomId, String previewUrl) {
        db().insertWithOnConflict(t("tbMessage"), null, msgValues(msgId, msg, senderId, time, roomId, readYn, unreadCnt, msgType, fileUrl, emoticon, fileNm, adminMsgYn, expireDtm,
                parentMsgId, originalRoomId, previewUrl), SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<EctkDbMsgInfo> msgs(String table, String where, Object... args) {
        ArrayList<EctkDbMsgInfo> list = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
        Cursor c = q("SELECT m.msgId, IFNULL(m.msg,''), m.senderId, m.time, m.roomId, IFNULL(m.readYn,''), m.unreadCnt, IFNULL(m.msgType,''), IFNULL(m.fileUrl,''), IFNULL(u.nickNm,''), "
                + "IFNULL(u.thumb,''), IFNULL(u.userId,''), IFNULL(m.emoticon,''), IFNULL(m.fileNm,''), IFNULL(m.adminMsgYn,''), m.expireDtm, m.parentMsgId, m.originalRoomId, "
                + "IFNULL(m.previewUrl,'') FROM " + t(table) + " m LEFT JOIN " + t("tbUser") + " u ON u.otoId=m.senderId " + where, args);
        try {
            while (c.moveToNext()) {
                list.add(new EctkDbMsgInfo(c.getLong(0), c.getString(1), c.getLong(2), c.getLong(3), c.getLong(4), c.getString(5), c.getInt(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11), fmt.format(new Date(c.getLong(3))), "04002", c.getString(12), c.getString(13), c.getString(14),
                        c.getLong(15), c.getLong(16), c.getLong(17), c.getString(18)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static EctkDbMsgInfo marker(long roomId, String type, String text) {
        return new EctkDbMsgInfo(-1, text, -1, 0, roomId, "Y", 0, type, "", "", "", "", "", "04002", "", "", "", 0L, -1, -1, "");
    }

    // topMsgId 보다 이전 메시지 최대 count 개 (0 이면 최신부터), 최신순.
    // 날짜가 바뀌는 곳에 날짜(DTM) 행, 처음 읽지 않은 메시지 앞에 LASTREAD 행을 넣는다.
    public synchronized ArrayList<EctkDbMsgInfo> messageList(long roomId, long topMsgId, int count) {
        ArrayList<EctkDbMsgInfo> rows = topMsgId > 0
                ? msgs("tbMessage", "WHERE m.roomId=? AND m.msgId<? ORDER BY m.msgId DESC LIMIT ?", roomId, topMsgId, count + 1)
                : msgs("tbMessage", "WHERE m.roomId=? ORDER BY m.msgId DESC LIMIT ?", roomId, count + 1);
        EctkDbMsgInfo older = rows.size() > count ? rows.remove(count) : null;
        long me = myOtoId();
        long firstUnread = one(-1, "SELECT MIN(msgId) FROM " + t("tbMessage") + " WHERE roomId=? AND readYn='N' AND senderId<>?", roomId, me);
        if (firstUnread != -1 && one(0, "SELECT COUNT(*) FROM " + t("tbMessage") + " WHERE roomId=? AND msgId<?", roomId, firstUnread) == 0) firstUnread = -1;
        ArrayList<EctkDbMsgInfo> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < rows.size(); i++) {
            EctkDbMsgInfo m = rows.get(i);
            list.add(m);
            if (m.msgId == firstUnread) list.add(marker(roomId, "LASTREAD", ""));
            EctkDbMsgInfo next = i + 1 < rows.size() ? rows.get(i + 1) : older;
            if (next == null || dayOf(next.time_milliseconds) != dayOf(m.time_milliseconds)) {
                cal.setTimeInMillis(m.time_milliseconds);
                list.add(marker(roomId, "DTM", cal.get(Calendar.YEAR) + "년 " + (cal.get(Calendar.MONTH) + 1) + "월 " + cal.get(Calendar.DAY_OF_MONTH) + "일 "
                        + Library.getDayStr(cal.get(Calendar.DAY_OF_WEEK))));
            }
        }
        return list;
    }

    private static long dayOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    // afterMsgId < msgId <= uptoMsgId, id 오름차순 (표시용 행 없음)
    public synchronized ArrayList<EctkDbMsgInfo> messageList(long roomId, long afterMsgId, long uptoMsgId) {
        return msgs("tbMessage", "WHERE m.roomId=? AND m.msgId>? AND m.msgId<=? ORDER BY m.msgId", roomId, afterMsgId, uptoMsgId);
    }

    public synchronized EctkDbMsgInfo messageImgPrevOrNextForMsgId(long roomId, long msgId, boolean prev) {
        ArrayList<EctkDbMsgInfo> list = msgs("tbMessage", "WHERE m.roomId=? AND m.msgType='IMG' AND m.msgId" + (prev ? "<? ORDER BY m.msgId DESC" : ">? ORDER BY m.msgId") + " LIMIT 1", roomId, msgId);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void messageReadYnUpdate(long roomId, long uptoMsgId) {
        db().execSQL("UPDATE " + t("tbMessage") + " SET readYn='Y' WHERE roomId=? AND msgId<=?", new Object[]{roomId, uptoMsgId});
    }

    public synchronized void messageUnReadCntUpdate(long msgId, int unreadCnt) {
        db().execSQL("UPDATE " + t("tbMessage") + " SET unreadCnt=? WHERE msgId=?", new Object[]{unreadCnt, msgId});
    }

    // (-1, roomId): 방의 모든 메시지, (msgId, -1): 메시지 하나
    public synchronized void delete_Message(long msgId, long roomId) {
        if (msgId == -1) db().execSQL("DELETE FROM " + t("tbMessage") + " WHERE roomId=?", new Object[]{roomId});
        else if (roomId == -1) db().execSQL("DELETE FROM " + t("tbMessage") + " WHERE msgId=?", new Object[]{msgId});
        else db().execSQL("DELETE FROM " + t("tbMessage") + " WHERE msgId=? AND roomId=?", new Object[]{msgId, roomId});
    }

    public synchronized long getLatestHwaduMsgId() {
        return one(0, "SELECT MAX(msgId) FROM " + t("tbMessage") + " WHERE roomId=0");
    }

    public synchronized void failMessageInsert(long msgId, String msg, long senderId, long time, long roomId, String readYn, int unreadCnt, String msgType, String fileUrl, String emoticon,
                                               String fileNm, String adminMsgYn, long expireDtm, long parentMsgId, long originalRoomId, String previewUrl) {
        db().insert(t("tbFailMessage"), null, msgValues(msgId, msg, senderId, time, roomId, readYn, unreadCnt, msgType, fileUrl, emoticon, fileNm, adminMsgYn, expireDtm,
                parentMsgId, originalRoomId, previewUrl));
    }

    public synchronized ArrayList<EctkDbMsgInfo> failMessageList(long roomId) {
        return msgs("tbFailMessage", "WHERE m.roomId=? ORDER BY m.idx", roomId);
    }

    public synchronized void failMessageDelete(long roomId) {
        db().execSQL("DELETE FROM " + t("tbFailMessage") + " WHERE roomId=?", new Object[]{roomId});
    }

    // ---------------- tbTempMsg / tbPushSetting ----------------
    public synchronized void insert_tbTempMsg(long roomId, String text) {
        db().insertWithOnConflict(t("tbTempMsg"), null, cv("roomId", roomId, "msg", text), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized String select_tbTempMsg(long roomId) {
        return str("SELECT msg FROM " + t("tbTempMsg") + " WHERE roomId=?", roomId);
    }

    public synchronized void delete_TempMsg(long roomId) {
        db().execSQL("DELETE FROM " + t("tbTempMsg") + " WHERE roomId=?", new Object[]{roomId});
    }

    public synchronized void insert_tbPushSetting(long roomId, int gbn) {
        db().insertWithOnConflict(t("tbPushSetting"), null, cv("roomId", roomId, "gbn", gbn), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update_tbPushSetting(long roomId, int gbn) {
        upsert(t("tbPushSetting"), cv("roomId", roomId, "gbn", gbn), "roomId=?", roomId);
    }

    public synchronized void delete_tbPushSetting(long roomId) {
        db().execSQL("DELETE FROM " + t("tbPushSetting") + " WHERE roomId=?", new Object[]{roomId});
    }

    public synchronized ArrayList<HashMap<String, String>> select_tbPushSetting() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor c = q("SELECT roomId, gbn FROM " + t("tbPushSetting"));
        try {
            while (c.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("roomId", String.valueOf(c.getLong(0)));
                map.put("gbn", String.valueOf(c.getInt(1)));
                list.add(map);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------- tbFolderRoom / tbFixingOrder ----------------
    public synchronized void insertFolderRoom(long folderIdx, String folderNm) {
        upsert(t("tbFolderRoom"), cv("folderIdx", folderIdx, "folderNm", folderNm), "folderIdx=?", folderIdx);
    }

    public synchronized void updateFolderNm(long folderIdx, String folderNm) {
        db().update(t("tbFolderRoom"), cv("folderNm", folderNm), "folderIdx=?", s(folderIdx));
    }

    // roomIdsJson: JSON 배열 문자열 ("[12,34]"), "" 이면 빈 폴더
    public synchronized void updateFolderRoom(long folderIdx, String roomIdsJson) {
        db().update(t("tbFolderRoom"), cv("roomIds", roomIdsJson), "folderIdx=?", s(folderIdx));
    }

    public synchronized void deleteFolder(long folderIdx) {
        db().execSQL("DELETE FROM " + t("tbFolderRoom") + " WHERE folderIdx=?", new Object[]{folderIdx});
    }

    // folderIdx 0: 모든 폴더. 폴더마다 HEADER 행, 이어서 방마다 ITEM 행
    public synchronized ArrayList<FolderRoomDataInfo> folderRoomList(long folderIdx) {
        ArrayList<FolderRoomDataInfo> list = new ArrayList<>();
        Cursor c = folderIdx == 0 ? q("SELECT folderIdx, folderNm, roomIds FROM " + t("tbFolderRoom") + " ORDER BY folderIdx")
                : q("SELECT folderIdx, folderNm, roomIds FROM " + t("tbFolderRoom") + " WHERE folderIdx=?", folderIdx);
        ArrayList<Object[]> folders = new ArrayList<>();
        try {
            while (c.moveToNext()) folders.add(new Object[]{c.getLong(0), c.getString(1), c.getString(2)});
        } finally {
            c.close();
        }
        for (Object[] f : folders) {
            FolderRoomDataInfo header = new FolderRoomDataInfo();
            header.setFolderIdx((Long) f[0]);
            header.setFolderNm((String) f[1]);
            list.add(header);
            JSONArray ids;
            try {
                ids = new JSONArray(f[2] == null || ((String) f[2]).isEmpty() ? "[]" : (String) f[2]);
            } catch (Exception e) {
                ids = new JSONArray();
            }
            for (int i = 0; i < ids.length(); i++) {
                long roomId = ids.optLong(i);
                LatestMessageRoomInfo room = latestMsgRoomInfo(roomId);
                if (room == null) {
                    room = new LatestMessageRoomInfo();
                    room.setRoomId(roomId);
                }
                FolderRoomDataInfo item = new FolderRoomDataInfo();
                item.setItemType(FolderType.ITEM);
                item.setFolderIdx((Long) f[0]);
                item.setFolderNm((String) f[1]);
                item.setRoom(room);
                item.setLastMsgTime(room.getLastMsgTime());
                list.add(item);
            }
        }
        return list;
    }

    // 상단고정 등록: 지금까지 가장 큰 고정값 + 1 (최근 고정한 방이 앞)
    public synchronized int insertFixingOrder(long roomId) {
        int fixOrder = (int) one(0, "SELECT MAX(fixOrder) FROM " + t("tbFixingOrder")) + 1;
        db().insertWithOnConflict(t("tbFixingOrder"), null, cv("roomId", roomId, "fixOrder", fixOrder), SQLiteDatabase.CONFLICT_REPLACE);
        return fixOrder;
    }

    public synchronized void deleteFixingOrder(int fixOrder) {
        db().execSQL("DELETE FROM " + t("tbFixingOrder") + " WHERE fixOrder=?", new Object[]{fixOrder});
    }

    // ---------------- tbFileDownload ----------------
    public synchronized void insertFileDownload(long msgId, String name, long size, long lastModified) {
        db().insertWithOnConflict(t("tbFileDownload"), null, cv("msgId", msgId, "name", name, "size", size, "modifier", lastModified), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized FileData getFileDownload(long msgId) {
        Cursor c = q("SELECT IFNULL(name,''), size, modifier FROM " + t("tbFileDownload") + " WHERE msgId=?", msgId);
        try {
            return c.moveToFirst() ? new FileData(0L, null, c.getString(0), "unknown", c.getLong(1), c.getLong(2)) : null;
        } finally {
            c.close();
        }
    }

    // ---------------- tbMusic (기기 공용) ----------------
    public synchronized void insert_tbMusic(int jtaIdx, String title, String album, String artist, String copyright, String thumbNail, int duration, String fileNm) {
        long sortNum = one(-1, "SELECT sortNum FROM tbMusic WHERE jtaIdx=?", jtaIdx);
        if (sortNum == -1) sortNum = one(0, "SELECT MAX(sortNum) FROM tbMusic") + 1;
        db().insertWithOnConflict("tbMusic", null, cv("jtaIdx", jtaIdx, "title", title, "album", album, "artist", artist, "copyright", copyright, "thumbNail", thumbNail,
                "duration", duration, "fileNm", fileNm, "downLoadDate", System.currentTimeMillis(), "sortNum", sortNum), SQLiteDatabase.CONFLICT_REPLACE);
    }

    // fileNm "" 이면 전체 (isSongSort 1 이면 다운로드순, 2 이면 앨범명순, 그 외 sortNum 순)
    public synchronized ArrayList<MusicInfo> selected_tbMusic(String fileNm) {
        ArrayList<MusicInfo> list = new ArrayList<>();
        String sql = "SELECT jtaIdx, title, album, artist, copyright, thumbNail, duration, fileNm, downLoadDate, sortNum FROM tbMusic";
        int sort = Preferences.INSTANCE.getAppPreferencesInt("isSongSort");
        Cursor c = fileNm == null || fileNm.isEmpty() ? q(sql + " ORDER BY " + (sort == 1 ? "downLoadDate, " : sort == 2 ? "album, " : "") + "sortNum, jtaIdx") : q(sql + " WHERE fileNm=?", fileNm);
        try {
            while (c.moveToNext()) {
                MusicInfo m = new MusicInfo();
                m.setJtaIdx(c.getInt(0));
                m.setTitle(c.getString(1));
                m.setAlbum(c.getString(2));
                m.setArtist(c.getString(3));
                m.setCopyright(c.getString(4));
                m.setThumbNail(c.getString(5));
                m.setDuration(c.getInt(6));
                m.setFileNm(c.getString(7));
                m.setDownLoadDate(c.getLong(8));
                m.setSortNum(c.getInt(9));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // fileNm "" 이면 전체 삭제
    public synchronized void delete_tbMusic(String fileNm) {
        if (fileNm == null || fileNm.isEmpty()) db().execSQL("DELETE FROM tbMusic");
        else db().execSQL("DELETE FROM tbMusic WHERE fileNm=?", new Object[]{fileNm});
    }

    public synchronized void update_tbMusic_Sort(int jtaIdx, int sortNum) {
        db().execSQL("UPDATE tbMusic SET sortNum=? WHERE jtaIdx=?", new Object[]{sortNum, jtaIdx});
    }

    // ---------------- 로그 (기기 공용) ----------------
    public synchronized void insert_tbLoginHis(boolean isLogin, long timeMillis, String memo) {
        db().insert("tbLoginHis", null, cv("isLogin", isLogin ? 1 : 0, "time", timeMillis, "memo", memo));
    }

    public synchronized void insertWebLog(String url, long timeMillis, boolean isPageStart) {
        db().insert("tbWebLog", null, cv("url", url, "time", timeMillis, "isStart", isPageStart ? 1 : 0));
    }
}
