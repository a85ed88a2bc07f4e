package app.search

import android.text.TextUtils
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import app.tags.TransferRepository
import app.model.Chunk
import app.model.Hashtag
import com.google.firebase.database.DataSnapshot
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ChildQueryRepository : FirebaseSourceBase() {

    // Tags of the given child whose keys start with the query string.
    fun observeChildren(childName: String, from: Long, query: String, size: Int): Observable<List<Hashtag>> {
        // One single-value read per subscription. Nothing is read once the emitter is disposed,
        // and exceptions while building the query are caught rather than escaping the
        // subscription.
        return Observable.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    database.reference
                            .child(childName)
                            .orderByKey()
                            .startAt(query)
                            .endAt(query + "\uf8ff")
                            .limitToFirst(size)
                            .addListenerForSingleValueEvent(PrefixValueListener(this, from, emitter))
                }
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
    }

    /**
     * Retrieves a list of tags by a query string that starts with the given query string from a specific chunk
     * of data on cloud database as a list of [Hashtag] items.
     * @param query a string value to match keys in database.
     * @param size a number of items to retrieve from database.
     * @param chunk a [Chunk] object that contains labels of chunks.
     * @return an observable that emits a list of [Hashtag] items.
     */
    fun observeChildChunk(childName: String, from: Long, query: String, size: Int, chunk: Chunk): Observable<List<Hashtag>> {
        return Observable.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    // For digit-only queries the range starts at query + "-". For "12" it starts
                    // at "12-", so a key equal to "12" falls before the start and is excluded.
                    val prefix = if (TextUtils.isDigitsOnly(query)) query + "-" else query
                    database.reference
                            .child(childName)
                            .child(chunk.label)
                            .orderByKey()
                            .startAt(prefix)
                            .endAt(query + "\uf8ff")
                            .limitToFirst(size)
                            .addListenerForSingleValueEvent(ChunkPrefixListener(this, from, emitter))
                }
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
    }

    /**
     * Retrieves the tags of a specific chunk whose values lie between the chunk's min and max
     * as a list of [Hashtag] items.
     * @param size a number of items to retrieve from database.
     * @param chunk a [Chunk] object that contains the label and bounds of the chunk.
     * @return an observable that emits a list of [Hashtag] items.
     */
    fun observeChunkRange(childName: String, size: Int, chunk: Chunk): Observable<List<Hashtag>> {
        return Observable.create<List<Hashtag>> { emitter ->
            try {
                if (!emitter.isDisposed) {
                    // Selects children whose numeric value lies within chunk.min..chunk.max
                    // inclusive, in ascending value order, at most size of them.
                    database.reference
                            .child(childName)
                            .child(chunk.label)
                            .orderByValue()
                            .startAt(chunk.min.toDouble())
                            .endAt(chunk.max.toDouble())
                            .limitToFirst(size)
                            .addListenerForSingleValueEvent(ChunkRangeListener(this, chunk, emitter))
                }
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Each child is a tag key with a whole-number score read as Long. Any other value type throws,
     * and the listeners' onDataChange catches it.
     */
    fun parseSnapshot(dataSnapshot: DataSnapshot, from: Long): List<Hashtag> {
        val hashtags = ArrayList<Hashtag>()
        dataSnapshot.children.forEach { child ->
            val tag = child.key
            val scoreSnapshot = child.value as Long
            val popular = TransferRepository.analytics.scaleCapped(scoreSnapshot, from)
            // Keys are stored without "#", which is added here; key "cat" becomes "#cat".
            hashtags.add(Hashtag("#$tag", popular))
        }
        return hashtags
    }

    /**
     * Completes the emitter right after one parse of the snapshot, so the query is never
     * re-observed.
     */
    internal class PrefixValueListener(private val owner: ChildQueryRepository, private val bound: Long, private val emitter: ObservableEmitter<List<Hashtag>>) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            emitter.onError(databaseError.toException())
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                val hashtags = owner.parseSnapshot(dataSnapshot, bound)
                emitter.onNext(hashtags)
                emitter.onComplete()
            } catch (error: Throwable) {
                emitter.onError(error)
            }

        }
    }

    internal class ChunkPrefixListener(private val owner: ChildQueryRepository, private val bound: Long, private val emitter: ObservableEmitter<List<Hashtag>>) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            emitter.onError(databaseError.toException())
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                val hashtags = owner.parseSnapshot(dataSnapshot, bound)
                emitter.onNext(hashtags)
                emitter.onComplete()
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
    }

    internal class ChunkRangeListener(
            private val owner: ChildQueryRepository,
            private val chunk: Chunk,
            private val emitter: ObservableEmitter<List<Hashtag>>
    ) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            emitter.onError(databaseError.toException())
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                // Passes chunk.max as the bound to popularity, where the prefix listeners pass the
                // caller's from.
                val hashtags = owner.parseSnapshot(dataSnapshot, chunk.max)
                emitter.onNext(hashtags)
                emitter.onComplete()
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
    }

    /**
     * Null or empty updates return without writing. updateChildren touches only the given paths;
     * failures go to TransferRepository.listener.onError and success is ignored.
     */
    fun updateChildren(childName: String, updates: Map<String, Any>?) {
        if (updates.isNullOrEmpty()) {
            return
        }
        database.reference
                .child(childName)
                .updateChildren(updates)
                .addOnSuccessListener { void -> }
                .addOnFailureListener { e -> TransferRepository.listener.onError(e) }
    }
}
