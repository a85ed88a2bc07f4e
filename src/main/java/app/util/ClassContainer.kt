package app.util

/**
 * A declaration container backed by a Java class.
 */
interface ClassContainer {
    val jClass: Class<*>
}
