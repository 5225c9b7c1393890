/*
 * Resolves app storage locations, classifies files by MIME type, and turns shared or picked URIs
 * into usable files, paths or extensions. The shared vals at the top are computed once when the
 * object is first used, and they pick pre-Android-10 file paths or MediaStore collection URIs.
 * getFileExists reads a stored download record and checks it against storage through one of two
 * private lookups, chosen by isLegacy. getPath and copyFile take a URI from another app: they
 * either read a filesystem path from a provider or copy the content into this app's cache,
 * external files or pictures directory and return that copy's location.
 */
package com.caldero.storage

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.caldero.application.ECTKApplication
import com.caldero.library.ECTKTableDBbase
import com.caldero.storage.model.FileData

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.nio.channels.FileChannel

object FileUtil {
    const val ROOT_DIR = "JiTalk"
    const val DOT = "."
    const val UNDER = "_"
    const val L = "/"
    const val JPG = "jpg"
    val JPEG = Bitmap.CompressFormat.JPEG
    const val IMG_TYPE = "image/*"
    const val VIDEO_TYPE = "video/*"
    const val JPGE_TYPE = "image/jpeg"
    const val ALL_TYPE = "*/*"
    /**
     * Coarse category used to choose a storage collection; getMimeTypeEnum falls back to FILE for
     * anything that is not image, video or audio.
     */
    enum class MIME_TYPE{
        IMAGE,
        AUDIO,
        VIDEO,
        FILE
    }
    /**
     * Evaluated once at object initialization, so every branch below that reads it follows the
     * same storage model for the life of the process.
     */
    val isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    /**
     * These vals read ECTKApplication.INSTANCE during object initialization, so FileUtil must not
     * be touched before that instance is available.
     */
    val cachePath = ECTKApplication.INSTANCE.cacheDir // 내부 사용
    val internalPath = ECTKApplication.INSTANCE.filesDir // 내부 사용
    /**
     * Each getter runs its helper once at object initialization, which may create the directory as
     * a side effect; later changes on disk are not reflected in the cached string.
     */
    val getPicturesPath = if(isLegacy) picturesPathLegacy() else picturesPathQ()
    val getMoviesPath = if(isLegacy) moviesPathLegacy() else moviesPathQ()
    val getAudioPath = if(isLegacy) audioPahLegacy() else audioPathQ()
    val getDownLoadPath = if(isLegacy) downloadPathLegacy() else downloadPathQ()

    /**
     * Only the Q branch of getFileExists reads these values, where they are MediaStore collection
     * URIs used as query roots.
     */
    private val getPicturesUri = if(isLegacy) picturesUriLegacy() else picturesUriQ()
    private val getMoviesUri = if(isLegacy) moviesUriLegacy() else moviesUriQ()
    private val getAudioUri = if(isLegacy) audioUriLegacy() else audioUriQ()
    private val getDownLoadUri = if(isLegacy) downloadUriLegacy() else downloadUriQ()
    /**
     * Creates the folder, including missing parents, on first request, so callers can write into
     * it straight away.
     */
    fun getInternalFolder(folderNm : String):File{ // 내부 앱 폴더
        return File(internalPath, folderNm).apply {
            if(!this.exists()) this.mkdirs()
        }
    }
    /**
     * The app folder goes below the given directory, for example "Download" gives "<external
     * root>/Download/JiTalk".
     */
    fun getExternalStorage(directory : String) : File{ // JITalk 폴더
        return File(Environment.getExternalStorageDirectory().path + L + directory + L + ROOT_DIR).apply {
            if(!this.exists()) this.mkdirs()
        }
    }

