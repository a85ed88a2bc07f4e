/*
 * Wraps a Java class as a ClassContainer whose equality and hash depend only on that class and
 * ignore the module name.
 */
package app.util

class ClassReference(override val jClass: Class<*>, private val moduleName: String) : ClassContainer {
    override fun equals(other: Any?): Boolean {
        return other is ClassReference && jClass == other.jClass
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }
}
