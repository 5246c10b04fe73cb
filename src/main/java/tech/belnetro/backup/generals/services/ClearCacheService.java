/*
 * Deletes the local backup folder and the app's cache, files and databases directories whenever
 * the service is started. The four deletions run in order inside one try, so an exception skips
 * the remaining ones without any report.
 */
package tech.belnetro.backup.generals.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.commons.io.FileUtils;

import java.io.File;

import tech.belnetro.backup.AppConstants;

public class ClearCacheService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /*clear used data such as db files and temp folder*/

        try {
            // deleteDirectory returns without error when the directory does not exist, so repeated
            // starts are harmless.
            FileUtils.deleteDirectory(new File(AppConstants.localBackupPath));
            FileUtils.deleteDirectory(getCacheDir());
            FileUtils.deleteDirectory(getFilesDir());
            // The app's databases folder.
            FileUtils.deleteDirectory(getDatabasePath("AppDatabase.db").getParentFile());
        } catch (Exception ex) {

        }

        return super.onStartCommand(intent, flags, startId);
    }
}
