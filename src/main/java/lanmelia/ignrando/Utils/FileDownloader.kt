/*
 * Downloads a URL into an app-private file while showing a horizontal progress dialog.
 * startDownload shows the dialog, then runs performDownload on an IO coroutine, and afterwards
 * dismisses the dialog and reports success on the main thread. Cancelling the dialog or calling
 * cancelDownload cancels that job. The read loop notices the cancellation, deletes the partial
 * file and returns false.
 */
package lanmelia.ignrando.Utils

import android.app.ProgressDialog
import android.content.Context
import android.util.Log

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileDownloader(
    private val context: Context,
    private val url: String,
    private val filename: String,
    private val message: String,
    private val callback: DownloadCallback
) {

    interface DownloadCallback {
        fun onResult(success: Boolean)
    }

    private var progressDialog: ProgressDialog? = null
    private var downloadJob: Job? = null

    fun startDownload() {
        progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            isIndeterminate = false
            max = 100
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(true)
            setOnCancelListener {
                cancelDownload()
            }
            show()
        }

        // The scope is created here and not tied to any lifecycle, so the Job is kept for
        // cancelDownload to cancel.
        downloadJob = CoroutineScope(Dispatchers.IO).launch {
            val success = performDownload()
            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()
                callback.onResult(success)
            }
        }
    }

    /**
     * Cancellation is cooperative: the download stops only when the read loop next checks
     * isActive.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
        progressDialog?.dismiss()
    }

    private suspend fun performDownload(): Boolean {
        // getFileStreamPath points at the same file that openFileOutput writes, so each delete
        // below removes partial output.
        val outputFile = context.getFileStreamPath(filename)
        // Supprimer le fichier existant s'il existe
        if (outputFile.exists()) {
            outputFile.delete()
        }

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            val connection = URL(url).openConnection()
            connection.connect()

            // contentLength is -1 when the server gives no length; progress updates are then
            // skipped.
            val fileSize = connection.contentLength
            inputStream = BufferedInputStream(connection.getInputStream(), 128 * 1024) // 128 Ko
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)

            val buffer = ByteArray(128 * 1024) // 128 Ko
            var bytesRead: Int
            var totalBytesRead: Long = 0

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                // This is checked after each read and before writing, so the chunk just read is
                // dropped.
                if (!coroutineContext.isActive) {
                    outputFile.delete()
                    return false
                }

                totalBytesRead += bytesRead

                if (fileSize > 0) {
                    // The multiplication is done in Long before dividing, e.g. 262144 of 1048576
                    // bytes gives 26214400 / 1048576 = 25.
                    val progress = (totalBytesRead * 100 / fileSize).toInt()
                    withContext(Dispatchers.Main) {
                        progressDialog?.progress = progress
                    }
                }

                // Only bytesRead bytes are written, because the last read may fill just part of
                // the buffer.
                outputStream?.write(buffer, 0, bytesRead)
            }

            outputStream?.flush()

            return true
        } catch (e: Exception) {
            Log.e("FileDownloader", "Download error: ${e.message}", e)
            outputFile.delete()
            return false
        } finally {
            // Close errors are only logged and do not change the returned result.
            try {
                outputStream?.close()
                inputStream?.close()
            } catch (e: Exception) {
                Log.e("FileDownloader", "Error closing streams: ${e.message}")
            }
        }
    }

}
