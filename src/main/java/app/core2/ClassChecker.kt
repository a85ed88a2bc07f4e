/*
 * Reports whether a class can be found by its fully qualified name.
 */
package app.core2

interface ClassChecker {
    fun isClassAvailable(className: String): Boolean
}
