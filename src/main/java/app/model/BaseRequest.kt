package app.model

/**
 * Holds the count, sort and refresh flags that subclasses such as TopsRequest pass in.
 */
open class BaseRequest(
    private var count: Int,
    private var sorted: Boolean,
    private var refresh: Boolean
)
