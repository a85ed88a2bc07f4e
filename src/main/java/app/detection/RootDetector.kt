/*
 * Decides whether the app is running on a rooted, tampered or emulated device by running four
 * independent checks and caching their outcome in boolean flags. Each check is a private Condition
 * class that is built fresh on every call, so it keeps no state between runs. The only outward
 * state is the four flags plus the matched app and matched name. runAllChecks sets all four flags
 * in a fixed order, and refreshIfStale throttles it by elapsed time. DetectionSettings supplies
 * every package name, path, property value and pattern the checks compare against.
 */
package app.detection

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import app.core2.ErrorLogger
import app.rule.Condition
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * Holds the latest outcome of each check. The flags start false, so isClean reports true until a
 * check has actually found something.
 */
class RootDetector(context: Context, private val resources: app.core2.ResourceSource, private val cache: app.core2.ObjectCache) {

    private val appContext = context.applicationContext
    private val keys = DetectionSettings()
    private var result: AppInfo? = null
    private var matched: String? = null
    private var packageFlagged = false
    private var systemFlagged = false
    private var binaryFlagged = false
    private var cacheFlagged = false
    /**
     * Stores the elapsedRealtime timestamp of the last full run, read and written only by
     * refreshIfStale.
     */
    private val timer = app.task.ProgressHolder()

    /**
     * Describes the app that triggered the package scan. label and className may be null.
     */
    class AppInfo(private val packageName: String, private val className: String?, private val label: String?) {
        // Serialized as a small JSON object.
        override fun toString(): String {
            // A null className or label is passed through toString(), so it is written as the
            // quoted text null rather than as JSON null.
            return "{\"p\":${org.json.JSONObject.quote(packageName)},\"c\":${org.json.JSONObject.quote(className.toString())},\"l\":${org.json.JSONObject.quote(label.toString())}}"
        }
    }

    fun getResult(): AppInfo? = result

    /**
     * Replaces both packageFlagged and result. A scan that finds nothing clears a result found by
     * an earlier call.
     */
    fun scanPackages(): Boolean {
        val checker = PackageScanner(keys, appContext)
        packageFlagged = checker.evaluate()
        result = checker.getResult()
        return packageFlagged
    }

    fun getPackageFlagged() = packageFlagged

    /**
     * True only when none of the four checks has flagged the device since its last run; a check
     * that has never run counts as not flagged.
     */
    fun isClean(): Boolean = !systemFlagged && !binaryFlagged && !packageFlagged && !cacheFlagged

    fun getMatched() = matched

    /**
     * Sets both cacheFlagged and matched from the same lookup, so the two always reflect the same
     * run.
     */
    fun checkCache(): Boolean {
        val checker = CacheLookup(cache, resources)
        cacheFlagged = checker.evaluate()
        matched = checker.matched
        return cacheFlagged
    }

    fun getCacheFlagged() = cacheFlagged

    fun checkBinaries(): Boolean {
        binaryFlagged = BinaryChecker(keys, appContext).evaluate()
        return binaryFlagged
    }

    fun getBinaryFlagged() = binaryFlagged

    fun checkSystem(): Boolean {
        systemFlagged = SystemChecker(keys, appContext).evaluate()
        return systemFlagged
    }

    fun getSystemFlagged() = systemFlagged

    /**
     * Runs every check, even after one has already flagged the device, so all four flags and both
     * result fields are refreshed together.
     */
    fun runAllChecks() {
        checkSystem()
        checkBinaries()
        scanPackages()
        checkCache()
    }

