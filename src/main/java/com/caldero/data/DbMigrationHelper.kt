/*
 * Copies a user's chat data out of the ECTK_MIGRATION SQLite database into ECTKTableDBbase, one
 * table at a time. migrationDatabase runs five steps in a fixed order. Each step builds a SELECT
 * in the shared query builder against a table whose name ends with LoginControl's user id, walks
 * the cursor, drops rows whose key columns came back as the IFNULL fallback, and passes the rest
 * to an ECTKTableDBbase insert method. Each step clears query afterwards, so the next step starts
 * from an empty builder.
 */
package com.caldero.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import java.net.URLDecoder

/**
 * Version 1 with an empty onCreate means a database file that does not exist yet is created with
 * no tables, and the first rawQuery then fails with a SQLiteException because its source table is
 * missing.
 */
class DbMigrationHelper(context: Context): SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "ECTK_MIGRATION"
        private const val DB_VERSION = 1
    }

    /**
     * StringBuilder is unsynchronized and shared by all steps. Each step appends its whole SELECT,
     * runs it, then calls setLength(0); if a step leaves before that reset, the next step's text
     * is appended after the leftover text.
     */
    private val query = StringBuilder()

    /**
     * The steps run one after another on the calling thread. An exception in one step may leave its
     * cursor open and skips every later step.
     */
    fun migrationDatabase() {
        doMigrationFriend()
        doMigrationMessage()
        doMigrationRoom()
        doMigrationMember()
        doMigrationUser()
    }

    private fun doMigrationFriend() {
        // IFNULL turns NULL into a fallback that marks an unusable row: -1 for numeric keys and ''
        // for text. The loop can then test for these values without null checks, and getString
        // does not return null for these columns.
        query.append("SELECT IFNULL(userId, ''), ")
            .append("IFNULL(otoId, -1), ")
            .append("IFNULL(nickNm, ''), ")
            .append("IFNULL(introDesc, ''), ")
            .append("IFNULL(thumbUrl, ''), ")
            .append("IFNULL(status, '')")
            .append(" FROM tbFriendsInfo_")
            .append(LoginControl.ShareInstance().getUserId())

        // The getX indices below follow the order of the SELECT list, so adding or moving a column
        // means renumbering every read.
        val cursor = readableDatabase.rawQuery(query.toString(), null)

        if(cursor.moveToFirst()) {
            do {
                val userId: String = cursor.getString(0)
                val otoId: Long = cursor.getLong(1)
                val nickNm: String = cursor.getString(2)
                val introDesc: String = cursor.getString(3)
                val thumbUrl: String = cursor.getString(4)
                val status: String = cursor.getString(5)

                // For example, a row whose otoId is NULL reads back as -1 and is skipped, and so
                // is a row with a NULL or empty userId. The other columns fall back to '' and are
                // copied as they are.
                if(!TextUtils.isEmpty(userId) && otoId != -1L) {
                    ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo(userId, otoId, nickNm, introDesc, thumbUrl, status)
                }

            } while (cursor.moveToNext())
        }

        // The reset comes before close so the builder is empty when doMigrationMessage appends to
        // it next.
        query.setLength(0)
        cursor.close()
    }

    fun doMigrationMessage() {

        // SQLite function names ignore case, so IFNUll here works the same as IFNULL.
        query.append("SELECT IFNULL(msgId, -1), ")
            .append("IFNULL(msg, ''), ")
            .append("IFNULL(senderId, 0), ")
            .append("IFNULL(time, 0), ")
            .append("IFNULL(roomId, -1), ")
            .append("IFNULL(readYn, ''), ")
            .append("IFNUll(unreadCnt, 0), ")
            .append("IFNULL(msgType, ''), ")
            .append("IFNULL(fileUrl, ''), ")
            .append("IFNULL(emoticon, ''), ")
            .append("IFNUll(fileNm, ''), ")
            .append("IFNULL(adminMsgYn, ''), ")
            .append("IFNULL(expireDtm, 0), ")
            .append("IFNULL(parentMsgId, 0), ")
            .append("IFNUll(originalRoomId, 0), ")
            .append("IFNULL(previewUrl, '')")
            .append(" FROM tbMessage_")
            .append(LoginControl.ShareInstance().getUserId())

        val cursor = readableDatabase.rawQuery(query.toString(), null)
        // Only this step closes its cursor in finally, so a thrown exception still closes it;
        // query is reset only on the normal path.
        try {
        if(cursor.moveToFirst()) {
            do {
                val msgId: Long = cursor.getLong(0)
                val msg: String = cursor.getString(1)
                val senderId: Long = cursor.getLong(2)
                val time: Long = cursor.getLong(3)
                val roomId: Long = cursor.getLong(4)
                val readYn: String = cursor.getString(5)
                val unreadCnt: Int = cursor.getInt(6)
                val msgType: String = cursor.getString(7)
                val fileUrl: String = cursor.getString(8)
                val emoticon: String = cursor.getString(9)
                val fileNm: String = cursor.getString(10)
                val adminMsgYn: String = cursor.getString(11)
                val expireDtm: Long = cursor.getLong(12)
                val parentMsgId: Long = cursor.getLong(13)
                val originalRoomId: Long = cursor.getLong(14)
                val previewUrl: String = cursor.getString(15)

                // A row is kept only if both msgId and roomId were present. Missing numeric fields
                // such as senderId, time or expireDtm are copied as 0.
                if(msgId != -1L && roomId != -1L) {
                    // fileUrl is URL-decoded before the insert, so %XX escapes become UTF-8
                    // characters and '+' becomes a space; for example 'a%20b+c' becomes 'a b c'. A
                    // malformed escape throws IllegalArgumentException, which ends this step and
                    // skips all later steps.
                    ECTKTableDBbase.ShareInstance().messageInsert(
                        msgId, msg, senderId, time, roomId, readYn, unreadCnt, msgType,
                        URLDecoder.decode(fileUrl, "UTF-8"), emoticon, fileNm, adminMsgYn, expireDtm,
                        parentMsgId, originalRoomId, previewUrl
                    )
                }

            } while (cursor.moveToNext())
        }

        query.setLength(0)
        } finally {
            cursor.close()
        }
    }

    private fun doMigrationRoom() {

        query.append("SELECT IFNULL(roomId, -1), ")
            .append("IFNULL(isOneToOneRoom, ''), ")
            .append("IFNULL(memCnt, 0), ")
            .append("IFNULL(roomNm, ''), ")
            .append("IFNULL(roomThumb, ''), ")
            .append("IFNULL(unreadCnt, 0), ")
            .append("IFNUll(userRoomNm, '')")
            .append(" FROM tbRoom_")
            .append(LoginControl.ShareInstance().getUserId())

        val cursor = readableDatabase.rawQuery(query.toString(), null)
        if(cursor.moveToFirst()) {
            do {
                val roomId: Long = cursor.getLong(0)
                val isOneToOneRoom: String = cursor.getString(1)
                val memCnt: Int = cursor.getInt(2)
                val roomNm: String = cursor.getString(3)
                val roomTumb: String = cursor.getString(4)
                val unreadCnt: Int = cursor.getInt(5)
                val userRoomNm: String = cursor.getString(6)

                // roomId is the only key checked here; a NULL memCnt or unreadCnt is copied as 0.
                if(roomId != -1L) {
                    ECTKTableDBbase.ShareInstance().roomInsert(
                        roomId, isOneToOneRoom, memCnt, roomNm, roomTumb,
                        unreadCnt, userRoomNm)
                }

            } while (cursor.moveToNext())
        }

        query.setLength(0)
        cursor.close()
    }

    private fun doMigrationMember() {

        query.append("SELECT IFNULL(roomId, -1), ")
            .append("IFNULL(otoId, -1), ")
            .append("IFNULL(ownerYn, ''), ")
            .append("IFNULL(adminYn, '')")
            .append(" FROM tbRoomMember_")
            .append(LoginControl.ShareInstance().getUserId())

        val cursor = readableDatabase.rawQuery(query.toString(), null)
        if(cursor.moveToFirst()) {
            do {
                val roomId: Long = cursor.getLong(0)
                val otoId: Long = cursor.getLong(1)
                val ownerYn: String = cursor.getString(2)
                val adminYn: String = cursor.getString(3)

                // A membership row needs both roomId and otoId. If either is NULL it reads back as
                // -1 and the row is dropped.
                if(roomId != -1L && otoId != -1L) {
                    ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, otoId, ownerYn, adminYn)
                }

            } while (cursor.moveToNext())
        }

        query.setLength(0)
        cursor.close()
    }

    private fun doMigrationUser() {
        query.append("SELECT IFNULL(otoId, -1), ")
            .append("IFNULL(nickNm, ''), ")
            .append("IFNULL(thumb, ''), ")
            .append("IFNULL(desc, ''), ")
            .append("IFNULL(userId, '')")
            .append(" FROM tbUser_")
            .append(LoginControl.ShareInstance().getUserId())

        val cursor = readableDatabase.rawQuery(query.toString(), null)
        if(cursor.moveToFirst()) {
            do {
                val otoId: Long = cursor.getLong(0)
                val nickNm: String = cursor.getString(1)
                val thumb: String = cursor.getString(2)
                val desc: String = cursor.getString(3)
                val userId: String = cursor.getString(4)

                // This uses the same rule as doMigrationFriend, except that otoId is read first
                // and userId last, and both must be present.
                if(otoId != -1L && !TextUtils.isEmpty(userId)) {
                    ECTKTableDBbase.ShareInstance().userInsert(otoId, nickNm, thumb, desc, userId)
                }

            } while (cursor.moveToNext())
        }

        query.setLength(0)
        cursor.close()
    }

    /**
     * Left empty: the helper only reads an existing file and never defines or alters its schema.
     */
    override fun onCreate(db: SQLiteDatabase?) {}

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}


}
