/*
 * Something that can supply an optional label and an optional Hashtag image.
 */
package app.model

interface Labeled {
    fun getLabel(): String?

    fun getImage(): Hashtag?
}
