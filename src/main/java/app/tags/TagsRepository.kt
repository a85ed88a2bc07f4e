/*
 * Combines TagList responses from several zipped observables into one numbered TagList, and builds
 * a capped hashtag selection from TagGroups. Card size, the fixed tag and the switches come from
 * config, while mediaCount tiers come from TransferRepository.sessionStore bounds. Each combine
 * method reports its raw tags through pushTags before merging, then appends the fixed tag to every
 * card through applyResponseTags. mergeResponses is the shared step used by two of them: it
 * interleaves the i-th card of each response into one group, then regroups and numbers the result
 * with the joined queries.
 */
package app.tags

import android.text.TextUtils
import app.core2.ListUtils
import app.model.ExtendedCardSource
import app.model.Hashtag
import app.model.TagGroup
import app.model.TagList
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.Collections
import java.util.Random

abstract class TagsRepository {
    companion object {
        private fun applyResponseTags(repository: TagsRepository, response: TagList) {
            repository.applyHashTags(response)
        }

        private fun pushTags(repository: TagsRepository, tags: Collection<Hashtag>) {
            repository.pushTagsToRepo(tags)
        }

        /**
         * A null collection gives an empty list; groups are flattened in order and duplicates are
         * kept.
         */
        private fun collectHashTags(tags: Collection<TagGroup>?): ObservableSource<List<Hashtag>> {
            val filteredTags = ArrayList<Hashtag>()
            tags?.forEach { filteredTags.addAll(it.items) }
            return Observable.just(filteredTags)
        }
    }

    /**
     * Read for card size (getCount), the fixed tag (getImage) and the isActive and isEnabled
     * switches.
     */
    abstract val config: ExtendedCardSource

    /**
     * Mutates the cards in place; nothing happens when getImage returns null or the list has no
     * cards.
     */
    private fun applyHashTags(response: TagList) {
        val fixedTag = config.getImage();
        if (fixedTag != null) {
            response.cards?.forEach { it.items.add(fixedTag) }
        }
    }

    /**
     * Tags reach the analytics helper only while config.isActive is true.
     */
    private fun pushTagsToRepo(tags: Collection<Hashtag>) {
        if (config.isActive) {
            TransferRepository.analytics.helper.filterCached(tags)
        }
    }

    /**
     * Every element must be a TagList or the cast throws. refreshCards is called on each response
     * itself, so the TagLists passed in are changed.
     */
    fun mergeResponses(responses: List<Any>?, queries: List<String>): TagList {
        val mergedTags = TagList()

        if (responses != null) {
            // Holds each response's card count after refreshing, with null cards counted as 0.
            val maxCards = responses.map {
                val tagList = it as TagList
                // Integer division gives each response an equal share of config.getCount(), e.g. 30
                // cards over 4 responses gives 7 each. The lambda never runs on an empty list, so
                // the divisor is never zero.
                val limit = config.getCount() / responses.size
                tagList.refreshCards(sort = true, limit = false, chunk = limit)
                tagList.cards?.size ?: 0
            }
            // With card counts [3, 5], the loop runs 5 times and the shorter response stops
            // contributing after its third card.
            if (maxCards.isNotEmpty()) {
                // The i-th card of every response is combined into one group
                for (i in 0 until Collections.max(maxCards)) {
                    val share = ArrayList<Hashtag>()

                    for (response in responses) {
                        (response as TagList).cards?.let {
                            if (i < it.size) {
                                val tags = it[i].items
                                if (ListUtils.isNotEmpty(tags)) share.addAll(tags)
                            }
                        }
                    }

                    // toSet drops tags equal under Hashtag's equals and keeps first-seen order.
                    mergedTags.addTags(share.toSet().toList())
                }
            }
        }
        // The merged result is regrouped into cards of config.getCount() tags and renumbered whether
        // or not any responses were given.
        mergedTags.refreshCards(sort = false, limit = true, chunk = config.getCount())
        mergedTags.numberCards(TextUtils.join(", ", queries))
        return mergedTags

    }