    /**
     * Uses double-checked timing. The unsynchronized test skips the lock cheaply when the data is
     * fresh, and the test repeated inside the lock stops two threads that both passed the first
     * test from running the checks twice. For example, with minIntervalMs 60000, a last run at
     * 100000 and now at 150000, the gap is 50000, so nothing runs.
     */
    fun refreshIfStale(minIntervalMs: Long) {
        if (android.os.SystemClock.elapsedRealtime() - timer.progress >= minIntervalMs) {
            synchronized(timer) {
                if (android.os.SystemClock.elapsedRealtime() - timer.progress >= minIntervalMs) {
                    runAllChecks()
                    // The timestamp is taken after the checks finish, so the interval is measured
                    // from the end of the last run.
                    timer.progress = android.os.SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Reports a match when an app's label or package name fully matches a pattern in regexChecks,
     * or when its package name or class name equals an entry in crackApps, ignoring case.
     */
    private class PackageScanner(private val keys: DetectionSettings, private val context: Context) : Condition {
        private var result: AppInfo? = null

        override fun evaluate(): Boolean {
            result = scan()
            return result != null
        }

        fun getResult() = result

        /**
         * Any exception while listing apps is logged and treated as no match, which lets scan fall
         * back to the launcher query.
         */
        @Suppress("DEPRECATION")
        private fun scanInstalledApps(): AppInfo? {
            return runCatching {
                val pm = context.packageManager
                // From API 33 the flags must be passed as ApplicationInfoFlags; older levels take
                // the plain int overload.
                val apps = if (Build.VERSION.SDK_INT >= 33) {
                    pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
                } else {
                    pm.getInstalledApplications(0)
                }
                matchApps(pm, apps)
            }.getOrElse {
                ErrorLogger.log(it)
                null
            }
        }

        /**
         * Collects the ApplicationInfo behind every launcher activity. An app with several
         * launcher activities is added once for each.
         */
        @Suppress("DEPRECATION")
        private fun scanLauncherApps(): AppInfo? {
            return runCatching {
                val pm = context.packageManager
                val intent = Intent(Intent.ACTION_MAIN, null).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                }
                val infos = if (Build.VERSION.SDK_INT >= 33) {
                    pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                } else {
                    pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)
                }
                val list = arrayListOf<ApplicationInfo>()
                for (ri in infos) {
                    // Entries without an activityInfo are skipped so that one malformed result
                    // does not abort the whole list.
                    if (ri == null || ri.activityInfo == null) continue
                    ri.activityInfo.applicationInfo?.let { list.add(it) }
                }
                matchApps(pm, list)
            }.getOrElse {
                ErrorLogger.log(it)
                null
            }
        }

        /**
         * The launcher query runs only when the installed-apps scan returns null, whether it found
         * no match or failed.
         */
        private fun scan(): AppInfo? {
            return scanInstalledApps() ?: scanLauncherApps()
        }

        @Suppress("DEPRECATION")
        private fun matchApps(pm: PackageManager, apps: List<ApplicationInfo>): AppInfo? {
            val packages = keys.crackApps
            // An empty crackApps list disables the whole match, including the regex checks.
            if (packages.isEmpty()) return null
            for (list in apps) {
                runCatching {
                    val packageName = list.packageName
                    val className = list.className
                    // Tries four label sources in turn and keeps the first non-null one. trim with
                    // it <= ' ' strips spaces and control characters from both ends.
                    val label = runCatching { list.nonLocalizedLabel?.toString()?.trim { it <= ' ' } }.getOrNull()
                        ?: runCatching { pm.getApplicationLabel(list).toString().trim { it <= ' ' } }.getOrNull()
                        ?: runCatching { list.loadLabel(pm).toString().trim { it <= ' ' } }.getOrNull()
                        ?: runCatching {
                            val res = list.labelRes
                            if (res != 0) context.getString(res) else null
                        }.getOrNull()
                    // Regex.matches needs the whole string to match, so a pattern abc does not
                    // match a label of xabc. The regex checks run before the exact-name checks for
                    // each app, and the first app to hit either one is returned.
                    for (regex in keys.regexChecks) {
                        if ((label != null && matchesRegex(label, regex)) || matchesRegex(packageName, regex)) {
                            return AppInfo(packageName, className, label)
                        }
                    }
                    for (pkg in packages) {
                        if (matchesIgnoreCase(packageName, pkg) || matchesIgnoreCase(className, pkg)) {
                            return AppInfo(packageName, className, label)
                        }
                    }
                }.onFailure {
                    ErrorLogger.log(it)
                }
            }
            return null
        }

        /**
         * A null or empty value never matches, even when needle is also empty.
         */
        private fun matchesIgnoreCase(value: String?, needle: String?): Boolean {
            if (TextUtils.isEmpty(value)) return false
            return value.equals(needle, true)
        }

        private fun matchesRegex(value: String?, pattern: String): Boolean {
            if (value == null) return false
            return Regex(pattern).matches(value)
        }
    }

    /**
     * Compares name lists kept in the object cache against classes, assets, native libraries, raw
     * resources and entry names reported by ResourceSource, and remembers the answer keyed by the
     * lists' content hash.
     */
    private class CacheLookup(private val cache: app.core2.ObjectCache, private val resources: app.core2.ResourceSource) : Condition {
        var matched: String? = null
            private set

        /**
         * These lazy sets are built at most once per instance. Because checkCache creates a new
         * instance on each call, they are rebuilt on every check.
         */
        private val packageSet by lazy { resources.getAssetPaths()?.toSet() ?: emptySet() }
        private val nameSet by lazy { resources.getNativeLibraries()?.toSet() ?: emptySet() }
        private val keywordSet by lazy { resources.getRawResources()?.toSet() ?: emptySet() }

        private fun findMatch(): String? {
            // Without stored name lists there is nothing to compare, so the result is null and
            // cacheFlagged becomes false.
            val cached = cache.get("mds", NameLists::class.java, false) ?: return null
            var hit = cache.get("queWMLMm0j", ProbeSettings::class.java, false)
            if (hit == null) hit = ProbeSettings()

            // The stored answer stays valid while the content hash is unchanged.
            val level = cached.contentHash()
            // On a repeat call with the same hash, the stored label is returned at once. This can
            // be null, meaning an earlier scan found nothing.
            if (level == hit.level) return hit.label

            // The categories are checked in a fixed order: class names, assets, labels, raw rows,
            // then file names. The first hit is stored and returned.
            cached.classNames?.forEach { className ->
                if (resources.isClassAvailable(className)) return store(hit, level, className)
            }

            cached.assetNames?.forEach { item ->
                if (packageSet.contains(item)) return store(hit, level, item)
            }

            cached.labelNames?.forEach { label ->
                if (nameSet.contains(label)) return store(hit, level, label)
            }

            cached.rowNames?.forEach { keyword ->
                if (keywordSet.contains(keyword)) return store(hit, level, keyword)
            }

            cached.fileNames?.let { files ->
                val set = files.toHashSet()
                // Only a non-empty entry name counts as a match.
                val matchedFile = resources.findEntryName(set)
                if (!matchedFile.isNullOrEmpty()) return store(hit, level, matchedFile)
            }

            // Storing null under the current hash lets the next lookup skip the full scan until
            // the lists change.
            return store(hit, level, null)
        }

        /**
         * Overwrites the probe settings in the cache on every full scan, whether or not anything
         * matched.
         */
        private fun store(hit: ProbeSettings, contentHash: Int, value: String?): String? {
            hit.level = contentHash
            hit.label = value
            cache.put("queWMLMm0j", hit, false)
            return value
        }

        /**
         * A null or empty match counts as not flagged.
         */
        override fun evaluate(): Boolean {
            matched = findMatch()
            return !matched.isNullOrEmpty()
        }
    }

    private class BinaryChecker(private val keys: DetectionSettings, private val context: Context) : Condition {

        /**
         * The checks short-circuit left to right, so the shell command runs only when the package,
         * su binary and tag checks have all found nothing.
         */
        override fun evaluate(): Boolean {
            return hasRootApps() || hasSuBinary() || hasRootPackages() || hasTestKeysTag() || canExecuteShell() || hasExtraBinary()
        }

        // Known locations plus every PATH entry, each ending in a slash.
        private fun searchPaths(): Array<String> {
            // Paths from suPaths keep their own form, while PATH entries are normalised to end in
            // a slash. For example, a PATH of /a:/b/ adds /a/ and /b/, each only if it is not
            // already in the list.
            val paths = keys.suPaths.toMutableList()
            val envPath = System.getenv(keys.path)
            if (envPath != null && envPath != "") {
                val envPaths = envPath.split(":")
                for (envPath2 in envPaths) {
                    val envPath3 = if (!envPath2.endsWith("/")) {
                        "$envPath2/"
                    } else {
                        envPath2
                    }
                    if (!paths.contains(envPath3)) {
                        paths.add(envPath3)
                    }
                }
            }
            return paths.toTypedArray()
        }

        /**
         * Checks every search path without stopping at the first hit. An exception from exists()
         * on one path is ignored.
         */
        fun fileExistsInPath(filename: String): Boolean {
            val paths = searchPaths()
            var ret = false

            paths.forEach {
                val fullPathToFile = File(it, filename)
                runCatching {
                    if (fullPathToFile.exists()) {
                        ret = true
                    }
                }
            }
            return ret
        }

        fun hasExtraBinary() = fileExistsInPath(keys.magisk)

        fun hasSuBinary() = fileExistsInPath(keys.su)

        /**
         * Runs the command built from keys.which and keys.su and reports true if it prints at
         * least one line. A failure to start the process or to read its output gives false.
         */
        fun canExecuteShell(): Boolean {
            var proc: Process? = null
            return try {
                proc = Runtime.getRuntime().exec(arrayOf(keys.which, keys.su))
                val reader = BufferedReader(InputStreamReader(proc.inputStream))
                reader.readLine() != null
            } catch (t: Throwable) {
                false
            } finally {
                // The process is destroyed in every case so that it does not outlive the check.
                proc?.destroy()
            }
        }

        fun hasRootPackages() = anyPackageInstalled(keys.cloakingAppPackages)

        fun hasRootApps() = anyPackageInstalled(keys.rootAppPackages)

        /**
         * Build.TAGS can be null, so it is checked before contains.
         */
        fun hasTestKeysTag() = Build.TAGS != null && Build.TAGS.contains(keys.testKeys)

        /**
         * getPackageInfo throws NameNotFoundException for an absent package, which leaves ret
         * false. Any package that resolves sets it true.
         */
        private fun anyPackageInstalled(packages: Array<String>): Boolean {
            val pm = context.packageManager
            var ret = false

            packages.forEach { pkg ->
                runCatching {
                    pm.getPackageInfo(pkg, 0)
                    ret = true
                }
            }
            return ret
        }
    }

    /**
     * Detects an emulator from build properties, marker files, the contents of proc files, and
     * installed or running packages.
     */
    private class SystemChecker(private val keys: DetectionSettings, private val context: Context) : Condition {

        /**
         * Build properties are checked first because they need no file or package-manager access.
         */
        override fun evaluate(): Boolean {
            return matchesBuildProps() || hasEmulatorFiles() || hasSuspiciousPackages(context)
        }

        /**
         * Returns at the first file set that is found. Only the goldfish token is looked for
         * inside file contents.
         */
        private fun hasEmulatorFiles(): Boolean {
            return anyFileExists(keys.genyFilesArray)
            || anyFileExists(keys.andyFilesArray)
            || anyFileExists(keys.noxFilesArray)
            || anyFileContains(arrayOf(keys.goldfish))
            || anyFileExists(keys.pipesArray)
            || anyFileExists(keys.x86FilesArray)
        }

        @Suppress("DEPRECATION")
        private fun matchesBuildProps(): Boolean {
            val product = Build.PRODUCT
            // Exact matches, prefix matches and lowercased substring matches are mixed here. Only
            // the product, manufacturer, model, hardware, board, bootloader and serial checks
            // lowercase their input first.
            if (product == keys.sdk_x86_64 || product == keys.sdk_google_phone_x86 || product == keys.sdk_google_phone_x86_64 || product == keys.sdk_google_phone_arm64 || product == keys.sdk_gphone64_arm64 || product == keys.vbox86p || product == keys.sdk || product.startsWith(keys.google_sdk) || product == keys.google_sdk || product == keys.sdk_x86 || product.lowercase(java.util.Locale.ROOT).contains(keys.nox)) {
                return true
            }

            val manufacturer = Build.MANUFACTURER
            if (manufacturer == keys.unknown || manufacturer.lowercase(java.util.Locale.ROOT).contains(keys.genymotion) || manufacturer.startsWith(keys.iToolsAVM)) {
                return true
            }

            val brand = Build.BRAND
            if (brand == keys.generic || brand.startsWith(keys.generic) || brand.equals(keys.android, true)) {
                return true
            }

            val device = Build.DEVICE
            if (device == keys.generic || device == keys.generic_arm64 || device == keys.generic_x86 || device == keys.generic_x86_64 || device == keys.vbox86p || device.startsWith(keys.iToolsAVM)) {
                return true
            }

            val model = Build.MODEL
            if (model == keys.sdk || model.contains(keys.Android_SDK_built_for) || model.contains(keys.google_sdk) || model.lowercase(java.util.Locale.ROOT).contains(keys.droid4x) || model.lowercase(java.util.Locale.ROOT).contains(keys.emulator) || model.startsWith(keys.iToolsAVM)) {
                return true
            }

            val hardware = Build.HARDWARE
            if (hardware == keys.goldfish || hardware == keys.ranchu || hardware == keys.vbox86 || hardware.startsWith(keys.vbox86) || hardware.lowercase(java.util.Locale.ROOT).contains(keys.nox)) {
                return true
            }

            val fingerprint = Build.FINGERPRINT
            if (fingerprint.contains(keys.sdk_google_phone_arm64) || fingerprint.contains(keys.sdk_google_phone_armv7) || fingerprint.startsWith(keys.generic) || fingerprint.contains(keys.emulator)) {
                return true
            }

            // An exception from any of these later properties ends the block and the method
            // returns false.
            runCatching {
                val board = Build.BOARD.lowercase(java.util.Locale.ROOT)
                if (board.contains(keys.nox)) {
                    return true
                }
                val bootloader = Build.BOOTLOADER.lowercase(java.util.Locale.ROOT)
                if (bootloader.contains(keys.nox)) {
                    return true
                }
                val serial = Build.SERIAL.lowercase(java.util.Locale.ROOT)
                if (serial.contains(keys.nox)) {
                    return true
                }
                if (Build.HOST.contains(keys.Droid4x_BuildStation)) {
                    return true
                }
                // Reaching this line means every earlier property check found nothing, so this is
                // the last test before giving up.
                return brand.startsWith(keys.generic) && device.startsWith(keys.generic)
            }
            return false
        }

        /**
         * True if any listed path exists. An exception while checking leaves whatever was already
         * found.
         */
        private fun anyFileExists(paths: Array<String>): Boolean {
            var result = false
            runCatching {
                paths.forEach {
                    if (File(it).exists()) {
                        result = true
                        return@forEach
                    }
                }
            }
            return result
        }

        /**
         * Reads the two files named by proc_tty_drivers and proc_cpuinfo and looks for each token
         * in their text.
         */
        private fun anyFileContains(tokens: Array<String>): Boolean {
            runCatching {
                val files = arrayOf(File(keys.proc_tty_drivers), File(keys.proc_cpuinfo))
                for (f in files) {
                    if (f.exists() && f.canRead()) {
                        // Only the first read of up to 1024 bytes is examined. Bytes that were not
                        // read stay zero, so a token beyond that point, or in a file that failed
                        // to read, is never seen.
                        val bytes = ByteArray(1024)
                        try {
                            val fis = FileInputStream(f)
                            fis.read(bytes)
                            fis.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val procText = String(bytes, kotlin.text.Charsets.UTF_8)
                        for (token in tokens) {
                            if (procText.contains(token)) {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Looks at three sources in turn: launcher activities, installed applications, and up to
         * 30 running services. Any exception returns false.
         */
        @Suppress("DEPRECATION")
        fun hasSuspiciousPackages(context: Context): Boolean {
            runCatching {
                val packageManager = context.packageManager
                val intent = Intent(Intent.ACTION_MAIN, null).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                }
                val result = packageManager.queryIntentActivities(intent, 0)
                for (resolve in result) {
                    val packageName = resolve.activityInfo.packageName
                    if (packageName.startsWith(keys.com_bluestacks)) {
                        return true
                    }
                }
                val installed = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                for (app in installed) {
                    val packageName = app.packageName
                    if (packageName.startsWith(keys.com_vphone)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_bignox)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_nox_mopen_app)) {
                        return true
                    }
                    if (packageName.startsWith(keys.me_haima)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_bluestacks)) {
                        return true
                    }
                    // Unlike the other prefixes, this one counts only when Build.PRODUCT also
                    // starts with iToolsAVM.
                    if (packageName.startsWith(keys.cn_itools) && Build.PRODUCT.startsWith(keys.iToolsAVM)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_kop)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_kaopu)) {
                        return true
                    }
                    if (packageName.startsWith(keys.com_microvirt)) {
                        return true
                    }
                    if (packageName == keys.genymotionPackage) {
                        return true
                    }
                }
                // getRunningServices is capped at 30 entries, so services beyond that are not
                // checked.
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val services = am.getRunningServices(30)
                for (service in services) {
                    val serviceName = service.service.className
                    if (serviceName.startsWith(keys.com_bluestacks)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    companion object {
        /**
         * SUPPORTED_ABIS is ordered by preference, so index 0 is the device's preferred ABI. The
         * array exists only from API 21.
         */
        @TargetApi(21)
        fun getPrimaryAbi(): String {
            return Build.SUPPORTED_ABIS[0]
        }
    }
}
