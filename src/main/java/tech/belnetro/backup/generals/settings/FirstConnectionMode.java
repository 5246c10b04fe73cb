/*
 * Two choices for the first connection, disabled or upload, coded 0 and 1, each with a localized
 * label returned by toString. The labels are resolved from AppConstants.context at class load, so
 * that context must already be set.
 */
package tech.belnetro.backup.generals.settings;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

public enum FirstConnectionMode {
    DISABLE(AppConstants.context.getString(R.string.disable), 0),
    UPLOAD_IN_FIRST_CONNECTION(AppConstants.context.getString(R.string.uploadInFirstConnection), 1),;

    private String label;
    private int code;

    FirstConnectionMode(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
