package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Persian date.
 */
public class PersianDate extends AbstractCalendar {
    private int year;
    private int month;
    private int day;

    /**
     * copy and clone both return a new, revalidated instance from duplicate.
     */
    public AbstractCalendar copy()

    {
        return duplicate();
    }


    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Instantiates a new Persian date.
     *
     * @param year the year
     * @param month the month
     * @param day the day
     */
    public PersianDate(int year, int month, int day) {
        // The year is set first because setDay reads isLeapYear.
        this.setYear(year);

        // Day is preset to 1 so that the day check inside setMonth passes for any month; the real
        // day is validated after the month is set.
        this.day = 1;
        this.setMonth(month);

        this.setDay(day);
    }

    /**
     * Duplicate persian date.
     *
     * @return the persian date
     */
    public PersianDate duplicate() {
        // Goes through the constructor, so all range checks run again.
        return new PersianDate(this.getYear(), this.getMonth(), this.getDay());
    }

    /**
     * Gets day.
     *
     * @return the day
     */
    public int getDay() {
        return day;
    }

    /**
     * Sets day.
     *
     * @param day the day
     */
    public void setDay(int day) {
        // Months 1 to 6 allow 31 days and 7 to 11 allow 30. Month 12 allows 30 in a leap year and
        // 29 otherwise.
        if (day < 1) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        } else if (month <= 6 && day > 31) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        } else if (month > 6 && month <= 12 && day > 30) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        } else if (isLeapYear() && month == 12 && day > 30) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        } else if (!isLeapYear() && month == 12 && day > 29) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        this.day = day;
    }

    /**
     * Gets month.
     *
     * @return the month
     */
    public int getMonth() {
        return month;
    }

    /**
     * Sets month.
     *
     * @param month the month
     */
    public void setMonth(int month) {
        if (month < 1 || month > 12) {
            throw new MonthOutOfRangeException("month " + month + " is out of range!");
        }
        // The day is checked against the new month; a month without that day is refused and the
        // old month kept.
        int previous = this.month;
        this.month = month;
        try {
            this.setDay(this.day);
        } catch (DayOutOfRangeException e) {
            this.month = previous;
            throw e;
        }
    }

    /**
     * Gets year.
     *
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * Sets year.
     *
     * @param year the year
     */
    public void setYear(int year) {
        // Only zero is rejected; negative years are accepted.
        if (year == 0) {
            throw new YearZeroException("Year 0 is invalid!");
        }
        this.year = year;
    }

    /**
     * Day of week int.
     *
     * @return the int, 1 for Saturday to 7 for Friday
     */
    public int dayOfWeek() {
        // Julian day 0 is a Monday, so Saturday gives 0 after adding 2.
        return (int) ((CalendarConverter.persianToJulianDay(this.year, this.month, this.day) + 2) % 7) + 1;
    }


    /**
     * Is leap year boolean.
     *
     * @return the boolean
     */
    public boolean isLeapYear() {
        int epbase, epyear;

        epbase = (year > 0) ? year - 474 : 473;
        epyear = 474 + (epbase % 2820);

        // Leap when ((epyear + 38) * 682) mod 2816 is below 682; e.g. 1399 gives 66, so it is
        // leap.
        return ((((epyear + 38) * 682) % 2816) < 682);
    }
}