    /**
     * Builds a File from the bare directory name constant, creates it if it is absent, and returns
     * its path as given.
     */
    private fun picturesPathQ() : String{
        return File(Environment.DIRECTORY_PICTURES).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    /**
     * Absolute path under the external storage root, created if missing; the other legacy path
     * helpers follow the same pattern.
     */
    private fun picturesPathLegacy() : String{
        return File(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_PICTURES).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun moviesPathQ() : String{
        return File(Environment.DIRECTORY_MOVIES).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun moviesPathLegacy() : String{
        return File(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_MOVIES).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun audioPathQ() : String{
        return File(Environment.DIRECTORY_MUSIC).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun audioPahLegacy() : String{
        return File(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_MUSIC).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun downloadPathQ() : String{
        return File(Environment.DIRECTORY_DOWNLOADS).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    private fun downloadPathLegacy() : String{
        return File(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_DOWNLOADS).apply {
            if(!this.exists()) this.mkdirs()
        }.path
    }
    /**
     * Returns the MediaStore images collection, which getFileInfoFromRepositoryQ queries by
     * display name.
     */
    private fun picturesUriQ() : Uri{
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    /**
     * Parses a plain filesystem path, so the resulting Uri has no scheme.
     */
    private fun picturesUriLegacy() : Uri{
        return Uri.parse(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_PICTURES)
    }
    private fun moviesUriQ() : Uri{
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }
    private fun moviesUriLegacy() : Uri{
       return Uri.parse(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_MOVIES)
    }
    private fun audioUriQ() : Uri{
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }
    private fun audioUriLegacy() : Uri{
        return Uri.parse(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_MUSIC)
    }
    private fun downloadUriQ() : Uri{
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI
    }
    private fun downloadUriLegacy() : Uri{
        return Uri.parse(Environment.getExternalStorageDirectory().path + L + Environment.DIRECTORY_DOWNLOADS)
    }

    // 이미지, SharedFile 초기 name값 설정
    fun initFileName(extension : String):String{
        // The name is the current time in milliseconds plus the extension, for example
        // "1700000000000.jpg"; two calls in the same millisecond give the same name.
        val currentTime = System.currentTimeMillis()
        return "$currentTime$DOT$extension"
    }

    // 파일 선별 enum
    fun getMimeTypeEnum(path : String) : MIME_TYPE{
        var type = MIME_TYPE.FILE
        // The guess uses only the name's extension, for example "a.png" gives "image/png" and so
        // IMAGE; a null guess keeps FILE.
        URLConnection.guessContentTypeFromName(path)?.let{
            type = when{
                it.startsWith("image") -> MIME_TYPE.IMAGE
                it.startsWith("video") -> MIME_TYPE.VIDEO
                it.startsWith("audio") -> MIME_TYPE.AUDIO
                else -> MIME_TYPE.FILE
            }
        }
        return type
    }
    // FileShare 파일 선별
    fun getMimeTypeStr(extension : String) : String{
        return when(extension.lowercase()){
            // IMAGE
            "jpeg", "jpg" -> IMG_TYPE
            "png" -> IMG_TYPE
            "tiff" -> IMG_TYPE
            "gif" -> IMG_TYPE
            "bmp" -> IMG_TYPE
            // VIDEO
            "ts" -> VIDEO_TYPE
            "mov" -> VIDEO_TYPE
            "mp4" -> VIDEO_TYPE
            "mpeg" -> VIDEO_TYPE
            "avi" -> VIDEO_TYPE
            "wmv" -> VIDEO_TYPE
            "mkv" -> VIDEO_TYPE
            // AUDIO
            "mp3" -> "audio/*"
            "m4a" -> "audio/*"
            "m3u", "pls" -> "audio/*"
            "wma" -> "audio/*"
            "ogg" -> "audio/*"
            "flac" -> "audio/*"
            "wav" -> "audio/*"
            "3gp" -> "audio/*"
            // Document
            "doc", "docx" -> "application/msword"
            "pdf" -> "application/pdf"
            "ppt", "pptx" -> "application/vnd.ms-powerpoint"
            "xls", "xlsx" -> "application/vnd.ms-excel"
            "txt" -> "text/*"
            "hwp" -> "application/hwp"
            else -> "unKonwn"
        }
    }

    fun getFileExists(context: Context,mimeType: FileUtil.MIME_TYPE, msgId : Long) : FileData?{
        // Without a stored download record for msgId, the function skips the block and returns
        // null; with one, the record's name, modifier and size must all match what storage holds.
        ECTKTableDBbase.ShareInstance().getFileDownload(msgId)?.let {
            return if(isLegacy)
                getFileInfoFromRepositoryLegacy(context, when(mimeType){
                    MIME_TYPE.IMAGE -> getPicturesPath
                    MIME_TYPE.VIDEO -> getMoviesPath
                    MIME_TYPE.AUDIO -> getAudioPath
                    else -> getDownLoadPath
                }, it.name , it.modifier , it.size)
            else getFileInfoFromRepositoryQ(context, when(mimeType){
                MIME_TYPE.IMAGE -> getPicturesUri
                MIME_TYPE.VIDEO -> getMoviesUri
                MIME_TYPE.AUDIO -> getAudioUri
                else -> getDownLoadUri
            }, it.name , it.modifier , it.size)
        }
        return null
    }
    // 10 미만용
    private fun getFileInfoFromRepositoryLegacy( context: Context, path : String, fileName: String,fileModifyDtm: Long, fileSize: Long) : FileData?{
        // Looks inside a JiTalk subfolder of the chosen media path, creating that folder as a side
        // effect even when the file is absent.
        val file = File(File(path + L +"JiTalk").apply { if(!this.exists()) this.mkdirs() },fileName)
        // All three checks must hold, so a file with the same name but a different timestamp or
        // length counts as not downloaded.
        if(file.exists() && file.lastModified() == fileModifyDtm && file.length() ==  fileSize) {
            // The returned uri is a content URI from FileProvider under the fixed authority, not a
            // file path.
            return FileData(
                uri = FileProvider.getUriForFile(context, "com.caldero.fileprovider",file),
                type = getMimeTypeStr(file.extension),
                name = file.name,
                size = file.length(),
                modifier = file.lastModified()
            )
        }
        return null
    }
    // 10 이상용
    private fun getFileInfoFromRepositoryQ(context: Context, uri: Uri, fileName: String,fileModifyDtm: Long, fileSize: Long) : FileData?{
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE
        )
        // The file name is passed as a LIKE pattern, and characters such as "_" or "%" act as
        // wildcards there, so more rows than the exact name can come back.
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
        val selectionArgs = arrayOf(fileName)
        context.contentResolver.query(uri, projection, selection, selectionArgs, null, null)?.use{ cursor->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
            val modifyDtmColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
            // The loop scans every returned row and returns the first whose name, time and size
            // exactly match, which filters out wildcard matches.
            while(cursor.moveToNext()){
                val id = cursor.getLong(idColumn)
                val name = cursor.getString(nameColumn)
                val mimeType = cursor.getString(mimeTypeColumn)
                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds, for example
                // 1,700,000,000 becomes 1,700,000,000,000; a stored modifier that is not a whole
                // number of seconds never matches.
                val modifyDtm = cursor.getLong(modifyDtmColumn)*1000
                // A null size column reads as 0, which only matches a recorded size of 0.
                val size = if (!cursor.isNull(sizeColumn)) cursor.getLong(sizeColumn) else 0L
                // The row id appended to the collection URI gives that item's own content URI.
                val contentUri = Uri.withAppendedPath(uri, "$id")
                if(name == fileName && modifyDtm == fileModifyDtm && size == fileSize){
                    return FileData(
                        uri = contentUri,
                        name = name,
                        type = mimeType,
                        size = size,
                        modifier = modifyDtm
                    )
                }
            }
        }
        return null
    }

    fun getFileExtension(context: Context, uri: Uri, ) : String?{
        // A file URI yields the extension from its path, a content URI asks the resolver, and any
        // other scheme gives null.
        return when(uri.scheme){
            // uri.path is asserted non-null, so a file URI without a path throws here.
            ContentResolver.SCHEME_FILE -> File(uri.path!!).extension
            ContentResolver.SCHEME_CONTENT -> getCursorContent(context,uri)
            else -> null
        }
    }
    private fun getCursorContent(context: Context, uri: Uri) : String?{
        try {
            // The query only confirms that the provider has a row; the extension itself comes from
            // the resolver's MIME type, for example "image/jpeg" mapped to "jpg".
            context.contentResolver.query(uri,null,null,null,null)?.use { cursor ->
                return MimeTypeMap.getSingleton().let { mime ->
                    if(cursor.moveToFirst())
                        mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
                    else
                        null
                }
            }
        }catch (e: Exception){
            // Any failure from the query or provider returns null, the same as an empty cursor.
            return null
        }
        return null
    }

    fun copyFile(uri : Uri, name: String) : File{
        // The copy lands in the app-specific external files directory.
        val externalDir = ECTKApplication.INSTANCE.getExternalFilesDir(null)

        var pfd: ParcelFileDescriptor? = null
        var inputStream : FileInputStream? = null

        try {
            // If opening throws FileNotFoundException, the trace is printed and inputStream stays
            // null, so the later transfer is skipped.
            pfd = ECTKApplication.INSTANCE.contentResolver?.openFileDescriptor(uri,"r")
            inputStream = FileInputStream(pfd?.fileDescriptor)
        }catch (e: FileNotFoundException){
            e.printStackTrace()
        }
        // Special characters are stripped first and then only the last path segment is kept, so
        // "dir/my file.pdf" becomes "myfile.pdf" directly in externalDir.
        val file = File(externalDir, File(removeSpicalChar(name)).name)
        val source = inputStream?.channel
        var destination: FileChannel? = null
        try {
            // Opening the output stream creates or truncates the target file before any bytes are
            // copied.
            destination = FileOutputStream(file).channel
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            // Copies the whole source channel, from offset 0 for its full size, in one transferTo
            // call.
            source?.transferTo(0, source.size(), destination!!)
        } finally {
            // Channels are closed before their streams and the descriptor, and the finally block
            // runs even when the transfer throws.
            source?.close()
            destination?.close()
            inputStream?.close()
            pfd?.close()
        }
        return file
    }
    /**
     * Removes six characters everywhere in the string, for example "my file [1].jpg" becomes
     * "myfile1.jpg".
     */
    fun removeSpicalChar(str : String): String {
        return str.replace(" ","")
            .replace("+","")
            .replace("[","")
            .replace("]","")
            .replace("#","")
            .replace("'","")
    }

    /**
     * Dispatches on document authority first, then on content and file schemes; any branch that
     * neither returns nor matches, or whose exception is caught and printed, ends at the final
     * null.
     */
    fun getPath(context : Context, uri: Uri) : String?{
        var path : String? = null
        when{
            DocumentsContract.isDocumentUri(context, uri) -> when{
                isExternalStorageDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A document id such as "primary:DCIM/a.jpg" splits into the volume and
                    // relative path, giving "<external root>/DCIM/a.jpg"; other volumes return
                    // nothing from this branch.
                    val split = docId.split(":").toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                isDownloadsDocument(uri) -> try {
                    val id = DocumentsContract.getDocumentId(uri)
                    // From Android 10 on, the content is copied into the cache under its display
                    // name and the cache path is returned, instead of reading the DATA column.
                    path = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                        val file = getCacheFile(context, getFileMetaData(context, uri))
                        val inputStream = context.contentResolver.openInputStream(uri)
                        if(inputStream != null) writeFile(inputStream,file)
                        file.absolutePath
                    }else{
                        // The document id must parse as a number; otherwise valueOf throws, the
                        // catch prints it and the method falls through to null.
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),java.lang.Long.valueOf(id))
                        getDataColumn(context, contentUri, null, null)
                    }
                    return path
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                isMediaDocument(uri) -> try {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    // An id such as "image:42" selects the images collection and queries it by _id
                    // 42; an unrecognized prefix returns null at once.
                    val type = split[0]
                    val contentUri: Uri? = when {
                        "image".equals(type, ignoreCase = true) -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video".equals(type, ignoreCase = true) -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio".equals(type, ignoreCase = true) -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        "document".equals(type, ignoreCase = true) -> MediaStore.Files.getContentUri("external")
                        else -> return null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return getDataColumn(context, contentUri, selection, selectionArgs)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Content from this authority is copied into the cache as well, and the copy's
                // path is returned.
                isGoogleCloudUri(uri) -> try {
                    val file = getCacheFile(context, getFileMetaData(context, uri))
                    val inputStream = context.contentResolver.openInputStream(uri)
                    if(inputStream != null) writeFile(inputStream,file)
                    return file.absolutePath
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "content".equals(uri.scheme, ignoreCase = true) -> {
                try {
                    when{
                        // For this authority the last path segment itself is returned as the path.
                        isGooglePhotosUri(uri) -> return uri.lastPathSegment.toString()
                        isNeverCloudUri(uri) -> {
                            uri.path?.let{
                                // The "/external_files" prefix of the URI path is swapped for the
                                // external storage root to form a filesystem path.
                                return it.replace("/external_files",
                                Environment.getExternalStorageDirectory().absolutePath)
                            }
                        }
                        // The content is copied to a new JPEG in the pictures path, and that
                        // copy's path is returned; a failed or empty copy falls through to null.
                        isKakaoCloudUri(uri) ->{
                            // convertUri 진행
                            getConvertUri(context,uri)?.let { return it.path }
                        }
                        else -> return getDataColumn(context, uri, null, null)
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            "file".equals(uri.scheme, ignoreCase = true) -> {
                return uri.path
            }
        }
        return null
    }

    /**
     * Each of these checks compares the URI authority with one fixed provider string and nothing
     * else.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }
    private fun isDownloadsDocument(uri: Uri) : Boolean{
        return "com.android.providers.downloads.documents" == uri.authority
    }
    private fun isMediaDocument(uri: Uri) : Boolean{
        return "com.android.providers.media.documents" == uri.authority
    }
    private fun isKakaoCloudUri(uri: Uri) : Boolean{
        return "com.kakao.talk.FileProvider" == uri.authority
    }
    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
    private fun isGoogleCloudUri(uri: Uri) : Boolean{
        return "com.nhn.android.ndrive.fileprovider" == uri.authority
    }
    private fun isNeverCloudUri(uri: Uri) : Boolean{
        return "com.google.android.apps.docs.storage" == uri.authority
    }
    // 캐시 폴더 안의 파일 생성 (표시 이름의 경로 부분 제외)
    private fun getCacheFile(context: Context, name: String) : File{
        // Both sides are canonical, so the parent check compares resolved paths.
        val cacheDir = context.cacheDir.canonicalFile
        // Only the last name segment is used, so "a/b/c.pdf" becomes "c.pdf"; a name like ".."
        // resolves above the cache directory and the check below throws IOException.
        val file = File(cacheDir, File(name).name).canonicalFile
        if(file.parentFile != cacheDir) throw IOException("Invalid file name: $name")
        return file
    }
    // uri의 표시 이름(DISPLAY_NAME) 조회
    private fun getFileMetaData(context : Context, uri: Uri) : String{
        var fileName =""
        var cursor: Cursor? = null
        try{
            // Takes DISPLAY_NAME from the first row; a missing row or a query failure leaves the
            // name empty.
            cursor = context.contentResolver.query(uri,null,null,null,null,null)
            if(cursor != null){
                if(cursor.moveToFirst()){
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    fileName = cursor.getString(index)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            cursor?.close()
        }
        return fileName
    }
    /**
     * Closes the caller's inputStream as well as its own output, so the stream must not be reused
     * afterwards.
     */
    private fun writeFile(inputStream : InputStream, file : File){
        var output : OutputStream? = null
        try{
            output = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var size = inputStream.read(buffer)
            // read returns -1 at end of stream, which stops the loop; a failure partway leaves a
            // partial file, and the exception is only printed.
            while(size > 0){
                output.write(buffer, 0, size)
                size = inputStream.read(buffer)
            }
        }catch(e: Exception){
            e.printStackTrace()
        }finally {
            try{
                output?.close()
                inputStream.close()
            }catch(e : IOException){
                e.printStackTrace()
            }
        }
    }
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        // Only the DATA column is requested, and the first row's value is returned as the path.
        var column = MediaStore.Files.FileColumns.DATA
        val projection = arrayOf(column)
        try {
            // Returning here still runs the finally block, but cursor is null at that point, so
            // nothing is closed.
            if (uri == null) return null
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun getConvertUri(context: Context, imgUri: Uri?) : Uri?{
        // The target name comes from initFileName, so each conversion writes a new timestamped
        // JPEG in the pictures path.
        val file = File(getPicturesPath, initFileName(JPG))
        return try {
            // If the resolver returns a null stream, the use block is skipped and no file is
            // written.
            context.contentResolver.openInputStream(imgUri!!).let { stream ->
                stream?.use { inputStream ->
                    FileOutputStream(file).use { output ->
                        val buf = ByteArray(1024)
                        var len: Int
                        while (inputStream.read(buf).also { len = it } > 0) {
                            output.write(buf, 0, len)
                        }
                    }
                }
            }
            // Returns a file-scheme URI only when bytes were written; an empty or never-created
            // file gives null.
            if (file.length() > 0) {
                val builder = Uri.Builder()
                    .scheme("file")
                    .path(file.absolutePath)
                builder.build()
            } else{
                null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
