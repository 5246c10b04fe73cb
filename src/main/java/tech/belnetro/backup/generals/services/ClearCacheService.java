package tech.belnetro.backup.generals.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.a.c.a_2;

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
            // All four calls share one try, so an exception in one skips the rest and is dropped.
            a_2.a(new File(AppConstants.localBackupPath));
            a_2.a(getCacheDir());
            a_2.a(getFilesDir());
            // This path is built from the package name.
            a_2.a(new File("data/data/" + getPackageName() + "/databases"));
        } catch (Exception ex) {

        }

        return super.onStartCommand(intent, flags, startId);
    }
}
