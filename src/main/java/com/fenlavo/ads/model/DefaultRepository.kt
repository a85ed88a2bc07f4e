/*
 * Holds the whole ads configuration: three AdFormat objects, user settings, a banner list and
 * named AdRule conditions. populate reads these from JSON. mergeWith overlays a RemoteConfig: it
 * merges each format and the settings in place, but replaces the rules and banners only when the
 * remote values are non-null. loadBanners filters the stored banners for this device and caches
 * the result until a merge replaces the banners. The Dependency is passed to every AdFormat and
 * AdRule created here.
 */
package com.fenlavo.ads.model

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import app.core2.ListUtils
import app.json.BannerList
import app.json.JsonModel
import app.json.JsonModel.Dependency
import app.json.JsonParser
import app.json.Mergeable
import app.json.populateModelMap
import app.rule.Condition.ConditionFactory
import org.json.JSONObject
import java.util.Locale

/**
 * [JsonModel] implementation for the ads config file.
 *
 * Serialization keys:
 * • `banner`       → banner [AdFormat]
 * • `interstitial` → interstitial [AdFormat]
 * • `native`       → native [AdFormat]
 * • `config`       → [RemoteUserSettings]
 * • `banners`      → list of [BannerItem]
 * • `prms`         → `Map<String, AdRule>`
 * The filtered banner list is a transient cache.
 */
class DefaultRepository(private val dependency: Dependency<ConditionFactory>) :
    JsonModel(), AdsRepository,
    Mergeable<RemoteConfig> {

    override lateinit var bannerFormat: AdFormat
    override lateinit var interstitialFormat: AdFormat
    override lateinit var nativeFormat: AdFormat
    override var bannerMap: Map<String, AdRule> = HashMap<String, AdRule>()
    override lateinit var config: RemoteUserSettings
    lateinit var banners: BannerList<BannerItem>
    @Transient
    private var cachedBanners: BannerList<BannerItem>? = null

    override fun populate(json: JSONObject) {
        // If any read throws, resetToDefaults replaces the three formats and the settings, while
        // bannerMap keeps whatever it held before.
        try {
            bannerFormat = JsonParser.readDependentModel(
                json,
                "banner",
                AdFormat::class.java,
                dependency
            ) ?: AdFormat(dependency)
            interstitialFormat = JsonParser.readDependentModel(
                json,
                "interstitial",
                AdFormat::class.java,
                dependency
            ) ?: AdFormat(dependency)
            nativeFormat = JsonParser.readDependentModel(
                json,
                "native",
                AdFormat::class.java,
                dependency
            ) ?: AdFormat(dependency)
            config = JsonParser.parseModel(
                json,
                "config",
                RemoteUserSettings::class.java
            ) ?: RemoteUserSettings().also { it.resetDefaults() }
            banners = readModelList(
                json,
                "banners",
                BannerItem::class.java
            ) ?: BannerList()
            bannerMap =
                json.optJSONObject("prms").populateModelMap(AdRule::class.java, HashMap(), dependency)
        } catch (ignored: Throwable) {
            resetToDefaults()
        }
    }

    fun resetToDefaults() {
        bannerFormat = AdFormat(dependency)
        interstitialFormat = AdFormat(dependency)
        nativeFormat = AdFormat(dependency)
        config = RemoteUserSettings().also { it.resetDefaults() }
    }

    override fun resetAll() {
        // Re-evaluates every rule, ignoring its cached result.
        for ((_, rule) in bannerMap) rule.resolve(true)
    }

    private fun isThirdPartyApp(info: ApplicationInfo): Boolean {
        // Only apps with neither system flag count, so updated preinstalled apps are excluded as
        // well.
        return (info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0
    }

    override fun loadBanners(context: Context): BannerList<BannerItem> {
        // An empty result is not kept, so the list is rebuilt on each call until it has items.
        // mergeWith clears the cache when it replaces the banner list.
        if (cachedBanners.isNullOrEmpty()) {
            val result: BannerList<BannerItem> = BannerList<BannerItem>()
            try {
                val installedPkgs = HashSet<String>()
                try {
                    // A failure here is logged and leaves the set incomplete, so the affected
                    // banners are treated as not installed.
                    for (info in context.packageManager.getInstalledApplications(0)) {
                        if (isThirdPartyApp(info)) installedPkgs.add(info.packageName)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                val allLangBanners = HashMap<String, BannerItem>()
                val deviceLangBanners = HashMap<String, BannerItem>()
                val deviceLang = Locale.getDefault().language
                if (ListUtils.isNotEmpty(banners)) {
                    for (banner in banners) {
                        // banner.id is compared with package names, so a banner is hidden once its
                        // target app is installed.
                        val notInstalled = !installedPkgs.contains(banner.id)
                        val hasType = !TextUtils.isEmpty(banner.type)
                        val hasLangs = !TextUtils.isEmpty(banner.languages)
                        if (notInstalled && hasType && hasLangs) {
                            // languages is searched as text, so a banner that lists `all` goes to
                            // the all-language map even if it also names the device language.
                            if (banner.languages.contains("all")) {
                                // Because the maps are keyed by type, a later banner of the same
                                // type replaces an earlier one.
                                allLangBanners.put(banner.type, banner)
                            } else if (banner.languages.contains(deviceLang)) {
                                deviceLangBanners.put(banner.type, banner)
                            }
                        }
                    }
                    // Device-language banners override all-language ones of the same type. For
                    // example, an `all` banner and an `en` banner of type X on an English device
                    // leave only the `en` banner.
                    allLangBanners.putAll(deviceLangBanners)
                    result.addAll(allLangBanners.values)
                }
            } catch (ignored: Throwable) {
            }
            cachedBanners = result
        }
        return cachedBanners!!
    }

    override fun mergeWith(remoteConfig: RemoteConfig?) {
        if (remoteConfig == null) return
        // A null remote section leaves that AdFormat unchanged, because AdFormat.mergeWith returns
        // early on null.
        bannerFormat.mergeWith(remoteConfig.banner)
        interstitialFormat.mergeWith(remoteConfig.interstitial)
        nativeFormat.mergeWith(remoteConfig.nativeAd)
        config.mergeWith(remoteConfig.config)
        val prms = remoteConfig.params
        if (prms != null) {
            // The new rules replace the old map as a whole, which drops each rule's state and any
            // rule missing from the remote set.
            bannerMap =
                prms.populateModelMap(AdRule::class.java, HashMap(), dependency)
        }
        val readBanners = remoteConfig.banners
        if (readBanners != null) {
            banners = readBanners
            cachedBanners = null
        }
    }
}
