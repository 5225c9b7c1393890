/*
 * Parses a user-profile JSON string into a ProfileInfo plus a list of PlusFriendsMsgInfo messages,
 * and hands both to a caller-supplied callback. It runs synchronously on the caller's thread,
 * reading the flat fields first and then the optional plus-friend fields and messages. When the
 * profile belongs to the logged-in user, it also copies that user's birthday settings into the
 * shared LoginControl instance. Any failure yields a null profile and an empty list, and the
 * callback is invoked exactly once either way.
 */
package com.caldero.profile.data

import android.text.TextUtils
import android.util.Log
import com.caldero.info.PlusFriendsMsgInfo
import com.caldero.info.ProfileInfo
import com.caldero.library.LoginControl
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object ProfileController {
    /**
     * info is null when parsing failed, and the list is then empty.
     */
    interface CallbackProfileInfo {
        fun resultComplited(info: ProfileInfo?,arrPMInfo: MutableList<PlusFriendsMsgInfo>)
    }

    /**
     * Missing keys fall back to the empty string from optString, 0 from optInt and false from
     * optBoolean, so a sparse object still produces a ProfileInfo.
     */
    fun getJSONParsingUserProfileInfo(jsonStr: String, callback: CallbackProfileInfo) {
        var profileInfo: ProfileInfo? = null

        var nickNm = ""; var realNickNm = ""; var introDesc = ""; var thumb = ""; var userId = ""; var hp1 = ""; var hp2 = ""; var hp3 = ""
        var openPhoneYn = ""; var otoId = ""; var otoIdUrl = ""; var isPlusFriend = false; var isReceive = false; var isHidden = false
        var status = ""
        var msgIdx: Long = 0
        var content = ""; var dtm = ""; var imgUrl = ""; var btnLink = ""; var btnTitle = ""
        var repTel = ""; var addr = ""
        var dormancyPeriod = 0
        var countryCode = ""
        val arrPMInfo: MutableList<PlusFriendsMsgInfo> = ArrayList()
        try {
            val jsonObj = JSONObject(jsonStr)
            // URL-decodes the free-text fields, so "a%20b+c" becomes "a b c" because URLDecoder
            // also turns plus into space. A malformed percent escape throws, which sends control
            // to the catch block.
            nickNm = URLDecoder.decode(jsonObj.optString("nickNm"), "UTF-8")
            realNickNm = URLDecoder.decode(jsonObj.optString("realNickNm"), "UTF-8")
            introDesc = URLDecoder.decode(jsonObj.optString("introDesc"), "UTF-8")
            thumb = URLDecoder.decode(jsonObj.optString("thumb"), "UTF-8")
            userId = URLDecoder.decode(jsonObj.optString("userId"), "UTF-8")
            otoId = jsonObj.optString("otoId")
            status = jsonObj.optString("status")
            dormancyPeriod = jsonObj.optInt("dormancyPeriod")
            countryCode = jsonObj.optString("nodeCd")
            hp1 = jsonObj.optString("hp1")
            hp2 = jsonObj.optString("hp2")
            hp3 = jsonObj.optString("hp3")
            openPhoneYn = jsonObj.optString("openPhoneYn")
            // toLong throws on a non-numeric otoId, which discards the whole profile through the
            // catch. The own-profile check passes if either the numeric id or the case-insensitive
            // user id matches. Only keys that are present are written to LoginControl, so absent
            // keys leave its stored values unchanged.
            if(!TextUtils.isEmpty(otoId) && !TextUtils.isEmpty(userId)) {
                val userOtoId: Long = otoId.toLong()
                if(userOtoId == LoginControl.ShareInstance().getOTOId() || userId.equals(LoginControl.ShareInstance().getUserId(), ignoreCase = true)) {
                    if(jsonObj.has("birthDay")) { LoginControl.ShareInstance().setBirthDay(jsonObj.optString("birthDay")) }
                    if(jsonObj.has("birthDaySendPushYn")) { LoginControl.ShareInstance().setBirthDaySendPushYn(jsonObj.optBoolean("birthDaySendPushYn")) }
                    if(jsonObj.has("birthDayReceivePushYn")) { LoginControl.ShareInstance().setBirthDayReceivePushYn(jsonObj.optBoolean("birthDayReceivePushYn")) }
                }
            }
            // All plus-friend fields, including the message list, are read only when the
            // isPlusFriend key exists; otherwise they keep their empty or false defaults.
            if (jsonObj.has("isPlusFriend")) {
                isPlusFriend = jsonObj.optBoolean("isPlusFriend")
                otoIdUrl = URLDecoder.decode(jsonObj.optString("url"), "UTF-8")
                isReceive = jsonObj.optBoolean("isReceive")
                isHidden = jsonObj.optBoolean("isHidden")
                repTel = jsonObj.optString("RepresentTel")
                addr = jsonObj.optString("Addr")
                if (jsonObj.has("PlusFriendMsgList")) {
                    val jaChild: JSONArray? = jsonObj.optJSONArray("PlusFriendMsgList")
                    if (jaChild != null) {
                        val nCount = jaChild.length()
                        // The size check keeps the do-while from reading index 0 of an empty
                        // array. Entries that are not JSON objects are skipped.
                        if (nCount > 0) {
                            var i = 0
                            do {
                                val joChild: JSONObject? = jaChild.optJSONObject(i)
                                if (joChild != null) {
                                    // Every message field is reassigned for each entry, so reusing
                                    // the outer variables carries nothing from one message into
                                    // the next.
                                    msgIdx = joChild.optLong("msgIdx")
                                    dtm = joChild.optString("dtm")
                                    content = joChild.optString("content")
                                    imgUrl = joChild.optString("ImgUrl")
                                    btnLink = joChild.optString("btnLink")
                                    btnTitle = joChild.optString("btnTitle")
                                    arrPMInfo.add(PlusFriendsMsgInfo(msgIdx, content, dtm, imgUrl, btnLink, btnTitle))
                                }
                                i++
                            } while (i < nCount)
                        }
                    }
                }
            }
            profileInfo = ProfileInfo(nickNm,realNickNm,introDesc,thumb,userId,hp1,hp2,hp3,openPhoneYn,otoId,otoIdUrl,isPlusFriend,isReceive,isHidden,status,repTel,addr, dormancyPeriod, countryCode)
        } catch (e: java.lang.Exception) {
            Log.e("getJSONParsingUserProfileInfo_error", e.toString())
            // Clearing drops messages added before the failure, so a null profile is never paired
            // with a partial list.
            profileInfo = null
            arrPMInfo.clear()
        }
        callback.resultComplited(profileInfo,arrPMInfo)
    }

}
