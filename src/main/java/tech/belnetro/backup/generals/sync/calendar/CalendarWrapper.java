/*
 * Reads year, month and day from the wrapped Calendar, which is kept by reference, so later
 * changes to it show through.
 */
package tech.belnetro.backup.generals.sync.calendar;

import java.util.Calendar;

/**
 * A Gregorian date as CalendarConverter reads it; the month is 1-based.
 */
public class CalendarWrapper {

    private Calendar calendar;

    public CalendarWrapper(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar.MONTH counts from 0, so December's 11 becomes 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
