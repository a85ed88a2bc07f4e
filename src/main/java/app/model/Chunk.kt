/*
 * Holds a labelled min-to-max range whose key joins label, min and max with underscores, so label
 * a, min 1 and max 5 give a_1_5.
 */
package app.model

data class Chunk(
    val min: Long,
    val max: Long,
    val label: String
) {
    fun toKey(): String = "${label}_${min}_$max"
}
