/*
 * Opens the HwaDu slide images in MultImageView once the server returns their list. onSuccess acts
 * only on a non-empty reply whose URL-decoded "result" equals "success", ignoring case. It turns
 * each element of "list" into a string and wraps it in an EctkDbMsgInfo, so the viewer gets the
 * images in its own item type. JSON errors, a missing or empty list and any other result open
 * nothing. Failures and errors are only logged.
 */
package com.caldero.hwadu

import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.caldero.comm.data.RetrofitController
import com.caldero.info.EctkDbMsgInfo
import com.caldero.view.imgview.MultImageView

import java.net.URLDecoder

import org.json.JSONObject

class SlideImgListCallback(private var view : HwaDu_HwaDap_View) : RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
       if (!TextUtils.isEmpty(data)) {
           try
           {
               val resultObj = JSONObject(data)
               val result    = resultObj.optString("result")
               val decode    = URLDecoder.decode(result, "UTF-8")

               if(decode.equals("success", ignoreCase = true)) {
                   val arrImg : ArrayList<String> = ArrayList()
                   // optJSONArray gives null when "list" is missing or not an array; arrImg then
                   // stays empty and no screen opens.
                   val jsonArray = resultObj.optJSONArray("list")

                   var len = 0
                   if (jsonArray != null) {
                       len = jsonArray.length()
                       for (i in 0 until len) {
                           arrImg.add(jsonArray.get(i).toString())
                       }
                   }
                   if(arrImg.size > 0) {
                       val arrPfImg : ArrayList<EctkDbMsgInfo> = ArrayList()
                       for(idx in 0 until arrImg.size) {
                           // Every field except the two image slots holds the same constant for
                           // each entry; the image URL fills both of those slots.
                           val msgInfo = EctkDbMsgInfo(
                               0,
                               "",
                               62,
                               0,
                               0,
                               "Y",
                               0,
                               "HWADU",
                               arrImg.get(idx),
                               "",
                               arrImg.get(idx),
                               "",
                               "",
                               "",
                               "",
                               "",
                               "N",
                               0,
                               0,
                               0,
                               ""
                           )
                           arrPfImg.add(msgInfo)
                       }
                       val intent = Intent(view, MultImageView::class.java)
                       // The whole list goes in one extra under "arrPfImg", alongside a fixed
                       // group name.
                       intent.putExtra("arrPfImg", arrPfImg)
                       intent.putExtra("groupNm", "Dana Reyes")
                       view.startActivity(intent)
                   }
               }
            }
            catch (e: Exception) {
                Log.e("getSlideImgList_Json_Error", "" + e.toString())
            }
        }
    }

    override fun onFailure(code: Int) {
        Log.e("getSlideImgList", "fail code:$code")
    }

    override fun onError(t: Throwable) {
        Log.e("getSlideImgList", "error:$t")
    }
}
