package app.layout

/**
 * Sizes of screen parts by place name, such as "topView" or "bottomView"; 0 for an unknown place.
 */
interface Dimens {
    fun get(place: String): Int
}
