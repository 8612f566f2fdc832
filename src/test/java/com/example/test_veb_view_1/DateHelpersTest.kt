/*
 * Tests the two date helpers as a round trip and against text in another format.
 */
package com.example.test_veb_view_1

import java.text.ParseException
import org.junit.Assert.*
import org.junit.Test

class DateHelpersTest {
    @Test
    fun formatsToTheMinuteAndReadsBack() {
        val time = convertDateToLong("2024.03.05 14:07")
        // Adding 59,999 ms stays within the same minute, so the minute-level format shows the same
        // text.
        assertEquals("2024.03.05 14:07", convertLongToTime(time + 59_999))
        assertEquals(time, convertDateToLong(convertLongToTime(time)))
    }

    @Test
    fun otherTextThrows() {
        assertThrows(ParseException::class.java) { convertDateToLong("2024-03-05 14:07") }
    }
}
