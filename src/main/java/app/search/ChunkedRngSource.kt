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

    private val repo = ParseClient()

    override val tableName: String get() {
        return "prs_rng_chunks"
    }

    override fun getPendingChunks(): List<Chunk> {
        val pending = ArrayList<Chunk>()
        pending.add(Chunk(limits.boundB(), limits.boundI(), limits.labelPending()))
        return pending
    }

    override fun getRecentChunks(): List<Chunk> {
        val recent = ArrayList<Chunk>()
        // Each chunk's max is the previous chunk's min, so these ranges chain from boundF down to
        // boundO, carrying on from the default chunks.
        recent.add(Chunk(limits.boundJ(), limits.boundF(), limits.labelRecent1()))
        recent.add(Chunk(limits.boundK(), limits.boundJ(), limits.labelRecent2()))
        recent.add(Chunk(limits.boundL(), limits.boundK(), limits.labelRecent3()))
        recent.add(Chunk(limits.boundM(), limits.boundL(), limits.labelRecent4()))
        recent.add(Chunk(limits.boundN(), limits.boundM(), limits.labelRecent5()))
        recent.add(Chunk(limits.boundO(), limits.boundN(), limits.labelRecent6()))
        return recent
    }

    override fun getDefaultChunks(): List<Chunk> {
        val default = ArrayList<Chunk>()
        // The default chunks chain from boundB down to boundF.
        default.add(Chunk(limits.boundA(), limits.boundB(), limits.labelDefault1()))
        default.add(Chunk(limits.boundC(), limits.boundA(), limits.labelDefault2()))
        default.add(Chunk(limits.boundD(), limits.boundC(), limits.labelDefault3()))
        default.add(Chunk(limits.boundE(), limits.boundD(), limits.labelDefault4()))
        default.add(Chunk(limits.boundF(), limits.boundE(), limits.labelDefault5()))
        return default
    }

    override fun getLegacyChunks(): List<Chunk> {
        val legacy = ArrayList<Chunk>()
        legacy.add(Chunk(limits.boundI(), limits.boundH(), limits.labelLegacy()))
        return legacy
    }

    override fun getArchivedChunks(): List<Chunk> {
        val archived = ArrayList<Chunk>()
        archived.add(Chunk(limits.boundH(), limits.boundG(), limits.labelArchived()))
        return archived
    }

    override fun getExtraChunks(): List<Chunk> {
        val extra = ArrayList<Chunk>()
        // This one range runs from boundB to boundG, the outer ends of the pending and archived
        // chunks.
        extra.add(Chunk(limits.boundB(), limits.boundG(), limits.labelExtra()))
        return extra
    }

    override fun getSupported(): Boolean {
        return repo.isInitialized
    }

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        try {
            repo.initialize(context, prefs)
        } catch (ex: Throwable) {
            TransferRepository.listener.onError(ex)
            repo.isInitialized = false
        }
    }

    override fun reset() {
        super.reset()
        // The repo is destroyed after the base reset; applyPrefs calls initialize on it again.
        repo.destroy()
    }

    override fun fetchChunkRequest(text: String, chunkSize: Int, chunk: Chunk): Observable<List<Hashtag>> {
        // The initialization check comes first, so an uninitialized repo reports that error even
        // when the search is disabled.
        if (getSupported()) {
            if (this.enabled) {
                return Observable.create<List<Hashtag>> {
                    try {
                        // Skip the query if the subscriber has already gone.
                        if (!it.isDisposed) {
                            val query = this.repo.getChunkQuery(chunk.label)
                                .setLimit(chunkSize)

                            // Sorting by count, highest first, before the limit keeps the
                            // most-used tags when a chunk holds more than chunkSize rows.
                            query.addDescendingOrder(this.repo.countKey)
                            if (this.repo.isContains) {
                                query.whereContains(this.repo.nameKey, text)
                            } else {
                                query.whereStartsWith(this.repo.nameKey, text)
                            }

                            val start = windowStart
                            val end = windowEnd
                            // Bounds are added only when the search window is narrower than the
                            // chunk, so a window that already covers the chunk sends no count
                            // filter.
                            if (start > chunk.min) {
                                query.whereGreaterThan(this.repo.countKey, start)
                            }
                            if (end < chunk.max) {
                                query.whereLessThan(this.repo.countKey, end)
                            }

                            val objects = query.find()
                            val tags = this.repo.toHashtags(objects, end)
                            it.onNext(tags)
                            it.onComplete()
                        }
                    } catch (ex: Throwable) {
                        // Query failures are handed to the subscriber rather than thrown from the
                        // emitter.
                        it.onError(ex)
                    }
                }.timeout(8000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).doOnError { repo.handleError(it) }
            } else {
                return Observable.error(createNotEnabledError())
            }
        } else {
            return Observable.error(createNotInitializedError())
        }
    }

    override fun searchChunkRange(chunk: Chunk, chunkSize: Int, progressGroup: Progress.GroupProgress): Observable<List<Hashtag>> {
        if (getSupported()) {
            if (this.enabled) {
                return Observable.defer<List<Hashtag>> {
                    // 8000 is the same value passed as the millisecond timeout below.
                    val chunkProgress = Progress.ExponentialProgress(chunk.label, 8000.0, 500.0)
                    // The chunk's progress joins the group on subscription and is completed when the fetch ends
                    this.repo.fetchChunk(chunkSize, chunk).doOnSubscribe { progressGroup.addChild(chunkProgress) }.doFinally { chunkProgress.complete() }
                }.timeout(8000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).doOnError { repo.handleError(it) }
            } else {
                return Observable.error(createNotEnabledError())
            }
        } else {
            return Observable.error(createNotInitializedError())
        }
    }
}
