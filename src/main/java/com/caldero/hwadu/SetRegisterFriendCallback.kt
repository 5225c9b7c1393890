/*
 * Completes a friend request made from one row of the HwaDu right-menu member list. The
 * constructor carries the member item, its row holder, the adapter and the row position, so the
 * reply can update that exact row. A success result sets status "S" in FriendsController, the
 * activity's friendsInfo list, the row's views and the item, then redraws the row. Any other
 * result changes nothing. Network failures and errors log and show a generic error toast.
 */
package com.caldero.hwadu

import android.util.Log
import android.view.View
import android.widget.Toast

import com.caldero.R
import com.caldero.comm.data.RetrofitController
import com.caldero.info.GroupMemberInfo
import com.caldero.info.UserInfo
import com.caldero.library.FriendsController

import java.net.URLDecoder

import org.json.JSONObject

class SetRegisterFriendCallback(private val item: GroupMemberInfo,
                                private val view: HwaDu_HwaDap_View,
                                private val member: HwaDu_HwaDap_View.RightMenuAdapter.GroupMember,
                                private val adapter: HwaDu_HwaDap_View.RightMenuAdapter,
                                private val position: Int): RetrofitController.RetrofitCallback<String>
{
    override fun onSuccess(data: String)
    {
        try
        {
            val result = JSONObject(data)
            val resultString = result.optString("result")
            // The result is URL-decoded before the case-insensitive compare, so "Success" and
            // "SUCCESS" also count.
            val resultNew = URLDecoder.decode(resultString, "UTF-8")
            if (resultNew.equals("success", ignoreCase = true))
            {
                // A false return from changeFriendStatus leads to the member being added to
                // friendsInfo as a new UserInfo with status "S".
                if(!FriendsController.ShareInstance().changeFriendStatus(item.userId, "S"))
                {
                    val itemNew = UserInfo(item.userId, item.userNm, item.userIntroduction, item.userThumb, "S", item.otoId)
                    view.friendsInfo.add(itemNew)
                }
                member.notFriendImg.visibility = View.GONE
                member.rightAddFriendLy.visibility = View.GONE
                item.status = "S"
                // Setting item.status before notifyItemChanged makes the rebind at this position
                // see the new status.
                adapter.notifyItemChanged(position)
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    override fun onFailure(code: Int)
    {
        Log.e("setRegisterFriend", "fail code:$code")
        Toast.makeText(member.itemView.context, view.getString(R.string.unknown_error_has_occurred),
            Toast.LENGTH_SHORT).show()
    }

    override fun onError(t: Throwable)
    {
        Log.e("setRegisterFriend", "error:$t")
        Toast.makeText(member.itemView.context, view.getString(R.string.unknown_error_has_occurred),
            Toast.LENGTH_SHORT).show()
    }
}
