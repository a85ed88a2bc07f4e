/*
 * Immutable holder of a tag's name, icon string and color value.
 */
package app.bridge

class TagItem(val name: String, val icon: String, val color: Int)
