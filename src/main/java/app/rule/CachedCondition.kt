/*
 * A JsonModel base that memoizes a boolean result. The first resolve, or any resolve with
 * forceRefresh, calls computeValue and stores the result with null turned into false. Every later
 * call returns the stored value until setCachedValue(null) clears it.
 */
package app.rule

import app.json.JsonModel

abstract class CachedCondition: JsonModel {
    private var cachedValue: Boolean? = null

    constructor()

    constructor(dependency: JsonModel.Dependency<*>): super(dependency)

    fun isMatched() = resolve(forceRefresh = false)

    protected fun getCachedValue() = cachedValue

    fun resolve(forceRefresh: Boolean): Boolean {
        if (cachedValue == null || forceRefresh) {
            val value = computeValue()
            cachedValue = value ?: false
        }
        return cachedValue!!
    }

    abstract fun computeValue(): Boolean?

    protected fun setCachedValue(value: Boolean?) {
        this.cachedValue = value
    }

    companion object
}
