/*
 * Serves tag searches over a remote store that is split into labelled value ranges (chunks),
 * handing the base class several fixed chunk lists built from `limits`. `applyPrefs` initializes
 * the shared client, `supported` reports whether that worked, and `reset` destroys it. Both
 * request methods fail at once with an error when the client is not initialized or the search is
 * not enabled. Otherwise they run on the IO scheduler with an 8000 ms timeout and pass any error
 * to the client's handler.
 */
package app.search

import android.content.Context
import app.model.Chunk
import app.model.Hashtag
import app.model.Prefs
import app.model.Progress
import app.model.QueryParams
import app.tags.TransferRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class ChunkedRngSource(private val context: Context, parentHistory: QueryParams) : AbstractChunkedTagSearch(parentHistory) {

    /**
     * One client serves every request from this source, and its `isInitialized` flag decides
     * `supported`.
     */
    private val repo = ParseClient()

    override val tableName: String get() {
        return "prs_rng_chunks"
    }

    override val pendingChunks: List<Chunk> get() {
        val pending = ArrayList<Chunk>()
        // This single range, bound15 to bound18, covers the extra, archived and legacy ranges
        // together (bound15–16, bound16–17, bound17–18).
        pending.add(Chunk(limits.bound15, limits.bound18, limits.greenRed100kTo9g))
        return pending
    }

    override val recentChunks: List<Chunk> get() {
        val recent = ArrayList<Chunk>()
        // Each chunk's max is the previous chunk's min, so these ranges chain from bound10 down to
        // bound4, carrying on from the default chunks.
        recent.add(Chunk(limits.bound9, limits.bound10, limits.violet3k5To5k))
        recent.add(Chunk(limits.bound8, limits.bound9, limits.violet2k7To3k5))
        recent.add(Chunk(limits.bound7, limits.bound8, limits.violet2kTo2k7))
        recent.add(Chunk(limits.bound6, limits.bound7, limits.violet1k6To2k))
        recent.add(Chunk(limits.bound5, limits.bound6, limits.violet1250To1k6))
        recent.add(Chunk(limits.bound4, limits.bound5, limits.violet1000To1250))
        return recent
    }

    override val defaultChunks: List<Chunk> get() {
        val default = ArrayList<Chunk>()
        // The default chunks chain from bound15 down to bound10.
        default.add(Chunk(limits.bound14, limits.bound15, limits.blue50kTo100k))
        default.add(Chunk(limits.bound13, limits.bound14, limits.blue20kTo50k))
        default.add(Chunk(limits.bound12, limits.bound13, limits.blue10kTo20k))
        default.add(Chunk(limits.bound11, limits.bound12, limits.blue7kTo10k))
        default.add(Chunk(limits.bound10, limits.bound11, limits.blue5kTo7k))
        return default
    }

    override val legacyChunks: List<Chunk> get() {
        val legacy = ArrayList<Chunk>()
        legacy.add(Chunk(limits.bound17, limits.bound18, limits.red10mTo9g))
        return legacy
    }

    override val archivedChunks: List<Chunk> get() {
        val archived = ArrayList<Chunk>()
        archived.add(Chunk(limits.bound16, limits.bound17, limits.yellow1mTo10m))
        return archived
    }

    override val extraChunks: List<Chunk> get() {
        val extra = ArrayList<Chunk>()
        // This one range runs from bound15 to bound16.
        extra.add(Chunk(limits.bound15, limits.bound16, limits.greenRange100k1m))
        return extra
    }

    override val supported: Boolean get() {
        return repo.isInitialized
    }

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        // If initialization throws, the error goes to the shared listener and the flag is cleared,
        // so later requests fail with the not-initialized error instead of querying.
        try {
            repo.initialize(context, prefs)
        } catch (ex: Throwable) {
            TransferRepository.listener.onError(ex)
            repo.isInitialized = false
        }
    }

    override fun reset() {
        super.reset()
        // The base class is reset first, and then the client is torn down.
        repo.destroy()
    }

    override fun fetchChunkRequest(text: String, chunkSize: Int, chunk: Chunk): Observable<List<Hashtag>> {
        if (supported) {
            if (this.enabled) {
                // Nothing runs until subscription. The disposed check skips the query when the
                // subscriber has already gone.
                return Observable.create<List<Hashtag>> {
                    try {
                        if (!it.isDisposed) {
                            val query = this.repo.getChunkQuery(chunk.label)
                                .setLimit(chunkSize)

                            // Sorting by count from highest to lowest means the `chunkSize` limit
                            // keeps the highest-count tags.
                            query.addDescendingOrder(this.repo.countKey)
                            // The client's setting picks a substring match or a prefix match on
                            // the name.
                            if (this.repo.isContains) {
                                query.whereContains(this.repo.nameKey, text)
                            } else {
                                query.whereStartsWith(this.repo.nameKey, text)
                            }

                            val start = windowStart
                            val end = maxTimestamp
                            // A bound is added only when it narrows the chunk. With chunk.min 1000
                            // and windowStart 1200, the query gets "count > 1200". With
                            // windowStart 800, no lower filter is added here. The upper bound
                            // works the same way against chunk.max.
                            if (start > chunk.min) {
                                query.whereGreaterThan(this.repo.countKey, start)
                            }
                            if (end < chunk.max) {
                                query.whereLessThan(this.repo.countKey, end)
                            }

                            val objects = query.find()
                            // `end` is passed along with the found objects when building the
                            // result tags.
                            val tags = this.repo.toHashtags(objects, end)
                            it.onNext(tags)
                            it.onComplete()
                        }
                    } catch (ex: Throwable) {
                        // Any exception from building or running the query becomes an error event,
                        // which then reaches `repo.handleError`.
                        it.onError(ex)
                    }
                }.timeout(8000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).doOnError { repo.handleError(it) }
            } else {
                // The source is initialized but not enabled, so no query is built.
                return Observable.error(createNotEnabledError())
            }
        } else {
            return Observable.error(createNotInitializedError())
        }
    }

    override fun searchChunkRange(chunk: Chunk, chunkSize: Int, progressGroup: Progress.GroupProgress): Observable<List<Hashtag>> {
        if (supported) {
            if (this.enabled) {
                // Deferring creates a fresh progress entry and a fresh fetch for each
                // subscription, so retries do not reuse a completed progress.
                return Observable.defer<List<Hashtag>> {
                    val chunkProgress = Progress.ExponentialProgress(chunk.label, 8000.0, 500.0)
                    // The chunk's progress joins the group on subscription and is completed when the fetch ends
                    this.repo.fetchChunk(chunkSize, chunk).doOnSubscribe { progressGroup.addChild(chunkProgress) }.doFinally { chunkProgress.complete() }
                }.timeout(8000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).doOnError { repo.handleError(it) }
            } else {
                // Same early failure as in `fetchChunkRequest`, and no progress child is added.
                return Observable.error(createNotEnabledError())
            }
        } else {
            return Observable.error(createNotInitializedError())
        }
    }
}
