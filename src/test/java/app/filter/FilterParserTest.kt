/*
 * Checks that comma-separated filter tokens become count records, one per valid token of each
 * kind. Tokens that fail to parse are dropped, null text gives null, and empty text gives an empty
 * list.
 */
package app.filter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FilterParserTest {
    private val parser = FilterParser()

    @Test
    fun eachTokenKindBecomesItsCounts() {
        val counts = parser.parseFilters("3, --03-01, 1970-01-02, 09:00..17:30, 1970-01-02..1970-01-02, --01-01..--02-29")!!
        assertEquals(6, counts.size)
        assertEquals(3, counts[0].secondaryCount)
        assertEquals(60, counts[1].primaryCount)
        assertEquals(86400L, counts[2].createdTime)
        assertEquals(32400000L, counts[3].primaryTime)
        // Dates are expected as epoch seconds and times as milliseconds of the day. 1970-01-02 is
        // 86400, one day. 09:00 is 9 × 3600000 = 32400000. 17:30 gives 63000000 plus 59999 for the
        // rest of that minute.
        assertEquals(63059999L, counts[3].updatedTime)
        assertEquals(86400L, counts[4].createdTime)
        assertEquals(172799L, counts[4].secondaryTime)
        assertEquals(1, counts[5].primaryCount)
        assertEquals(59, counts[5].totalCount)
    }

    @Test
    fun badTokensAreDroppedAndTheRestKept() {
        assertNull(parser.parseFilters(null))
        assertEquals(0, parser.parseFilters("")!!.size)
        val counts = parser.parseFilters("x, a..b..c, 7")!!
        assertEquals(1, counts.size)
        assertEquals(7, counts[0].secondaryCount)
    }
}
