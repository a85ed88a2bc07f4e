/*
 * Callback for reporting progress as a done count out of total.
 */
package app.task

interface ProgressListener {

    fun onProgress(done: Long, total: Long)
}
