/*
 * Formats a Date in the default time zone: getTime as dashed year-month-day and getTimeYYMM as
 * year and month with 年 and 月; each call builds a new SimpleDateFormat.
 */
package com.welrizo.jmq.utils

import java.text.SimpleDateFormat
import java.util.Date

class DataUtils {
    companion object {
        fun getTime(date: Date): String {
            return SimpleDateFormat("yyyy-MM-dd").format(date)
        }

        fun getTimeYYMM(date: Date): String {
            return SimpleDateFormat("yyyy年MM月").format(date)
        }
    }
}
