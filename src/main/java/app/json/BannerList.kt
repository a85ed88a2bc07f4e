package app.json

/**
 * The list type the JSON readers fill: a plain ArrayList under the name the models use.
 */
open class BannerList<T> : ArrayList<T>()
