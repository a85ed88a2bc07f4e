/*
 * Holds device-check data (superuser paths, root, cloaking and crack app lists, regex patterns,
 * emulator trace strings, file, pipe and package names, and port numbers) as lateinit properties
 * filled from a JSONObject. The init block calls loadDefaults() during construction, while
 * encryption() and secret() supply a cipher from the AppCharsets singleton and a string from its
 * preferences. populate copies each numbered JSON key into one property, so every property stays
 * uninitialized until populate has run, and reading one earlier throws
 * UninitializedPropertyAccessException.
 */
package app.detection

import app.core2.AppCharsets
import app.json.JsonParser
import app.json.JsonSettings
import crypto.AppEncryption
import org.json.JSONObject

/**
 * Device-verification data loaded from encrypted settings.
 *
 * Holds the lists and strings used by the verification checks:
 *   - Superuser paths and root, cloaking and crack app lists
 *   - Regex patterns
 *   - Build-property trace strings (emulator, google_sdk, vbox86, etc.)
 *   - Emulator file, pipe and package names
 *   - Port numbers and apps to skip
 */
open class DetectionSettings : JsonSettings() {

    /**
     * This block sits above the property declarations, and Kotlin runs initializers in declaration
     * order, so values assigned during loadDefaults survive only because none of these properties
     * has an initializer; adding one below would overwrite them.
     */
    init {
        loadDefaults()
    }

    // ---- Superuser & root application lists ----

    lateinit var suPaths: Array<String>
    lateinit var rootAppPackages: Array<String>
    lateinit var cloakingAppPackages: Array<String>
    lateinit var crackApps: Array<String>
    lateinit var regexChecks: Array<String>

    // ---- Build property trace strings ----

    lateinit var su: String
    lateinit var magisk: String
    lateinit var testKeys: String

    private lateinit var devKeys: String

    lateinit var which: String
    lateinit var path: String
    lateinit var generic: String
    lateinit var unknown: String
    lateinit var google_sdk: String
    lateinit var emulator: String
    lateinit var buildForX86: String
    lateinit var genymotion: String
    lateinit var android: String

    // ---- Emulator property values ----

    lateinit var sdk: String
    lateinit var nox: String
    lateinit var sdk_x86_64: String
    lateinit var sdk_google_phone_x86: String
    lateinit var sdk_google_phone_x86_64: String
    lateinit var sdk_google_phone_arm64: String
    lateinit var sdk_gphone64_arm64: String
    lateinit var vbox86: String
    lateinit var vbox86p: String
    lateinit var sdk_x86: String
    lateinit var generic_arm64: String
    lateinit var generic_x86: String
    lateinit var generic_x86_64: String
    lateinit var iToolsAVM: String
    lateinit var droid4x: String
    lateinit var goldfish: String
    lateinit var ranchu: String
    lateinit var sdk_google_phone_armv7: String
    lateinit var Droid4x_BuildStation: String
    lateinit var Android_SDK_built_for: String
    lateinit var genyFilesArray: Array<String>
    lateinit var pipesArray: Array<String>
    lateinit var x86FilesArray: Array<String>
    lateinit var andyFilesArray: Array<String>
    lateinit var noxFilesArray: Array<String>

    // ---- Ports, emulator packages and proc files ----

    lateinit var portNumbers: IntArray
    lateinit var com_vphone: String
    lateinit var com_bignox: String
    lateinit var com_nox_mopen_app: String
    lateinit var me_haima: String
    lateinit var com_bluestacks: String
    lateinit var cn_itools: String
    lateinit var com_kop: String
    lateinit var com_kaopu: String
    lateinit var com_microvirt: String
    lateinit var genymotionPackage: String
    lateinit var proc_cpuinfo: String
    lateinit var proc_tty_drivers: String
    private lateinit var skipApps: Set<String>

    override fun encryption(): AppEncryption = AppCharsets.getInstance().encryption.sdkAES

