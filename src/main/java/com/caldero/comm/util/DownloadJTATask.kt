/*
 * Downloads a file from a URL to a local path while a modal progress dialog is shown, then records
 * the downloaded track in the music database and either opens the player or reports an error.
 * execute() starts a coroutine on the main thread, builds the dialog through onPreExecute(),
 * copies bytes on the IO dispatcher in doInBackground(), and hands the result to onPostExecute()
 * and finalizeFileDownload(). The progress views and errorCode are shared between the IO loop and
 * the main-thread steps, so the dialog must exist before copying begins. The dialog is dismissed
 * in a finally block whether the download succeeds, fails or is cancelled.
 */
package com.caldero.comm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.caldero.R
import com.caldero.audio.AudioPlay
import com.caldero.audio.util.JtaUtil
import com.caldero.library.AppControl
import com.caldero.library.AudioJavaControl
import com.caldero.library.ECTKTableDBbase
import com.caldero.tab.TabMainActivity
import com.caldero.view.web.EtcView

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadJTATask : CoroutineScope
{
    // Assigned in onPreExecute(); the IO loop posts updates to it, so it must not be touched
    // before execute() has built the dialog.
    lateinit var progressBar: ProgressBar
    lateinit var progressTxt: TextView
    private lateinit var mContext: Context
    // When true, the Activity passed as context is finished after the player is launched, so the
    // context must then be an Activity.
    private var isFinished = false
    // The one parent for every launched coroutine; once cancel() has run, this instance launches
    // only coroutines that are already cancelled.
    private var job: Job = Job()
    private var progressDialog: AlertDialog? = null
    private val llPadding = 30
    // Main dispatcher, so code in launch runs on the UI thread except inside the withContext(IO)
    // block.
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    // 0 means no error was recorded; 1 to 6 are set by the catch blocks in doInBackground() and
    // read by finalizeFileDownload(). A non-200 response returns false without changing it, so no
    // message is shown for that case.
    var errorCode = 0

    fun cancel()
    {
        // The copy loop checks isActive and deletes the partial file. withContext then throws
        // CancellationException, so onPostExecute() is skipped but the finally in execute() still
        // dismisses the dialog.
        job.cancel()
    }

    fun execute(context: Context, linkUrl: String, path: String, isActivityFinished: Boolean): Job
    {
        return launch {
            // Stored before onPreExecute() because the dialog and later steps all read mContext.
            mContext = context
            isFinished = isActivityFinished
            onPreExecute()
            try
            {
                val result = doInBackground(linkUrl, path)
                onPostExecute(result, path)
            }
            finally
            {
                progressDialog?.dismiss()
            }
        }
    }

    // Returns true only if the whole body was copied to path without an exception. Each failure
    // type maps to its own errorCode.
    private suspend fun doInBackground(linkUrl: String, path: String): Boolean
    {
        var isSuccess = true
        return withContext(Dispatchers.IO) {
            try
            {
                val `url` = URL(linkUrl);
                val connection = url.openConnection() as HttpURLConnection;
                connection.connect();
                try
                {
                    // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                    if (connection.responseCode != 200) {
                        Log.e("DownloadJTATask Server HTTP Fail", "returned HTTP " + connection.responseCode + " " + connection.responseMessage);
                        return@withContext false
                    }

                    val fileLength = connection.contentLength
                    // The body is read through url.openStream(), separately from the connection
                    // whose response code was checked above.
                    val input = BufferedInputStream(url.openStream())
                    input.use {
                        val output = FileOutputStream(path)
                        output.use {
                            val data = ByteArray(1024)
                            var total: Long = 0
                            var count = 0

                            // Stops at end of stream or as soon as the coroutine is cancelled;
                            // count holds the bytes read in this pass, up to 1024.
                            while (isActive && (input.read(data)?.also { count = it }) != -1) {
                                total += count
                                // publishing the progress....
                                if (fileLength > 0)
                                {
                                    val currentProgress = (total * 100 / fileLength).toInt()
                                    // Views may only be changed on the UI thread, so the update is
                                    // posted rather than set from the IO thread.
                                    progressBar.post {
                                        progressBar.progress = currentProgress
                                        progressTxt.text = "$currentProgress / 100"
                                    }
                                }
                                output.write(data, 0, count)
                            }
                            output.flush();
                        }
                    }
                    // A cancelled loop leaves a truncated file, which is removed here.
                    if (!isActive)
                    {
                        File(path).delete()
                    }
                }
                finally
                {
                    connection.disconnect()
                }
            }
            catch (e: MalformedURLException)
            {
                errorCode = 1
                isSuccess = false
            }
            catch (e: Resources.NotFoundException)
            {
                errorCode = 2
                isSuccess = false
            }
            catch (e: FileNotFoundException)
            {
                errorCode = 3
                isSuccess = false
            }
            catch (e: IOException)
            {
                // Disk-full errors are recognized only by this message text; any other or missing
                // message gives 5.
                errorCode = if (e.message != null)
                {
                    if (e.message!!.contains("No space left on device")) 4 else 5
                }
                else
                {
                    5
                }
                isSuccess = false
            }
            catch (e: Exception)
            {
                errorCode = 6
                isSuccess = false
            }
            // Value of the withContext block; it stays true unless a catch block set it false or
            // the non-200 branch returned early.
            isSuccess
        }
    }

    // onPreExecute
    private fun onPreExecute()
    {
        // One LayoutParams instance is shared by the layout and all three child views, so all of
        // them are matched to parent width and centred.
        val llParam: LinearLayout.LayoutParams
        // LinearLayout Setting
        val ll = LinearLayout(mContext)
        ll.orientation = LinearLayout.VERTICAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        llParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        progressBar = initProgressbar(mContext, llParam)
        progressTxt = initTextView(mContext, llParam, 10f)
        // Larger fixed label above the bar; progressTxt below it shows the "n / 100" text.
        val loadingTxt = initTextView(mContext, llParam, 12f)
        loadingTxt.text = "파일 다운로드중 입니다. 잠시만 기다려 주세요..."
        ll.addView(loadingTxt)
        ll.addView(progressBar)
        ll.addView(progressTxt)
        // Shows the dialog at once, before any bytes are read.
        setDialog(mContext, ll)
    }

    private fun setDialog(context: Context, ll: LinearLayout)
    {
        // Create a ProgressBar Dialog
        val builder = AlertDialog.Builder(context)
        // Cancelable, but no cancel listener is set, so dismissing the dialog leaves the download
        // running.
        builder.setCancelable(true)
        builder.setView(ll)
        val dialog = builder.create()
        progressDialog = dialog
        dialog.show()
        val window = dialog.window
        if (window != null)
        {
            val layoutParams = WindowManager.LayoutParams()
            // The window attributes are copied and changed after show(), so the dialog wraps its
            // content in both directions.
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

    private fun initTextView(context: Context, llParam: LinearLayout.LayoutParams, txtSize: Float): TextView
    {
        var tv = TextView(context)
        tv.setTextColor(Color.BLACK)
        tv.textSize = txtSize
        tv.layoutParams = llParam
        return tv
    }

    private fun initProgressbar(context: Context, llParam: LinearLayout.LayoutParams): ProgressBar
    {
        // The horizontal style gives a determinate bar whose progress runs from 0 to 100, matching
        // the percentages posted by the copy loop.
        var progressBar = ProgressBar(
            context,
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam
        return progressBar
    }


    // Runs on the main thread after a download that was not cancelled. On success it registers the
    // file in the database; on failure it removes any partial file.
    private fun onPostExecute(result: Boolean, path: String)
    {

        var downLoadedMusicIdx = -1 //----다운 받은 음원의 Database의 index;
        if (result)
        {
            val insertMusicInfo = AudioJavaControl.insertMusicData(File(path)) //----다운 받은 음원 정보를 DataBase에 모든 컬럼(Field)에 데이터 입력하고 그 음원 관련 정보를 Media Meta Data로 모든 정보를 가져오기.
            // If the insert returns null, no metadata is built and downLoadedMusicIdx stays -1,
            // but finalizeFileDownload() still runs its success path.
            if (insertMusicInfo != null)
            {
                AudioJavaControl.createMediaMetadataCompat(
                    insertMusicInfo.jtaIdx.toString()
                    , insertMusicInfo.title  // title
                    , insertMusicInfo.album  // album
                    , insertMusicInfo.artist  // artist
                    , insertMusicInfo.copyright  // compoer / writer / lyricist----->이름 변경권장.
                    , insertMusicInfo.thumbNail  // Thumbnail
                    , insertMusicInfo.duration.toLong() // duration
                    , TimeUnit.SECONDS // duration TimeUnit : <---단위는 초.
                    , insertMusicInfo.fileNm // mediaID
                    , insertMusicInfo.downLoadDate // downLoadDate
                    , insertMusicInfo.sortNum.toLong() // sortNum
                )
                downLoadedMusicIdx = insertMusicInfo.jtaIdx; //----다운받은 음원의 DB index 할당.;
                // Published as a string so other code can find the newly added track.
                AudioJavaControl.mediaJtaIdx = insertMusicInfo.jtaIdx.toString()


                var i = 0;

                // Renumbers the sort order from 1 in the map's key order; for example, keys
                // iterated as 7, 3, 9 get sort values 1, 2, 3. Each key must parse as an Int, or
                // toInt() throws here on the main thread.
                for (key in AudioJavaControl.songListMap.keys)
                {
                    val metaData = AudioJavaControl.songListMap[key.toString()] as MediaMetadataCompat?
                    ECTKTableDBbase.ShareInstance().update_tbMusic_Sort(key.toString().toInt(), ++i)
                }

            }
        }
        else // Download Fail, So Delete File;
        {
            // Also covers a non-200 response or an exception during the copy, where a partial or
            // empty file may remain.
            val f = File(path)
            if (f.exists())
            {
                f.delete()
            }
        }
        finalizeFileDownload(result, downLoadedMusicIdx);
    }

    // Success refreshes the music list and may open the player; failure shows a message chosen by
    // errorCode.
    private fun finalizeFileDownload(result: Boolean, downLoadedMusicIdx: Int)
    {
        if (result)
        {
            JtaUtil.setInitJtaMusicInfo();

            // The refresh and player launch happen only while this static tab activity reference
            // is set; otherwise success ends silently.
            if (TabMainActivity.tabActivity != null)
            {
                // 전체 음원리스트 갱신
                (TabMainActivity.tabActivity as TabMainActivity).refreshMusicList();

                (TabMainActivity.tabActivity as TabMainActivity).pager.postDelayed(Runnable {

                    // Checked 100 ms later, on the pager's message queue, rather than at download
                    // time.
                    if (AudioJavaControl.BROKEN_RESTOREFILE)
                    {
                        val intent = Intent(mContext, AudioPlay::class.java)
                        intent.putExtra("isTempDownLoad", true) //----음원을 Http Download로 한것
                        intent.putExtra("downLoadedMusicIdx", downLoadedMusicIdx) //-----음원 데이터를 담고 있는 DataBase의 Key값.
                        mContext.startActivity(intent)
                        if (isFinished)
                        {
                            (mContext as Activity).finish()
                        }
                    }
                }, 100)
            }
        }
        else
        {
            // An errorCode of 0 (for example a non-200 response) shows nothing.
            if (errorCode > 0)
            {
                var errorMessage = ""
                // Code 3 (FileNotFoundException) gets a dialog whose positive action opens the
                // inquiry screen, and it returns before any toast.
                if (errorCode == 3)
                {

                    AppControl.showAlertDialog(
                        mContext
                        , mContext.getString(R.string.not_play_sound_source)
                        , mContext.getString(R.string.Inquire)
                        , { dialog, which ->
                            val intent = Intent(mContext, EtcView::class.java)
                            intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE)
                            mContext.startActivity(intent)
                        }
                        , null
                        , null
                        , null
                        , null
                    )

                    return

                }
                else if (errorCode == 4)
                {
                    errorMessage = mContext.getString(R.string.file_download_fail_insufficient_space_to_save)
                }
                else
                {
                    // Codes 1, 2, 5 and 6 all share this unknown-reason message.
                    errorMessage = mContext.getString(R.string.file_download_fail_unknown_reason)
                }
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
