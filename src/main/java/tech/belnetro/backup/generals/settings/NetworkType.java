/*
 * Three network choices, Wi-Fi, mobile or both, coded 0 to 2, each with a localized label returned
 * by toString. The labels are read from AppConstants.context when the enum first loads, so that
 * context must be set before then.
 */
package tech.belnetro.backup.generals.settings;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

public enum NetworkType {
    WIFI(AppConstants.context.getString(R.string.wifi), 0),
    MOBILE(AppConstants.context.getString(R.string.mobile), 1),
    WIFI_MOBILE(AppConstants.context.getString(R.string.wifiMobile), 2);;

    private String label;
    private int code;

    NetworkType(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
