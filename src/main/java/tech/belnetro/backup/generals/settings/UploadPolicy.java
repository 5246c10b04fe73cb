/*
 * Upload interval choices, each with a localized label returned by toString, a numeric code and an
 * interval in milliseconds. ALWAYS has interval 0, a week is 604,800,000 ms, and a 30-day month is
 * 2,592,000,000 ms, which the L suffix keeps in long range.
 */
package tech.belnetro.backup.generals.settings;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

public enum UploadPolicy {
    ALWAYS(AppConstants.context.getString(R.string.always), 0, 0),
    EVERY_MONTH(AppConstants.context.getString(R.string.everyMonth), 1, 24 * 60 * 60 * 1000l * 30),
    EVERY_WEEK(AppConstants.context.getString(R.string.everyWeek), 2, 24 * 60 * 60 * 1000l * 7),
    /**
     * A_MONTH and A_WEEK reuse the codes 1 and 2 and the intervals of EVERY_MONTH and EVERY_WEEK
     * and differ only in their labels, so a code alone does not identify one constant.
     */
    A_MONTH(AppConstants.context.getString(R.string.aMonth), 1, 24 * 60 * 60 * 1000L * 30),
    A_WEEK(AppConstants.context.getString(R.string.aWeek), 2, 24 * 60 * 60 * 1000l * 7);;

    private String label;
    private int code;
    private long intervalMillis;

    UploadPolicy(String label, int code, long intervalMillis) {
        this.label = label;
        this.code = code;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
