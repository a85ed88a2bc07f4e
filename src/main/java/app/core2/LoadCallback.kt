/*
 * Receives a load's start, stop check, nullable result, messages and errors.
 */
package app.core2

interface LoadCallback {
    fun onStart()

    fun shouldStop(): Boolean

    fun onResult(
        success: Boolean?
    )

    fun onMessage(
        message: String
    )

    fun onError(
        error: Throwable
    )
}
