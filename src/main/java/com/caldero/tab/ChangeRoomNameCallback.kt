/*
 * Applies the server reply to renaming a chat room. When the result is "success" and roomId is
 * positive, it updates the in-memory room info, writes the decoded name to the local database and
 * redraws that row of the fragment's adapter. An empty body or a non-success result shows a
 * generic error toast; failures and errors are only logged.
 */
package com.caldero.tab

import android.util.Log
import android.widget.Toast
import com.caldero.R
import com.caldero.comm.data.RetrofitController
import com.caldero.info.EctkDbRoomInfo
import com.caldero.library.ECTKTableDBbase
import java.net.URLDecoder
import org.json.JSONObject

/**
 * 대화방명 수정 콜백 클래스
 */
class ChangeRoomNameCallback internal constructor(
    private val roomInfo: EctkDbRoomInfo,
    private val hintTxt: String,
    private val fragment: RoomListFragment,
    private val position: Int
) : RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(data)
                // The comparison ignores case. A missing result reads as empty and leads to the
                // error toast.
                if (jsonObject.optString("result").equals("success", ignoreCase = true)) {
                    val roomId = jsonObject.optLong("roomId")
                    val roomNm = jsonObject.optString("groupNm")
                    // optLong yields 0 when roomId is absent or not a number, which skips every
                    // update and shows no toast.
                    if (roomId > 0L) {
                        // With no groupNm the room keeps its name, and falls back to the hint text
                        // only if it has none.
                        if (roomNm.isNullOrEmpty()) {
                            if (roomInfo.roomNm.isNullOrEmpty()) {
                                roomInfo.roomNm = hintTxt
                            }
                        } else {
                            // groupNm arrives URL-encoded, so "a%20b" or "a+b" decodes to "a b".
                            roomInfo.userRoomNm = URLDecoder.decode(roomNm, "UTF-8")
                        }
                        // The database and userRoomNm get the URL-decoded groupNm.
                        val decodedNm = URLDecoder.decode(roomNm, "UTF-8")
                        ECTKTableDBbase.ShareInstance().updateUserRoomNm(roomId, decodedNm)
                        roomInfo.userRoomNm = decodedNm
                        // Only the row at position is redrawn, so position must still point to
                        // this room in the adapter.
                        fragment.mAdapter.notifyItemChanged(position)
                    }
                } else {
                    Toast.makeText(
                        fragment.activity,
                        fragment.getString(R.string.unknown_error_has_occurred),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Malformed JSON or a bad percent escape in groupNm ends up here, and no toast is
                // shown.
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                fragment.activity,
                fragment.getString(R.string.unknown_error_has_occurred),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFailure(code: Int) {
        Log.e("setChangeRoomName", "fail code:$code")
    }

    override fun onError(t: Throwable) {
        Log.e("setChangeRoomName", "error:$t")
    }
}
