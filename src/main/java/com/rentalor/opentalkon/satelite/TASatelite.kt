package com.rentalor.opentalkon.satelite

import android.os.Handler
import android.os.Looper
import com.rentalor.common.satelite.BaseHttpProgressHandler
import com.rentalor.opentalkon.OTOApp
import com.rentalor.opentalkon.data.TAFileMsgData
import com.rentalor.opentalkon.data.TAImgMsgData
import com.rentalor.opentalkon.data.TAMultiData
import com.rentalor.opentalkon.data.TARoomInfoData
import com.rentalor.opentalkon.data.TAVideoMsgData
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Satellite (chat server) client: every request is a POST to <host>/<location> on the task manager's
 * pool; form fields for plain requests (id lists comma-separated), multipart for uploads. The reply
 * {state, location, data} reaches the handler on the main thread.
 */
class TASatelite(private val handler: TASateliteHandler) {

    companion object {
        private var sateliteHost = ""

        fun setupSateliteHost(host: String) {
            sateliteHost = host.trimEnd('/')
        }

        // 서버가 준 리소스 경로를 satellite host 의 전체 URL 로 바꾼다. 이미 URL 이면 그대로.
        fun getValidResourceUrl(url: String?): String? {
            if (url.isNullOrEmpty()) return null
            if (url.startsWith("http://") || url.startsWith("https://")) return url
            return sateliteHost + "/" + url.trimStart('/')
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun doGetOrMakeRoom(token: String?, otoIds: List<Long>) =
        request("getormakeroom", null, "token" to token, "otoIds" to otoIds.joinToString(","))

    fun doInviteRoom(token: String?, roomId: Long, otoIds: List<Long>) =
        request("inviteroom", null, "token" to token, "roomId" to roomId, "otoIds" to otoIds.joinToString(","))

    fun doExitRoom(token: String?, roomId: Long) =
        request("exitroom", null, "token" to token, "roomId" to roomId)

    fun doKickRoomUsers(token: String?, roomId: Long, otoIds: List<Long>) =
        request("kickroomusers", null, "token" to token, "roomId" to roomId, "otoIds" to otoIds.joinToString(","))

    fun doSendMessage(token: String?, roomId: Long, msg: String?, transactId: Long, apnsMsg: String?) =
        request("sendmessage", null, "token" to token, "roomId" to roomId, "msg" to msg, "transactId" to transactId, "apnsMsg" to apnsMsg)

    fun doSendMessageWithAppendData(token: String?, roomId: Long, msg: String?, transactId: Long, appendData: JSONObject?, apnsMsg: String?, flag: Boolean) =
        request("sendmessage", null, "token" to token, "roomId" to roomId, "msg" to msg, "transactId" to transactId,
            "appendData" to appendData, "apnsMsg" to apnsMsg, "flag" to flag)

    fun doDeleteRoomMsg(token: String?, msgIds: List<Long>) =
        request("deleteroommsg", null, "token" to token, "msgIds" to msgIds.joinToString(","))

    // 응답의 obj 로 unreadCntIds 를 돌려준다 (받는 쪽에서 ArrayList<Long> 으로 씀).
    fun doSetMsgToRead(token: String?, readIds: List<Long>, unreadCntIds: List<Long>) =
        request("setreceivedmsgstate", unreadCntIds, "token" to token, "readIds" to readIds.joinToString(","),
            "unreadCntIds" to unreadCntIds.joinToString(","))

    fun doGetMsgUnReadCount(token: String?, msgIds: List<Long>) =
        request("getsendedmsgstate", null, "token" to token, "msgIds" to msgIds.joinToString(","))

    fun doSetMsgFeed(token: String?, roomId: Long, flag: Boolean) =
        request("setmsgfeed", null, "token" to token, "roomId" to roomId, "flag" to flag)

    fun doSetRoomInfo(token: String?, roomId: Long, thumbnail: File?, deleted: Boolean) {
        val data = TARoomInfoData()
        data.token = token
        data.room_id = roomId
        data.room_thumbnail = thumbnail
        data.deleted = deleted
        upload("setroominfo", data, null, 0)
    }

    fun doSendImgMsg(data: TAImgMsgData) = upload("sendimgmsg", data, null, 0)

    fun doSendFileMsg(data: TAFileMsgData, progress: BaseHttpProgressHandler?, transactId: Long) =
        upload("sendfilemsg", data, progress, transactId)

    fun doSendVideoMsg(data: TAVideoMsgData, progress: BaseHttpProgressHandler?, transactId: Long) =
        upload("sendvideomsg", data, progress, transactId)

    private fun request(location: String, obj: Any?, vararg fields: Pair<String, Any?>) {
        val params = JSONObject()
        for ((key, value) in fields) {
            if (value != null) params.put(key, value.toString())
        }
        val url = "$sateliteHost/$location"
        OTOApp.instance.getTaskMgr.runTask(Runnable {
            try {
                val body = params.keys().asSequence().joinToString("&") {
                    URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(params.getString(it), "UTF-8")
                }.toByteArray()
                val conn = open(url)
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.setFixedLengthStreamingMode(body.size)
                conn.outputStream.use { it.write(body) }
                deliver(readReply(conn), obj)
            } catch (e: Exception) {
                mainHandler.post { handler.onHttpException(e, params, url, obj) }
            }
        })
    }

    // 진행률: now < max 전송 중, now > max 전송 끝 (서버 응답 대기), now == max 완료.
    private fun upload(location: String, data: TAMultiData, progress: BaseHttpProgressHandler?, transactId: Long) {
        val url = "$sateliteHost/$location"
        OTOApp.instance.getTaskMgr.runTask(Runnable {
            try {
                val boundary = data.generateBoundaryValue()
                val parts = ArrayList<Any>()
                for ((key, value) in data.getListOfItem()) {
                    if (value == null) continue
                    var head = "--$boundary\r\nContent-Disposition: form-data; name=\"$key\""
                    if (value is File) head += "; filename=\"${value.name}\"\r\nContent-Type: application/octet-stream"
                    parts.add("$head\r\n\r\n".toByteArray())
                    parts.add(if (value is File) value else value.toString().toByteArray())
                    parts.add("\r\n".toByteArray())
                }
                parts.add("--$boundary--\r\n".toByteArray())
                val max = parts.sumOf { if (it is File) it.length() else (it as ByteArray).size.toLong() }

                val conn = open(url)
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                conn.setFixedLengthStreamingMode(max)
                var now = 0L
                conn.outputStream.use { out ->
                    for (part in parts) {
                        if (part is File) {
                            FileInputStream(part).use { input ->
                                val buf = ByteArray(8192)
                                var n = input.read(buf)
                                while (n >= 0) {
                                    out.write(buf, 0, n)
                                    now += n
                                    progress?.onHttpDataReceived(transactId, now.toInt(), max.toInt())
                                    n = input.read(buf)
                                }
                            }
                        } else {
                            out.write(part as ByteArray)
                            now += part.size
                        }
                    }
                }
                progress?.onHttpDataReceived(transactId, max.toInt() + 1, max.toInt())
                val reply = readReply(conn)
                progress?.onHttpDataReceived(transactId, max.toInt(), max.toInt())
                deliver(reply, null)
            } catch (e: Exception) {
                mainHandler.post { handler.onHttpException(e, data, url, null) }
            }
        })
    }

    private fun open(url: String): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 30000
        return conn
    }

    private fun readReply(conn: HttpURLConnection): String {
        try {
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    // token 이 유효하지 않은 응답도 onHttpPacketReceived 로 간다 (로그아웃은 거기서 처리).
    private fun deliver(reply: String, obj: Any?) {
        val data = JSONObject(reply)
        mainHandler.post {
            handler.onHttpPacketReceived(data, obj)
            if (data.optString("state") == "token is not valid") handler.onTokenIsNotValid(data)
        }
    }
}
