package app.error

import android.annotation.SuppressLint
import android.provider.Settings
import app.core2.AppCharsets

/**
 * The device's identifiers, read from the system when [get] is called.
 */
class DeviceIdentity private constructor(val androidId: AndroidId) {

    /** An empty id means the system gave none. */
    class AndroidId(val id: String)

    companion object {
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun get(): DeviceIdentity {
            val resolver = AppCharsets.getInstance().context.contentResolver
            return DeviceIdentity(AndroidId(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""))
        }
    }
}
