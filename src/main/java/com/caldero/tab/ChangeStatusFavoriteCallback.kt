/*
 * Applies the server reply to toggling a room's favorite flag. chkFavorite is the state before the
 * change: true removes the room id from the fragment's arrFavorite and false adds it, and each
 * case shows a matching toast. A non-success reply shows nothing, and exceptions, failures and
 * errors are only logged.
 */
package com.caldero.tab

import android.util.Log
import android.widget.Toast
import com.caldero.R
import com.caldero.comm.data.RetrofitController
import com.caldero.info.EctkDbRoomInfo
import java.net.URLDecoder
import org.json.JSONObject

/**
 * 즐겨찾기 여부 설정 콜백 클래스
 */
class ChangeStatusFavoriteCallback internal constructor(
    private val chkFavorite: Boolean,
    private val fragment: RoomListFragment,
    private val roomInfo: EctkDbRoomInfo
) : RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
        // 즐겨찾기 여부 업데이트
        try {
            val jsonObject = JSONObject(data)
            // The result is URL-decoded before the case-insensitive comparison with "success".
            val result = URLDecoder.decode(jsonObject.optString("result"), "UTF-8")
            if (result.equals("success", ignoreCase = true)) {
                var msg = ""
                if (chkFavorite) {
                    for (arrFavorite in fragment.arrFavorite) {
                        // Only the first matching id is removed, and the loop ends right after it
                        // changes the list it is iterating.
                        if (arrFavorite == roomInfo.roomId) {
                            fragment.arrFavorite.remove(arrFavorite)
                            msg = fragment.getString(R.string.cancel_from_favorites)
                            break
                        }
                    }
                } else {
                    // The id is added without checking whether it is already present.
                    fragment.arrFavorite.add(roomInfo.roomId)
                    msg = fragment.getString(R.string.register_to_favorites)
                }
                Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("setFavoriteStatus_data_error", e.toString())
        }
    }

    override fun onFailure(code: Int) {
        Log.e("setFavoriteStatus", "fail code:$code")
    }

    override fun onError(t: Throwable) {
        Log.e("setFavoriteStatus", "error:$t")
    }
}
