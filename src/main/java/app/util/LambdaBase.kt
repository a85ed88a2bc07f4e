package app.util

import java.io.Serializable

/**
 * Serializable, so subclasses serialize when everything they capture does.
 */
abstract class LambdaBase<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    /** Returns a string representation of the object. */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
