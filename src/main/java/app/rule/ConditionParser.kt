/*
 * Turns a JSON rule tree into a Condition and evaluates it through the CachedCondition memo.
 * populate clears the cache and rebuilds the tree from the root's "cnd" entry. That entry is
 * either a boolean constant or an object read by its first key as not, and, or, or a leaf for the
 * factory. Because the cache is cleared, the next isMatched after populate evaluates the new tree.
 */
package app.rule

import app.json.JsonModel
import app.json.getBooleanOrNull
import org.json.JSONArray
import org.json.JSONObject

open class ConditionParser(
    private val dependency: JsonModel.Dependency<Condition.ConditionFactory>
): CachedCondition() {
    private var condition: Condition? = null

    override fun populate(json: JSONObject) {
        setCachedValue(null)
        condition = parseRootCondition(json, dependency.value)
    }

    override fun computeValue(): Boolean? {
        // A null evaluation is stored here, but resolve then replaces it with false.
        setCachedValue(condition?.evaluate())
        return getCachedValue()
    }

    private fun parseConditions(array: JSONArray, factory: Condition.ConditionFactory): List<Condition> {
        val length = array.length()
        val conditions = mutableListOf<Condition>()
        for (i in 0 until length) {
            // Entries that are not objects, or that parse to null, are dropped silently.
            parseCondition(array.optJSONObject(i), factory)?.let(conditions::add)
        }
        return conditions
    }

    private fun parseCondition(json: JSONObject?, factory: Condition.ConditionFactory): Condition? {
        json ?: return null
        // Only the first key the iterator yields selects the branch; the factory still gets the
        // whole object, other keys included.
        val keys = json.keys()
        val hasKey = keys.hasNext()
        if (!hasKey) return null
        val key = keys.next()
        when (key) {
            "not" -> {
                val jsonElem = json.optJSONObject(key)
                // A not whose inner condition fails to parse becomes null, not a negated null.
                return jsonElem?.let { parseCondition(it, factory) }?.let(::NotCondition)
            }
            "and" -> {
                val jsonElems = json.optJSONArray(key) ?: return null
                val conditions = parseConditions(jsonElems, factory)
                // An and whose children all drop out becomes null instead of an empty
                // AllCondition, which would be undecided anyway.
                return conditions.takeIf { it.isNotEmpty() }?.let(Condition::AllCondition)
            }
            "or" -> {
                val jsonElems = json.optJSONArray(key) ?: return null
                val conditions = parseConditions(jsonElems, factory)
                return conditions.takeIf { it.isNotEmpty() }?.let(Condition::AnyCondition)
            }
            else -> return factory.createCondition(key, json)
        }
    }

    private fun parseRootCondition(root: JSONObject?, factory: Condition.ConditionFactory): Condition? {
        root ?: return null
        // A boolean cnd becomes a constant; otherwise cnd is read as an object, and a missing or
        // non-object value yields null.
        val constValue = root.getBooleanOrNull("cnd")
        if (constValue == null) {
            val content = root.optJSONObject("cnd")
            return parseCondition(content, factory)
        }
        return ConstantCondition(constValue)
    }

    private class NotCondition(private val inner: Condition): Condition {
        override fun evaluate(): Boolean? {
            // Undecided stays undecided; only true and false are flipped.
            val value = inner.evaluate() ?: return null
            return value.not()
        }
    }

    private class ConstantCondition(private val value: Boolean?): Condition {
        override fun evaluate() = value
    }
}
