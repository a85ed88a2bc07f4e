package app.compat

import app.util.errors.SuppressionHelper

/**
 * Adds suppressed exceptions through the platform method where the Android SDK level allows it.
 */
internal open class ThrowableSuppressor : SuppressionHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists from API 19; below that the base helper handles it.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(minApiVersion: Int): Boolean {
        // null means no Android SDK level is known, so the platform method is used
        val sdkVersion: Int? = SdkVersion.sdkInt
        return sdkVersion == null || sdkVersion >= minApiVersion
    }

    private object SdkVersion {
        /**
         * Read by reflection so this also works off Android; a failed lookup, a non-Int, or zero
         * or below gives null.
         */
        @JvmField
        val sdkInt: Int? = try {
            (Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int)
                ?.takeIf { sdkInt -> sdkInt > 0 }
        } catch (throwable: Throwable) {
            null
        }
    }
}
