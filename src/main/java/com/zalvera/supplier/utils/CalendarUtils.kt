/*
 * Date strings for screens: today, tomorrow and the day after as "MM-dd" with a Chinese label, and
 * timestamps or the current time as text. All values use the device's default time zone and
 * locale.
 */
package com.zalvera.supplier.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarUtils {

    /**
     * A calendar day: date as "MM-dd" (e.g. "05-20"), description as "今天"/"明天"/"后天"
     */
    data class Day(val date: String, val description: String)

    val today: Day
        get() = day(0, "今天")

    val tomorrow: Day
        get() = day(1, "明天")

    val theDayAfterTomorrow: Day
        get() = day(2, "后天")

    private fun day(offset: Int, description: String): Day {
        val calendar = Calendar.getInstance()
        // Calendar.add rolls over months and years, so December 31 plus one gives "01-01".
        calendar.add(Calendar.DAY_OF_YEAR, offset)
        return Day(format("MM-dd", calendar.time), description)
    }

    /**
     * 时间戳(毫秒) -> "yyyy-MM-dd HH:mm"
     */
    fun ymdhm(timestamp: Long): String = format("yyyy-MM-dd HH:mm", Date(timestamp))

    /**
     * 当前时间 "HH:mm"
     */
    fun currentHm(): String = format("HH:mm", Date())

    /**
     * A new SimpleDateFormat per call, because one instance must not be shared across threads.
     */
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
