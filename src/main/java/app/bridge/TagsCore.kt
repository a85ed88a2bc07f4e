/*
 * Application core that owns the tag storage, sync, theming and text-mapping objects, most of them
 * created lazily on first access. initialize forces the storage layers and the theme to be built
 * up front. tagRepository and tagsSyncTask pull in the members they depend on when they are first
 * read. migrateLegacyKeys passes four old keys with des and four new keys with aes to migrateKey,
 * after the base migration has run.
 */
package app.bridge

import android.annotation.SuppressLint
import app.billing3.AppBase
import app.di.ServiceLocator
import app.filter.TopicSelection
import app.layout.BoundsStore
import app.promo.PromoThemeManager
import app.tags2.SyncStore
import app.tags2.TableSchema
import app.tags2.TopsSettings
import app.tags2.TagTheme
import app.tags2.TagsService
import app.tags2.TagsSettings
import app.text.CharMapper
import app.ui.MessageSearchAdapter
import crypto.AppEncryption

class TagsCore : AppBase() {

    val syncStore: SyncStore by lazy {
        SyncStore()
    }

    val storage: TableSchema by lazy {
        TableSchema()
    }

    /**
     * Building this lazy value also builds storage and syncStore if they do not exist yet.
     */
    val tagRepository: LocalTagRepository by lazy {
        LocalTagRepository(storage, syncStore)
    }

    val theme: TagTheme by lazy {
        TagTheme(data.resources)
    }

    /**
     * Created eagerly together with the core, unlike the lazy members.
     */
    val boundsStore = BoundsStore()
    val topicSelection = TopicSelection()

    /**
     * Built on first access from cacheStore, the TagsSettings values, settings and tagRepository.
     */
    val tagsSyncTask: TagsSyncTask by lazy {
        TagsSyncTask(
            cacheStore,
            getValues<TagsSettings>(),
            settings,
            tagRepository
        )
    }

    /**
     * The TagsService is looked up at first access, not when the core is constructed.
     */
    val charMapper: CharMapper by lazy {
        val service = ServiceLocator.get(TagsService::class.java)
        CharMapper(service.charMap, service.charSet)
    }

    override fun migrateLegacyKeys(des: AppEncryption, aes: AppEncryption) {
        super.migrateLegacyKeys(des, aes)
        migrateKey("HT_LANG_KEY", des, "cch_tag:KdT6lBa5Nn", aes)
        migrateKey("cnfg", des, "cch_tag:9B2SaL9HEk", aes)
        migrateKey("GeneratorHistory", des, "cch_tag:27cfJmD3mq", aes)
        migrateKey("bnddnd_key", des, "cch_tag:p8uC8IVU0H", aes)
    }

    @SuppressLint("MissingSuperCall")
    override fun initialize() {
        super.initialize()
        // These bare property reads force the lazy initializers in this order; reading
        // tagRepository alone would build storage and syncStore anyway.
        storage
        syncStore
        tagRepository
        theme
    }

    /**
     * Not synchronised: the first access must come from one thread. This also creates
     * theme if it does not exist yet.
     */
    private val promoThemeManager by lazy(LazyThreadSafetyMode.NONE) {
        PromoThemeManager(theme, data.preferences)
    }

    /**
     * Exposes the unsynchronised lazy instance. The first read creates it and, through its
     * constructor argument, the theme as well.
     */
    override val themeManager: PromoThemeManager
        get() = promoThemeManager

    val messageSearchAdapter = MessageSearchAdapter()

    /**
     * Uses the default synchronised lazy and is created on the first topsSettings call.
     */
    private val tops by lazy { TopsSettings() }

    fun topsSettings(): TopsSettings = tops
}
