/*
 * Base for models filled from JSON: populate reads a JSONObject, toJsonObject defaults to empty,
 * and the Dependency constructor serves reflective creation.
 */
package app.json

import org.json.JSONObject

abstract class JsonModel : JsonFieldReader {

    constructor()

    constructor(@Suppress("UNUSED_PARAMETER") dependency: Dependency<*>)

    @Throws(Throwable::class)
    abstract fun populate(json: JSONObject)

    @Throws(Throwable::class)
    open fun toJsonObject(): JSONObject = JSONObject()

    class Dependency<T>(val value: T)
}
