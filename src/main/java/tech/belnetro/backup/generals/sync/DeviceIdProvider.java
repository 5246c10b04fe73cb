/*
 * Static helpers that read install identity from the platform: the secure Android id, plus the
 * app's own version code and version name from its PackageInfo.
 */
package tech.belnetro.backup.generals.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Identifies this install: the Android id of the device, and the app's version, which keys the
 * update information the server sends.
 */
public class DeviceIdProvider {

    public static String fetchDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's version code. It is sent to the server as the version, and the force-update and
     * download-link preferences are keyed by it.
     */
    public static int getVersionCode(Context context) {
        // The app looks up its own package; if that lookup throws, 0 is returned instead of an
        // exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // Falls back to an empty string if the lookup fails; versionName itself can be null
            // when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
