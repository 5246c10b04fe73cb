package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Calendar converter.
 */
public final class CalendarConverter {
    /**
     * To julian day long.
     *
     * @param gc the gc
     * @return the long
     */
    public static long toJulianDay(CalendarWrapper gc) {
        long y = gc.getYear();
        long m = gc.getMonth();
        long d = gc.getDay();

        // Dates up to 1582-10-14 go through gregorianToJulianDay; later dates use the formula
        // below.
        if (y <= 1582L && (y != 1582L || m <= 10L) && (y != 1582L || m != 10L || d <= 14L)) {
            return gregorianToJulianDay(y, m, d);
        } else {
            // Relies on integer division truncating toward zero; e.g. 2000-01-01 gives 2451545.
            return 1461L * (4800L + y + (m - 14L) / 12L) / 4L + 367L * (m - 2L - 12L * ((m - 14L) / 12L)) / 12L - (y + 4900L + (m - 14L) / 12L) / 100L * 3L / 4L + d - 32075L;
        }
    }

    /**
     * To persian date.
     *
     * @param gc the gc
     * @return the persian date
     */
    public static PersianDate toPersian(CalendarWrapper gc) {
        long jdn = toJulianDay(gc);
        return fromJulianDay(jdn);
    }

    /**
     * Floor to long long.
     *
     * @param n the n
     * @return the long
     */
    private static long floorToLong(double n) {
        return (long) Math.floor(n);
    }

    /**
     * From julian day to persian date.
     *
     * @param jdn the jdn
     * @return the persian date
     */
    public static PersianDate fromJulianDay(long jdn) {
        // Days since Persian 475/1/1, which is JDN 2121446; each 2820-year block is 1029983 days.
        long depoch = jdn - persianToJulianDay(475, 1, 1);
        long cycle = depoch / 1029983L;
        long cyear;

        long ncy;
        long day;

        cyear = depoch % 1029983L;
        // The last day of a block is placed in the block's year 2820.
        if (cyear == 1029982L) {
            ncy = 2820;
        } else {
            long wholeYears = cyear / 366;
            long daysLeft = cyear % 366;
            ncy = floorToLong(((2134 * wholeYears) + (2816 * daysLeft) + 2815) / 1028522.0) + wholeYears + 1;
        }

        int y = (int) (ncy + (2820 * cycle) + 474);
        // There is no year zero, so zero and below shift down one.
        if (y <= 0) {
            y--;
        }

        day = (jdn - persianToJulianDay(y, 1, 1)) + 1;
        // The first 186 days are six 31-day months; later days use 30-day months offset by 6, e.g.
        // day 187 is month 7.
        int month = (day <= 186) ? (int) (Math.ceil(day / 31.0)) : (int) (Math.ceil((day - 6) / 30.0));

        // Recomputed from the month start to get the day within the month.
        day = 1 + jdn - persianToJulianDay(y, month, 1);

        return new PersianDate(y, month, (int) day);
    }

    /**
     * Gregorian to julian day long.
     *
     * @param year  the year
     * @param month the month
     * @param day   the day
     * @return the long
     */
    public static long gregorianToJulianDay(long year, long month, long day) {
        return 367L * year - (5001L + year + (month - 9L) / 7L) * 7L / 4L + 275L * month / 9L + day + 1729777L;
    }


    /**
     * Persian to julian day long.
     *
     * @param year  the year
     * @param month the month
     * @param day   the day
     * @return the long
     */
    public static long persianToJulianDay(int year, int month, int day) {
        long epbase, epyear;

        // Skips year zero: positive years count from 474 and negative years from 473.
        epbase = year - ((year >= 0) ? 474 : 473);
        epyear = 474 + (epbase % 2820);

        // Days before the month: month 7 has 186 and month 8 has 216. Example: 475/1/1 = 1 + 115 +
        // 173010 + 1948320 = 2121446.
        return day + ((month <= 7) ? ((month - 1) * 31) : (((month - 1) * 30) + 6)) + ((682 * epyear - 110) / 2816) + (epyear - 1) * 365 + (epbase / 2820) * 1029983 + 1948320;
    }
}
