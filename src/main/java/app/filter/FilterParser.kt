/*
 * Turns a comma-separated filter string into a list of CardCounts, one for each token that parses.
 * Each parser checks the token length first and returns null to pass the token on. Tokens holding
 * ".." are split into two parts and tried as time, date and month-day ranges. Each result is a new
 * MutableCardCounts with only the matching fields set.
 */
package app.filter

import app.model.CardCounts
import app.model.MutableCardCounts
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.MonthDay
import java.time.ZoneOffset
import java.time.temporal.ChronoField

class FilterParser {
    /**
     * Null input gives null. An empty or whitespace-only string leaves one empty token that no
     * parser accepts, so the result is an empty list.
     */
    fun parseFilters(userInput: String?): List<CardCounts>? {
        if (userInput == null)
            return null

        return Regex("\\s").replace(userInput, "")
            .split(",")
            .mapNotNull {
                // The first non-null parser wins. Lengths 1, 7 and 10 are claimed by the
                // single-token parsers, so a token of those lengths never reaches range parsing,
                // even if it holds "..".
                try {
                    parseIndex(it)
                        ?: parseMonth(it)
                        ?: parseDate(it)
                        ?: parseRangeToken(it)
                } catch (throwable: Throwable) {
                    // A parse exception, for example a non-digit single character, is printed and
                    // becomes null, so mapNotNull drops only that token.
                    throwable.printStackTrace()
                    null
                }
            }
    }

    private fun parseRangeToken(token: String): CardCounts? {
        return if (token.contains(RANGE_DELIMITER)) {
            val startEnd = token.split(RANGE_DELIMITER)
            if (startEnd.size != 2)
                return null
            else {
                val (begin, end) = startEnd
                parseTimeRange(begin, end)
                    ?: parseDateRange(begin, end)
                    ?: parseMonthRange(begin, end)
            }
        } else null
    }

    private fun parseMonth(token: String): CardCounts? {
        return if (token.length == MONTH_LENGTH) {
            // MonthDay.parse takes the "--MM-dd" form. With the year fixed at 1970, "--03-15"
            // gives day 74 (31+28+15), and "--02-29" becomes Feb 28 because 1970 is not a leap
            // year.
            val tempMonthDay = MonthDay.parse(token)
            val date: LocalDate =
                tempMonthDay.atYear(1970)
            MutableCardCounts().apply {
                primaryCount = date.dayOfYear
            }
        } else null
    }

    private fun parseIndex(token: String): CardCounts? {
        return if (token.length == 1)
            MutableCardCounts().apply {
                // Only one character is accepted, so the index is a single digit from 0 to 9.
                secondaryCount = Integer.parseInt(token)
            }
        else null
    }

    private fun parseTimeRange(begin: String, end: String): CardCounts? {
        return if (begin.length != LengthOfTime || end.length != LengthOfTime)
            null
        else {
            MutableCardCounts().apply {
                primaryTime = LocalTime.parse(begin).getLong(ChronoField.MILLI_OF_DAY)
                // The end is widened to the last millisecond of its minute, so "09:00..17:30"
                // gives primaryTime 32400000 and updatedTime 63059999.
                updatedTime = LocalTime.parse(end).let {
                    LocalTime.of(
                        it.hour,
                        it.minute,
                        LocalTime.MAX.second,
                        LocalTime.MAX.nano
                    )
                }.getLong(ChronoField.MILLI_OF_DAY)
            }
        }
    }

    private fun parseDateRange(begin: String, end: String): CardCounts? {
        return if (begin.length != LengthOfDate || end.length != LengthOfDate)
            null
        else {
            MutableCardCounts().apply {
                createdTime = LocalDateTime.of(LocalDate.parse(begin), LocalTime.MIN)
                    .toEpochSecond(ZoneOffset.UTC)
                // LocalTime.MAX is truncated to 23:59:59 in epoch seconds, so
                // "1970-01-01..1970-01-01" gives 0 and 86399.
                secondaryTime =
                    LocalDateTime.of(LocalDate.parse(end), LocalTime.MAX)
                        .toEpochSecond(ZoneOffset.UTC)
            }
        }
    }


    private fun parseDate(token: String): CardCounts? {
        return if (token.length == LengthOfDate)
            MutableCardCounts().apply {
                createdTime =
                    LocalDateTime.of(LocalDate.parse(token), LocalTime.MIN)
                        .toEpochSecond(ZoneOffset.UTC)
            }
        else null
    }

    private fun parseMonthRange(begin: String, end: String): CardCounts? {
        return if (begin.length != MONTH_LENGTH || end.length != MONTH_LENGTH)
            null
        else {
            MutableCardCounts().apply {
                primaryCount = MonthDay.parse(begin)
                    .atYear(1970).dayOfYear
                totalCount = MonthDay.parse(end)
                    .atYear(1970).dayOfYear
            }
        }
    }

    companion object {
        private const val MONTH_LENGTH = "xxxx-xx".length
        private const val LengthOfDate = "xxxx-xx-xx".length
        private const val LengthOfTime = "xx:xx".length
        private const val RANGE_DELIMITER = ".."
    }
}
