/*
 * Answers whether the device is online and whether the current connection fits the user's upload
 * setting, reading the active network afresh on each call.
 */
package tech.belnetro.backup.generals.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;

/**
 * Connection checks on AppConstants.context. Upload is allowed on the networks that the upload
 * setting permits: 0 wifi, 1 mobile, 2 both.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppConstants.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isUploadAllowed() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected())
            return false;
        int mode = BackupPreferences.getInstance(AppConstants.context).getUploadNetworkMode();
        boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
        // Any non-wifi type counts as mobile. A mode outside 0 to 2, such as 3, allows no network,
        // and mode 0 on mobile returns false.
        return mode == 2 || (mode == 0 && wifi) || (mode == 1 && !wifi);
    }
}
