package app.search

import android.content.Context
import app.model.Chunk
import app.model.Prefs
import app.model.Progress
import app.model.QueryParams
import app.model.Hashtag
import app.tags.TransferRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

/**
 * Chunked tag search that reads the "tags" table of a [TagStore].
 */
class RngTagSearch(
    private val context: Context,
    history: QueryParams
) : AbstractChunkedTagSearch(history) {
    /**
     * Queries use this table; getTableName only names the source in error messages.
     */
    private val tagsTable = "tags"
    private val tagStore = TagStore()
    /**
     * called to get the name of this source
     * @return the name as [String]
     */
    override val tableName: String get() {
        return "frbs_rng_chunks"
    }
    /**
     * returns the default ranges from bound10 up to bound15
     * @return created [List] instance
     */
    override val defaultChunks : MutableList<Chunk>
        get() = with(limits) {
            // Listed from bound14..bound15 down to bound10..bound11, so chunks are polled from the
            // upper bound downward. A new list is built from the current limits on each access.
            val result = mutableListOf<Chunk>()

            result += Chunk(
                bound14, bound15, blue50kTo100k
            )
            result += Chunk(
                bound13, bound14, blue20kTo50k
            )
            result += Chunk(
                bound12, bound13, blue10kTo20k
            )
            result += Chunk(
                bound11, bound12, blue7kTo10k
            )
            result += Chunk(
                bound10, bound11, blue5kTo7k
            )
            result
        }

    /**
     * overridden to initialize the tag store; errors are passed to the listener
     * @param prefs the [Prefs] instance to apply
     */
    override fun applyPrefs(prefs: Prefs) = super
        .applyPrefs(prefs)
        .also {
            // super sets the enabled and ready flags first. A failure to initialize goes to the
            // listener instead of propagating, so applyPrefs returns normally and getSupported
            // reports whatever state the store is in.
            try {
                tagStore.initialize(context,
                    prefs)
            }
            catch (err: Throwable) {
                TransferRepository.listener.onError(err)
            }
        }
    /**
     * returns the recent ranges from bound1 up to bound10
     * @return created [List] instance
     */
    override val recentChunks : MutableList<Chunk>
        get() = with(limits) {
            // Together with defaultChunks, which getAllChunks puts first, this covers bound1 to
            // bound15 without gaps and in descending order.
            mutableListOf<Chunk>().also {
                it += Chunk(
                    bound4, bound10, violet1kTo5k
                )
                it += Chunk(
                    bound3, bound4, violet500To1k
                )
                it += Chunk(
                    bound1, bound3, violet250To500
                )
            }
        }
    /**
     * returns the extra range from bound15 to bound16
     * @return created [List] instance
     */
    override val extraChunks : MutableList<Chunk>
        get() = with(limits) {
            mutableListOf<Chunk>().also {
                it += Chunk(bound15, bound16,
                    greenRange100k1m)
            }
        }

    override val legacyChunks : MutableList<Chunk>
        get() = with(limits) {
            mutableListOf<Chunk>().also {
                it += Chunk(bound17, bound18,
                    red10mTo9g)
            }
        }
    /**
     * This one range covers bound15 to bound18, the span that extra, archived and legacy ranges
     * split. The two-source search uses it in their place.
     */
    override val pendingChunks : MutableList<Chunk>
        get() = with(limits) {
            mutableListOf<Chunk>().also {
                it += Chunk(bound15, bound18,
                    greenRed100kTo9g2)
            }
        }
    override val archivedChunks : MutableList<Chunk>
        get() = with(limits) {
            mutableListOf<Chunk>().also {
                it += Chunk(bound16, bound17,
                    green1mTo10m)
            }
        }
    /**
     * Replaces the stored supported flag, so setSupported has no effect on this source.
     */
    override fun getSupported(): Boolean =
        tagStore.isInitialized()
    /**
     * overridden to search the tag store
     * @param chunk the [Chunk] instance to search
     * @return an [Observable] for ongoing request
     */
    override fun fetchChunkRequest(query: String,
                                   count: Int,
                                   chunk: Chunk): Observable<List<Hashtag>> {
        // Checked again for every chunk because the transformer calls this for later chunks too; a
        // source that is no longer enabled fails at that step.
        if (!getSupported())
            return Observable.error(
                createNotInitializedError()
            )
        if (!getEnabled())
            return Observable.error(
                createNotEnabledError()
            )
        return Observable
            .defer {
                tagStore.observeChildChunk(tagsTable,
                    minTimestamp, query, count, chunk)
            }
        .subscribeOn(Schedulers.io())
    }
    /**
     * called to search the whole range of a chunk
     * @param chunk the [Chunk] instance to search
     * @param multiProgress the [Progress.GroupProgress] that gets the progress of this request
     * @return an [Observable] with ongoing request
     */
    override fun searchChunkRange(chunk: Chunk,
                                  count: Int,
                                  multiProgress: Progress.GroupProgress): Observable<List<Hashtag>> =
        when {
            !getSupported() ->
                Observable.error(createNotInitializedError())
            !getEnabled() ->
                Observable.error(createNotEnabledError())
            else ->
                Observable
                .defer {
                    // A new progress is made for each call and is added to the group only when its
                    // request starts.
                    val currentProgress =
                        Progress.ExponentialProgress(chunk.label, 8000.0,
                            500.0)
                    tagStore.observeChunkRange(tagsTable,
                        count, chunk)
                        .doOnSubscribe {
                            multiProgress.addChild(currentProgress)
                        }
                        .doFinally {
                            currentProgress.complete()
                        }
                }
            .subscribeOn(Schedulers.io())
        }
}
