/*
 * Re-arms the daily periodic backup alarm after the device finishes booting, but only when auto
 * backup is enabled. The stored periodic backup time gives the hour of day in element 0 and the
 * minute in element 1. These are applied to today's date and passed to
 * PeriodicBackupAlarms.scheduleBackupAlarm.
 */
package tech.belnetro.abrino.backup.periodicbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import tech.belnetro.backup.generals.database.BackupPreferences;

public class BootCompleteBroadCastReciever extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BOOTBOOTBO", "boot complemte " + BackupPreferences.getInstance(context).getPeriodicBackupTime()[0] + " " +
                BackupPreferences.getInstance(context).getPeriodicBackupTime()[1]);
        this.context = context;
        if (BackupPreferences.getInstance(context).isAutoBackup()) {
            // Set the alarm here.
            Calendar cal = Calendar.getInstance();
            // This overload of set replaces only the date, hour and minute, so seconds and
            // milliseconds keep their current clock values.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    BackupPreferences.getInstance(context).getPeriodicBackupTime()[0], BackupPreferences.getInstance(context).getPeriodicBackupTime()[1]);
            PeriodicBackupAlarms.scheduleBackupAlarm(context, cal.getTimeInMillis());
        }
    }
}
