/*
 * Downloads a file over HTTP into a given directory, shows a dialog with a progress bar while it
 * runs, then reports success or failure through a callback. execute launches on the main thread.
 * onPreExecute builds the dialog and assigns the progress views, doInBackground streams the body
 * on the IO dispatcher and posts progress back to those views, and onPostExecute dismisses the
 * dialog and calls the callback. The lateinit views must be set by onPreExecute before the
 * download loop touches them. Once the file is written, the migration helper is invoked and the
 * file is deleted.
 */
package com.caldero.comm.util

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.caldero.application.ECTKApplication

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadUserDBTask : CoroutineScope {

    /**
     * Kept so that both cancle and onPostExecute can dismiss it; it is null when no dialog is
     * showing.
     */
    private var dialog: AlertDialog? = null
    lateinit var progressBar: ProgressBar
    lateinit var progressTxt: TextView

    private val llPadding = 30

    /**
     * Combining the job with the main dispatcher makes launch run on the main thread and lets
     * cancle stop the launched coroutine through this one job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var job: Job = Job()

    /**
     * Cancelling the job makes withContext throw on return, so onPostExecute is skipped and the
     * callback is not called.
     */
    fun cancle() {
        job.cancel()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * The three steps run in order on the main thread, suspending at doInBackground so the UI is
     * not blocked.
     */
    fun execute(context: Context, linkUrl: String, path: String, name: String, callback: FinishedTaskCallback) = launch {

        onPreExecute(context)
        val result = doInBackground(linkUrl, path, name) // runs in background thread without blocking the Main Thread
        onPostExecute(result, callback)

    }

    /**
     * Returns false on a non-200 response or any exception, and true otherwise. The finally block
     * closes the streams and disconnects on every path, and runCatching stops a second close after
     * the normal close from throwing.
     */
    private suspend fun doInBackground(linkUrl: String, path: String, name: String): Boolean = withContext(Dispatchers.IO) { // to run code in Background Thread

        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            val file = URL(linkUrl)
            connection = file.openConnection() as HttpURLConnection

            connection.connect()

            // Any status other than 200, for example 404 or 206, ends the download before a file
            // is created.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("DownloadUserDBTask Server HTTP Fail", "returned HTTP " + connection.responseCode + " " + connection.responseMessage)
                return@withContext false
            }

            // ready to download and store file locally, now check if previous backup file exists if so overwrite it
            val backupDB = File(path, name)

            // Removes an earlier copy so that the new download starts from an empty file.
            if (backupDB.exists()) {
                backupDB.delete()
            }

            backupDB.createNewFile()

            // This is -1 when the server sends no length; no percentage is shown then.
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            output = FileOutputStream(backupDB)

            // Each read fills at most 1024 bytes, and count holds how many it actually filled.
            val data = ByteArray(1024)

            var total: Long = 0
            var count: Int

            while ((input.read(data).also { count = it }) != -1) {
                total += count
                // publishing the progress....

                val percentage = if (fileLength > 0) (total * 100 / fileLength).toInt() else -1

                // Only values from 0 to 97 are posted, so the bar stops at 97 and the
                // unknown-length value -1 never reaches the views.
                if (percentage in 0..97) progressTxt.post { // the views are updated on the main thread
                    progressBar.progress = percentage
                    progressTxt.text = "$percentage / 100"
                }

                // Writes only the count bytes just read, not the whole buffer.
                output.write(data, 0, count)
            }

            output.flush()
            output.close()
            input.close()

            val downloadedFile = File(path, name)

            if (downloadedFile.exists()) {
                // Runs on the IO thread before the delete, so the downloaded file still exists
                // while migrationDatabase runs.
                ECTKApplication.migrationHelper.migrationDatabase() // initiate schema and data migration
                downloadedFile.delete()
            }
        }
        catch (e: Exception) {
            // Any exception, such as a malformed URL or a failed createNewFile, ends with false.
            e.printStackTrace()
            Log.e("DownloadUserDBTask doInBackground error", e.toString())
            return@withContext false
        }
        finally {
            runCatching { output?.close() }
            runCatching { input?.close() }
            connection?.disconnect()
        }
        return@withContext true
    }

    private fun onPreExecute(mContext: Context) {
        val context = mContext

        // Vertical layout holding the message, the progress bar and then the percentage text, with
        // all three sharing one LayoutParams instance.
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam

        progressBar = initProgressbar(context, llParam)
        progressTxt = initTextView(context, llParam, 10f)
        val tv = initTextView(context, llParam, 12f)
        tv.text = "파일을 복원중 입니다. 잠시만 기다려 주세요..."

        ll.addView(tv)
        ll.addView(progressBar)
        ll.addView(progressTxt)

        setDialog(context, ll)

    }

    private fun setDialog(context: Context, ll: LinearLayout) {
        val builder = AlertDialog.Builder(context)
        // A back press or a touch outside dismisses the dialog but does not cancel the job.
        builder.setCancelable(true)
        builder.setView(ll)

        dialog = builder.create()
        dialog?.show()
        val window = dialog?.window
        if (window != null) {
            // The window size is changed after show(), shrinking it to wrap the layout.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

    private fun initTextView(context: Context, llParam: LinearLayout.LayoutParams, txtSize: Float): TextView {
        val tv = TextView(context)
        tv.setTextColor(Color.BLACK)
        tv.textSize = txtSize
        tv.layoutParams = llParam
        return tv
    }

    private fun initProgressbar(context: Context, llParam: LinearLayout.LayoutParams): ProgressBar {
        // The horizontal style gives a determinate bar with a default range of 0 to 100, which
        // fits the percentage.
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.setPadding(0,0,llPadding,0)
        progressBar.layoutParams = llParam
        return progressBar
    }

    private fun onPostExecute(result: Boolean, callback: FinishedTaskCallback) {

        // The dialog is dismissed before the callback, so the callback runs with it already gone.
        if (dialog != null) {
            dialog?.dismiss()
            dialog = null
        }

        callback.resultCompleted(result) // send call-back result to UI
    }

    interface FinishedTaskCallback {
        fun resultCompleted(result: Boolean) // Notify UI of the download result
    }
}
