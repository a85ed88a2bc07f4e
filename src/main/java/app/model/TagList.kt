package app.model

import app.filter.TagSorter
import app.json.JsonModel
import app.json.Mergeable
import app.tags.TransferRepository
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class TagList : JsonModel(), Mergeable<TagList>, Cloneable {

    var tags: MutableList<Hashtag>? = null
        private set
    var cards: List<TagGroup>? = null
        private set

    /**
     * Starts at the repository bounds, so limitTags skips filtering until setTimeRange moves them.
     */
    private var minTime = TransferRepository.analytics.rangeMin
    private var maxTime = TransferRepository.analytics.rangeMax.toLong()

    var sortOrder: String = "none"

    public override fun populate(json: JSONObject) {
        try {
            // Only the first key present is read, in this order: hashtags, user_search_tags,
            // results.
            when {
                json.has("hashtags") -> tags =
                    readModelList(json, "hashtags", Hashtag::class.java)

                json.has("user_search_tags") -> tags =
                    readModelList(json, "user_search_tags", Hashtag::class.java)

                json.has("results") -> tags =
                    readModelList(json, "results", Hashtag::class.java)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun toJsonObject(): JSONObject = JSONObject().apply {
        tags?.let { list ->
            put("hashtags", JSONArray().apply {
                list.forEach { put(it.toJsonObject()) }
            })
        }
    }

    fun addTags(list: Collection<Hashtag>?): TagList {
        if (tags == null) tags = ArrayList()
        if (list != null) tags?.addAll(list)
        return this
    }

    fun mergeTags(list: List<Hashtag>?): TagList {
        tags = mergeByName(tags, list)
        return this
    }

    protected fun buildCards(list: List<Hashtag>?, chunk: Int): List<TagGroup>? {
        // For example, 10 tags with chunk 4 give groups of 4, 4 and 2; chunk must be positive.
        return list?.chunked(chunk)?.map { HashtagGroup(it) }
    }

    // Tags with a media count, taken from the first 240 entries only.
    val activeTags: List<Hashtag>
        get() {
            val source = tags ?: return emptyList()
            // Copies first so iteration is not disturbed by changes to tags. The 240 cap counts
            // positions before filtering, so zero-count tags still use slots.
            return CopyOnWriteArrayList(source).filterIndexed { index, tag ->
                index < 240 && tag.mediaCount > 0L
            }
        }

    fun refreshCards(sort: Boolean, limit: Boolean, chunk: Int) {
        try {
            val list = tags
            if (!list.isNullOrEmpty()) {
                if (sort) TagSorter.sortByCount(list)
                cards = buildCards(list, chunk)
                // With limit set, each group is also sorted by count on its own.
                if (limit && cards != null) {
                    cards!!.forEach { card ->
                        TagSorter.sortByCount(card.items)
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Null tags count as size 0.
     */
    fun isSizeBelow(x: Int): Boolean = (tags?.size ?: 0) < x

    fun limitTags(limit: Int): TagList {
        var list = tags ?: ArrayList()
        tags?.let { sorted ->
            TagSorter.sortByCount(sorted)
            // Filtering runs only when min differs from the default or max is below the default
            // count.
            if (minTime != TransferRepository.analytics.rangeMin ||
                maxTime < TransferRepository.analytics.rangeMax.toLong()
            ) {
                // Keep tags without a count and those inside the selected range.
                val filtered = ArrayList<Hashtag>()
                for (tag in sorted) {
                    val count = tag.mediaCount
                    // Zero-count tags are always kept. With min 10 and max 100, counts 0, 5, 50
                    // and 200 keep only 0 and 50.
                    if (count == 0L || (count <= maxTime && minTime <= count)) {
                        filtered.add(tag)
                    }
                }
                list = filtered
            } else {
                list = sorted
            }
        }
        // subList is a view over list; with limit 5, eight tags become the first five.
        tags = if (list.size >= limit) list.subList(0, limit)
        else list
        return this
    }

    fun numberCards(query: String) {
        cards?.let {
            for (i in it.indices) {
                // Names groups from one, as in "1. query".
                it[i].name = "${i + 1}. $query"
            }
        }
    }

    fun setTimeRange(minPct: Int, maxPct: Int): TagList {
        minTime = TransferRepository.analytics.interpolate(minPct)
        maxTime = TransferRepository.analytics.interpolate(maxPct)
        return this
    }

    override fun mergeWith(other: TagList?) {
        // A null or empty other leaves this list unchanged.
        if (other != null && !other.isEmpty()) mergeTags(other.tags)
    }

    public override fun clone(): TagList {
        // The clone shares the same tags list and has no cards.
        return TagList().also { it.tags = tags }
    }

    /**
     * Empty only when both tags and cards are null or empty.
     */
    fun isEmpty(): Boolean = tags.isNullOrEmpty() && cards.isNullOrEmpty()

    override fun toString(): String = sortOrder

    companion object {
        fun mergeByName(
            left: List<Hashtag>?,
            right: List<Hashtag>?
        ): MutableList<Hashtag> {
            // Keeps first-seen order. A right tag replaces a left one only with a higher
            // mediaCount, so ties keep the left tag.
            val map = LinkedHashMap<String, Hashtag>()
            left?.let { CopyOnWriteArrayList(it).forEach { tag -> map[tag.name] = tag } }
            right?.let {
                CopyOnWriteArrayList(it).forEach { tag ->
                    val prev = map[tag.name]
                    if (prev == null || prev.mediaCount < tag.mediaCount) {
                        map[tag.name] = tag
                    }
                }
            }
            return map.values.toMutableList()
        }
    }
}
