/*
 * Resolves a color resource id to its packed color int.
 */
package app.core2

interface ColorResolver {
    fun getColor(resourceId: Int): Int
}
