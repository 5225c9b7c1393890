/*
 * Uploads one file as a multipart/form-data body in the field "uploadedfile" and returns the
 * server's response text. getJSON writes the opening boundary and part headers, streams the file
 * in chunks of at most 1024 bytes, and writes the closing boundary. It reads the reply through
 * readStream only when the status is 200. Any other status, or any exception along the way, yields
 * an empty string, and an exception's stack trace is printed.
 */
package com.caldero.hwadu

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlin.io.forEachLine

object HttpURLCon {

    @JvmStatic
    fun getJSON(serverURL: String, file: File): String {
        var result = ""
        // Only the last "/" segment becomes the part's filename, so "/sdcard/pics/a.jpg" is sent
        // as "a.jpg".
        val mPaths = file.toString().split("/")
        var connection: HttpURLConnection
        var inputStream: BufferedInputStream
        var fileInputBytes: FileInputStream? = null
        val lineEnd = "\r\n"
        val twoHyphens = "--"
        val boundary = "*****"

        try {
            fileInputBytes           = FileInputStream(file)
            val url                  = URL(serverURL)

            connection = url.openConnection() as HttpURLConnection
            connection.doInput       = true
            connection.doOutput      = true
            connection.useCaches     = false
            connection.requestMethod = "GET"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")

            val request = DataOutputStream(connection.outputStream)
            request.writeBytes("$twoHyphens$boundary$lineEnd")
            request.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + mPaths[mPaths.size - 1] + "\"$lineEnd")
            request.writeBytes(lineEnd)

            // The chunk size follows available(), so a 3000-byte file is read as 1024, 1024 and
            // 952 bytes; the loop ends when a read returns 0 or -1.
            var bytes = Math.min(fileInputBytes.available(), 1024)
            var buffer = ByteArray(bytes)

            var bytesRead = fileInputBytes.read(buffer, 0, bytes)

            while (bytesRead > 0)
            {
                request.write(buffer, 0, bytes)
                bytes = Math.min(fileInputBytes.available(), 1024)
                bytesRead = fileInputBytes.read(buffer, 0, bytes)
            }
            request.writeBytes(lineEnd)
            request.writeBytes("$twoHyphens$boundary$twoHyphens$lineEnd")

            fileInputBytes.close()
            request.flush()
            request.close()

            if (connection.responseCode == HttpURLConnection.HTTP_OK)
            {
                inputStream = BufferedInputStream(connection.inputStream)
                result = readStream(inputStream)
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        finally
        {
            fileInputBytes?.close()
        }
        return result
    }

    /**
     * Joins the body line by line without separators, so a multi-line reply comes back as a single
     * line; InputStreamReader without a charset uses the platform default.
     */
    private fun readStream(inputStream: BufferedInputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val builder = StringBuilder()
        reader.forEachLine { line: String ->
            builder.append(line)
        }
        return builder.toString()
    }
}
