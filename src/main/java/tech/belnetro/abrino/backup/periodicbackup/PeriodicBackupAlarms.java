/*
 * Arms and cancels two repeating AlarmManager alarms: a daily one that starts the PeriodicBackup
 * service and one that starts ClearCacheService. Each cancel method rebuilds a pending intent with
 * the same target and request code as its schedule method (0 for backup, 1 for cache clearing),
 * which lets AlarmManager match and remove the alarm.
 */
package tech.belnetro.abrino.backup.periodicbackup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.services.ClearCacheService;

public class PeriodicBackupAlarms {
    static final String className = PeriodicBackupAlarms.class.getName();

    public static void scheduleBackupAlarm(Context context, long timeInMillis) {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        // Also records auto backup as on, the flag the boot receiver checks before re-arming.
        BackupPreferences.getInstance(context).setAutoBackup(true);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PeriodicBackup.class);
        alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        // RTC_WAKEUP wakes the device at the given wall-clock time; an equal pending intent
        // replaces any earlier alarm.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public static void cancelBackupAlarm(Context context) {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PeriodicBackup.class);
        alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);
    }

    public static void scheduleCacheClearing(Context context, long intervalMillis) {
        PendingIntent pendingIntent;
        AlarmManager alarmManager;
        // Cancelling also resets the keep-file time to 0, so any keep-file time must be stored
        // after this call.
        cancelCacheClearing(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ClearCacheService.class);
        pendingIntent = PendingIntent.getService(context, 1, intent, 0);
        // Plain RTC does not wake the device; the first run is due now.
        alarmManager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), intervalMillis, pendingIntent);
    }

    public static void cancelCacheClearing(Context context) {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ClearCacheService.class);
        pendingIntent = PendingIntent.getService(context, 1, intent, 0);
        alarmManager.cancel(pendingIntent);
        BackupPreferences.getInstance(context).setKeepFileTime(0);
    }
}
