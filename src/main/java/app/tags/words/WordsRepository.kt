package app.tags.words

import android.annotation.SuppressLint
import android.content.Context
import app.model.Prefs
import app.model.Progress.GroupProgress
import app.search.BaseTagSource
import app.search.ResultSink
import app.tags.TransferRepository
import app.error.ModuleException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import app.words.WordCount
import app.words.WordMatcher
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Repository of word suggestions, which queries the configured word sources in the order of
 * their preferences and passes web results on to the local and remote caches.
 */
class WordsRepository(private val context: Context,
                      private val mediator: SnippetDatasource.WordsCache) : BaseTagSource(),
    ResultSink<List<WordCount>> {
  private var isSupported: Boolean = false
  /**
   * The default lazy is synchronized, so all sources share one WordMatcher created on first
   * access.
   */
  private val sourcesLazy = lazy(SharedSourceHolder)
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val sourcesByName = LinkedHashMap<String, WordsDatasource>()
  private val prefs = ArrayList<Prefs>()
  // Word matcher shared by all sources of this repository.
  private val sharedSource: WordMatcher
      get() = sourcesLazy.value

  override val tableName: String
    get() = "wrd"

  override val supported: Boolean
    get() = isSupported
  override val enabled: Boolean
    get() {
      // True if any source is enabled. With no sources it is false.
      for (source in sourcesByName.values) {
        if (source.enabled) {
          return true
        }
      }
      return false
    }

  /**
   * Returns related words for each accepted primary word, each list taken from the first source
   * in preference order that gives a non-empty result.
   */
  fun getRelatedCombine(primaryWords: List<String>, max: Int, parentProgress: GroupProgress)
      : Observable<List<List<String>>> {
    // A non-positive max emits one empty list and adds no child progress.
    if (max <= 0) {
      return Observable.just(emptyList())
    }
    val progress = GroupProgress("re_qu_est_on")
    parentProgress.addChild(progress)
    return Observable.create { emitter ->
      emitRelatedCombined(primaryWords, max, progress, emitter)
    }
  }

  /**
   * Returns related words for each accepted primary word, taken only from the snippet source.
   * Errors give an empty list.
   */
  fun getRelatedOffline(primaryWords: List<String>, max: Int, parentProgress: GroupProgress)
      : Observable<List<List<String>>> {
    if (max <= 0) {
      return Observable.just(emptyList())
    }
    val progress = GroupProgress("re_qu_est_off")
    parentProgress.addChild(progress)
    // Any error becomes a single empty list.
    return Observable.create<List<List<String>>> { emitter ->
      emitRelatedOffline(primaryWords, max, progress, emitter)
    }.onErrorReturnItem(emptyList())
  }

  /**
   * Replaces the stored preference definitions.
   */
  fun replacePrefs(updated: List<Prefs>?) {
    // A null list keeps the current prefs. An empty list clears them.
    if (updated == null) {
      return
    }
    synchronized(prefs) {
      prefs.clear()
      prefs.addAll(updated)
    }
  }

  override fun accept(query: String, sourceType: String, words: List<WordCount>) {
    // Only non-empty results from the "wrd_dtms" source are written into the snippet cache.
    if (sourceType == "wrd_dtms" && words.isNotEmpty()) {
      val offline = sourcesByName["wrd_snippet"]
      if (offline != null) {
        try {
          offline.cacheWords(query, words)
        } catch (e: Exception) {
          // A failed cache write leaves the fetched words unaffected.
        }
      }
    }
  }

  override fun acceptAll(query: String, sourceType: String, words: List<WordCount>) {
    if (sourceType == "wrd_dtms" && words.isNotEmpty()) {
      // Iterates over a copy of the current sources rather than the live map.
      val sources = ArrayList<WordsDatasource>(sourcesByName.values)
      for (source in sources) {
        if (source.tableName.startsWith("wrd_frbs")) {
          // Each remote write is launched on its own and not awaited. The SupervisorJob keeps one
          // failed write from cancelling the others.
          scope.launch context@{
            source.cacheWords(query, words)
          }
        }
      }
    }
  }

  override fun applyPrefs(prefs: Prefs) {
    val source: WordsDatasource = createSource(prefs.name) ?: return
    source.listener = this
    source.applyPrefs(prefs)
    // supported switches to true once any applied source is supported and is not switched back
    // here.
    if (!supported) {
      setSupported(source.supported)
    }
    if (!enabled) {
      setEnabled(source.enabled)
    }
    // A later pref with the same name replaces the earlier source in the map.
    sourcesByName[prefs.name] = source
  }

  protected override fun setEnabled(enabled: Boolean) {
    // Not used here, enabled checked in data sources
  }

  protected override fun setSupported(supported: Boolean) {
    this.isSupported = supported
  }

  /**
   * Method must be called under coroutine scope, returns first non-empty result or null,
   * observing given sources
   */
  private suspend fun getResult(queue: Queue<WordsDatasource>, query: String, max: Int,
                                parent: GroupProgress): List<WordCount>? {
    // An empty queue ends the search with null, so a word with no successful source gets null
    // passed to a().
    val current = queue.poll() ?: return null
    return try {
      val result = current.getWords(query, max, parent)
      if (!result.isNullOrEmpty()) {
        result
      } else {
        getResult(queue, query, max, parent)
      }
    } catch (e: Throwable) {
      // Cancellation is rethrown so that cancelling the scope stops the lookup. Any other error
      // skips to the next source in preference order.
      if (e is CancellationException) {
        throw e
      } else {
        return getResult(queue, query, max, parent)
      }
    }
  }

  /**
   * reset() does not call super, and the lint warning for that is suppressed. Only this
   * repository's sources are reset and dropped.
   */
  @SuppressLint("MissingSuperCall")
  override fun reset() {
    for (source in sourcesByName.values) {
      source.reset()
    }
    // After clearing, sources exist again only once applyPrefs runs.
    sourcesByName.clear()
  }

  /**
   * Creates the data source for the given preference name, or null for an unknown name
   */
  private fun createSource(name: String?): WordsDatasource? {
    return when (name) {
      "wrd_dtms" -> HttpDatasource(sharedSource)
      "wrd_snippet" -> SnippetDatasource(sharedSource, mediator)
      else -> name?.let { param ->
        if (param.startsWith("wrd_frbs")) {
          FrbsSource(param, context, sharedSource)
        } else null
      }
    }
  }

  /**
   * Lists data sources and returns non-empty result form the first with non-empty result
   */
  private fun emitRelatedCombined(text: List<String>, max: Int, progress: GroupProgress,
                                  emitter: ObservableEmitter<List<List<String>>>) {
    if (!emitter.isDisposed) {
      scope.launch(context = CombineErrorHandler(this)) {
        try {
          val query = ArrayList<String>()
          for (word in text) {
            if (sharedSource.isSearchable(word)) {
              query.add(word)
            }
          }
          // Each accepted word is looked up in its own async block, so words run in parallel. Each
          // block gets its own copy of the queue because getResult consumes the queue with poll().
          val ordered = getOrderedSources()
          val defers = query.map {
            async context@{
              val result = getResult(LinkedList(ordered), it, max, progress)
              return@context sharedSource.topWords(max, result)
            }
          }
          // awaitAll keeps input order. The lists follow the accepted words, and words rejected by
          // b() leave no entry, so indices can differ from primaryWords.
          val list = defers.awaitAll().map { it }
          emitter.onNext(list)
          emitter.onComplete()
        } catch (error: Throwable) {
          emitter.onError(error)
        }
      }
    }
  }

  /**
   * Emits the results of the snippet data source
   */
  private fun emitRelatedOffline(text: List<String>, max: Int, progress: GroupProgress,
                                 emitter: ObservableEmitter<List<List<String>>>) {
    if (!emitter.isDisposed) {
      scope.launch(context = OfflineErrorHandler(this)) {
        try {
          getPrefs()
          // Without a snippet source, one empty list is emitted.
          val offline = sourcesByName["wrd_snippet"]
          val list = if (offline == null) emptyList() else {
            val query = ArrayList<String>()
            for (word in text) {
              if (sharedSource.isSearchable(word)) {
                query.add(word)
              }
            }
            val defers = query.map {
              async context@{
                val result = offline.getWords(it, max, progress)
                return@context sharedSource.topWords(max, result)
              }
            }
            defers.awaitAll().map { it }
          }
          emitter.onNext(list)
          emitter.onComplete()
        } catch (error: Throwable) {
          emitter.onError(error)
        }
      }
    }
  }

  /**
   * Extracts sources ordered from array of sources by defined order in preferences
   */
  private fun getOrderedSources(): Queue<WordsDatasource> {
    val prefs = getPrefs() // To make sure sources are created and reloaded
    val queue = LinkedList<WordsDatasource>()
    for (preference in prefs) {
      val source = sourcesByName[preference.name]
      if (source != null) {
        queue.add(source)
      }
    }
    return queue
  }

  /**
   * Returns the stored prefs after reloading the sources
   */
  private fun getPrefs(): List<Prefs> {
    val prefs = synchronized(this.prefs) { ArrayList(this.prefs) }
    reloadPrefs(prefs)
    return prefs
  }

  /**
   * Rebuilds all sources from the given prefs while the repository is not supported
   */
  private fun reloadPrefs(updated: List<Prefs>) {
    // Sources are rebuilt only until one reports supported. After that, and for empty prefs, the
    // existing sources are kept.
    if (!supported && updated.isNotEmpty()) {
      reset()
      // Iterates over a snapshot, so replacePrefs changing the list meanwhile does not affect this
      // loop.
      for (preference in CopyOnWriteArrayList(updated)) {
        applyPrefs(preference)
      }
    }
  }

  /**
   * Reports uncaught errors of the combined lookup
   */
  private class CombineErrorHandler(private val repo: WordsRepository)
    : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
      TransferRepository.listener.onError(ModuleException(15, 5, "${repo.tableName} - $throwable"))
    }
  }

  /**
   * Reports uncaught errors of the offline lookup
   */
  private class OfflineErrorHandler(private val repo: WordsRepository)
    : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
      TransferRepository.listener.onError(ModuleException(15, 5, "${repo.tableName} - $throwable"))
    }
  }

  /**
   * Creates the shared word matcher on first use
   */
  private object SharedSourceHolder : () -> WordMatcher {
    override fun invoke() = WordMatcher()
  }

  /**
   * Source whose table name is the preference name it was created for
   */
  private class FrbsSource(private val name: String, context: Context, shared: WordMatcher)
    : FirebaseDatasource(context, shared) {
    /**
     * The table name is the pref name, so provideToRemote's "wrd_frbs" prefix check selects these
     * sources.
     */
    override val tableName: String
      get() = name
  }
}
