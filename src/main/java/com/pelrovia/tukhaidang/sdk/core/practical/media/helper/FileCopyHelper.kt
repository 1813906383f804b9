/*
 * Copies a picked media content Uri into the app-private "media_" folder under filesDir and
 * reports the outcome through CopyManager. onHandleWork works out the file extension, reads the
 * duration for videos first, and then copies on a single background thread. The result is posted
 * to the main thread as a PickUpMediaEntity holding the target path, the source uri string and the
 * duration. clear empties the folder.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import java.io.File
import java.util.Locale

class FileCopyHelper private constructor() {
    companion object {
        private const val TAG = "FileCopyHelper"

        @get:JvmName("instanceOrNew")
        private var instance: FileCopyHelper? = null
            get() {
                if (field == null) {
                    field = FileCopyHelper()
                }

                return field
            }

        fun getInstance(): FileCopyHelper {
            return instance!!
        }
    }

    /**
     * The copy runs on ThreadUtils' single-thread executor, so copies run one after another in the
     * order they were started. call gets true only when the input stream opened and copyTo
     * finished without throwing. Cancellation never invokes call.
     */
    private fun copyUriToFile(uri: Uri, file: File, call: (success: Boolean) -> Unit) {
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean>() {
            override fun doInBackground(): Boolean {
                return try {
                    // A missing input stream is a failure: nothing was copied
                    TuhDangScrip.getContext().contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    } != null
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            override fun onSuccess(result: Boolean?) {
                call(result ?: false)
            }

            override fun onCancel() {
            }

            override fun onFail(t: Throwable?) {
                Log.d(TAG, "onFail: message ${t?.message}")
                call(false)
            }

        })
    }

    /**
     * Reads the duration from a local path. A missing key, a non-numeric value (toLong throws and
     * is caught) or any read error gives 0, and the retriever is released in every case.
     */
    private fun getVideoDurationFromFile(filePath: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
        } catch (e: Exception) {
            Log.e(TAG, "getVideoDurationFromFile error: " + e.message)
            e.printStackTrace()
            0
        } finally {
            retriever.release()
        }
    }

    /**
     * Example: 3725000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05". 65000 ms gives
     * "01:05". Hours are not wrapped, so 360000000 ms gives "100:00:00".
     */
    private fun formatDuration(durationMs: Long): String {
        val seconds = (durationMs / 1000) % 60
        val minutes = (durationMs / (1000 * 60)) % 60
        val hours = durationMs / (1000 * 60 * 60)

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Same as getVideoDurationFromFile, but the Uri is read through the app context. Any failure
     * gives 0.
     */
    private fun getVideoDuration(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            val context = TuhDangScrip.getContext()
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        } finally {
            retriever.release()
        }
    }

    /**
     * The MIME type from the content resolver takes priority, for example "image/jpeg" maps to
     * "jpg". Only when there is no MIME type is the extension taken from the uri text. A null or
     * empty result falls back to "bin".
     */
    private fun getExtensionFromUri(uri: Uri): String {
        var extension: String? = null
        val mimeType = TuhDangScrip.getContext().contentResolver.getType(uri)
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        }
        return extension?.takeIf { it.isNotEmpty() } ?: "bin"
    }

    private fun rootFile(): File {
        val file = File(TuhDangScrip.getContext().filesDir, "media_")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * A null path is sent as an empty string. The defaults of 0 and "00:00" apply only to the
     * error path in onHandleWork.
     */
    private fun sendResult(
        success: Boolean,
        type: String,
        path: String?,
        uri: String,
        mDuration: Long = 0,
        formatDuration: String = "00:00"
    ) {
        CopyManager.instance.notifyResult(
            success,
            PickUpMediaEntity(type, path ?: "", uri, mDuration, formatDuration)
        )
    }

    /**
     * Deletes the folder and everything in it, then recreates it empty so later copies still have
     * a target.
     */
    fun clear() {
        rootFile().run {
            deleteRecursively()
            mkdirs()
        }
    }

    fun onHandleWork(sourceUri: Uri?, type: String) {
        // A null Uri returns at once and no result is sent, so the callback is not invoked.
        if (sourceUri == null) return
        Log.d(TAG, "onHandleWork: ")
        try {
            val extension = getExtensionFromUri(sourceUri)
            var mDuration = 0L
            // Stays empty for non-video types, unlike the "00:00" used when an error is reported.
            var formatDuration = ""

            if (type == PickUpMediaEntity.VIDEO) {
                mDuration = getVideoDuration(sourceUri)
                formatDuration = formatDuration(mDuration)
            }

            val rootDir = rootFile()

            // The name is the current time in milliseconds plus the extension, for example
            // media_<millis>.jpg.
            val targetFile = File(rootDir, "media_${System.currentTimeMillis()}.$extension")
            copyUriToFile(sourceUri, targetFile) {
                // Posting to the main handler makes the CopyCallback run on the main thread
                // whichever thread finished the copy.
                ThreadUtils.getMainHandler().post {
                    sendResult(it, type, targetFile.absolutePath, sourceUri.toString(), mDuration, formatDuration)
                }
            }

        } catch (e: Exception) {
            // Covers exceptions thrown before the copy is queued. Failures during the copy arrive
            // through the callback as false instead.
            e.printStackTrace()
            sendResult(false, type, "", sourceUri.toString())
        }
    }

}
