/*
 * Uploads one file to a URL as a multipart form body and reports the file URL the server returns
 * through a callback, while a dialog shows upload progress. execute starts a coroutine on the main
 * thread. It runs onPreExecute to build and show the dialog, doInBackground to stream the file on
 * the IO dispatcher, and onPostExecute to dismiss the dialog and call the callback. The progress
 * views are lateinit fields written by onPreExecute and read by doInBackground, so that order must
 * hold. All launches share one Job, which cancle cancels.
 */
package com.caldero.comm.util

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class UploadImgTask : CoroutineScope {
    interface FinishedTaskCallback {
        fun resultCompleted(path: String?)
    }

    private var dialog: AlertDialog? = null

    private val llPadding = 30

    lateinit var progressBar: ProgressBar
    lateinit var progressTxt: TextView

    /**
     * The Job is never replaced, so after cancle any later execute is cancelled before its body
     * runs and its callback is not invoked.
     */
    private var job = Job()

    /**
     * Because the scope runs on Dispatchers.Main, onPreExecute and onPostExecute can touch views
     * directly.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    fun cancle(){
        job.cancel()
    }


    fun execute(context:Context, urlStr:String, file:File, callback: FinishedTaskCallback):Job{

        return launch {
            var result: String? = null
            try {
                onPreExecute(context)
                result =doInBackground(urlStr, file)
            } finally {
                onPostExecute(result, callback)
            }
        }
    }

    /**
     * Returns null unless the server answers HTTP 200 with a JSON body whose "result" equals
     * "SUCCEED". Any exception is printed and swallowed, which also yields null.
     */
    private suspend fun doInBackground(urlStr: String, file: File): String? {

        return withContext(Dispatchers.IO){

        var fileUrlStr: String?=null
        var fis: FileInputStream? = null
        /**
         * 파일 업로드시 보내야할 데이터 셋팅.
         * 다른 요청변수들 있으면 여기에 셋팅.
         */
        try {
            val file_splite = file.toString()
            // The filename sent in the form part is the last '/' segment of the path, for example
            // "/sdcard/a/b.jpg" gives "b.jpg".
            val file_splites = file_splite.split("/").toTypedArray()
            val myData = arrayOf("uploadedfile")
            fis = FileInputStream(file)
            val myUrl = URL(urlStr)
            val conn = myUrl.openConnection() as HttpURLConnection
            val boundary = "*****"
            val lineEnd = "\r\n"
            var bufferSize: Int
            val buffer: ByteArray
            val maxBufferSize = 1024
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "GET"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
            val outputStream = DataOutputStream(conn.outputStream)
            // The body is written in this order: the opening boundary, the Content-Disposition
            // header, a blank line, the raw file bytes, a CRLF and then the closing "--" boundary.
            outputStream.writeBytes("--$boundary$lineEnd")
            val index = 0
            outputStream.writeBytes(
                "Content-Disposition: form-data; name=\"" + myData[index] + "\";filename=\"" + file_splites[file_splites.size - 1] + "\"" + lineEnd
            )
            outputStream.writeBytes(lineEnd)
            // Each chunk is the smaller of the bytes available and 1024.
            bufferSize = Math.min(fis.available(), maxBufferSize)
            buffer = ByteArray(bufferSize)
            var bytesRead = fis.read(buffer, 0, bufferSize)
            var uploadBytes: Long = 0
            // The loop stops once read returns 0 or -1.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead)
                bufferSize = Math.min(fis.available(), maxBufferSize)
                bytesRead = fis.read(buffer, 0, bufferSize)
                uploadBytes += bytesRead.toLong()
                // The percentage comes from the bytes counted so far over the file length. For
                // example, 512 of 2048 bytes gives 25.
                val uploadProgress = (uploadBytes * 100 / file.length()).toInt()
                // This code runs on an IO thread, so the views are updated through post. Values of
                // 98 and above are not shown.
                if (uploadProgress < 98) progressTxt.post { // the views are updated on the main thread
                    progressBar.progress = uploadProgress
                    progressTxt.text = "$uploadProgress / 100"
                }
            }
            outputStream.writeBytes(lineEnd)
            outputStream.writeBytes("--$boundary--$lineEnd")
            fis.close()
            outputStream.flush()
            outputStream.close()
            // Only a 200 response has its body read and parsed. Any other status leaves the result
            // null.
            if(conn.responseCode== 200){

                try{
                    val ins = BufferedInputStream(conn.inputStream)
                    val responseBody = readStream(ins)
                    val jObject = JSONObject(responseBody)
                    if(jObject.get("result")=="SUCCEED" ){

                        fileUrlStr = jObject.optString("fileUrl")

                    }



                } catch  ( e: Exception) {
                    e.printStackTrace()

                }
            }


        } catch (e1: Exception) {
            e1.printStackTrace()
        } finally {
            // This second close covers the path where an exception skipped the close inside the
            // try block.
            fis?.close()
        }

            return@withContext fileUrlStr
        }


    }

    /**
     * Joins all lines without separators, so the lines "{" and "}" become "{}".
     */
    internal fun readStream(`is`: BufferedInputStream): String {
        val br = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()
        var line = ""
        br.forEachLine {
            line = it
            sb.append(line)
        }
        return sb.toString()
    }

    /**
     * Must run before doInBackground, because it assigns the lateinit progressBar and progressTxt.
     */
    private fun onPreExecute(mContext: Context) {



        val ll = LinearLayout(mContext)
        ll.orientation = LinearLayout.VERTICAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        val llParam =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam

        progressBar = initProgressbar(mContext, llParam)

        progressTxt = initTextView(mContext, llParam, 10f)
        val text1 = initTextView(mContext, llParam, 12f)
        text1.text = "파일 업로드 중입니다. 잠시만 기다려 주세요..."


        ll.addView(text1)
        ll.addView(progressBar)
        ll.addView(progressTxt)

        setDialog(mContext, ll)
    }

    private fun setDialog(context: Context, ll: LinearLayout) {
        val dialogBuilder = AlertDialog.Builder(context)
        // The dialog can be cancelled by the user, but nothing here links dismissing it to the
        // Job, so the upload keeps running.
        dialogBuilder.setCancelable(true)
        dialogBuilder.setView(ll)

        dialog = dialogBuilder.create()
        dialog?.show()

        // The window attributes are changed after show, so that the dialog wraps the content of
        // the layout.
        val window = dialog?.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

    private fun initTextView(context: Context, llParam: LinearLayout.LayoutParams, txtSize: Float): TextView {
        val textView = TextView(context)
        textView.setTextColor(Color.BLACK)
        textView.textSize = txtSize
        textView.layoutParams = llParam

        return textView
    }


    private fun initProgressbar(context: Context, llParam: LinearLayout.LayoutParams): ProgressBar {
        // The horizontal style gives a bar that shows a set progress value instead of a spinner.
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam

        return progressBar
    }

    private fun onPostExecute(fileUrlStr: String?, callback: FinishedTaskCallback) {


        // dialog is reset to null so that a later onPostExecute does not dismiss the same dialog a
        // second time.
        if(dialog!=null){
            dialog?.dismiss()
            dialog= null
        }

        callback.resultCompleted(fileUrlStr)

    }
}
