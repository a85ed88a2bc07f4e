/*
 * Checks AdRule parsed from JSON. The session line "sss" drives checkFrequency attempt by attempt,
 * and tmOut drives isTimeoutPassed around resetTimeout.
 */
package com.fenlavo.ads.model

import app.json.JsonModel
import app.rule.Condition
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRuleTest {

    private fun rule(json: String) = AdRule(JsonModel.Dependency<Condition.ConditionFactory>(object : Condition.ConditionFactory {
        override fun createCondition(name: String, json: JSONObject): Condition? = null
    })).apply { populate(JSONObject(json)) }

    @Test
    fun sessionLineSkipsThenShowsOncePerCycleWhileTheBudgetLasts() {
        // limit 2, cycle 3, skip 1: a budget of 6 attempts
        val rule = rule("""{"sss":"2,3,1"}""")
        val shown = (1..8).map { rule.checkFrequency(true) }
        // Attempt 1 is skipped and attempt 2 shows. The cycle of 3 brings the next show at attempt
        // 5. Once the limit of 2 shows is reached, every later attempt returns false.
        assertEquals(listOf(false, true, false, false, true, false, false, false), shown)
    }

    @Test
    fun anOpenSlotStaysOpenWhenNothingWasShown() {
        val rule = rule("""{"sss":"2,3,0"}""")
        // A call with false reports no show and keeps the open slot, so the next true call shows;
        // the call after that falls inside the cycle.
        assertFalse(rule.checkFrequency(false))
        assertTrue(rule.checkFrequency(true))
        assertFalse(rule.checkFrequency(true))
    }

    @Test
    fun withoutASessionLineNothingShows() {
        // With no sss key, even the first attempt does not show.
        assertFalse(rule("{}").checkFrequency(true))
    }

    @Test
    fun theTimeoutBlocksAfterAnImpression() {
        val rule = rule("""{"tmOut":60000}""")
        // Before any impression the timeout counts as passed; resetTimeout starts the 60000
        // window, so right after it the check is false.
        assertTrue(rule.isTimeoutPassed)
        rule.resetTimeout()
        assertFalse(rule.isTimeoutPassed)
    }
}
