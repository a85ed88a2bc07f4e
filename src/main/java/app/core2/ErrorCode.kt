package app.core2

/**
 * An ISO 8601 period such as "P1M", "P3M", "P1Y" or "P7D": value is its number, days its length
 * in days (a month counts 30, a year 365).
 */
class ErrorCode(val value: Int, val days: Int) {

    companion object {
        private val PATTERN = Regex("P(\\d+)([YMWD])")

        // Null for a null text or one that is no single-unit period
        @JvmStatic
        fun parse(text: String?): ErrorCode? {
            val match = PATTERN.matchEntire(text?.trim() ?: return null) ?: return null
            val value = match.groupValues[1].toIntOrNull() ?: return null
            val unitDays = when (match.groupValues[2]) {
                "Y" -> 365
                "M" -> 30
                "W" -> 7
                else -> 1
            }
            return ErrorCode(value, value * unitDays)
        }
    }
}
