/*
 * Holds fifteen query settings read from an embedded encrypted string. The init block calls the
 * inherited load(). The class supplies that string through getEncryptedJson, a cipher from the
 * AppCharsets singleton through getCipher, and a parseJson that copies the numbered JSON keys into
 * the fields. Every field is lateinit, so reading one before parseJson has assigned it throws.
 */
package app.model

import app.core2.AppCharsets
import app.json.EncryptedJsonModel
import crypto.AppEncryption
import org.json.JSONObject

open class AtlasQueryRequest : EncryptedJsonModel() {
    /**
     * The keys are the strings "1" to "15", and key n goes to the nth field in declaration order.
     */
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
    /**
     * The setters are private, so parseJson is the only writer of these fields.
     */
    lateinit var name: String private set

    lateinit var count: String private set
    lateinit var id: String private set
    lateinit var apikey: String private set
    lateinit var dataSource: String private set
    lateinit var database: String private set
    lateinit var collection: String private set
    lateinit var regex: String private set
    lateinit var projection: String private set
    lateinit var limit: String private set
    lateinit var filter: String private set
    lateinit var sort: String private set
    lateinit var lessOrEqual: String private set
    lateinit var greaterOrEqual: String private set
    lateinit var documents: String private set

    init {
        // load() runs during construction, so any exception it raises propagates out of the
        // constructor.
        load()
    }

    protected open override fun getEncryptedJson(): String {
        return "71wcFbw4CFAmje9gCr91zfInD4WTcuMWCxqvDgo1Ewf8xpNAbk5uw/7YnRzezxFSbrcx22rBl9/c\nTl7U9ulxWQyrL0WPFctYdPzzbbTc3FbT6CWBKIlnW39tRoHdVWd6/N9HFvVNgy1cSNRDl8GLogLb\nRCIe+FV1bl46bGOAvNtd0DOMi6mIyt2hGkS3ms/NJe24pJyuC8JyIbtbMBlZfny6YkTAIbbk3sdo\nVA3srOU6TJFQJkjgSEn9h8jVgYR70MzBQK/CFmuQL4ITVwYkfA==\n"
    }

    public override fun parseJson(json: JSONObject) {
        // optString gives an empty string for a missing key and the text form of a non-string
        // value, so every field is assigned even when the decoded object lacks keys.
        name = json.optString(jsonKey1)
        count = json.optString(jsonKey2)
        id = json.optString(jsonKey3)
        apikey = json.optString(jsonKey4)
        dataSource = json.optString(jsonKey5)
        database = json.optString(jsonKey6)
        collection = json.optString(jsonKey7)
        regex = json.optString(jsonKey8)
        projection = json.optString(jsonKey9)
        limit = json.optString(jsonKey10)
        filter = json.optString(jsonKey11)
        sort = json.optString(jsonKey12)
        lessOrEqual = json.optString(jsonKey13)
        greaterOrEqual = json.optString(jsonKey14)
        documents = json.optString(jsonKey15)
    }

    protected open override fun getCipher(): AppEncryption {
        // Looked up from the singleton on each call rather than cached in a field.
        return AppCharsets.getInstance().encryption.sdkAES
    }
}
