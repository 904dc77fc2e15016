/*
 * Copies a local file into the device's shared downloads and turns files into Base64 text.
 * copyFileToDownloads picks a target URI by Android version, then streams the file's bytes into it
 * through the content resolver. toBase64 streams a file through a Base64 encoder into memory.
 */
package com.bravevo.softensiemandroid.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.util.Base64OutputStream
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class FileManager {

    companion object {

        @Throws(IOException::class)
        fun copyFileToDownloads(context: Context, downloadedFile: File, downloadDir: File): Uri? {
            // Uses "text/plain" as the MIME type when the caller gives none.
            return copyFileToDownloads(context, downloadedFile, downloadDir, "text/plain")
        }

        @Throws(IOException::class)
        fun copyFileToDownloads(context: Context, downloadedFile: File, downloadDir: File, mimeType: String): Uri? {
            val resolver = context.contentResolver
            var uri: Uri? = null

            // On Android 10 and later a MediaStore Downloads row is inserted; if insert returns
            // null, nothing is copied and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, downloadedFile.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(
                        MediaStore.MediaColumns.SIZE,
                        downloadedFile.length()
                    )
                }
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            } else {
                // Before Android 10 the target is a same-named file in downloadDir, exposed
                // through the "<packageName>.provider" FileProvider, which must cover that path or
                // getUriForFile throws.
                val downloadFile =
                    File(downloadDir, downloadedFile.name)
                uri =
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        downloadFile
                    )

            }

            if (uri != null) {
                // openOutputStream may return null; the writes then do nothing, yet the URI is
                // still returned.
                resolver.openOutputStream(uri).use { outputStream ->
                    val buf = ByteArray(1024)
                    var len: Int

                    // Copies in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024 and
                    // 452 bytes.
                    BufferedInputStream(FileInputStream(downloadedFile.absoluteFile)).use { inputStream ->
                        while ((inputStream.read(buf, 0, buf.size).also { len = it }) != -1) {
                            outputStream?.write(buf, 0, len)
                        }
                    }

                    outputStream?.flush()

                }
            }

            return uri
        }

        /**
         * Convert file to base64
         */

        @Throws(IOException::class)
        fun toBase64(file: File): String {
            // The inner use closes the Base64 stream before os is read, flushing the last padded
            // block. DEFAULT wraps lines at 76 characters.
            return ByteArrayOutputStream().use { os ->
                Base64OutputStream(os, Base64.DEFAULT).use { b64os ->
                    FileInputStream(file).use { inStream -> inStream.copyTo(b64os) }
                }
                os.toString()
            }
        }

    }

}
