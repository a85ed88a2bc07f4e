/*
 * Wraps package info, device checks and billing state as lambdas, and parses text values, so
 * conditions can be built from config. Each provider method returns a new lambda that calls its
 * source only when invoked, so the check runs when a condition is evaluated rather than when it is
 * built. parseRange and parseDuration turn strings into a pair of ends or into milliseconds, and
 * they give null for malformed input.
 */
package app.config2

import android.content.pm.PackageInfo
import app.billing.BillingState
import app.core2.PackageInfoProvider
import app.detection.RootDetector
import java.util.concurrent.TimeUnit

class ConfigAdapter(
    val res: PackageInfoProvider,
    val trust: RootDetector,
    val purchase: BillingState
) {

    val purchaseCheck: (Int) -> Boolean = {
        purchase.isFeatureSupported(it)
    }

    /**
     * The lambda yields null when no PackageInfo is returned; otherwise it yields
     * firstInstallTime, which Android gives in milliseconds since the epoch.
     */
    fun installTimeProvider(): () -> Long? = {
        val info: PackageInfo? = res.getPackageInfo()
        val installTime = info?.firstInstallTime
        installTime
    }

    fun crackedProvider(): () -> Boolean = {
        trust.getPackageFlagged()
    }

    fun modifiedProvider(): () -> Boolean = {
        trust.getCacheFlagged()
    }

    fun rootedProvider(): () -> Boolean = {
        trust.getBinaryFlagged()
    }

    fun emulatorProvider(): () -> Boolean = {
        trust.getSystemFlagged()
    }

    fun trialProvider(): () -> Boolean = {
        trust.isClean()
    }

    // Splits a "start..end" value (whitespace removed) into its two ends; null if it has no two parts.
    fun parseRange(timeLine: String): Pair<String, String>? = try {
        val cleaned = Regex("\\s").replace(timeLine, "")
        // Example: "09:00 .. 17:00" becomes "09:00..17:00" and then ["09:00", "17:00"]; "a..b..c"
        // splits into three parts and so gives null.
        val parts = cleaned.split("..")

        if (parts.size == 2) {
            val start = parts[0].trim()
            val end = parts[1].trim()
            Pair(start, end)
        } else {
            null
        }

    } catch (error: Throwable) {
        null
    }

    // Reads the digits of the value and converts them by the d/h/m/s unit letter to milliseconds; null otherwise.
    fun parseDuration(timeLine: String): Long? = try {
        // Example: "2h" keeps the digits "2" and picks HOURS, giving 7,200,000 ms. The letters are
        // tested in the order d, h, m, s, so "5ms" matches "m" first and gives 300,000. A value
        // with no digits, or too many digits for a Long, makes toLong throw, and the catch turns
        // that into null.
        val numbersOnly = Regex("\\D+").replace(timeLine, "")
        val value = numbersOnly.toLong()

        when {
            timeLine.contains("d", true) -> TimeUnit.DAYS.toMillis(value)
            timeLine.contains("h", true) -> TimeUnit.HOURS.toMillis(value)
            timeLine.contains("m", true) -> TimeUnit.MINUTES.toMillis(value)
            timeLine.contains("s", true) -> TimeUnit.SECONDS.toMillis(value)
            else -> null
        }

    } catch (error: Throwable) {
        null
    }
}
