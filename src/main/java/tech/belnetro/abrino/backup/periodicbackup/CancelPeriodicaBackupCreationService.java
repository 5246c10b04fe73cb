/*
 * Handles only a start intent whose "SMS" extra is true. Such a start sets the periodic SMS backup
 * time id to 0, records a user change of the periodic backup setting, and cancels notification 2.
 * Any other start only stops the service.
 */
package tech.belnetro.abrino.backup.periodicbackup;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tech.belnetro.backup.generals.database.BackupPreferences;

/**
 * The "disable SMS backup" action of the permission notification: SMS periodic backup is set to
 * never, as if the user had changed it, and that notification (id 2) is removed.
 */
public class CancelPeriodicaBackupCreationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an absent or false SMS extra, leaves the preferences and the
        // notification untouched.
        if (intent != null && intent.getBooleanExtra("SMS", false)) {
            BackupPreferences.getInstance(this).setPeriodicSmsBackupTimeId(0);
            BackupPreferences.getInstance(this).markUserChangedPeriodicBackupSetting();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
        }
        // The service stops after every start, whether or not it acted, and START_NOT_STICKY keeps
        // it from being restarted if killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
