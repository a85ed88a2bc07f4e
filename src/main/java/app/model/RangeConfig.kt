/*
 * Holds twenty-four range strings with colour names and eighteen numeric bounds, all read from an
 * embedded encrypted string. As in AtlasQueryRequest, the init block calls the inherited load(),
 * and the class supplies the string, a cipher from the AppCharsets singleton and a parseJson that
 * copies the JSON keys "1" to "42" into fields. Keys 1 to 22, 41 and 42 feed the strings, and keys
 * 23 to 40 feed the bounds. Unlike the fields of AtlasQueryRequest, these lateinit strings have
 * public setters, so other code can overwrite them after loading.
 */
package app.model

import app.core2.AppCharsets
import app.json.EncryptedJsonModel
import crypto.AppEncryption
import org.json.JSONObject

open class RangeConfig : EncryptedJsonModel() {
    private val jsonKey1 = "1"
    private val jsonKey2 = "2"
    private val jsonKey3 = "3"
    private val jsonKey4 = "4"
    private val jsonKey5 = "5"
    private val jsonKey6 = "6"
    private val jsonKey7 = "7"
    private val jsonKey8 = "8"
    private val jsonKey9 = "9"
    private val jsonKey10 = "10"
    private val jsonKey11 = "11"
    private val jsonKey12 = "12"
    private val jsonKey13 = "13"
    private val jsonKey14 = "14"
    private val jsonKey15 = "15"
    private val jsonKey16 = "16"
    private val jsonKey17 = "17"
    private val jsonKey18 = "18"
    private val jsonKey19 = "19"
    private val jsonKey20 = "20"
    private val jsonKey21 = "21"
    private val jsonKey22 = "22"
    private val jsonKey23 = "23"
    private val jsonKey24 = "24"
    private val jsonKey25 = "25"
    private val jsonKey26 = "26"
    private val jsonKey27 = "27"
    private val jsonKey28 = "28"
    private val jsonKey29 = "29"
    private val jsonKey30 = "30"
    private val jsonKey31 = "31"
    private val jsonKey32 = "32"
    private val jsonKey33 = "33"
    private val jsonKey34 = "34"
    private val jsonKey35 = "35"
    private val jsonKey36 = "36"
    private val jsonKey37 = "37"
    private val jsonKey38 = "38"
    private val jsonKey39 = "39"
    private val jsonKey40 = "40"
    private val jsonKey41 = "41"
    private val jsonKey42 = "42"
    /**
     * Each string field throws when read until parseJson has assigned it from its key.
     */
    lateinit var firstRange: String

    lateinit var greenRed100kTo9g: String

    lateinit var red10mTo9g: String

    lateinit var yellow1mTo10m: String

    lateinit var greenRange100k1m: String

    lateinit var blue5kTo100k: String

    lateinit var blue5kTo10k: String

    lateinit var blue5kTo7k: String

    lateinit var blue7kTo10k: String

    lateinit var blue10kTo20k: String

    lateinit var blue20kTo50k: String

    lateinit var blue10kTo50k: String

    lateinit var blue50kTo100k: String

    lateinit var violet250To500: String

    lateinit var violet500To1k: String

    lateinit var violet1kTo5k: String

    lateinit var violet1000To1250: String

    lateinit var violet1250To1k6: String

    lateinit var violet1k6To2k: String

    lateinit var violet2kTo2k7: String

    lateinit var violet2k7To3k5: String

    lateinit var violet3k5To5k: String
    /**
     * Bounds start at 0L. If a getString or getLong call throws before a bound's line is reached,
     * that bound keeps 0.
     */
    var bound1 = 0L
        private set
    /**
     * bound2 is private with no public getter, so unlike the other bounds it is visible only
     * inside this class. parseJson fills it from key 24.
     */
    private var bound2 = 0L
    var bound3 = 0L
        private set
    var bound4 = 0L
        private set
    var bound5 = 0L
        private set
    var bound6 = 0L
        private set
    var bound7 = 0L
        private set
    var bound8 = 0L
        private set
    var bound9 = 0L
        private set
    var bound10 = 0L
        private set
    // Read from jsonKey33, and stays 0 if that key is missing
    var bound11 = 0L
        private set
    var bound12 = 0L
        private set
    var bound13 = 0L
        private set
    var bound14 = 0L
        private set
    var bound15 = 0L
        private set
    var bound16 = 0L
        private set
    var bound17 = 0L
        private set
    var bound18 = 0L
        private set
    lateinit var topInstik: String
    lateinit var extraRange: String

    init {
        // load() runs during construction, so a missing key that makes parseJson throw surfaces as
        // a failure of the constructor.
        load()
    }

