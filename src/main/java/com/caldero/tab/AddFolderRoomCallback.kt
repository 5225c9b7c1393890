/*
 * Handles the server reply to adding a chat room to a folder. On a successful reply for this
 * folder, it appends the returned room id to the caller's JSON array of room ids, saves that array
 * for the folder in the local database and shows a confirmation naming the folder. Failures and
 * errors are only logged.
 */
package com.caldero.tab

import android.util.Log
import com.caldero.R
import com.caldero.comm.data.RetrofitController
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.Library
import org.json.JSONArray
import org.json.JSONObject

/**
 * 폴더에 대화방 추가 콜백 클래스
 */
class AddFolderRoomCallback internal constructor(
    private val folderIdx: Long,
    private val jsonArray: JSONArray,
    private val fragment: RoomListFragment,
    private val folderNm: String
) :
    RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(data)
                // Nothing happens unless "result" is true; a missing key reads as false.
                if (jsonObject.optBoolean("result")) {
                    // A missing "info" array becomes empty, so infoObject is null and the block is
                    // skipped.
                    val infoArray = jsonObject.optJSONArray("info") ?: JSONArray()
                    val infoObject = infoArray.optJSONObject(0)
                    if (infoObject != null) {
                        val resFolderIdx = infoObject.optLong("folderIdx")
                        val roomArray = infoObject.optJSONArray("roomId")
                        // The reply is applied only when its folderIdx matches the folder this
                        // callback was built for. getLong(0) on an empty roomId array throws, and
                        // the catch below handles it.
                        if (roomArray != null && resFolderIdx == folderIdx) {
                            val roomId =
                                roomArray.getLong(0)
                            // This changes the array the caller passed in, so the saved string
                            // holds the earlier ids plus this one.
                            jsonArray.put(roomId)
                            ECTKTableDBbase.ShareInstance()
                                .updateFolderRoom(folderIdx, jsonArray.toString())
                            Library.showAlertDialog(
                                fragment.activity, "$folderNm 폴더에 추가 되었습니다.",
                                fragment.getString(R.string.confirm), null, null, null, null, null
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFailure(code: Int) {
        Log.e("insertFolderRoom", "fail code:$code")
    }

    override fun onError(t: Throwable) {
        Log.e("insertFolderRoom", "error:$t")
    }
}
