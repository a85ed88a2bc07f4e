package app.core2

import android.content.Context
import java.io.File

object JniLoader {

    /**
     * Loads the library by name; if the system can't find it, loads fileName from the app's
     * native library folder. Throws UnsatisfiedLinkError when neither is there.
     */
    @JvmStatic
    fun loadLibrary(context: Context, libraryName: String, fileName: String) {
        try {
            System.loadLibrary(libraryName)
        } catch (e: UnsatisfiedLinkError) {
            val file = File(context.applicationInfo.nativeLibraryDir ?: throw e, fileName)
            if (!file.exists()) throw e
            System.load(file.absolutePath)
        }
    }
}
