/*
 * Moves the files found under a fixed folder in the external storage root into shared media
 * folders, at most once per install, while showing progress in views the caller supplies.
 * moveFileMigration checks a preference flag and looks up the folder. On an IO coroutine it fills
 * arrLegacyFiles through the recursive checkFilesInDirectory, saves each file through
 * StorageUtil.saveFileFromUri using a FileProvider URI, and posts one Main-thread progress update
 * per file. The flag is set as soon as the coroutine is launched, so a run that stops partway is
 * not retried.
 */
package com.caldero.storage

import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.caldero.comm.util.Preferences

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MigrationUtil {
    private val legacyFolderName = "지구시민톡"
    /**
     * Shared between the scan and the move loop; holds absolute file paths in depth-first listing
     * order.
     */
    internal val arrLegacyFiles = mutableListOf<String>()

    /**
     * Clears the shared list even when it returns null, so this call must come before
     * checkFilesInDirectory.
     */
    private fun getLegacyFolder(): File? {
        arrLegacyFiles.clear()
        val legacyFolder = File(Environment.getExternalStorageDirectory(), legacyFolderName)
        return if (!legacyFolder.exists()) null else legacyFolder
    }

    fun moveFileMigration(context: Context, migrationLy: ConstraintLayout, titleTxt: TextView, progressBar: ProgressBar, pathTxt: TextView, statusTxt: TextView) {
        // Once the flag is true, the method does nothing and shows no UI.
        if (!Preferences.getAppPreferencesBoolean("migrationFolder")) {
            val legacyFolder = getLegacyFolder()
            legacyFolder?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        migrationLy.visibility = View.VISIBLE
                        titleTxt.text = "저장소 파일 체크"
                    }
                    checkFilesInDirectory(it.path)
                    if (arrLegacyFiles.size > 0) {
                        var progressStatus = 0
                        withContext(Dispatchers.Main) {
                            progressBar.max = arrLegacyFiles.size
                        }
                        (0..arrLegacyFiles.size - 1).forEach { it1 ->
                            progressStatus = it1
                            val file = File(arrLegacyFiles[it1])
                            var isDownloads = true
                            // Image and video extensions are compared case-insensitively, so "JPG"
                            // or "MP4" is filed like "jpg" or "mp4".
                            val destinationFolder = if (file.extension.lowercase() == "png" || file.extension.lowercase() == "jpeg" || file.extension.lowercase() == "jpg") {
                                Environment.DIRECTORY_PICTURES
                            } else if (file.extension.lowercase() == "mp4") {
                                Environment.DIRECTORY_MOVIES
                            } else if (file.extension == "mp3") {
                                Environment.DIRECTORY_MUSIC
                            } else {
                                // These two extensions still go to Downloads; only the flag passed
                                // to saveFileFromUri differs.
                                if (file.extension == "jta" || file.extension == "kca") {
                                    isDownloads = false
                                }
                                Environment.DIRECTORY_DOWNLOADS
                            }
                            // The authority is the package name plus ".fileprovider", and
                            // getUriForFile needs the file to lie under a path that this provider
                            // is configured to share.
                            val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                            val displayName = file.name // 원하는 이름으로 변경 가능
                            if (StorageUtil.saveFileFromUri(context, fileUri, displayName, isDownloads, destinationFolder)) {
                                // The source is deleted only when the save reports success;
                                // otherwise it stays in the folder.
                                file.delete()
                            }
                            try {
                                Thread.sleep(50)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            // Copies the index into a val so the launched coroutine reads this
                            // iteration's value, not the shared var.
                            val currentStatus = progressStatus
                            // Posted without waiting, so on-screen progress can trail the actual
                            // copying.
                            CoroutineScope(Dispatchers.Main).launch {
                                var progressStatus = currentStatus
                                titleTxt.text = "저장소 파일 이동"
                                if (progressStatus == 0) { progressBar.visibility = View.VISIBLE }
                                // The index is zero-based, so adding one gives a count: with 4
                                // files, index 2 shows "3/4", and index 3 shows "4/4" and hides
                                // the layout.
                                progressStatus++
                                progressBar.progress = progressStatus
                                pathTxt.text = progressStatus.toString()
                                statusTxt.text = "${progressStatus}/${progressBar.max}"
                                if (progressBar.max <= progressBar.progress) {
                                    migrationLy.visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        // An empty folder hides the layout that was shown before the scan.
                        CoroutineScope(Dispatchers.Main).launch {
                            migrationLy.visibility = View.GONE
                        }
                    }
                }
            }
            // Runs right after launch, before any file has been moved.
            Preferences.setAppPreferencesPrimiteve("migrationFolder", true)
        }
    }

    /**
     * A null result from listFiles, as for a path that is not a readable directory, adds nothing.
     * The method sleeps 100 ms on the calling thread after every entry, directories included.
     */
    internal fun checkFilesInDirectory(dirPath: String) {
        val directory = File(dirPath)
        val files = directory.listFiles()
        files?.forEach { file ->
            if (file.isDirectory) {
                checkFilesInDirectory(file.path) // Recurse into subdirectory
            } else {
                arrLegacyFiles.add(file.path)
            }
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }


}
