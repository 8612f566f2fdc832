/*
 * Converts between epoch milliseconds and yyyy.MM.dd HH:mm text in the default time zone, so a
 * round trip drops seconds and milliseconds.
 */
@file:JvmName("StartScreenKt")

package com.example.test_veb_view_1

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

fun convertLongToTime(time: Long): String {
    val date = Date(time)
    val format = SimpleDateFormat("yyyy.MM.dd HH:mm")
    return format.format(date)
}

@Throws(ParseException::class)
fun convertDateToLong(date: String): Long {
    val df = SimpleDateFormat("yyyy.MM.dd HH:mm")
    // parse throws ParseException for text that does not match the pattern.
    return df.parse(date).time
}