    /**
     * Returns min(count, distinct size) distinct tags by drawing random indices, with repeats,
     * until the set is full; count 5 from 3 tags returns all 3, and a zero or negative count
     * returns an empty set.
     */
    fun pickRandomTags(_tags: List<Hashtag>, count: Int): Set<Hashtag> {
        val tags = _tags.distinct()
        val result = mutableSetOf<Hashtag>()
        if (tags.isNotEmpty()) {
            val size = count.coerceAtMost(tags.size)
            val random = Random()
            val max = tags.size
            while (result.size < size) {
                result.add(tags[random.nextInt(max)])
            }
        }
        return result
    }

    /**
     * For each emitted list, zip waits for one TagList from every inner observable before merging.
     */
    fun combineSplitTags(observableList: Observable<List<Observable<TagList>>>, queries: List<String>) : Observable<TagList> {
        return observableList.flatMap { tagListObservables ->
            Observable.zip(tagListObservables) {
                // Empty TagLists are dropped before merging, so they do not count toward the share
                // divisor in mergeResponses.
                val responses = it.filterNot { response -> (response as TagList).isEmpty() }
                responses.forEach { response -> pushTags(this@TagsRepository, (response as TagList).tags.orEmpty()) }
                val tags = mergeResponses(responses, queries)
                applyResponseTags(this@TagsRepository, tags)
                tags
            }
        }
    }

    /**
     * Pools every response's tags, sorts them into mediaCount tiers, and passes each non-empty
     * tier to mergeResponses as one response, so each merged group mixes tiers.
     */
    fun combineGroupedTags(observableList: Observable<List<Observable<TagList>>>, queries: List<String>): Observable<TagList> {
        return observableList.flatMap { tagListObservables ->
            Observable.zip(tagListObservables) {
                val raw = ArrayList<Hashtag>()
                it.forEach { response ->
                    val raw_ = (response as TagList).tags
                    raw.addAll(raw_ ?: emptyList())
                }
                pushTags(this@TagsRepository, raw)

                val popular = ArrayList<Hashtag>()
                val trending = ArrayList<Hashtag>()
                val relevant = ArrayList<Hashtag>()
                val unpopular = ArrayList<Hashtag>()
                val low = ArrayList<Hashtag>()
                val others = ArrayList<Hashtag>()


                val config = TransferRepository.sessionStore
                // Ranges are inclusive and share endpoints, and `when` takes the first match; a
                // mediaCount equal to bound17 lands in popular, and one equal to bound16 lands in
                // trending.
                val popularRange = config.bound17..config.bound18
                val trendingRange = config.bound16..config.bound17
                val relevantRange = config.bound15..config.bound16
                val unpopularRange = config.bound10..config.bound15
                val lowRange = config.bound3..config.bound10

                // Counts above bound18, below bound3, or in no range because bounds are out of
                // order, go to others.
                raw.forEach {
                    when (it.mediaCount) {
                        in popularRange -> popular.add(it)
                        in trendingRange -> trending.add(it)
                        in relevantRange -> relevant.add(it)
                        in unpopularRange -> unpopular.add(it)
                        in lowRange -> low.add(it)
                        else -> others.add(it)
                    }
                }

                val groups = ArrayList<TagList>()
                val popularGroup = TagList().addTags(popular)
                val trendingGroup = TagList().addTags(trending)
                val relevantGroup = TagList().addTags(relevant)
                val unpopularGroup = TagList().addTags(unpopular)
                val lowGroup = TagList().addTags(low)
                val otherGroup = TagList().addTags(others)
                // Empty tiers are skipped so they do not shrink every tier's share in
                // mergeResponses.
                if (!popularGroup.isEmpty()) groups.add(popularGroup)
                if (!trendingGroup.isEmpty()) groups.add(trendingGroup)
                if (!relevantGroup.isEmpty()) groups.add(relevantGroup)
                if (!unpopularGroup.isEmpty()) groups.add(unpopularGroup)
                if (!lowGroup.isEmpty()) groups.add(lowGroup)
                if (!otherGroup.isEmpty()) groups.add(otherGroup)

                val response = mergeResponses(groups, queries)
                applyResponseTags(this@TagsRepository, response)
                response
            }
        }
    }

