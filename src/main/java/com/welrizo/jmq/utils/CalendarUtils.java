/*
 * Checks whether two Calendar values fall in the same month of the same year, comparing only the
 * YEAR and MONTH fields.
 */
package com.welrizo.jmq.utils;

import java.util.Calendar;

public class CalendarUtils {

    public static boolean inSameMonth(Calendar day1,Calendar day2) {
        if (day1.get(Calendar.YEAR) != day2.get(Calendar.YEAR)) {
            return false;
        } else if (day1.get(Calendar.MONTH) != day2.get(Calendar.MONTH)) {
            return false;
        }
        return true;
    }
}
