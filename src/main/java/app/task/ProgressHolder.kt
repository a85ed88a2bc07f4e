/*
 * Holds one progress count whose writes are visible to other threads.
 */
package app.task

class ProgressHolder {

    @Volatile
    var progress: Long = 0L
}
