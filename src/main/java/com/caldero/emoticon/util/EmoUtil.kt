/*
 * Copies a bundled emoticon zip from the app assets into an internal folder and then reports it to
 * ECTKApplication.eControl as downloaded. The zip is named "<emoIdx>.zip", and the same name is
 * used for the asset and for the copied file.
 */
package com.caldero.emoticon.util

import android.content.Context
import com.caldero.application.ECTKApplication
import com.caldero.storage.FileUtil
import java.io.File
import java.io.FileOutputStream

object EmoUtil {
    /**
     * The copy runs only when eControl.isValidEmoticon returns false. downloadCompleted is called
     * only when the copy returns true, with an empty callback.
     */
    fun setCopyBasicEmoticonFile(context: Context, emoIdx: String) {
        if (!ECTKApplication.eControl.isValidEmoticon(context, emoIdx, -1)) {
            if (zipFilecopy(context, emoIdx)) {
                ECTKApplication.eControl.downloadCompleted(context, emoIdx, null) {
                }
            }
        }
    }

    // Assets에 저장된 zip 파일을 내부 폴더로 복사
    private fun zipFilecopy(context: Context, folderNm: String): Boolean {
        try {
            val zipPath = "${folderNm}.zip"
            val zipFolder = FileUtil.getInternalFolder(folderNm)
            if (!zipFolder.exists()) zipFolder.mkdirs()
            val targetFile = File(zipFolder, zipPath)
            // in,output stream을 열어서 복사 시작
            FileOutputStream(targetFile).use { outputStream ->
                context.assets.open(zipPath).use {
                    val SIZE = 1024
                    val buff = ByteArray(SIZE)
                    var len: Int

                    // InputStream.read returns -1 at the end of the stream, so any value of 0 or
                    // below ends the loop and only the bytes actually read are written.
                    while (true) {
                        len = it.read(buff)
                        if (len > 0) {
                            outputStream.write(buff, 0, len)
                        } else {
                            break
                        }
                    }
                    outputStream.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
}
