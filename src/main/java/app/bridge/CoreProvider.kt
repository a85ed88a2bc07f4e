/*
 * Adapts TagsCore to TransferRepository.Transfer by handing out small anonymous objects, each
 * built on demand over the core's repository, cache store, encryption and settings. Word counts
 * and tag results are cached as snippets looked up by the query after it passes through the core's
 * char mapper, with tag results merged into any list already stored. The fetcher, downloader,
 * config and status objects pass work through to ciphers, network calls and repository loads.
 * Progress and errors go to ErrorLogger or EventBus.
 */
package app.bridge

import android.text.TextUtils
import app.core2.AsyncRunner
import app.core2.ErrorLogger
import app.core2.ListUtils
import app.di.ServiceLocator
import app.error.ModuleException
import app.json.BannerList
import app.json.JsonModel
import app.json.JsonParser
import app.model.AppSettings
import app.model.CardSource
import app.model.Countable
import app.model.ExtendedCardSource.Link
import app.model.Hashtag
import app.model.Prefs
import app.model.TagList
import app.remote.PublicFetch
import app.net.ApiRequest
import app.search.CategorySearchSource.Mediator
import app.search.CompositeSearchSource.SearchService
import app.search.DocIndex.DocIndexCodecs
import app.search.SnippetSearchSource.ResultStore
import app.tags.TransferRepository
import app.tags.words.SnippetDatasource.WordsCache
import app.tags2.TagKeyStore
import app.tags2.TagsSettings
import app.words.WordCount
import com.welrino.tags_for_promo.model.local.Snippet
import com.welrino.tags_for_promo.model.local.WrdSnippet
import crypto.AppEncryption
import org.json.JSONArray
import java.util.Locale
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class CoreProvider(private val core: TagsCore) : TransferRepository.Transfer {

    override fun getStorageListener(): WordsCache = object : WordsCache {
            // Lookups use the query after charMapper.encrypt as the key, so reads only find rows
            // whose key went through the same mapping.
            private fun findWordSnippet(query: String?): WrdSnippet? {
                val key = ServiceLocator.get(TagsCore::class.java)
                    .charMapper
                    .encrypt(query)
                return ServiceLocator.get(TagsCore::class.java).tagRepository.findWrdSnippet(key)
            }

            override fun saveWords(query: String, words: List<WordCount>) {
                // An empty word list writes nothing, so a later findWords for that query still
                // returns null.
                if (ListUtils.isNotEmpty(words)) {
                    val array = JsonParser.collectionToJsonArray(words)
                    val s = array.toString()
                    // A new WrdSnippet is built on every save; whether it replaces an earlier row
                    // for the same query is up to saveWrdSnippet.
                    val snippet = WrdSnippet()
                    snippet.setContent(query, s)
                    ServiceLocator.get(TagsCore::class.java).tagRepository.saveWrdSnippet(snippet)
                }
            }

            // Returns null both when no snippet exists and when the stored JSON is null. JSONArray
            // throws JSONException if the stored text is not a valid array.
            override fun findWords(query: String): List<WordCount>? {
                val snippet = findWordSnippet(query)
                var words: BannerList<WordCount>? = null
                if (snippet != null) {
                    val s = snippet.getJson()
                        ?: return null
                    words = JsonParser.jsonArrayToBannerList(JSONArray(s), WordCount::class.java)
                }
                return words
            }

        }
    override fun getSyncListener(): ResultStore = object : ResultStore {
            // Builds the key the same way as the word cache, through charMapper.encrypt.
            private fun findSnippet(query: String?): Snippet? {
                val key = ServiceLocator.get(TagsCore::class.java)
                    .charMapper
                    .encrypt(query)
                return core.tagRepository.findSnippet(key)
            }

            override fun getResponse(query: String): TagList? {
                val snippet = findSnippet(query)
                // An expired snippet counts as a miss, so callers get null and must fetch again.
                return if (snippet != null && !snippet.isExpired) {
                    JsonParser.parse(snippet.decodedJson, TagList::class.java)
                } else null
            }

            // Returns null and leaves storage untouched when tags is empty.
            override fun storeResults(query: String, tags: List<Hashtag>): TagList? {
                return if (ListUtils.isNotEmpty(tags)) {
                    var snippet = findSnippet(query)
                    val tagList: TagList
                    var json: String
                    if (snippet != null) {
                        val snippetJson = snippet.decodedJson
                        // The stored list is parsed and the new tags merged into it, so stored
                        // results build up across calls. The !! throws if the stored JSON does not
                        // parse to a TagList.
                        tagList = JsonParser.parse(snippetJson, TagList::class.java)!!
                        tagList.mergeTags(tags)
                        json = tagList
                            .toJsonObject()
                            .toString()
                    } else {
                        tagList = TagList()
                            .addTags(tags)!!
                        json = tagList
                            .toJsonObject()
                            .toString()
                        snippet = Snippet()
                    }
                    // In the merge case this reuses the found snippet object, so the save goes
                    // through the same instance the repository returned.
                    snippet.setContent(query, json)
                    core.tagRepository.saveSnippet(snippet)
                    tagList
                } else null
            }
        }
    override fun getFetcherListener(): DocIndexCodecs {
            // The three ciphers are made once per call and captured by the returned object, so
            // every getter on that object returns the same instances.
            val tagsConfig = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
            val manager = core.data.encryption.cipherManager
            val aesCipher = manager.createAesCipher(tagsConfig.encryptionKey())
            val gzipCipher = manager.gzipCipher
            val tagsCipher = manager.hexCipher
            return object : DocIndexCodecs {
                override val textCodec: AppEncryption?
                    get() = aesCipher!!
                override val jsonCodec: AppEncryption?
                    get() = gzipCipher
                override val queryCodec: AppEncryption?
                    get() = tagsCipher
            }
        }

    override fun onProgress(tag: String, name: String) {
        ErrorLogger.log(tag, name)
    }

    override fun getDownloaderListener(): SearchService = object : SearchService {
            override fun <T : JsonModel> load(
                clazz: Class<T>,
                url: String
            ): Observable<T> {
                // Each load builds a new PublicFetch for the given class and URL and returns its
                // Observable.
                return PublicFetch<T>(clazz, url).execute()
            }

            override fun isAvailable(): Boolean {
                return core.cacheStore.isOnline(true)
            }

            override fun send(request: ApiRequest): Observable<String> {
                // Converts the cache store's result for the request into an Observable of the
                // response string.
                return core.cacheStore.execute(request).toObservable()
            }

        }
    override fun getConfigListener(): Link = object : Link {
            // Accepts a non-empty tag of at most 38 chars that contains no blocked word
            override fun accepts(s: String): Boolean {
                val set: Set<String>? = core.getValues<TagsSettings>()
                    .blockedWords()
                // Matching ignores case under the default locale. For example, "Sunset" with the
                // blocked word "sun" gives "sunset", which contains "sun", so the tag is rejected.
                // A null blocked-word set blocks nothing.
                return if (TextUtils.isEmpty(s)) false else if (s != null) s.length <= 38 && (set == null || !set.any { i ->
                        s.lowercase(Locale.getDefault()).contains(i.lowercase(Locale.getDefault()))
                    }) else true
            }

            // The getter builds new settings on every read. The "snippet" prefs always come first,
            // and the two remote prefs are added after it, in that order, only while
            // isOnline(false) reports true.
            override val source: CardSource get() {
                val tagsConfig = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
                val settings = AppSettings()
                val banners = BannerList<Prefs>()
                val prefsFactory = Prefs.PrefsFactory
                banners.add(
                    prefsFactory.create(
                        "snippet",
                        true,
                        true,
                        null
                    )
                )
                if (core.cacheStore.isOnline(false)) {
                    val frbsPrefs = prefsFactory.create(
                        "frbs_chunks_2",
                        true,
                        false,
                        tagsConfig.chunksSource()
                    )
                    val firebasePrefs = prefsFactory.create(
                        "firebase_2",
                        true,
                        false,
                        tagsConfig.firebaseSource()
                    )
                    banners.add(frbsPrefs)
                    banners.add(firebasePrefs)
                }
                settings.dsPrefs = banners
                return settings
            }

            override val target: Countable? get() {
                // Both flags are read anew on each access of target. When feature 2 is supported,
                // every read also clears all stored snippets as a side effect.
                val showStandardBanner = core.billingClient().isFeatureSupported(2)
                val hasTranslations = core.billingClient().isFeatureSupported(4)
                if (showStandardBanner) {
                    core.tagRepository.clearSnippets()
                }
                return object : Countable {
                    /**
                     * The count is 30 when feature 2 is supported, otherwise 29.
                     */
                    override fun getCount(): Int {
                        return if (showStandardBanner) {
                            30
                        } else {
                            29
                        }
                    }

                    override fun getPriority(): Int {
                        // Feature 4 takes precedence. If both are supported, the priority is 60,
                        // not 30.
                        return if (hasTranslations) {
                            60
                        } else if (showStandardBanner) {
                            30
                        } else {
                            29
                        }
                    }

                    override fun isEnabled(): Boolean {
                        return !showStandardBanner
                    }

                    override fun getImage(): Hashtag? {
                        return null
                    }

                    override fun getLabel(): String? {
                        return null
                    }
                }
            }

        }
    /**
     * Passes the query and the integer straight to the repository's async card load.
     */
    override fun getStatusListener(): Mediator = Mediator { query, i ->
            core.tagRepository.loadCardsAsync(query, i)
        }

    override fun onError(error: Throwable) {
        // A ModuleException is logged only when its moduleId is 15. Any other ModuleException is
        // dropped without a record.
        if (error is ModuleException) {
            val moduleInfo = error
            if (moduleInfo.moduleId == 15) {
                ErrorLogger.log(error)
            }
        } else {
            // Any other throwable is handed to AsyncRunner, which runs logError to post it on the
            // default EventBus.
            AsyncRunner.run(Runnable { logError(error) })
        }
    }

    companion object {
        private fun logError(error: Throwable) {
            EventBus.getDefault().post(error)
        }
    }
}
