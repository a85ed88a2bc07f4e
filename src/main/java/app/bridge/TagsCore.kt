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

    val prefs2: SyncStore by lazy {
        SyncStore()
    }

    val storage: TableSchema by lazy {
        TableSchema()
    }

    val consentController: LocalTagRepository by lazy {
        LocalTagRepository(storage, prefs2)
    }

    val historyManager: TagTheme by lazy {
        TagTheme(data.resources)
    }

    val adManager = BoundsStore()
    val billingManager = TopicSelection()

    val tagsPromo: TagsSyncTask by lazy {
        TagsSyncTask(
            cacheStore,
            getValues<TagsSettings>(),
            settings,
            consentController
        )
    }

    val analytics: CharMapper by lazy {
        val service = ServiceLocator.get(TagsService::class.java)
        CharMapper(service.charMap, service.charSet)
    }

    /**
     * The super call runs first so the base keys migrate before these four. Each legacy key goes
     * with des and its new key goes with aes.
     */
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
        storage
        prefs2
        consentController
        historyManager
    }

    /**
     * Not synchronised: the first access must come from one thread. This also creates
     * historyManager if it does not exist yet.
     */
    private val tinyStore by lazy(LazyThreadSafetyMode.NONE) {
        PromoThemeManager(historyManager, data.preferences)
    }

    override val prefs: PromoThemeManager
        get() = tinyStore

    val promoBus = MessageSearchAdapter()

    private val tops by lazy { TopsSettings() }

    fun topsSettings(): TopsSettings = tops
}
