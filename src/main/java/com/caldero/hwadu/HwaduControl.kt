/*
 * Keeps a fixed room with index 0 in the local table store in step with the boolean preference
 * hwaduUserDisplay. checkHwaDuUser reads that flag. When it is set, checkHwaDuRoom either builds
 * room 0 with user 62 and the logged-in user and refreshes the main tab's group list, or trims
 * members once the room holds more than two. When it is cleared, room 0's members and the room
 * itself are deleted. Other helpers turn a sender JSON into a user row and read or write the
 * hwadapBtnDisplay flag.
 */
package com.caldero.hwadu

import com.caldero.comm.util.Preferences
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import com.caldero.tab.TabMainActivity
import org.json.JSONObject

object HwaduControl {
    fun checkHwaDuRoom() {
        // Runs only when room 0 is absent. The flag is stored true first, so later checkHwaDuUser
        // calls keep the room instead of deleting it.
        if (!ECTKTableDBbase.ShareInstance().roomChkExists(0)) {
            setHwaDuRoomDisplay(true)

            ECTKTableDBbase.ShareInstance().userInsert(62, "Demo Admin", "http://files.example/Library/FileDown.aspx?fileName=D/M/A/HI_20170926000000.jpg&filePath=/User", "", "#ectk_admin_demo_20150704")
            ECTKTableDBbase.ShareInstance().roomInsert(0, "Y", 2, "", "", 0, "")
            ECTKTableDBbase.ShareInstance().roomMemberInsert(0, 62, "N", "N")
            ECTKTableDBbase.ShareInstance().roomMemberInsert(0, LoginControl.ShareInstance().otoId, "N", "N")

            (TabMainActivity.tabActivity as TabMainActivity).groupListDataBinding()

        } else {
            var roomInfo = ECTKTableDBbase.ShareInstance().roomInfo(0)
            // Two is the member count seeded above. Anything more triggers a member delete and a
            // count refresh.
            if(roomInfo.memCnt >2) {
                ECTKTableDBbase.ShareInstance()
                    .roomMemberDelete(0, 0)
                ECTKTableDBbase.ShareInstance().roomMemCntUpdate(0)
            }
        }
    }

    fun insertSendUser(infoStr: String) {
        try {
            val json = JSONObject(infoStr)
            val jSender_info = json.getJSONObject("sender_info")
            val userName = jSender_info.getString("nick_name")
            val profileImageUrl = jSender_info.getString("image_path")
            val userId = jSender_info.getString("user_id")
            // A missing key or a non-numeric id throws; the catch then skips the insert.
            val reserved_2 = jSender_info.getLong("id")

            ECTKTableDBbase.ShareInstance().userInsert(reserved_2, userName, profileImageUrl, "", userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setHwaDuRoomDisplay(isDisplay: Boolean) {
        Preferences.setAppPreferencesPrimiteve("hwaduUserDisplay", isDisplay)
    }

    private fun isHwaDuRoomDisplay(): Boolean {
        return Preferences.getAppPreferencesBoolean("hwaduUserDisplay")
    }

    fun checkHwaDuUser() {
        if(isHwaDuRoomDisplay()) {
            checkHwaDuRoom()
        } else  {
            ECTKTableDBbase.ShareInstance().roomMemberDelete(0, -1)
            ECTKTableDBbase.ShareInstance().roomDelete(0)
        }
    }

    val getHwadapAllReplyPostAnswer: Boolean
        get() {
            return Preferences.getAppPreferencesBoolean("hwadapBtnDisplay")
        }

    fun setHwadapAllReplyPostAnswer(isDisplay: Boolean) {
        Preferences.setAppPreferencesPrimiteve("hwadapBtnDisplay", isDisplay)
    }
}
