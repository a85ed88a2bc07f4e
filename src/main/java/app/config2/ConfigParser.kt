/*
 * Maps one keyed entry of a JSON rule object to a Condition and acts as the factory when rules are
 * read. Each supported key reads a typed value stored under that same key in the json. The adapter
 * supplies the string parsing and the lazy providers whose checks run at evaluation time. An
 * unknown key, a missing or wrongly typed value, or an unparseable string gives null, so the
 * caller receives no condition for that entry.
 */
package app.config2

import app.json.getBooleanOrNull
import app.json.getIntOrNull
import app.json.getStringOrNull
import app.rule.Condition
import org.json.JSONObject

class ConfigParser(
    private val adapter: ConfigAdapter
) : Condition.ConditionFactory {

    /**
     * These short names are compared with the key passed to createCondition and are also used to
     * read the value from the json.
     */
    private val langKey = "lang"
    private val minAppVersionKey = "minAV"
    private val timeRangeKey = "tmRng"
    private val dateRangeKey = "dtRng"
    private val dateKey = "dt"
    private val deleteKey = "del"
    private val locationKey = "loc"
    private val purchaseKey = "pur"
    private val cancelKey = "cnc"
    private val trialKey = "trt"
    private val crackKey = "crk"
    private val modifyKey = "mdf"
    private val emulatorKey = "emu"
    private val rootKey = "rt"

    override fun createCondition(key: String, json: JSONObject): Condition? {
        var condition: Condition?

        if (key == langKey) {
            val code = json.getStringOrNull(key)
            condition = if ((code != null)) Condition.LanguageCondition(code) else null
        } else if (key == minAppVersionKey) {
            val version = json.getIntOrNull(key)
            condition = if ((version != null)) Condition.SdkVersionCondition(version) else null
        } else if (key == timeRangeKey) {
            // The value must hold exactly one ".." separator, for example "08:00..20:00", or
            // parseRange returns null and no condition is made.
            val range = json.getStringOrNull(key)
            condition = null

            if (range != null) {
                val times = adapter.parseRange(range)

                if ((times != null)) {
                    condition = Condition.TimeRangeCondition(times.first, times.second)
                }
            }
        } else if (key == dateRangeKey) {
            val range = json.getStringOrNull(key)
            condition = null

            if (range != null) {
                val dates = adapter.parseRange(range)

                if ((dates != null)) {
                    condition = Condition.DateRangeCondition(dates.first, dates.second)
                }
            }
        } else if (key == dateKey) {
            val after = json.getStringOrNull(key)
            condition = if ((after != null)) {
                // The provider is passed instead of the install time itself, so the time is read
                // only when the condition is checked.
                Condition.InstalledAfterCondition(after, adapter.installTimeProvider())
            } else null
        } else if (key == deleteKey) {
            val duration = json.getStringOrNull(key)
            condition = null

            if (duration != null) {
                // Example: "7d" becomes 604,800,000 ms, which is used as the installed-for
                // duration; "7x" has no unit letter and gives no condition.
                val time = adapter.parseDuration(duration)

                if ((time != null)) {
                    condition = Condition.InstalledForCondition(time, adapter.installTimeProvider())
                }
            }
        } else if (key == purchaseKey) {
            val code = json.getIntOrNull(key)
            condition = if ((code != null)) {
                // The integer code is later given to purchaseCheck, which asks
                // BillingState.isFeatureSupported about that code.
                Condition.CallableIntCondition(code, adapter.purchaseCheck)
            } else null
        } else if (key == cancelKey) {
            val level = json.getIntOrNull(key)
            // The integer stored under this key is used as the battery level for the condition.
            condition = if ((level != null)) Condition.BatteryLevelCondition(level) else null
        } else if (key == trialKey) {
            val flag = json.getBooleanOrNull(key)
            condition = if ((flag != null)) {
                // The json boolean is paired with a lambda that calls RootDetector only when the
                // condition is evaluated; the four cases below follow the same pattern with other
                // detector checks.
                Condition.CallableBoolCondition(flag, adapter.trialProvider())
            } else null
        } else if (key == crackKey) {
            val flag = json.getBooleanOrNull(key)
            condition = if ((flag != null)) {
                Condition.CallableBoolCondition(flag, adapter.crackedProvider())
            } else null
        } else if (key == modifyKey) {
            val flag = json.getBooleanOrNull(key)
            condition = if ((flag != null)) {
                Condition.CallableBoolCondition(flag, adapter.modifiedProvider())
            } else null
        } else if (key == emulatorKey) {
            val flag = json.getBooleanOrNull(key)
            condition = if ((flag != null)) {
                Condition.CallableBoolCondition(flag, adapter.emulatorProvider())
            } else null
        } else if (key == rootKey) {
            val flag = json.getBooleanOrNull(key)
            condition = if ((flag != null)) {
                Condition.CallableBoolCondition(flag, adapter.rootedProvider())
            } else null
        } else {
            // Keys that are not recognised give no condition instead of an error.
            condition = null
        }

        return condition
    }
}
