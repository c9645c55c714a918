/*
 * Compares and formats millisecond timestamps. Each call builds a fresh Calendar in the default
 * time zone, so results depend on that zone: two times an hour apart across local midnight fall on
 * different days. Formatters are made per call and never shared.
 */
package com.tools.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private fun calendar(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

    fun isSameDay(a: Long, b: Long): Boolean {
        val x = calendar(a)
        val y = calendar(b)
        // The year must match too, since the same day of year in two different years would
        // otherwise count as one day.
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR)
    }

    fun isToday(time: Long) = isSameDay(time, System.currentTimeMillis())

    /** Whether the time falls in a year before the current one. */
    fun isLastYear(time: Long) = calendar(time).get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)

    fun getYearMonthDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)

    fun getMonthDate(time: Long): String = SimpleDateFormat("MM-dd", Locale.getDefault()).format(time)
}
