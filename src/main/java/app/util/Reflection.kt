package app.util

object Reflection {
    private const val FUNCTIONS_PREFIX = "kotlin.jvm.functions."

    /**
     * Names the function type the lambda implements, such as "Function1<java.lang.String, kotlin.Unit>".
     */
    fun renderLambdaToString(lambda: FunctionBase<*>): String {
        val result = lambda.javaClass.genericInterfaces[0].toString()
        return if (result.startsWith(FUNCTIONS_PREFIX)) result.substring(FUNCTIONS_PREFIX.length) else result
    }
}
