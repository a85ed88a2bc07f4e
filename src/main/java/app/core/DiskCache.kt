package app.core

import android.content.Context
import java.io.File

/** Folders for files kept on disk. */
object DiskCache {

    /** The named folder in the app's external cache, or in its internal cache when there is none. */
    @JvmStatic
    fun getDiskCacheDir(context: Context, name: String): File =
        File(context.externalCacheDir ?: context.cacheDir, name)
}
