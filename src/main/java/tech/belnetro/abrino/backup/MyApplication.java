/*
 * Application subclass whose onCreate fills the static AppConstants fields with API settings,
 * paths, the device id and the main activity class, then builds the ApiConfig that BackupManager
 * and AccountRegistrar use. It also keeps a static handle to itself and a reference to the current
 * activity.
 */
package tech.belnetro.abrino.backup;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.scs_sdk.network.ApiConfig;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;
    public static boolean isLocked = false;
    public static boolean isEnabled = true;
    private Activity currentActivity;
    public boolean isActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;



        // The application context is stored rather than this instance.
        AppConstants.context = getApplicationContext();

        AppConstants.apiKey = "YOUR_API_KEY";
        AppConstants.host = "scs.service.example";
        AppConstants.loginUrl = "https://auth.service.example/guest/login";

        AppConstants.appName = getString(R.string.app_name);

        AppConstants.mobilePath = "/mobile/";
        AppConstants.webdavPath = "/webdav/mobile/";

        // Must run before the ApiConfig is built, because the device id also serves as that
        // config's secret.
        AppConstants.deviceId = DeviceIdProvider.fetchDeviceId(getApplicationContext());

        AppConstants.websiteUrl = "https://service.example";
        // Backups go to a folder named after the app at the root of external storage, ending in a
        // slash.
        AppConstants.localBackupPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/";
        AppConstants.mainActivityClass = MainActivity.class;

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


        // Host and key repeat the AppConstants values set above; changing one set does not change
        // the other.
        ApiConfig config = new ApiConfig("YOUR_API_KEY");
        config.setHost("scs.service.example");
        config.setIcon(R.drawable.ic_logo_abrino_flat);
        config.setColor(R.color.colorPrimary);
        config.setSecret(AppConstants.deviceId);
        AppConstants.apiConfig = config;


    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Nothing here updates this field itself; it holds whatever activity a caller last passed in,
     * and may be null.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

}