    protected open override fun getEncryptedJson(): String {
        return "yJZlAhQO1kG+j0CvUlhTiVjobF5krE+zKI6cylm4IpH2vQkurIML8DMvzzkaQNXzQDOwzNW7LEOM\n3LFAl0iV6pTYNIIT4+YgJs7dHFX8XUc1wQvYUsagYJV/sLHpEF0t38EABAxb4ZtfaOm+aIVWRQT0\ndqI7nDNbhZBq60ikNsN/82n4UO5uCzDs7Cpfnv5Or53ltrGEBco1JNwbwD4d2UmQSUNp0iGVrsd7\nUkPPbBOKfeTKkfsBjcSIJh1dOfeJsnTwNfVKBXrfis+Z5aKQlzYssIFqNwcBIcXPfLSOkvyNxQiI\nAb3l+XHkFB2mDJ5WpE5RfXlLPmxuMSwm2HzVbBAqRC5VNu84mkF1dQQo9bPXNr/bEpFbwM5A9JP/\nsvre4g9JsBcHnpTP8Vs6GWXP5WYQ20iNPXGuWMB7gsXXmV6io2qKPC6VVY/aLkErfzN5Vi4NU7JL\nlqZsg3M5/N1fUuuLx2ramlFUzPAbmQRezY3iuvAfHokunjE9t6Lz149UbQk7/UjIpiAR9MvkXCKk\nL7oTI6/2rPzEioY6jZrxpiikILLna6K5BRF8uJsvhPOPuiZCG7NraVyE8tYyyP5a98P2EW+TAk0U\nk2K6fbzeX0IIk4apnEAzi+2skKEVizQ7MglMFxLkY9uSc8FG42j24ZrmyFzgTpqhY8zSdWzxNeLg\nDp2jbuM3QX031q6YAnkTep1KVROrCC2b55eZkMhWRg==\n"
    }

    /**
     * org.json getString and getLong throw JSONException when a key is missing, so a blob lacking
     * any key read with them here fails the whole load.
     */
    override fun parseJson(json: JSONObject) {
        firstRange = json.getString(jsonKey1)
        greenRed100kTo9g = json.getString(jsonKey2)
        red10mTo9g = json.getString(jsonKey3)
        yellow1mTo10m = json.getString(jsonKey4)
        greenRange100k1m = json.getString(jsonKey5)
        blue5kTo100k = json.getString(jsonKey6)
        // These lines run out of key order (8, 9, 7, then 12, 10, 11). Each line is independent,
        // so this changes nothing on success. On failure it decides which fields were already set.
        blue5kTo7k = json.getString(jsonKey8)
        blue7kTo10k = json.getString(jsonKey9)
        blue5kTo10k = json.getString(jsonKey7)
        blue10kTo50k = json.getString(jsonKey12)
        blue10kTo20k = json.getString(jsonKey10)
        blue20kTo50k = json.getString(jsonKey11)
        blue50kTo100k = json.getString(jsonKey13)
        violet250To500 = json.getString(jsonKey14)
        violet500To1k = json.getString(jsonKey15)
        // violet1kTo5k comes third among the violet fields in declaration order, yet it reads key
        // 22, after the keys 16 to 21 used by the violet fields declared below it.
        violet1kTo5k = json.getString(jsonKey22)
        violet1000To1250 = json.getString(jsonKey16)
        violet1250To1k6 = json.getString(jsonKey17)
        violet1k6To2k = json.getString(jsonKey18)
        violet2kTo2k7 = json.getString(jsonKey19)
        violet2k7To3k5 = json.getString(jsonKey20)
        violet3k5To5k = json.getString(jsonKey21)
        // Keys 23 to 40 hold the numeric bounds. bound11 reads key 33 with optLong, so it stays 0 if that key is missing.
        bound1 = json.getLong(jsonKey23)
        bound2 = json.getLong(jsonKey24)
        bound3 = json.getLong(jsonKey25)
        bound4 = json.getLong(jsonKey26)
        bound5 = json.getLong(jsonKey27)
        bound6 = json.getLong(jsonKey28)
        bound7 = json.getLong(jsonKey29)
        bound8 = json.getLong(jsonKey30)
        bound9 = json.getLong(jsonKey31)
        bound10 = json.getLong(jsonKey32)
        // optLong also returns 0 when the value cannot be converted to a number. On the
        // neighbouring keys, getLong throws in that case.
        bound11 = json.optLong(jsonKey33)
        bound12 = json.getLong(jsonKey34)
        bound13 = json.getLong(jsonKey35)
        bound14 = json.getLong(jsonKey36)
        bound15 = json.getLong(jsonKey37)
        bound16 = json.getLong(jsonKey38)
        bound17 = json.getLong(jsonKey39)
        bound18 = json.getLong(jsonKey40)
        // Keys 41 and 42 are strings again and are read after all the bounds. A missing or
        // non-numeric bound key therefore leaves these two uninitialized.
        topInstik = json.getString(jsonKey41)
        extraRange = json.getString(jsonKey42)
    }

    protected open override fun getCipher(): AppEncryption {
        // The same cipher source as AtlasQueryRequest, looked up from the singleton on every call.
        return AppCharsets.getInstance().encryption.sdkAES
    }
}
