/*
 * Downloads a url into a ".part" file beside the target, then renames it into place and returns
 * its absolute path. It blocks the calling thread. A non-2xx status, a failed rename or any
 * exception comes back as a Result with a null path and an error. The optional listener gets the
 * running byte count after each chunk.
 */
package app.network

import app.task.ProgressListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads a url into a file, reporting progress; a failure is returned, not thrown. */
class DownloadManager {

    /**
     * Exactly one of path and error is set.
     */
    class Result(val path: String?, val error: Throwable?)

    fun download(url: String, dir: File, fileName: String, listener: ProgressListener?): Result {
        val target = File(dir, fileName)
        // Written to a temporary file first, so a broken download never leaves a partial target.
        val part = File(dir, "$fileName.part")
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            val code = connection.responseCode
            // E.g. a 404 returns "HTTP 404" before any file is written, and the finally block
            // still disconnects.
            if (code !in 200..299) return Result(null, RuntimeException("HTTP $code"))
            // This is -1 when the server sends no length, so listeners must allow a negative
            // total.
            val total = connection.contentLengthLong
            var done = 0L
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // E.g. after two full buffers, done is 16384.
                        listener?.onProgress(done, total)
                    }
                }
            }
            if (!part.renameTo(target)) return Result(null, RuntimeException("Cannot save $fileName"))
            Result(target.absolutePath, null)
        } catch (e: Throwable) {
            // Deletes the partial file so the next attempt starts from an empty file.
            part.delete()
            Result(null, e)
        } finally {
            connection?.disconnect()
        }
    }
}
