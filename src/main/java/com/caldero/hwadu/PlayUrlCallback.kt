/*
 * Handles a server reply that carries a playable link as an intent URI and launches it from the
 * HwaDu view. On success with text, onSuccess parses the URI, adds the BROWSABLE category and
 * clears component and selector, so the intent resolves by its action, data and categories rather
 * than a named class. An empty reply, or a parse or launch failure, shows the other_error_play
 * toast. Failures and errors are only logged.
 */
package com.caldero.hwadu

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.caldero.R
import com.caldero.comm.data.RetrofitController

class PlayUrlCallback(private val view : HwaDu_HwaDap_View) : RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            try {
                val intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                view.startActivity(intent)
            }
            catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(view, view.getString(R.string.other_error_play), Toast.LENGTH_SHORT).show()
            }
        }
        else {
            Toast.makeText(view, view.getString(R.string.other_error_play), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(code: Int) {
        Log.e("getMediaFile", "fail code:$code")
    }

    override fun onError(t: Throwable) {
        Log.e("getMediaFile", "error:$t")
    }
}
