/*
 * Supplies the string resource resourceId from AppCharsets as the value to encrypt.
 */
package app.json

import app.core2.AppCharsets

open class ResourceValueSource(private val resourceId: Int) : EncryptedValueSource() {

    override val rawValue: String
        get() = AppCharsets.getInstance().resources.getString(resourceId)
}
