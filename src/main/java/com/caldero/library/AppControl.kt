/*
 * Groups app-wide helpers in one singleton. It stores and reads back a launch URI through
 * Preferences, and shows and dismisses one shared alert dialog. It also builds button-message
 * JSON, resolves colors and navigation bar height from resources, and rewrites link strings. Only
 * the dialog methods share state: the cached dialog and the Context it was built for.
 */
package com.caldero.library

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.caldero.comm.util.Preferences
import com.caldero.encryption.AES256Cipher

import java.net.URLEncoder

import org.json.JSONObject

object AppControl {
    private const val schemeKey = "uriSchemeData"
    /**
     * A null URI is stored as an empty string, which getAppUriScheme turns back into Uri.EMPTY.
     */
    fun setAppUriScheme(uri: Uri?) {
        Preferences.setAppPreferencesPrimiteve(
            schemeKey,
            uri?.toString() ?: ""
        )
    }

    /**
     * Returns Uri.EMPTY rather than null when the stored string is empty, so callers check against
     * Uri.EMPTY, not null.
     */
    fun getAppUriScheme(): Uri? {
        var uri = Uri.EMPTY
        val schemeData: String = Preferences.getAppPreferencesString(schemeKey)
        if (schemeData.isNotEmpty()) {
            uri = Uri.parse(schemeData)
        }
        return uri
    }

    /**
     * Cached dialog and the Context it belongs to; showAlertDialog compares the Context by
     * identity to decide whether to rebuild.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mAlertContext: Context? = null
    /**
     * A single dialog is reused across calls with the same Context; a call with another Context builds a new one.
     * A neutral or negative button set earlier stays if null is passed now.
     */
    fun showAlertDialog(
        context: Context,
        mentStr: String,
        positiveBtnMsg: String,
        positiveListener: DialogInterface.OnClickListener,
        neutralBtnMsg: String?,
        neutralListener: DialogInterface.OnClickListener?,
        negativeBtnMsg: String?,
        negativeListener: DialogInterface.OnClickListener?
    ) {
        // 기존에 띄워진 Popup이 없으면 새로 생성
        if (mAlertDialog == null || mAlertContext !== context) {
            mAlertDialog = AlertDialog.Builder(context)
                .create()
            mAlertContext = context
        }
        mAlertDialog!!.setMessage(mentStr)
        // Not cancelable, so the dialog closes only through one of its buttons or
        // dismissAlaertDialog.
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnMsg, positiveListener)
        if (neutralBtnMsg != null) mAlertDialog!!.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            neutralBtnMsg,
            neutralListener
        )
        if (negativeBtnMsg != null) mAlertDialog!!.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            negativeBtnMsg,
            negativeListener
        )
        try {
            // A Context that is not an Activity throws here and is caught below, so nothing is
            // shown. If the Activity is finishing, the cache is cleared so the next call builds a
            // fresh dialog.
            if (!(context as Activity).isFinishing) {
                mAlertDialog!!.show()
            } else {
                mAlertDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * AlertDialog Dismiss
     */
    fun dismissAlaertDialog() {
        // Clearing the cache means the next showAlertDialog call builds a new dialog even for the
        // same Context.
        mAlertDialog?.let {
            it.dismiss()
            mAlertDialog = null
        }
    }
    /**
     * Returns null instead of a partly filled object if any put throws.
     */
    fun toJSON(msg: String, thumbUrl: String, btnThumb: String, btnTitle: String, btnLink: String): JSONObject? {
        var jsonObject: JSONObject? = JSONObject()
        try {
            jsonObject!!.put("type", "msgButton")
            jsonObject!!.put("msg", msg)
            jsonObject!!.put("thumb_url", thumbUrl)
            jsonObject!!.put("btn_thumb", btnThumb)
            jsonObject!!.put("btn_title", btnTitle)
            jsonObject!!.put("btn_link", btnLink)
        } catch (e: Exception) {
            e.printStackTrace()
            jsonObject = null
        }
        return jsonObject
    }
    fun getAPIColor(context: Context, colorID: Int): Int {
        val color: Int
        // From API 23 ContextCompat resolves the color with the context's theme; older versions
        // fall back to the plain Resources lookup.
        color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.getColor(context, colorID)
        } else {
            context.resources.getColor(colorID)
        }
        return color
    }

    fun getSecurityEncryptedVal(aes: AES256Cipher, linkUrl: String, comparKey: String, originalValue: String): String {
        var retVal = linkUrl
        // The value is encrypted only when comparKey appears in linkUrl; otherwise linkUrl comes
        // back unchanged. The cipher output is trimmed and URL-encoded as UTF-8 so it fits in a
        // query string, and every occurrence of comparKey is replaced with it.
        if (linkUrl.contains(comparKey)) {
            val securityKey = "YOUR_SECURITY_KEY"
            val encryptedVal = aes.encrypt(originalValue, securityKey)
            val encodeVal = URLEncoder.encode(encryptedVal.trim(), "UTF-8")
            retVal = linkUrl.replace(comparKey, encodeVal)
        }
        return retVal
    }

    fun getNavigationHeight(context: Context): Int {
        var navigationHeight = 0
        val resources = context.resources
        var hasNavigationBar = false
        // Prefers the platform's own config flag; an id of 0 means that resource is absent, and
        // the hardware key check decides instead.
        val id: Int = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id)
        } else {
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            val hasBackHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
            // A bar is assumed when either the back key or the home key is missing.
            hasNavigationBar = !hasBackKey || !hasBackHomeKey
        }
        if (hasNavigationBar) {
            val resourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Stays 0 when no bar is detected or the dimen resource is not found.
            if (resourceId > 0) {
                navigationHeight = resources.getDimensionPixelSize(resourceId)
            }
        }
        return navigationHeight
    }

    fun getReplaceUrl(urlStr: String): String {
        // Expands marker tokens back into URL characters, e.g. a_q-t_b_e-q_1_a-n-d_c_e-q_2 becomes
        // a?b=1&c=2.
        val retUrl = urlStr.replace("_q-t_", "?")
            .replace("_a-n-d_", "&")
            .replace("_e-q_", "=")
            .replace("_h-t-t-p_", "http")
            .replace("_h-t-t-p-s_", "https")
        return retUrl
    }


}
