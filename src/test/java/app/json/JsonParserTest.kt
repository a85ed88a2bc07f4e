/*
 * Checks the JSON helpers. A model is read under a key, with null when the key is absent. Nested
 * objects and arrays become maps and lists. Ints and booleans are read leniently from strings, and
 * arrays become string lists and sets. merge folds the second settings object into the first and
 * returns the first; with a null first it returns the second.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import settings.VerificationSettings

class JsonParserTest {

    @Test
    fun readsModelsAndValues() {
        val json = JSONObject("""{"mnPrm":{"a":1},"vals":{"n":{"k":[1,"x"]}},"c":"12","b":"TRUE","arr":["p","q"]}""")
        val model = JsonParser.parseModel(json, "mnPrm", StoredJsonModel::class.java)!!
        assertEquals(1, model.toJsonObject().getInt("a"))
        assertNull(JsonParser.parseModel(json, "missing", StoredJsonModel::class.java))
        assertEquals(mapOf("n" to mapOf("k" to listOf(1, "x"))), JsonParser.toMap(json.getJSONObject("vals")))
        assertEquals(12, json.getIntOrNull("c"))
        assertEquals(true, json.getBooleanOrNull("b"))
        assertEquals(listOf("p", "q"), json.optJSONArray("arr").toStringList())
        // The repeated "p" collapses in the set.
        assertEquals(setOf("p", "q"), JsonParser.parseStringSet(JSONArray("[\"p\",\"q\",\"p\"]")))
    }

    @Test
    fun mergeKeepsBlocksTheOtherSideLacks() {
        val first = VerificationSettings().apply { populate(JSONObject("""{"mnPrm":{"a":1},"infPrm":{"b":2}}""")) }
        val second = VerificationSettings().apply { populate(JSONObject("""{"mnPrm":{"a":3}}""")) }
        val infParams = first.infParams
        assertSame(first, merge(first, second))
        assertEquals(3, first.mnParams!!.toJsonObject().getInt("a"))
        // The first object's infParams block stays the same instance, since the second has none to
        // replace it.
        assertSame(infParams, first.infParams)
        assertSame(second, merge(null, second))
    }
}
