/*
 * Holds process-wide static configuration for the backup library: the app Context, API key, host
 * and URLs, server endpoint paths, device id, local backup path, main activity class, icon
 * resource and an ApiConfig. Nothing here gives the fields a value, so each is null, or 0 for
 * iconRes, until some caller assigns it, and every reader relies on that assignment coming first.
 */
package tech.belnetro.backup;

import android.app.Activity;
import android.content.Context;

import tech.belnetro.scs_sdk.network.ApiConfig;

/**
 * Values the app hands to the backup library. MyApplication sets them once per process, before
 * any activity or service runs.
 */
public class AppConstants {

    /**
     * Being static, any Context stored here is held for as long as the process lives.
     */
    public static Context context;

    public static String apiKey;
    public static String host;
    public static String loginUrl;
    public static String appName;
    public static String mobilePath;
    public static String webdavPath;
    public static String deviceId;
    public static String websiteUrl;
    public static String localBackupPath;
    public static Class<? extends Activity> mainActivityClass;
    public static int iconRes;

    public static String createBackupPath;
    public static String deleteBackupPath;
    public static String editBackupPath;
    public static String faqListPath;
    public static String backupListPath;
    public static String regDevicePath;
    public static String setBlockPath;
    public static String activeSessionPath;
    public static String addInQueryPath;
    public static String cafeSubscriptionsPath;
    /**
     * No path is set for it: getBackupFiles has no caller.
     */
    public static String getBackupFilesUrl;

    public static ApiConfig apiConfig;
}