    /**
     * The !! makes this throw NullPointerException when the preferences hold no value under
     * DetectionKeys.STORAGE_KEY, rather than returning null.
     */
    override fun secret(): String = AppCharsets.getInstance().preferences.getString(DetectionKeys.STORAGE_KEY, null)!!

    @Throws(Throwable::class)
    override fun populate(obj: JSONObject) {
        // Keys are read in no numeric order ("1", "11", "12", then "2"), and each assignment is
        // independent, so reordering lines is harmless; but any missing key stops the method
        // there, leaving earlier properties set and later ones still uninitialized.
        crackApps = JsonParser.getStringArray(obj, "1")!!
        regexChecks = JsonParser.getStringArray(obj, "11")!!
        // Unlike the other lists this one is an IntArray, so the entries under "12" must parse as
        // integers.
        portNumbers = JsonParser.getIntArray(obj, "12")!!
        // Each !! turns a null result from JsonParser into a NullPointerException, so these arrays
        // are required.
        suPaths = JsonParser.getStringArray(obj, "2")!!
        rootAppPackages = JsonParser.getStringArray(obj, "3")!!
        cloakingAppPackages = JsonParser.getStringArray(obj, "4")!!
        // getJSONArray throws JSONException when "13" is absent or not an array, so this set is
        // required as well.
        val skipArr = obj.getJSONArray("13")
        skipApps = JsonParser.parseStringSet(skipArr)
        // org.json getString throws JSONException for a missing key, so every scalar string here
        // is mandatory.
        su = obj.getString("5")
        magisk = obj.getString("6")
        devKeys = obj.getString("8")
        testKeys = obj.getString("7")
        which = obj.getString("9")
        path = obj.getString("10")
        generic = obj.getString("14")
        unknown = obj.getString("15")
        google_sdk = obj.getString("16")
        emulator = obj.getString("17")
        buildForX86 = obj.getString("18")
        genymotion = obj.getString("19")
        android = obj.getString("20")
        sdk = obj.getString("21")
        nox = obj.getString("22")
        sdk_x86_64 = obj.getString("23")
        sdk_google_phone_x86 = obj.getString("24")
        sdk_google_phone_x86_64 = obj.getString("25")
        sdk_google_phone_arm64 = obj.getString("26")
        sdk_gphone64_arm64 = obj.getString("27")
        vbox86 = obj.getString("28")
        vbox86p = obj.getString("29")
        sdk_x86 = obj.getString("30")
        generic_arm64 = obj.getString("31")
        generic_x86 = obj.getString("32")
        generic_x86_64 = obj.getString("33")
        iToolsAVM = obj.getString("34")
        droid4x = obj.getString("35")
        goldfish = obj.getString("36")
        ranchu = obj.getString("37")
        sdk_google_phone_armv7 = obj.getString("38")
        Droid4x_BuildStation = obj.getString("39")
        Android_SDK_built_for = obj.getString("40")
        genyFilesArray = JsonParser.getStringArray(obj, "41")!!
        pipesArray = JsonParser.getStringArray(obj, "42")!!
        x86FilesArray = JsonParser.getStringArray(obj, "43")!!
        andyFilesArray = JsonParser.getStringArray(obj, "44")!!
        noxFilesArray = JsonParser.getStringArray(obj, "45")!!
        // Keys "56" and "57" are read ahead of "46" to "55"; the order of these lines does not
        // depend on the numbering.
        proc_cpuinfo = obj.getString("56")
        proc_tty_drivers = obj.getString("57")
        com_vphone = obj.getString("46")
        com_bignox = obj.getString("47")
        com_nox_mopen_app = obj.getString("48")
        me_haima = obj.getString("49")
        com_bluestacks = obj.getString("50")
        cn_itools = obj.getString("51")
        com_kop = obj.getString("52")
        com_kaopu = obj.getString("53")
        com_microvirt = obj.getString("54")
        genymotionPackage = obj.getString("55")
    }

    companion object {}
}
