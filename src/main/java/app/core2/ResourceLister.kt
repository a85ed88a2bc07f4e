/*
 * Lists raw resources, native libraries and asset paths, and finds packaged entries by name.
 */
package app.core2

interface ResourceLister {

    fun getRawResources(): List<String>?

    fun getNativeLibraries(): List<String>?

    fun getAssetPaths(): List<String>?
    fun findEntryName(
        names: Set<String>
    ): String?
}
