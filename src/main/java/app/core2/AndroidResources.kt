/*
 * Adapts an Android Context to the app's resource interfaces: strings, colors, drawables, raw
 * files, assets, native libraries, APK entries, class lookup and package metadata. Each method
 * reads straight from the context's Resources, AssetManager or PackageManager, or uses reflection
 * and the file system, and keeps no state of its own. The lookups that touch PackageManager,
 * reflection, files or assets catch every Throwable and return null or false, so null means
 * "unavailable" rather than empty. The plain string and color getters catch nothing, so their
 * failures reach the caller. The open helpers back the interface methods and can be overridden to
 * change where the data comes from.
 */
package app.core2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.util.zip.ZipInputStream

open class AndroidResources(
    private val context: Context
) : StringResources,
    ColorResolver,
    ResourceLister,
    ClassChecker,
    PackageInfoProvider,
    ResourceSource {

    override fun getFormattedString(
        id: Int,
        vararg args: Any
    ): String {
        return context.resources.getString(id, *args)
    }

    override fun getQuantityString(
        id: Int,
        quantity: Int
    ): String {
        // The quantity is passed twice: once to pick the plural form and once as the format
        // argument, so quantity 3 with a "%d files" form gives "3 files".
        return context.resources.getQuantityString(
            id,
            quantity,
            quantity
        )
    }

    override fun getColor(resourceId: Int): Int {
        return ContextCompat.getColor(
            context,
            resourceId
        )
    }

    override fun getString(id: Int): String {
        return context.resources.getString(id)
    }

    override fun getPackageInfo(): PackageInfo? {
        val packageName = context.packageName
        // Delegates with no extra flags, so the result carries no optional data such as activities
        // or signatures, and an unknown package gives null.
        return getPackageInfoByName(packageName)
    }

    override fun getRawResources(): List<String>? {
        // R$raw is the binary name of the generated nested class R.raw, whose declared fields are
        // named after the raw resources; if the class cannot be loaded the result is null.
        return getDeclaredFieldNames("${context.packageName}.R\$raw")
    }

    override fun getNativeLibraries(): List<String>? {
        return try {
            // File.list() returns null when the directory is missing or unreadable, so null means
            // no listing, while an empty list means an empty directory.
            val appInfo =
                getOwnApplicationInfo() ?: return null
            File(appInfo.nativeLibraryDir)
                .list()
                ?.toList()
        } catch (_: Throwable) {
            null
        }
    }

    override fun getAssetPaths(): List<String>? {
        return try {
            // Any failure from AssetManager.list anywhere in the tree discards the whole result as
            // null.
            collectAssetPaths("")
        } catch (_: Throwable) {
            null
        }
    }

    // Returns the first APK entry whose name is in the given set
    override fun findEntryName(
        names: Set<String>
    ): String? {
        return try {
            val packageInfo =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            // sourceDir is the path of the installed base APK, which is read here as a zip
            // archive.
            val apkFile =
                File(packageInfo.applicationInfo!!.sourceDir)
            val zis = ZipInputStream(
                apkFile.inputStream()
            )
            // Entries are scanned in archive order and the first match wins; an empty set scans
            // the whole archive and returns null.
            var entry = zis.nextEntry
            while (entry != null) {
                if (entry.name in names) {
                    zis.close()
                    return entry.name
                }
                entry = zis.nextEntry
            }
            zis.close()
            null
        } catch (_: Throwable) {
            null
        }
    }

    override fun isClassAvailable(className: String): Boolean {
        return try {
            // With initialize set to false, the class is loaded without running its static
            // initializers, using this class's own loader; any failure, including linkage errors,
            // gives false.
            Class.forName(
                className, false, javaClass.classLoader
            )
            true
        } catch (_: Throwable) {
            false
        }
    }

    open fun getPackageInfoByName(packageName: String): PackageInfo? {
        return try {
            val packageManager = context.packageManager
            // API 33 added the PackageInfoFlags overload; both branches ask for no extra flags,
            // and NameNotFoundException for an unknown package ends as null.
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                packageManager.getPackageInfo(packageName, 0)
            }
        } catch (_: Throwable) {
            null
        }
    }

    open fun getOwnApplicationInfo(): ApplicationInfo? {
        val packageName = context.packageName
        return getApplicationInfo(packageName)
    }

    open fun getApplicationInfo(packageName: String): ApplicationInfo? {
        return try {
            // Uses the same API 33 split as getPackageInfoByName; an unknown package yields null.
            if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.ApplicationInfoFlags.of(0)
                )
            } else {
                context.packageManager.getApplicationInfo(
                    packageName,
                    0
                )
            }
        } catch (_: Throwable) {
            null
        }
    }

    open fun getDeclaredFieldNames(className: String): List<String>? {
        return try {
            val names: MutableList<String> = ArrayList()
            // Unlike isClassAvailable, this call initializes the class; declaredFields covers
            // fields of every visibility but not inherited ones.
            val clazz = Class.forName(className)
            for (field in clazz.declaredFields) {
                names.add(field.name)
            }
            names
        } catch (_: Throwable) {
            null
        }
    }

    open fun getDrawable(resourceId: Int): Drawable? {
        return ContextCompat.getDrawable(
            context,
            resourceId
        )
    }

    open fun readRawResource(resourceId: Int): String? {
        return try {
            val inputStream =
                context.resources.openRawResource(
                    resourceId
                )
            // The stream is copied through a 1024-char buffer into a StringWriter, and use closes
            // the stream even when reading throws.
            val writer: Writer = StringWriter()
            val buffer = CharArray(1024)
            inputStream.use {
                val reader: Reader =
                    BufferedReader(
                        InputStreamReader(
                            it, AppCharsets.UTF_8
                        )
                    )
                var n: Int
                // The also block keeps the count, so -1 ends the loop and only n chars are
                // written; 2500 chars arrive as 1024, 1024 and 452.
                while (reader.read(buffer).also {
                        n = it
                    } != -1) {
                    writer.write(buffer, 0, n)
                }
            }
            writer.toString()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            null
        }
    }

    // Walks the asset tree recursively; entries without children count as files
    private fun collectAssetPaths(
        path: String?
    ): List<String> {
        val result: MutableList<String> = ArrayList()
        val list = context.assets.list(path.orEmpty())
        // A null listing is treated as having no children.
        if (list != null) {
            for (item in list) {
                val fullPath =
                    if (path == null || path.isEmpty()) {
                        item
                    } else {
                        "$path/$item"
                    }
                // An empty folder also lists nothing, so it is reported as a file path;
                // fonts/a.ttf lists nothing and is added as "fonts/a.ttf".
                val subPaths = collectAssetPaths(fullPath)
                if (subPaths.isNotEmpty()) {
                    result.addAll(subPaths)
                } else {
                    result.add(fullPath)
                }
            }
        }
        return result
    }
}
