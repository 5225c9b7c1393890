/*
 * Copies bitmaps and files into shared device storage, downloads URLs through DownloadManager, and
 * opens saved attachments with a view intent. Each save entry point picks one of two routes from
 * FileUtil.isLegacy. The legacy route writes with File streams under the external storage root.
 * The scoped route inserts a MediaStore row with IS_PENDING set to 1, writes through the content
 * resolver, then sets IS_PENDING back to 0. Output lands in a "JiTalk" subfolder of the given
 * directory. Download state is shared object-wide: one lazily created DownloadManager, the last
 * queue id and a map from queue id to message id.
 */
package com.caldero.storage

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.caldero.R
import com.caldero.permission.PermissionUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StorageUtil {

    /**
     * Created on the first download from the application context, then reused by every later
     * download.
     */
    var mDownloadManager: DownloadManager? = null

    /**
     * Maps a DownloadManager queue id to the message id that asked for it. Entries are only ever
     * added in this object, and only when msgId > 0.
     */
    val mDownloadMap = mutableMapOf<Long, Long>()

    /**
     * Holds the id from the most recent enqueue, or -1 when the manager was null. Each download
     * overwrites it.
     */
    var mDownloadQueueId: Long = -1L

    /**
     * Save a bitmap into the shared storage folder of the device
     */
    fun saveImageToStorage(
        context: Context,
        bitmap: Bitmap,
        mimeType: String = "image/jpeg",
        filename: String = FileUtil.initFileName("jpg"),
        directory: String = Environment.DIRECTORY_PICTURES,
    ) {
        // A new IO scope is created on each call and its job is not returned. The method therefore
        // returns before the image is written, and the caller gets no completion or error signal.
        val mCoroutineScope = CoroutineScope(Dispatchers.IO)

        mCoroutineScope.launch {
            // The legacy route writes a File and then runs a media scan. The other route inserts
            // into MediaStore.Images.
            if (FileUtil.isLegacy) {
                saveImageToStorageLegacy(context, bitmap, mimeType, filename, directory)
            } else {
                saveImageToStorageQ(context, bitmap, mimeType, filename, directory)
            }
        }

    }

    /**
     * Save file from shared from other App into local device folder
     */
    @Throws(IOException::class)
    fun saveFileToStorage(
        context: Context,
        file: File,
        fileNm: String,
        directory: String,
    ) {
        // Unlike saveImageToStorage, this runs on the caller's thread and lets IOException reach
        // the caller.
        if (FileUtil.isLegacy) {
            saveFileToStorageLegacy(context, file, fileNm, directory)
        } else {
            saveFileToStorageQ(context, file, fileNm, directory)
        }
    }

    /**
     * save image files in scope storage
     */
    private suspend fun saveImageToStorageQ(
        _context: Context,
        _bitmap: Bitmap,
        _mimeType: String,
        _filename: String,
        _folderType: String
    ) {
        // The cast throws ClassCastException unless the context is an AppCompatActivity. When the
        // permission check returns false, nothing is written and no error is raised.
        if (PermissionUtil.checkStoragePermission(_context as AppCompatActivity)) {
            withContext(Dispatchers.IO) {
                // IS_PENDING = 1 hides the new row from other apps until the bytes are written and
                // the flag is cleared below.
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, _filename)
                    put(MediaStore.Images.Media.MIME_TYPE, _mimeType)
                    // With the default directory this becomes "Pictures/JiTalk".
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        "${_folderType}/JiTalk"
                    )
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }

                val resolver = _context.contentResolver

                // insert may return null. The let block is then skipped and nothing is written.
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

                return@withContext uri?.let {
                    val stream = resolver.openOutputStream(it)

                    // The bitmap is always compressed as FileUtil.JPEG at quality 100. _mimeType
                    // only fills the MediaStore column.
                    stream?.let { oStream ->
                        _bitmap.compress(FileUtil.JPEG, 100, oStream)
                        oStream.close()
                    }

                    // The values are cleared so the update changes only IS_PENDING, which makes
                    // the item visible. This update also runs when openOutputStream returned null.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(it, values, null, null)
                }
            }
        }
    }

    /**
     * save image files in non-scoped storage
     */
    private suspend fun saveImageToStorageLegacy(
        _context: Context,
        _bitmap: Bitmap,
        _mimeType: String,
        _filename: String,
        _folderType: String
    ) {
        if (PermissionUtil.checkStoragePermission(_context as AppCompatActivity)) { // permission granted
            // The path is the external storage root plus the folder, for example
            // "<root>/Pictures/JiTalk" for DIRECTORY_PICTURES.
            withContext(Dispatchers.Default) {
                val imagesDir =
                    "${Environment.getExternalStorageDirectory().absolutePath}/${_folderType}/JiTalk"
                val dir = File(imagesDir)

                // The result of mkdirs is not checked. A failure only surfaces when
                // FileOutputStream cannot open the file.
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val file = File(dir, _filename)

                FileOutputStream(file).use { fOut ->
                    _bitmap.compress(FileUtil.JPEG, 100, fOut)
                    fOut.flush()
                }

                // The scan registers the new file so media apps can list it. The null callback
                // means no notice arrives when it finishes.
                MediaScannerConnection.scanFile(
                    _context,
                    arrayOf(file.absolutePath),
                    arrayOf(_mimeType),
                    null
                )
            }
        }
    }

    // Copies the file into the MediaStore downloads collection.
    @Throws(IOException::class)
    private fun saveFileToStorageQ(
        context: Context,
        orgFile: File,
        tFileNm: String,
        folderType: String
    ) {
        val resolver = context.contentResolver

        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, tFileNm)
            put(MediaStore.Downloads.MIME_TYPE, FileUtil.getMimeTypeStr(orgFile.extension))
            // MediaStore.Video.Media.RELATIVE_PATH is the shared MediaColumns relative_path
            // column, so it applies to this Downloads row as well.
            put(
                MediaStore.Video.Media.RELATIVE_PATH,
                "${folderType}/JiTalk"
            )
            put(MediaStore.Downloads.IS_PENDING, 1)
        }

        // A null insert result throws NullPointerException here, not IOException.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!

        // This opens a writable descriptor for the new row. A null descriptor also ends in
        // NullPointerException.
        resolver.openFileDescriptor(uri, "w", null).use { pfd ->
            val fileDescriptor = pfd!!.fileDescriptor
            FileOutputStream(fileDescriptor).use { targetStream ->
                FileInputStream(orgFile).use { inputStream ->
                    var b: Int = inputStream.read()
                    // The file is copied one byte per read and write call. read returns -1 at end
                    // of file.
                    while (b != -1) {
                        targetStream.write(b)
                        b = inputStream.read()
                    }
                }
                targetStream.close()
            }
        }
        // If the copy above throws, this step is never reached and the row stays pending.
        values.clear()


        values.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }

    // Copies the file into the given folder using file channels.
    @Throws(IOException::class)
    private fun saveFileToStorageLegacy(
        _context: Context,
        orgFile: File,
        tFileNm: String,
        folderType: String
    ) {
        // The same AppCompatActivity cast and silent no-op on a refused permission apply as in the
        // image methods.
        if (PermissionUtil.checkStoragePermission(_context as AppCompatActivity)) { // permission granted
            // The source is opened before the name check, so a missing orgFile throws
            // FileNotFoundException first.
            val inputStream = FileInputStream(orgFile)
            val folderPath =
                "${Environment.getExternalStorageDirectory().absolutePath}/${folderType}/JiTalk"
            val tFile = File(folderPath, tFileNm)
            // This rejects names that resolve outside the folder. For example, "../x.pdf" resolves
            // beside JiTalk, so the stream is closed and IOException is thrown.
            if (!isInsideDir(File(folderPath), tFile)) {
                inputStream.close()
                throw IOException("Invalid file name: $tFileNm")
            }
            val dir = File(folderPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            inputStream.use {
                FileOutputStream(tFile).use { toStream ->
                    val fromChannel = inputStream.channel
                    val toChannel = toStream.channel
                    // A single transferTo call may move fewer than size() bytes, so the call is
                    // repeated until all bytes are copied.
                    val total = fromChannel.size()
                    var position = 0L
                    while (position < total) {
                        val moved = fromChannel.transferTo(position, total - position, toChannel)
                        // A zero count stops the loop so it cannot spin forever. The copy then
                        // ends early without an exception.
                        if (moved <= 0) {
                            break
                        }
                        position += moved
                    }
                }
            }
        }
    }

    // Copies the content behind the uri into external or internal storage.
    fun saveFileFromUri(context: Context, uri: Uri, fileNm: String, isExternal: Boolean, directory: String):Boolean {
        // Every exception is caught and turned into a false result. Output streams that were
        // opened before the failure are not closed here.
        try {
            // A null stream skips the block below and the method returns false.
            val inputStream = context.contentResolver?.openInputStream(uri)
            // The target is either FileUtil.getExternalStorage(directory) or
            // FileUtil.internalPath.
            val tFilePath = if (isExternal) FileUtil.getExternalStorage(directory) else FileUtil.internalPath

            inputStream?.use { iStream ->
                val tFile = File("$tFilePath/$fileNm")
                // This is the same canonical containment check used in saveFileToStorageLegacy. A
                // name that leaves the directory makes the method return false.
                if (!isInsideDir(File("$tFilePath/"), tFile)) {
                    iStream.close()
                    return false
                }
                val outStream = FileOutputStream(tFile)

                val bufferedInputStream = BufferedInputStream(iStream)
                val bufferedOutputStream = BufferedOutputStream(outStream)

                // Data moves in 1024-byte chunks with a flush after each write. The loop stops
                // when read returns -1.
                val buf = ByteArray(1024)
                var read = bufferedInputStream.read(buf)
                while (read > 0) {
                    bufferedOutputStream.write(buf, 0, read)
                    bufferedOutputStream.flush()
                    read = bufferedInputStream.read(buf)
                }

                bufferedOutputStream.close()
                outStream.close()

                // Because use is inline, this return leaves saveFileFromUri itself, not just the
                // lambda.
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is reached when the input stream is null or when any exception was caught.
        return false
    }

    fun downloadFileFromURL(context: Context, msgId: Long, url: String, _fileNm: String) {
        var fileNm = _fileNm

        if (PermissionUtil.checkStoragePermission(context as AppCompatActivity)) { // permission granted
            if (fileNm.isEmpty()) {
                val sArray = url.split(".")
                fileNm = FileUtil.initFileName(sArray[(sArray.size - 1)])
            }

            // The MIME category chooses the base folder. Anything that is not an image, video or
            // audio file goes to the downloads path.
            val mimeTypeEnum = FileUtil.getMimeTypeEnum(fileNm)
            val mediaType = when (mimeTypeEnum) {
                FileUtil.MIME_TYPE.IMAGE -> FileUtil.getPicturesPath
                FileUtil.MIME_TYPE.VIDEO -> FileUtil.getMoviesPath
                FileUtil.MIME_TYPE.AUDIO -> FileUtil.getAudioPath
                else -> FileUtil.getDownLoadPath
            }

            if (mDownloadManager == null) {
                mDownloadManager = context.applicationContext
                    .getSystemService(AppCompatActivity.DOWNLOAD_SERVICE) as DownloadManager
            }

            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileNm)// Title of the Download Notification
                .setDescription("Downloading")// Description of the Download Notification
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setAllowedOverRoaming(true) // Set if download is allowed on roaming network
                .setAllowedOverMetered(true) // Set if download is allowed on Mobile network

            // Special characters are removed only from the stored file name. The notification
            // title keeps fileNm as given.
            val removeSpecial = FileUtil.removeSpicalChar(fileNm)
            // On the legacy route mediaType serves as a parent path for a file Uri. On the other
            // route it is the public directory type.
            if (FileUtil.isLegacy) {
                request.setDestinationUri(
                    Uri.fromFile(
                        File(
                            mediaType,
                            "JiTalk/$removeSpecial"
                        )
                    )
                )
            } else {
                request.setDestinationInExternalPublicDir(
                    mediaType,
                    "JiTalk/$removeSpecial"
                )//Storage directory and name of the downloaded file
            }

            // enqueue returns the queue id that DownloadManager broadcasts report when the
            // download completes.
            mDownloadQueueId = mDownloadManager?.enqueue(request) ?: -1L

            // Only positive message ids are recorded, so a queue id found in the map always
            // belongs to a message.
            if (msgId > 0) {
                mDownloadMap[mDownloadQueueId] = msgId
            }
        }
    }

    /**
     * Open an attachment downloaded from server.
     */
    fun openSavedAttachment(context: Context, downLoadFileUri: Uri?, attachmentMimeType: String?) {
        // Open attachment.
        downLoadFileUri?.let {
            // The read grant lets the viewer app read a content Uri. NEW_TASK allows the start
            // from a non-activity context.
            val openAttachmentIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(it, attachmentMimeType)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // When no app can handle the Uri or type, the exception is logged and a toast is shown
            // instead.
            try {
                context.startActivity(openAttachmentIntent)
            } catch (e: Exception) {
                Log.e("openSavedAttachment_error", e.toString())
                Toast.makeText(context,
                    context.getString(R.string.unable_to_open_file),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    fun openDownloadedAttachment(context: Context, uriStr:String, file: File) {
        // On Q and above the Uri comes from FileProvider and uriStr is ignored. getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        // Below Q, uriStr is parsed and file only supplies the extension for the MIME type.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileProvider.getUriForFile(context, "com.caldero.fileprovider", file);
        } else {
            Uri.parse(uriStr)
        }

        // Open attachment.
        uri?.let {
            val openAttachmentIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(it, FileUtil.getMimeTypeStr(file.extension))
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            try {
                context.startActivity(openAttachmentIntent)
            } catch (e: Exception) {
                Log.e("openDownloadedAttachment_error", e.toString())
                Toast.makeText(context,
                    context.getString(R.string.unable_to_open_file),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun isInsideDir(baseDir: File, target: File): Boolean {
        // canonicalPath resolves ".." and symlinks. For example, base "/a/JiTalk" and target
        // "/a/JiTalk/../x" give "/a/x", which lacks the prefix "/a/JiTalk/", so the result is
        // false.
        val basePath = baseDir.canonicalPath
        // The trailing separator stops "/a/JiTalkOther" from matching. It also makes a target
        // equal to the base return false.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalPath.startsWith(prefix)
    }

    /**
     * Copy an asset file to internal storage
     */
    fun saveAssetsFileToInternalStorage(context: Context, fileName: String): File? {
        try {
            // fileName names both the asset and the output file under FileUtil.internalPath. An
            // existing file with that name is overwritten.
            val file = File(FileUtil.internalPath, fileName)
            FileOutputStream(file).use { output ->
                context.assets.open(fileName).use { inputStream ->
                    val buffer = ByteArray(1024)
                    var size: Int
                    do {
                        // The asset input stream is closed by use. The loop ends when read returns -1.
                        size = inputStream.read(buffer)
                        if (size <= 0) {
                            break
                        }
                        output.write(buffer, 0, size)
                    } while (true)
                }
                output.close()
            }
            // Any exception returns null instead. A partly written file may remain on disk.
            return file
        } catch (e: Exception) {
            Log.e("saveInternalFileToStorage_error", e.toString())
            e.printStackTrace()
        }
        return null
    }

}
