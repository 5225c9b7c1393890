/*
 * Installs the bundled JTA files and serves cached music entries. checkJtaFileTask runs only while
 * external storage is mounted, copies each missing basic JTA file from assets into internal
 * storage, registers it through insertMusicData, then calls listOfSongs and notifies the callback.
 * setInitJtaMusicInfo fills a shared cache from the music table, and getJTAMusic reads only that
 * cache, so it returns nothing until the loader has run.
 */
package com.caldero.audio.util

import android.content.Context
import android.os.Environment
import android.os.Message

import com.caldero.audio.JtaHandler
import com.caldero.info.MusicInfo
import com.caldero.library.AudioJavaControl
import com.caldero.library.AudioJavaControl.insertMusicData
import com.caldero.library.AudioJavaControl.listOfSongs
import com.caldero.library.ECTKTableDBbase.ShareInstance
import com.caldero.storage.FileUtil
import com.caldero.storage.StorageUtil.saveAssetsFileToInternalStorage

import java.io.File

object JtaUtil {
    /**
     * Shared by all callers of the singleton and replaced wholesale on each load.
     */
    private val arrJTAMusicInfo: MutableList<MusicInfo> = ArrayList()
    fun checkJtaFileTask(context: Context, callback: JtaHandler?) {
        if (!isExternalStorageWritable()) return
        val arrJta = AudioJavaControl().arrBasicJta
        val arrCheckJta = ArrayList<Boolean>()

        // Copy each basic JTA file from the assets unless it already exists internally
        for (jta in arrJta) {
            val jtaFileName = "$jta.jta"

            // A file already present counts as done and is not copied again.
            if (File(FileUtil.internalPath, jtaFileName).exists()) arrCheckJta.add(true) else {
                val pathSaveFront: MusicInfo? = insertMusicData(saveAssetsFileToInternalStorage(context, jtaFileName))
                // A null result from insertMusicData records this file as not saved.
                val isSave = pathSaveFront != null
                arrCheckJta.add(isSave)
            }
        }
        if (arrJta!!.size == arrCheckJta.size) {
            listOfSongs(context)
        }
        // Sent with an empty Message even when some copies failed, and never reached when storage
        // is unmounted.
        callback?.resultComplete(Message())
    }

    /* Checks if external storage is available for read and write */
    private fun isExternalStorageWritable(): Boolean {
        val state: String = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state) {
            true
        } else false
    }

    fun setInitJtaMusicInfo() {
        // Clearing first keeps repeated loads from duplicating entries.
        arrJTAMusicInfo.clear()
        arrJTAMusicInfo.addAll(ShareInstance().selected_tbMusic(""))
    }

    fun getJTAMusic(_jtaIdx: String?): ArrayList<MusicInfo> {
        val arrMusicInfo: ArrayList<MusicInfo> = ArrayList()
        if (_jtaIdx != null) {
            for (musicInfo in arrJTAMusicInfo)
                // Only the first match is kept, so "5" yields at most one entry with jtaIdx 5; a
                // non-numeric index throws inside toInt.
                if (musicInfo.jtaIdx == _jtaIdx.toInt()) {
                    arrMusicInfo.add(musicInfo)
                    break
                }
        } else {
            arrMusicInfo.addAll(arrJTAMusicInfo)
        }
        return arrMusicInfo
    }
}
