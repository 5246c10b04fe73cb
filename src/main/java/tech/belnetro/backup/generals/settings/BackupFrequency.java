/*
 * Backup schedule choices, each with a localized label returned by toString, a numeric code and a
 * repeat interval in milliseconds; NEVER has interval 0. The labels are read from
 * AppConstants.context when the enum class loads, so that context must be set before any constant
 * is used.
 */
package tech.belnetro.backup.generals.settings;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

public enum BackupFrequency {
    NEVER(AppConstants.context.getString(R.string.never), 0, 0),
    EVERY_DAY(AppConstants.context.getString(R.string.everyDay), 1, 24 * 60 * 60 * 1000l),
    EVERY_WEEK(AppConstants.context.getString(R.string.everyWeek), 2, 24 * 60 * 60 * 1000l * 7),
    /**
     * One day is 86,400,000 ms. The 1000L factor makes the product long, so a 30-day month,
     * 2,592,000,000 ms, does not overflow int.
     */
    EVERY_MONTH(AppConstants.context.getString(R.string.everyMonth), 3, 24 * 60 * 60 * 1000L * 30);;

    private String label;
    private int code;
    private long intervalMillis;

    BackupFrequency(String label, int code, long intervalMillis) {
        this.label = label;
        this.code = code;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
