/*
 * Checks that the condition parser builds and/or/not trees from the "cnd" value and resolves them.
 * It uses a factory in which "yes" and "no" make checks that pass and fail. An unknown name makes
 * the tree fail even under not, and a missing "cnd" fails too.
 */
package app.rule

import app.json.JsonModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class ConditionParserTest {

    /** "yes" and "no" stand for checks that pass and fail; any other name is unknown. */
    private val factory = object : Condition.ConditionFactory {
        override fun createCondition(name: String, json: JSONObject): Condition? = when (name) {
            "yes" -> Condition.CallableBoolCondition(true) { true }
            "no" -> Condition.CallableBoolCondition(true) { false }
            else -> null
        }
    }

    /**
     * A fresh parser is built for each text, so no state carries over between checks.
     */
    private fun matches(text: String): Boolean =
        ConditionParser(JsonModel.Dependency(factory)).apply { populate(JSONObject(text)) }.resolve(true)

    @Test
    fun treesOfAndOrNot() {
        assertEquals(true, matches("""{"cnd": true}"""))
        assertEquals(false, matches("""{"cnd": {"and": [{"yes": 1}, {"no": 1}]}}"""))
        assertEquals(true, matches("""{"cnd": {"or": [{"no": 1}, {"yes": 1}]}}"""))
        assertEquals(true, matches("""{"cnd": {"not": {"no": 1}}}"""))
    }

    @Test
    fun unknownAndEmptyConditionsDoNotMatch() {
        assertEquals(false, matches("""{"cnd": {"and": [{"unknown": 1}]}}"""))
        assertEquals(false, matches("""{"cnd": {"not": {"unknown": 1}}}"""))
        assertEquals(false, matches("""{}"""))
    }
}
