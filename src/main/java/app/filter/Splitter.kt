package app.filter

/**
 * Splits an input string into a List of String tokens.
 */
interface Splitter {

    /**
     * @param input the string to split.
     */
    fun split(input: String): List<String>
}
