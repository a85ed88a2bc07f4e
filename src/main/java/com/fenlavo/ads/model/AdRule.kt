/*
 * Extends ConditionParser with three throttles read from the same JSON: a frequency cap from
 * `sss`, a display pattern from `ptrn` and a minimum gap between impressions from `tmOut`.
 * populate runs the parent parsing first and then each reader. The session and pattern readers
 * catch their own errors, so a bad value there does not stop the later readers. Callers check
 * checkFrequency and isTimeoutPassed before a show and call resetTimeout after it to restart the
 * gap. Both caps keep mutable counters, so their answers depend on earlier calls.
 */
package com.fenlavo.ads.model

import android.text.TextUtils
import app.core2.ListUtils
import app.json.JsonModel.Dependency
import app.json.JsonParser
import app.rule.Condition
import app.rule.Condition.ConditionFactory
import app.rule.ConditionParser
import org.json.JSONObject

class AdRule(dependency: Dependency<ConditionFactory>) : ConditionParser(dependency) {

    private var frequency: FrequencyCap? = null
    private var timeoutGate: TimeoutCap? = null
    private var timeoutMillis: Long? = null

    private var sessionLine: String? = null

    private var patternLine: String? = null

    private var patternNumbers: MutableList<Int>? = null

    override fun populate(json: JSONObject) {
        super.populate(json)
        parseSessionLine(json)
        parsePatternLine(json)
        parseTimeout(json)
    }

    private fun parseSessionLine(json: JSONObject) {
        try {
            val line = json.optString(KEY_SESSION_LIMIT)
            if (!TextUtils.isEmpty(line)) {
                // A non-numeric part throws before frequency is assigned, so the previous cap and
                // sessionLine both stay as they were.
                val parts = line.split(",").toTypedArray()
                val nums: MutableList<Int> = ArrayList()
                for (part in parts) {
                    nums.add(part.trim().toInt())
                }
                // Missing positions become -1, which FrequencyCap replaces with its defaults; for
                // example, `5` gives limit 5, cycle 6 and skip 2.
                val limit = ListUtils.getOrNull(nums, 0) ?: -1
                val cycle = ListUtils.getOrNull(nums, 1) ?: -1
                val skip = ListUtils.getOrNull(nums, 2) ?: -1
                frequency = FrequencyCap(limit, cycle, skip)
            } else {
                frequency = null
            }
            sessionLine = if (line.isNullOrEmpty()) null else line
        } catch (ignored: Throwable) {
        }
    }

    private fun parsePatternLine(json: JSONObject) {
        try {
            val line = json.optString(KEY_PATTERN)
            // Unlike the session line, an empty value here leaves patternNumbers as it was.
            if (!TextUtils.isEmpty(line)) {
                val parts = line.split(",").toTypedArray()
                val nums: MutableList<Int> = ArrayList()
                for (part in parts) {
                    nums.add(part.trim().toInt())
                }
                patternNumbers = nums
            }
            patternLine = if (line.isNullOrEmpty()) null else line
        } catch (ignored: Throwable) {
        }
    }

    private fun parseTimeout(json: JSONObject) {
        // A present key builds a fresh gate with lastShownAt 0, so its first check measures the
        // gap from the epoch.
        val timeout = json.opt(KEY_TIMEOUT)
        if (timeout != null) {
            val toLong = JsonParser.toLong(timeout)
            timeoutMillis = toLong
            timeoutGate = TimeoutCap(toLong, 0)
        } else {
            timeoutGate = null
        }
    }

    val pattern: List<Int>
        get() {
            // With nothing parsed, the getter stores and returns [1], so later reads share that
            // same list.
            if (patternNumbers == null) patternNumbers = ArrayList()
            if (patternNumbers!!.isEmpty()) patternNumbers!!.add(1)
            return patternNumbers!!
        }

    fun checkFrequency(bool: Boolean): Boolean {
        // With no `sss` line there is no cap and this returns false, while isTimeoutPassed passes
        // when no gate is set.
        return frequency != null && frequency!!.shouldShow(bool)
    }

    val isTimeoutPassed: Boolean
        get() = timeoutGate == null || timeoutGate!!.evaluate()

    fun resetTimeout() {
        if (timeoutGate != null) timeoutGate!!.markShown()
    }

    /**
     * Frequency cap read from the `sss` line as `limit,cycle,skip`, for example `7,6,2`.
     * Missing or invalid values fall back to limit = 1000, cycle = 6 and skip = 2.
     *
     * The first `skip` attempts are refused; after that one attempt in every `cycle`
     * passes while the budget of `limit * cycle` attempts lasts.
     */
    private class FrequencyCap(limit: Int, cycle: Int, skip: Int) : Condition {
        private var limit = 0
        private var cycle = 0
        private var skip = 0
        private var budget = -1

        init {
            configure(limit, cycle, skip)
        }

        private fun configure(limit: Int, cycle: Int, skip: Int) {
            this.limit = if (limit > 0) limit else UNLIMITED_LIMIT
            this.cycle = if (cycle > 0) cycle else DEFAULT_CYCLE
            this.skip = if (skip >= 0) skip else DEFAULT_SKIP
            budget = this.limit * this.cycle
        }

        override fun evaluate(): Boolean {
            if (skip > 0) {
                skip--
                return false
            }
            // With limit 2, cycle 3 and skip 0, the budget starts at 6. Attempts see 6, 5, 4, 3,
            // 2, 1 and pass only at 6 and 3. After that the budget is at most 0 and nothing
            // passes.
            val canShow = budget > 0 && budget % cycle == 0
            budget--
            return canShow
        }

        fun shouldShow(wasShown: Boolean): Boolean {
            if (skip > 0) {
                skip--
                return false
            }
            var canShow = budget > 0 && budget % cycle == 0
            // If a show was due but wasShown is false, the budget is not spent, so the next call
            // lands on the same slot and passes if wasShown is then true.
            if (canShow && !wasShown) {
                // skip this occurrence, keep budget untouched
                canShow = false
            } else {
                budget--
            }
            return canShow
        }

        companion object {
            const val UNLIMITED_LIMIT: Int = 1000
            const val DEFAULT_CYCLE: Int = 6
            const val DEFAULT_SKIP: Int = 2
        }
    }

    /**
     * Minimum delay between consecutive impressions of this slot, stored in JSON as
     * `tmOut` (milliseconds). A missing or non-positive value never blocks.
     */
    private class TimeoutCap(private val timeout: Long?, private var lastShownAt: Long) :
        Condition {

        override fun evaluate(): Boolean {
            val gap = timeout ?: return true
            if (gap <= 0) return true
            return System.currentTimeMillis() - lastShownAt >= gap
        }

        fun markShown(): Unit {
            // Nothing is recorded when the gap is unset or non-positive; evaluate passes in that
            // case anyway.
            if (timeout != null && timeout > 0) lastShownAt = System.currentTimeMillis()
        }
    }

    companion object {
        private const val KEY_TIMEOUT = "tmOut"
        private const val KEY_SESSION_LIMIT = "sss"
        private const val KEY_PATTERN = "ptrn"
    }
}
