/*
 * Stores a recommendation row whose types, locations and translation are kept only in encrypted
 * form. The setters encrypt types and locations with the core's charMapper and the translation
 * with the text cipher, and they turn null or empty input into null. The translation is decrypted
 * and deserialized on first read, and loadSections asks the core's tag repository for sections
 * tied to this row in the current content language.
 */
package com.welrino.tags_for_promo.model.local

import app.bridge.TagsCore
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import app.di.ServiceLocator
import app.prefs.Translations
import app.core2.AppCharsets

@Table(name = "ReMnd")
class Recommend : BaseModel() {

    @Column(name = "tps")
    private var typesStr: String? = null
    @Column(name = "lcs")
    private var locationsStr: String? = null
    @Column(name = "translation")
    private var translationStr: String? = null

    /**
     * The value is decrypted once per instance by lazy, so a later setTranslationStr does not
     * change what getParsedTranslation returns.
     */
    @get:JvmName("decodedTranslation")
    private val parsedTranslation: Translations by lazy {
        val json = AppCharsets.getInstance().encryption.textCipher.decrypt(translationStr)
        Translations.deserialize(json)
    }

    fun loadSections(): List<SectionModel> {
        val core = ServiceLocator.getCore(TagsCore::class.java)
        return core.tagRepository.findSectionsByRecommend(this, core.syncStore.contentLanguage.value)
    }

    fun getParsedTranslation(): Translations = parsedTranslation

    fun setLocationsStr(locationsStr: String?) {
        // Null or empty input is stored as null, so the char map never sees an empty string.
        this.locationsStr =
            if (locationsStr.isNullOrEmpty()) null
            else ServiceLocator.getCore(TagsCore::class.java).charMapper.encrypt(locationsStr)
    }

    fun setTranslationStr(translationStr: String?) {
        this.translationStr =
            if (translationStr.isNullOrEmpty()) null
            else AppCharsets.getInstance().encryption.textCipher.encrypt(translationStr)
    }

    fun setTypesStr(typesStr: String?) {
        this.typesStr = if (typesStr.isNullOrEmpty()) null
            else ServiceLocator.getCore(TagsCore::class.java).charMapper.encrypt(typesStr)
    }
}
