/*
 * Conditions that evaluate to true, false or null, where null means the input is missing or
 * unusable and the condition is undecided. Leaf classes read a callable, the platform, the clock
 * or the locale. AllCondition and AnyCondition combine children, and a ConditionFactory builds
 * leaves from JSON. Failures caught by runCatching end as false or null depending on the class,
 * instead of being thrown.
 */
package app.rule

import android.os.Build
import app.core2.DateUtils
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoField
import java.util.Locale
import kotlin.random.Random
import org.json.JSONObject

interface Condition {
    fun evaluate(): Boolean?

    class CallableBoolCondition(
        private val expected: Boolean?,
        private val callable: () -> Boolean
    ): Condition {
        // A null expected is undecided and the callable is not run. Otherwise the callable's
        // result is kept for true and negated for false, so expected=false with a callable
        // returning true gives false.
        override fun evaluate(): Boolean? {
            val value = expected ?: return null
            val callValue = callable()
            return if (value == true) callValue else callValue.not()
        }
    }

    class CallableIntCondition(
        private val value: Int?,
        private val callable: (Int) -> Boolean
    ): Condition {
        /**
         * A null value is undecided and the callable is never invoked; otherwise the callable
         * alone judges the number.
         */
        override fun evaluate(): Boolean? {
            val number = value ?: return null
            return callable.invoke(number)
        }
    }

    class BatteryLevelCondition(private val percent: Int?): Condition {
        override fun evaluate(): Boolean? {
            // A percent outside 0..100 is undecided. The draw is 0..99 and passes when < percent,
            // so 50 passes for 50 of 100 draws.
            if (percent == null || percent < 0 || percent > 100) return null
            // A new draw is made on each call, so the same instance can answer differently each
            // time; no device state is read.
            val randomNumber = Random.nextInt(0, 100)
            return randomNumber < percent
        }
    }

    class InstalledForCondition(
        private val durationMs: Long?,
        private val firstInstallTimeCallable: () -> Long?
    ): Condition {
        /**
         * Passes once at least durationMs has elapsed since the install time: 1000 ms elapsed with
         * durationMs 500 gives true. A null install time or any exception gives false, while a
         * null duration stays undecided.
         */
        override fun evaluate(): Boolean? {
            val minDuration = durationMs ?: return null
            return runCatching firstInstallTime@ {
                val firstInstallTime = firstInstallTimeCallable() ?: return@firstInstallTime false
                (System.currentTimeMillis() - firstInstallTime) >= minDuration
            }.getOrElse { false }
        }
    }

    class InstalledAfterCondition(
        private val dateText: String?,
        private val firstInstallTimeCallable: () -> Long?
    ): Condition {
        /**
         * True only when the install time is strictly earlier than the text parsed with DateUtils'
         * default format. A null install time or a parse failure gives false; null or empty text
         * gives null.
         */
        override fun evaluate(): Boolean? {
            val strDate = dateText ?: return null
            if (strDate.isEmpty()) return null
            return runCatching firstInstallTime@ {
                val firstInstallTime = firstInstallTimeCallable() ?: return@firstInstallTime false
                val time = DateUtils.parse(strDate, DateUtils.defaultFormat()).time
                firstInstallTime < time
            }.getOrElse { false }
        }
    }

    class SdkVersionCondition(private val minSdk: Int?): Condition {
        override fun evaluate(): Boolean? {
            val minVersion = minSdk ?: return null
            // The minimum is inclusive: equal API levels pass.
            return Build.VERSION.SDK_INT >= minVersion
        }
    }

    class TimeRangeCondition(
        private val startText: String?,
        private val endText: String?,
        private val time: LocalTime? = null
    ): Condition {
        /**
         * Times are parsed with LocalTime.parse and compared as milliseconds of the day, using the
         * injected time when one is given. The first clause is an ordinary window with inclusive
         * bounds. The other two cover a window that wraps midnight: with start 22:00 and end
         * 06:00, 23:00 passes the second clause, 05:00 passes the third, and 12:00 fails all
         * three. A parse failure returns null.
         */
        override fun evaluate(): Boolean? {
            val start = startText ?: return null
            val end = endText ?: return null
            if (start.isEmpty() || end.isEmpty()) return null
            return runCatching timeCondition@ {
                val now = time ?: LocalTime.now()
                val fullDayMs = now.getLong(ChronoField.MILLI_OF_DAY)
                val startMs = LocalTime.parse(start).getLong(ChronoField.MILLI_OF_DAY)
                val endMs = LocalTime.parse(end).getLong(ChronoField.MILLI_OF_DAY)
                (startMs <= fullDayMs && endMs >= fullDayMs) ||
                    (startMs <= fullDayMs && endMs <= fullDayMs && endMs < startMs) ||
                    (startMs >= fullDayMs && endMs >= fullDayMs && endMs < startMs
                        )
            }.getOrNull()
        }
    }

    class DateRangeCondition(
        private val startText: String?,
        private val endText: String?,
        private val date: LocalDate? = null
    ): Condition {
        /**
         * Dates are parsed as ISO dates, and the check passes when the injected date, or today,
         * lies between start and end with both ends inclusive. A start after the end never passes,
         * and a parse failure returns null.
         */
        override fun evaluate(): Boolean? {
            val start = startText ?: return null
            val end = endText ?: return null
            if (start.isEmpty() || end.isEmpty()) return null
            return runCatching dateCondition@ {
                val now = date ?: LocalDate.now()
                val startDate = LocalDate.parse(start)
                val endDate = LocalDate.parse(end)
                (startDate == now || startDate.isBefore(now)) &&
                    (endDate == now || now.isBefore(endDate))
            }.getOrNull()
        }
    }

    class LanguageCondition(private val languages: String?): Condition {
        override fun evaluate(): Boolean? {
            val input = languages ?: return null
            if (input.isEmpty()) return null
            val locale = Locale.getDefault()
            // A plain substring test on the raw text: any text containing "all" passes, as does
            // text containing the default locale's language code, so "fr,de" passes under a German
            // locale.
            return input.contains("all") || input.contains(locale.language)
        }
    }

    class AllCondition(private val conditions: List<Condition>): Condition {
        private fun List<Condition>.allTrue(): Boolean {
            var result: Boolean? = null
            for (condition in this) {
                // Every child is evaluated, with no stop after a false. A null child is skipped
                // because null and b gives b, so [true, null, false] folds to false and [null,
                // true] to true.
                result = result.and(condition.evaluate())
            }
            // If every child is undecided, the result is false rather than null.
            return result ?: false
        }

        private fun Boolean?.and(b: Boolean?) = when {
            this == null -> b
            b == null -> this
            else -> this && b
        }

        override fun evaluate(): Boolean? {
            // An empty list is undecided, unlike a list of all-null children.
            if (conditions.isEmpty()) return null
            return conditions.allTrue()
        }
    }

    class AnyCondition(private val conditions: List<Condition>): Condition {
        private fun List<Condition>.anyTrue(): Boolean {
            var result = false
            for (condition in this) {
                // Stops at the first true child; false and null both count as not passing, so
                // all-null children give false.
                result = condition.evaluate() == true
                if (result) break
            }
            return result
        }

        override fun evaluate(): Boolean? {
            if (conditions.isEmpty()) return null
            return conditions.anyTrue()
        }
    }

    /**
     * Receives the leaf's key together with the whole object. A null result drops the leaf from
     * and/or lists, or leaves the root with no condition.
     */
    interface ConditionFactory {
        fun createCondition(name: String, json: JSONObject): Condition?
    }
}
