/*
 * Stores a named JSON snippet with a timestamp, with the name encrypted by the core's charMapper
 * and the JSON by the text cipher. Only the JSON can be read back, decrypted.
 */
package com.welrino.tags_for_promo.model.local

import app.bridge.TagsCore
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import app.di.ServiceLocator

@Table(name = "wRd_SnPt")
class WrdSnippet : BaseModel() {

    @Column(name = "name")
    private var name: String? = null

    @Column(name = "jsn")
    private var json: String? = null

    @Column(name = "dt")
    private var date: Long = 0

    private val core = ServiceLocator.getCore(TagsCore::class.java)

    fun getJson(): String? {
        return core.data.encryption.textCipher.decrypt(json)
    }

    /**
     * If either argument is null or empty, nothing changes, and that includes the date.
     */
    fun setContent(name: String?, json: String?) {
        if (!name.isNullOrEmpty() && !json.isNullOrEmpty()) {
            this.name = core.charMapper.encrypt(name)
            this.json = core.data.encryption.textCipher.encrypt(json)
            this.date = System.currentTimeMillis()
        }
    }
}
