/*
 * Checks the rule conditions one by one: time and date ranges, all/any combinations, the
 * expected-value flag, install rules, battery level and language. evaluate gives true, false or
 * null. Null marks a rule that cannot decide, such as a bad time, an empty date or a level out of
 * range.
 */
package app.rule

import java.time.LocalDate
import java.time.LocalTime
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class ConditionTest {

    /**
     * A fixed-result condition: a non-null value is expected true and returned as the check. Null
     * makes the condition undecided.
     */
    private fun const(value: Boolean?) = Condition.CallableBoolCondition(value?.let { true }) { value == true }

    @Test
    fun timeRangeWrapsMidnight() {
        val at = { t: String -> Condition.TimeRangeCondition("22:00", "06:00", LocalTime.parse(t)).evaluate() }
        // 22:00 to 06:00 spans midnight, so times after the start or before the end match and
        // midday does not.
        assertEquals(listOf(true, true, false), listOf(at("23:00"), at("05:00"), at("12:00")))
        // The end of a range counts as inside it.
        assertEquals(true, Condition.TimeRangeCondition("09:00", "17:00", LocalTime.parse("17:00")).evaluate())
        assertEquals(null, Condition.TimeRangeCondition("9h", "17:00", LocalTime.NOON).evaluate())
    }

    @Test
    fun dateRangeIncludesBothEnds() {
        val on = { d: String -> Condition.DateRangeCondition("2024-03-01", "2024-03-31", LocalDate.parse(d)).evaluate() }
        assertEquals(listOf(true, true, false), listOf(on("2024-03-01"), on("2024-03-31"), on("2024-04-01")))
        // An empty start bound leaves the range undecided.
        assertEquals(null, Condition.DateRangeCondition("", "2024-03-31").evaluate())
    }

    @Test
    fun allSkipsUndecidedAndAnyStopsAtFirstTrue() {
        val undecided = Condition.CallableBoolCondition(null) { true }
        assertEquals(true, Condition.AllCondition(listOf(const(true), undecided)).evaluate())
        assertEquals(false, Condition.AllCondition(listOf(const(true), const(false))).evaluate())
        // Undecided members are skipped, but a list with nothing decided gives false, while an
        // empty list gives null.
        assertEquals(false, Condition.AllCondition(listOf(undecided)).evaluate())
        assertEquals(null, Condition.AllCondition(emptyList()).evaluate())

        var calls = 0
        val counted = Condition.CallableBoolCondition(true) { calls++; true }
        assertEquals(true, Condition.AnyCondition(listOf(undecided, const(true), counted)).evaluate())
        // Any stops at const(true), so the counted check never runs.
        assertEquals(0, calls)
        assertEquals(null, Condition.AnyCondition(emptyList()).evaluate())
    }

    @Test
    fun expectedFalseInvertsTheCheck() {
        // With expected false the check's result is inverted, so a false check passes.
        assertEquals(true, Condition.CallableBoolCondition(false) { false }.evaluate())
        assertEquals(false, Condition.CallableBoolCondition(false) { true }.evaluate())
    }

    @Test
    fun installRulesGiveFalseWithoutInstallTime() {
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        val dayMs = 86_400_000L
        val installedTwoDaysAgo = { System.currentTimeMillis() - 2 * dayMs }
        assertEquals(true, Condition.InstalledForCondition(dayMs, installedTwoDaysAgo).evaluate())
        assertEquals(false, Condition.InstalledForCondition(3 * dayMs, installedTwoDaysAgo).evaluate())
        // Without an install time the rule gives false rather than null.
        assertEquals(false, Condition.InstalledForCondition(dayMs) { null }.evaluate())
        // With the install two days back, the far-future date gives true and the far-past one
        // false.
        assertEquals(true, Condition.InstalledAfterCondition("2999-01-01", installedTwoDaysAgo).evaluate())
        assertEquals(false, Condition.InstalledAfterCondition("2000-01-01", installedTwoDaysAgo).evaluate())
    }

    @Test
    fun batteryAndLanguageRules() {
        // 101 is out of range and undecided, while 100 passes.
        assertEquals(null, Condition.BatteryLevelCondition(101).evaluate())
        assertEquals(true, Condition.BatteryLevelCondition(100).evaluate())
        // The draw is 0..99, so 0 % never passes.
        repeat(1000) { assertEquals(false, Condition.BatteryLevelCondition(0).evaluate()) }
        val saved = Locale.getDefault()
        try {
            // The default locale is switched to German and restored in finally, so later tests see
            // the original.
            Locale.setDefault(Locale.GERMAN)
            assertEquals(true, Condition.LanguageCondition("en,de").evaluate())
            assertEquals(false, Condition.LanguageCondition("en,fr").evaluate())
            // "all" matches whatever the locale's language is.
            assertEquals(true, Condition.LanguageCondition("all").evaluate())
        } finally {
            Locale.setDefault(saved)
        }
    }
}
