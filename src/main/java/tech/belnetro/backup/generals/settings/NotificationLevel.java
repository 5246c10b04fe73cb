/*
 * Two notification levels, important only or all, coded 0 and 1. toString returns the localized
 * label, read from AppConstants.context when the enum class loads.
 */
package tech.belnetro.backup.generals.settings;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

public enum NotificationLevel {
    IMPORTANT(AppConstants.context.getString(R.string.important), 0),
    ALL(AppConstants.context.getString(R.string.all), 1),;

    private String label;
    private int code;

    NotificationLevel(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
