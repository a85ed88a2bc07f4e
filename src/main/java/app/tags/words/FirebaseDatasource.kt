/*
 * Reads and writes word counts for a query under the wrds/en/<query> node of a Firebase Realtime
 * Database. applyPrefs must run first: supported stays false until the holder initializes, so the
 * base class rejects loads before then. Loading fetches the highest-valued children and re-sorts
 * them by descending count, while persisting replaces the whole query node with a name-to-count
 * map.
 */
package app.tags.words

import android.content.Context
import app.model.Prefs
import app.search.FirebaseSourceBase
import app.tags.TransferRepository
import app.error.ModuleException
import app.words.WordCount
import app.words.WordMatcher
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.tasks.await

abstract class FirebaseDatasource(
    private val context: Context,
    util: WordMatcher
) : WordsDatasource(util) {

    private val wordsPath: String = "wrds"
    private val languagePath: String = "en"
    private val database: FirebaseHolder = FirebaseHolder()

    override val supported: Boolean
        get() = database.isInitialized

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        try {
            // A failed initialization goes to the shared error listener instead of being thrown,
            // which leaves supported false.
            database.initialize(context, prefs)
        } catch (e: Throwable) {
            TransferRepository.listener.onError(e)
        }
    }

    override suspend fun loadWords(query: String, limit: Int): List<WordCount> {
        // orderByValue sorts ascending, so limitToLast keeps the largest counts: a limit of 3 over
        // counts 1, 4, 9, 2 returns 2, 4, 9.
        val snapshot = database.database.reference
            .child(wordsPath)
            .child(languagePath)
            .child(query)
            .orderByValue()
            .limitToLast(limit)
            .get()
            .await()
        return parseSnapshot(snapshot)
    }

    override fun persistWords(query: String, words: List<WordCount>) {
        val map = toMap(words)
        if (map != null) {
            if (!map.isEmpty()) {
                // setValue overwrites everything under the query, so stored words missing from the
                // list are dropped.
                database.database.reference
                    .child(wordsPath)
                    .child(languagePath)
                    .child(query)
                    .setValue(map)
                    .addOnSuccessListener { }
                    .addOnFailureListener { e: Exception ->
                        TransferRepository.listener.onError(ModuleException(15, 5, tableName + " - " + e))
                    }
            }
        }
    }

    private fun parseSnapshot(snapshot: DataSnapshot): List<WordCount> {
        val list: MutableList<WordCount> = ArrayList()
        for (child: DataSnapshot in snapshot.children) {
            val name: String? = child.key
            val value: Any? = child.value
            // Children without a key, or whose value is not a Long (a decimal, text or nested
            // node), are skipped.
            val count: Long? = if (value is Long) value else null
            if (name != null && count != null) {
                list.add(WordCount(name, count))
            }
        }
        if (list.size > 1) {
            list.sortWith(WordCountComparator())
        }

        return list
    }

    private fun toMap(list: List<WordCount>?): Map<String, Any>? {
        if (list != null) {
            if (!list.isEmpty()) {
                val map: MutableMap<String, Any> = HashMap()

                for (word: WordCount in list) {
                    map.put(word.name, word.count)
                }

                return map
            }
        }

        return null
    }

    class FirebaseHolder : FirebaseSourceBase()

    class WordCountComparator : Comparator<WordCount> {
        override fun compare(a: WordCount, b: WordCount): Int {
            // Arguments are swapped so that higher counts sort first: a=3, b=7 gives a positive
            // result, which places 7 before 3.
            return compareValues(b.count, a.count)
        }
    }
}
