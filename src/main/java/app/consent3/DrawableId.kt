/*
 * Gives an Int id its own type, distinct from plain Int.
 */
package app.consent3

inline class DrawableId(val id: Int)