    /**
     * Concatenates all responses into one TagList and cuts it into cards directly, without
     * interleaving by card as mergeResponses does.
     */
    fun combineMergedTags(observableList: Observable<List<Observable<TagList>>>, queries: List<String>): Observable<TagList> {
        return observableList.flatMap { tagListObservables ->
            Observable.zip(tagListObservables) {
                val raw = TagList()
                it.forEach { response ->
                    val raw_ = (response as TagList).tags
                    raw.addTags(raw_)
                }
                pushTags(this@TagsRepository, raw.tags.orEmpty())

                raw.refreshCards(sort = true, limit = false, chunk = config.getCount())
                raw.numberCards(TextUtils.join(", ", queries))
                applyResponseTags(this@TagsRepository, raw)
                raw
            }
        }
    }

    fun splitTagsByPopularity(tags: Collection<TagGroup>?): Observable<Collection<Hashtag>> {
        // defer postpones flattening the groups until subscription.
        return Observable.defer { collectHashTags(tags) }.map { t ->
            t.isEmpty()

            val top = ArrayList<Hashtag>()
            val relevant = ArrayList<Hashtag>()
            val low = ArrayList<Hashtag>()
            val others = ArrayList<Hashtag>()

            val config = TransferRepository.sessionStore
            // A mediaCount equal to bound16 falls in both topRange and relevantRange and goes to
            // top; one equal to bound15 goes to relevant.
            val topRange = config.bound16..config.bound18
            val relevantRange = config.bound15..config.bound16
            val lowRange = config.bound3..config.bound15

            t.forEach {
                when (it.mediaCount) {
                    in topRange -> top.add(it)
                    in relevantRange -> relevant.add(it)
                    in lowRange -> low.add(it)
                    else -> others.add(it)
                }
            }

            val hasFixedTag = this@TagsRepository.config.isEnabled()
            val collection = ArrayList<Hashtag>()
            collection.addAll(pickRandomTags(top, 5))

            // Tier quotas: the first two tiers fill up to 15 tags, all tiers up to 30 (29 leaving room for the fixed tag)
            val topSize = collection.size
            // With 5 top tags, 10 relevant are asked for; with 2 top tags, 13 are asked for, so
            // the first two tiers still aim at 15.
            val relevantSize = if (5 == topSize) {
                10
            } else {
                15 - topSize
            }
            collection.addAll(pickRandomTags(relevant, relevantSize))

            val relevantSize2 = collection.size
            // The low quota carries any shortfall from 15; without a fixed tag and with 12 tags so
            // far, 15 + 3 = 18 low tags are asked for, aiming at 30.
            var conditionalSize = if (hasFixedTag) 14 else 15
            if (15 != relevantSize2) {
                conditionalSize += 15 - relevantSize2
            }
            collection.addAll(pickRandomTags(low, conditionalSize))

            val lowSize = collection.size

            val othersLimit = if (hasFixedTag) 29 else 30
            // lowSize cannot exceed othersLimit, because the low quota is othersLimit minus the
            // count before it; at equality, others adds nothing.
            if (lowSize != othersLimit) {
                val othersLimit2 = othersLimit - lowSize
                collection.addAll(pickRandomTags(others, othersLimit2))
            }

            // The fixed tag goes last, giving at most 30; if getImage returns null here, the
            // selection stops at 29.
            if (hasFixedTag) this@TagsRepository.config.getImage()?.let { collection.add(it) }
            collection
        }
    }
}
