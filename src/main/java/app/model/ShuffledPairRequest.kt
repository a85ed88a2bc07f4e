/*
 * Parses a JSON array of single-entry objects into a queue of key and value pairs, optionally
 * shuffled, and steps through them as a current key and label. populate fills the queue.
 * advanceIfMatches replaces the current pair with the next queued one only when the caller passes
 * the current key and label, and clears both once the queue is empty. Because key and label start
 * null, a first call with two nulls loads the first pair.
 */
package app.model

import app.json.BaseJsonModel
import org.json.JSONObject
import java.util.LinkedList

class ShuffledPairRequest : BaseJsonModel() {

    private lateinit var value: String
    private val arrayKey = "1"
    private val shuffleKey = "2"
    private val pairQueue = LinkedList<Pair<String, String>>()
    var key: String? = null
        private set
    var label: String? = null
        private set

    public override fun populate(json: JSONObject) {

        json.optJSONArray(arrayKey)?.let { array ->
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                // Only the first key of each object is read; any other entries in it are ignored.
                val itemKey = item.keys().next()
                val itemValue = item.getString(itemKey)
                pairQueue.add(Pair(itemKey, itemValue))
            }
            // Shuffling runs only when the flag under key 2 is true, and only after every pair is
            // queued.
            if (json.optBoolean(shuffleKey)) pairQueue.shuffle()
        }
    }

    /**
     * value is lateinit, so reading it before setValue throws.
     */
    override fun getValue() = value

    fun hasKeyAndLabel() = !key.isNullOrEmpty() && !label.isNullOrEmpty()

    fun advanceIfMatches(key: String?, label: String?): ShuffledPairRequest {
        // The lock is the class object, so advances are serialized across all instances, not just
        // this one.
        synchronized(ShuffledPairRequest::class.java) {
            // Move on to the next queued pair once the current one has been matched.
            if (key.equals(this.key) && label.equals(this.label)) {
                val nextPair = pairQueue.poll()
                if (nextPair != null) {
                    this.key = nextPair.first
                    this.label = nextPair.second
                } else {
                    this.key = null
                    this.label = null
                }
            }
        }
        return this
    }

    fun setValue(value: String): ShuffledPairRequest {
        this.value = value
        // The value is stored before the base reset runs.
        reset()
        return this
    }


}
