package app.core2

import android.annotation.SuppressLint
import android.content.Context
import app.detection.DetectionKeys
import com.sunraylabs.tags_for_promo.R
import crypto.AppEncryption
import java.nio.charset.Charset

/**
 * The app's data module: context, resources, the key-value store and the ciphers. The startup
 * calls initialize once; getInstance throws until then.
 */
class AppCharsets private constructor(val context: Context) {

    val resources = AndroidResources(context)

    // The default shared preferences, where the consent SDK also writes its IABTCF_ keys
    val preferences = KeyValueStore(context, context.packageName + "_preferences")

    val encryption = Encryption(context.packageName)

    init {
        // The device checks (DetectionSettings) read their lists from this store; the app ships them.
        if (!preferences.contains(DetectionKeys.STORAGE_KEY)) {
            putString(encryption.sdkAES, DetectionKeys.STORAGE_KEY, resources.readRawResource(R.raw.detection_settings))
        }
    }

    /**
     * A missing key or a value that fails to decrypt gives null.
     */
    fun getString(encryption: AppEncryption, key: String): String? {
        val stored: String? = preferences.getString(key, null)
        return stored?.let { encryption.decrypt(it) }
    }

    fun putString(encryption: AppEncryption, key: String, value: String?) {
        if (value == null) preferences.remove(key) else preferences.putString(key, encryption.encrypt(value))
    }

    fun remove(key: String) {
        preferences.remove(key)
    }

    companion object {
        @JvmField
        val UTF_8: Charset = Charsets.UTF_8

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppCharsets? = null

        @JvmStatic
        fun initialize(context: Context): AppCharsets =
            instance ?: synchronized(this) {
                instance ?: AppCharsets(context.applicationContext ?: context).also { instance = it }
            }

        @JvmStatic
        fun getInstance(): AppCharsets =
            instance ?: throw IllegalStateException("AppCharsets.initialize was not called")
    }
}
