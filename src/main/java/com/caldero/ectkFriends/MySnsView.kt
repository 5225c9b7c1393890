/*
 * Hosts a full-screen web page for writing an SNS post and connects it to native Android features.
 * The page URL is built from the app domain and the logged-in user's id. The chrome client opens
 * an image picker when the page asks for files, and keeps the page's callback until
 * onActivityResult hands back the chosen URIs; it also shows JavaScript alerts as native dialogs.
 * The web client shows the progress layout while a page loads and turns main-frame load errors
 * into a retry-or-exit dialog through refreshReload. It also passes each link to checkUrlLoading,
 * where a "close" or "register" command finishes the activity or steps the WebView back.
 */
package com.caldero.ectkFriends

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.application.ECTKApplication
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.MyWebView

class MySnsView : BasicActivity() {
    private lateinit var mWebView : MyWebView
    private lateinit var progressLy : LinearLayout

    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult, where it is answered once and then cleared.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mCapturedImageURI: Uri? = null
    /**
     * Request code that ties the chooser result in onActivityResult back to this file picker.
     */
    private val REQUEST_SELECT_FILE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ctype_activity_layout)

        mWebView = findViewById(R.id.mWebView)
        progressLy = findViewById(R.id.progressLy)

        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        mWebView.setInitialType(true)

        mWebView.webViewClient = CustomWebClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                try {
                    // Saved first so onActivityResult can answer it; if building the chooser
                    // throws, the callback stays stored until the next activity result clears it.
                    mFilePathCallback = filePathCallback

                    // The page's chooser intent is reused, but its action, type and extras are
                    // overridden to ask for any image with multiple selection, whatever types the
                    // page's input accepted.
                    val extraIntent: Intent? = fileChooserParams?.createIntent()
                    extraIntent?.apply {
                        this.action = Intent.ACTION_GET_CONTENT
                        this.type = "image/*"
                        this.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    // Create the Intent for Action Get Content
                    startActivityForResult(Intent.createChooser(extraIntent, "Image Browser"), REQUEST_SELECT_FILE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning true tells WebView the request is handled here and the callback will
                // be answered later.
                return true
            }

            override fun onJsAlert(view2: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // The dialog cannot be cancelled, so the only way out is OK, which confirms the
                // JsResult and lets the page's script continue.
                AlertDialog.Builder(this@MySnsView).apply {
                    setMessage(message)
                    setPositiveButton(android.R.string.ok) { di, _ ->
                        result?.confirm()
                        di.dismiss()
                    }
                    setCancelable(false)
                }.create().show()
                return true
            }
        }

        // Example: for userId "u1" the URL ends in SNSWrite.aspx?userId=u1&fileUploadYn=Y; the id
        // is appended as is, without URL encoding.
        var strUrl = StringBuilder().apply {
            append("${ECTKApplication.INSTANCE.appDomain}/M/Friends/SNS/SNSWrite.aspx")
            append("?userId=${LoginControl.ShareInstance().userId}")
            append("&fileUploadYn=Y")
        }.toString()

        mWebView.loadUrl(strUrl)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == REQUEST_SELECT_FILE) {
            // No pending callback means the page did not ask for files, so there is nothing to
            // answer.
            if (mFilePathCallback == null) {
                return
            }
            // With multiple selection the picked items arrive in clipData, and each item's URI is
            // collected in order; a single pick may come only in data.data.
            val clipUris = data?.clipData?.let { clip -> Array(clip.itemCount) { i -> clip.getItemAt(i).uri } }
            // Clip URIs are used only on RESULT_OK; otherwise parseResult handles a single URI or
            // a cancelled pick, so the page always gets an answer.
            mFilePathCallback?.onReceiveValue(if (resultCode == RESULT_OK && clipUris != null) clipUris else WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        }

        // Cleared for every request code, so a result from any other request also drops a pending
        // callback.
        mFilePathCallback = null
    }

    /**
     * A null URL cannot be retried, so only an exit dialog appears; otherwise the dialog offers to
     * reload the same URL or leave the activity.
     */
    private fun refreshReload(loadUrl : String?) {
        if(loadUrl == null) {
            Library.showAlertDialog(this@MySnsView, getString(R.string.other_error_play),
                getString(R.string.confirm),
                DialogInterface.OnClickListener { di, _ ->
                    finish()
                },
                null,
                null,
                null,
                null)
        } else {
            Library.showAlertDialog(this@MySnsView, getString(R.string.no_connection_error),
                getString(R.string.confirm),
                DialogInterface.OnClickListener { di, _ ->
                    mWebView.loadUrl(loadUrl)
                    di.dismiss()
                },
                null,
                null,
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses any dialog opened through Library, such as refreshReload's, when the activity
        // is destroyed.
        Library.dismissAlertDialog()
    }

    inner class CustomWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Progress is shown on every page start and hidden again on finish or error.
            progressLy.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Errors for subresources such as images are ignored; only a failed main page hides
            // the progress and shows the reload dialog.
            if (request?.isForMainFrame != true) return
            progressLy.visibility = View.GONE
            refreshReload(request?.url.toString())
        }

        /**
         * Overload without a request object; every error it reports is treated as a page failure,
         * and the failing URL is offered for reload.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            progressLy.visibility = View.GONE
            refreshReload(failingUrl)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressLy.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // When checkUrlLoading handles the link, true stops WebView from loading it; other
            // URLs get the default handling.
            return if(checkUrlLoading(request?.url)) true else super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * String overload; the URL is parsed into a Uri so both overloads share checkUrlLoading.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if(checkUrlLoading(Uri.parse(url))) return true

            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Example: "<packageName>://ectkfriends?cmd=close" finishes the activity and
     * "...?cmd=register" steps the WebView back one page. Scheme, host and command are compared
     * case-insensitively, and any other scheme, host or command returns false so WebView loads the
     * URL normally.
     */
    private fun checkUrlLoading(uri : Uri?) : Boolean {
        uri?.let {
            if(it.scheme.equals(packageName, true)) {
                val host = it.host

                if(!host.isNullOrEmpty() && host.equals("ectkfriends", true)) {
                    val cmd = it.getQueryParameter("cmd")

                    if(!cmd.isNullOrEmpty()) {
                        when {
                            cmd.equals("close", true) -> {
                                finish()
                                return true
                            }

                            cmd.equals("register", true) -> {
                                mWebView.goBack()
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            android.R.id.home -> {
                // Home steps back through web history first and closes the activity only when
                // there is none.
                if (mWebView.canGoBack()) mWebView.goBack() else finish()

            }
        }

        return super.onOptionsItemSelected(item);
    }
}
