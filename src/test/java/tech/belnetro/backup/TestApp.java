package tech.belnetro.backup;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.scs_sdk.network.ApiConfig;

/**
 * Fills AppConstants as MyApplication.onCreate does, for tests of the library that run before the
 * app layer is in the build. The phone's Android id is fixed.
 */
public class TestApp {

    public static final String ANDROID_ID = "a1b2c3d4";

    public static void configure(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        AppConstants.context = app;
        AppConstants.apiKey = "YOUR_API_KEY";
        AppConstants.host = "scs.service.example";
        AppConstants.loginUrl = "https://auth.service.example/guest/login";
        AppConstants.appName = app.getString(R.string.app_name);
        AppConstants.mobilePath = "/mobile/";
        AppConstants.webdavPath = "/webdav/mobile/";
        AppConstants.deviceId = DeviceIdProvider.fetchDeviceId(app);
        AppConstants.websiteUrl = "https://service.example";
        AppConstants.localBackupPath = Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name) + "/";
        AppConstants.iconRes = R.drawable.icon;
        AppConstants.createBackupPath = "/backup/rest/createbackup";
        AppConstants.deleteBackupPath = "/backup/rest/deletebackup";
        AppConstants.editBackupPath = "/backup/rest/editbackup";
        AppConstants.faqListPath = "/rest/faqlist";
        AppConstants.backupListPath = "/backup/rest/backuplist";
        AppConstants.regDevicePath = "/backup/rest/regdevice";
        AppConstants.setBlockPath = "/backup/rest/setblock";
        AppConstants.activeSessionPath = "/backup/rest/activesession";
        AppConstants.addInQueryPath = "/backup/rest/addinquery";
        AppConstants.cafeSubscriptionsPath = "/backup/rest/cafesubscriptions";
        ApiConfig config = new ApiConfig("YOUR_API_KEY");
        config.setHost("scs.service.example");
        config.setIcon(R.drawable.ic_logo_abrino_flat);
        config.setColor(R.color.colorPrimary);
        config.setSecret(AppConstants.deviceId);
        AppConstants.apiConfig = config;
    }
}
