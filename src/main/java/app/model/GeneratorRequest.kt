package app.model

import java.util.Locale

open class GeneratorRequest(
    queries: List<String>,
    val pageSize: Int,
    val maxTags: Int,
    val minLength: Int,
    val isShuffled: Boolean,
    val isUnique: Boolean) : BaseRequest(minLength, isShuffled, isUnique) {
    var queries: List<String> = queries

    /**
     * create fixes maxTags at 3. createMinimal fixes pageSize at 4 and isUnique false.
     * createSingle builds a SearchRequest, not a GeneratorRequest.
     */
    companion object Factory
    {
        fun create(queries: List<String>, minLength: Int, pageSize: Int, unique: Boolean) = GeneratorRequest(queries, pageSize, 3, minLength, true, unique)

        fun createSingle(query: String, limit: Int, strict: Boolean) = SearchRequest(query, strict, limit, false)

        fun createMinimal(queries: List<String>, minLength: Int, maxTags: Int) = GeneratorRequest(queries, 4, maxTags, minLength, true, false)
    }
    /**
     * This runs after the property initializer above, so the normalized list replaces the raw one.
     * For example, ["#Cat", "cat", "Dog"] becomes ["cat", "dog"].
     */
    init {
        // Lower-cases the queries, strips '#' and drops duplicates while keeping their order
        val queryCollection = LinkedHashSet<String>()
        queries.forEach { s -> queryCollection.add(s.lowercase(Locale.ROOT).replace("#", "")) }
        this.queries = queryCollection.toList()
    }

    /**
     * Only the normalized queries are compared, so requests that differ in pageSize or flags are
     * equal. The javaClass check keeps subclasses unequal to this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GeneratorRequest

        if (queries != other.queries) return false

        return true
    }

    override fun hashCode(): Int {
        return queries.hashCode()
    }
}
