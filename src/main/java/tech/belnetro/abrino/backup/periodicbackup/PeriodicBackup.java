/*
 * Runs one scheduled backup each time the daily alarm starts this service. onStartCommand first
 * decides, for each data type, whether a backup is due today, then either asks for missing
 * permissions or goes through startBackup and loginAndStartBackup to a BackupUploader writing into
 * a fresh, timestamp-named BackupDatabase. The uploader reports back through the BackupListener
 * methods, which notify the user, keep failed files for a later upload, retry a failed creation
 * once and stop the service. The five type flags, the uploader, the restarted flag and the
 * database field with its file name are shared across these steps and callbacks, and the date
 * shown in notifications comes from that file name.
 */
package tech.belnetro.abrino.backup.periodicbackup;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Calendar;

import tech.belnetro.abrino.backup.BackupManager;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.notification.NotificationItem;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.backupRestore.BackupDatabase;
import tech.belnetro.backup.backupRestore.BackupUploader;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;
import tech.belnetro.scs_sdk.account.SessionManager;

public class PeriodicBackup extends Service implements BackupUploader.BackupListener {
    NotificationManager notificationManager;
    /**
     * Null between runs; while it is set, getBackupDateText can produce the date line for this
     * run.
     */
    BackupDatabase databaseHelper;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Kept so that onError can start creation again on the same uploader.
     */
    BackupUploader uploader;
    /**
     * Epoch milliseconds followed by ".db"; getBackupDateText parses this back, so its format must
     * stay in step with getDatabaseHelper.
     */
    String dbFileName;
    boolean smsBackup;
    boolean contactBackup;
    boolean calendarBackup;
    boolean callLogBackup;
    boolean settingBackup;
    /**
     * Set on the first failure that returns no file, which limits that retry to one per service
     * instance.
     */
    boolean restarted;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Worked out once per run; the upload and its restart use these fields. The week and
        // month flags are read by every check and set only afterwards.
        contactBackup = isContactBackup();
        smsBackup = isSmsBackup();
        callLogBackup = isCallLogBackup();
        calendarBackup = isCalendarBackup();
        settingBackup = isSettingBackup();
        BackupPreferences.getInstance(this).setCreatePeriodicThisWeek(true);
        BackupPreferences.getInstance(this).setCreatePeriodicThisMonth(true);
        Log.i("BACKUPBACKUP", "Create Periodic backup:smsbackup:" + smsBackup + " contactBackup:" + contactBackup);
        // When no type is due today, nothing is started.
        if (contactBackup || smsBackup || callLogBackup || calendarBackup || settingBackup) {
            // On Android 6.0 and later, one denied permission among these six blocks the whole
            // run, even when only some types are due, and the settings notification is shown
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {

                showPermissionNotification();
            } else {
                startBackup();
            }
        }
        // With START_NOT_STICKY the system does not recreate the service if its process is killed;
        // the next alarm starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Maps the settings time id to due-today: 0 gives false, 1 is every day, 2 weekly, 3 monthly,
     * and any other value gives false. The weekday and day of month are shared periodic values
     * that the other four checks also use, compared with today in the Persian calendar. Example:
     * time id 2, a stored weekday equal to today's Persian dayOfWeek and the week flag set return
     * true; on any other day the result is false.
     */
    private boolean isSettingBackup() {
        boolean result = false;
        if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSettingBackupTimeId() != 0) {
            if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSettingBackupTimeId() == 1) {
                //daily backup
                result = true;
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSettingBackupTimeId() == 2) {
                //weekly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                // Due only on the chosen weekday, and only when the week flag is set.
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() == d.dayOfWeek()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisWeek()) {
                    result = true;
                }
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSettingBackupTimeId() == 3) {
                //monthly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                // Due only on the chosen day of month, and only when the month flag is set.
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth() == d.getDay()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisMonth()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rules as isSettingBackup, using the calendar time id.
     */
    private boolean isCalendarBackup() {
        boolean result = false;
        if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCalenderBackupTimeId() != 0) {
            if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCalenderBackupTimeId() == 1) {
                //daily backup
                result = true;
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCalenderBackupTimeId() == 2) {
                //weekly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() == d.dayOfWeek()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisWeek()) {
                    result = true;
                }
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCalenderBackupTimeId() == 3) {
                //monthly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth() == d.getDay()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisMonth()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rules as isSettingBackup, using the call log time id.
     */
    private boolean isCallLogBackup() {
        boolean result = false;
        if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCallLogBackupTimeId() != 0) {
            if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCallLogBackupTimeId() == 1) {
                //daily backup
                result = true;
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCallLogBackupTimeId() == 2) {
                //weekly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() == d.dayOfWeek()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisWeek()) {
                    result = true;
                }
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicCallLogBackupTimeId() == 3) {
                //monthly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth() == d.getDay()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisMonth()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rules as isSettingBackup, using the SMS time id.
     */
    private boolean isSmsBackup() {
        boolean result = false;
        if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSmsBackupTimeId() != 0) {
            if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSmsBackupTimeId() == 1) {
                //daily backup
                result = true;
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSmsBackupTimeId() == 2) {
                //weekly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() == d.dayOfWeek()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisWeek()) {
                    result = true;
                }
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicSmsBackupTimeId() == 3) {
                //monthly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if ((BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth() == d.getDay()) &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisMonth()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rules as isSettingBackup, using the contacts time id.
     */
    private boolean isContactBackup() {
        boolean result = false;
        if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicContactsBackupTimeId() != 0) {
            if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicContactsBackupTimeId() == 1) {
                //daily backup
                result = true;
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicContactsBackupTimeId() == 2) {
                //weekly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if (BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() == d.dayOfWeek() &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisWeek()) {
                    result = true;
                }
            } else if (BackupPreferences.getInstance(getApplicationContext()).getPeriodicContactsBackupTimeId() == 3) {
                //monthly backup
                PersianDate d = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if (BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth() == d.getDay() &&
                        BackupPreferences.getInstance(this).isCreatePeriodicThisMonth()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Creates the backup database lazily, once per run. For current epoch milliseconds t the file
     * is named "t.db", and the helper is registered with ORMLite's OpenHelperManager. onSuccess
     * and onError set the field back to null, so the next call makes a new file.
     */
    public BackupDatabase getDatabaseHelper() {
        if (databaseHelper == null) {
            dbFileName = Calendar.getInstance().getTime().getTime() + ".db";
            databaseHelper = new BackupDatabase(this, dbFileName);
            OpenHelperManager.setHelper(databaseHelper);
        }
        return databaseHelper;
    }

    /**
     * Posted as temporary and saved. It appears only when the notification mode is non-zero, and
     * only then is it stored and the service stopped; with mode 0 nothing is posted, stored or
     * stopped. The field is cleared after the notification because getBackupDateText returns an
     * empty string once it is null.
     */
    @Override
    public void onSuccess(String message) {
        showNotification(message, true, true);
        databaseHelper = null;
    }

    @Override
    public void onProgress(String status, int progress, int duration) {
    }

    /**
     * A non-null file means a backup file came back but was not uploaded; null means creation
     * failed, and that case is retried once.
     */
    @Override
    public void onError(LocalBackupFile localBackupFile, String message) {
        if (localBackupFile != null) {
            Log.i("PeriodicBackup", "create periodic backup failed:" + message);
            // The message is read as a numeric result code, and text that does not parse leaves 0,
            // which selects the generic try-again text. Example: "-6" gives code -6, while
            // "timeout" gives 0.
            int errorCode = 0;
            try {
                errorCode = Integer.parseInt(message);
            } catch (Exception ex) {
            }
            String messageShow;
            if (errorCode != 0) {
                // Code -8 posts the update notification at once, which also stops the service, and
                // the same update text is still passed to the notification further down.
                if (errorCode == -8) {
                    //update
                    messageShow = BackupPreferences.getInstance(this).getUpdateMessage(true) +
                            System.getProperty("line.separator") +
                            BackupPreferences.getInstance(this).getDownloadLink(DeviceIdProvider.getVersionCode(getApplicationContext()) + "");
                    showUpdateNotification(messageShow);
                } else if (errorCode == -6) {
                    messageShow = ResultMessages.messageForCode(errorCode);
                    // Code -6 turns periodic backup off: the registered-token flag and auto backup
                    // are cleared and the alarm is cancelled, so the boot receiver will not re-arm
                    // it. Only scheduleBackupAlarm turns auto backup back on.
                    BackupPreferences.getInstance(getApplicationContext()).setRegisterToken(false);
                    BackupPreferences.getInstance(getApplicationContext()).setAutoBackup(false);
                    PeriodicBackupAlarms.cancelBackupAlarm(getApplicationContext());
                } else {
                    messageShow = ResultMessages.messageForCode(errorCode);
                }
            } else {
                messageShow = getString(R.string.errorWhenCreatePeriodicBackup) +
                        System.getProperty("line.separator") +
                        getString(R.string.fileDontUploadTryAgainInFirstConnectionToNet);
            }

            // With upload-after-failure enabled, the file is stored in the app database for a
            // later upload, and the generic try-again text replaces the code-specific text. If
            // storing throws, the code-specific text is shown instead.
            if (BackupPreferences.getInstance(getApplicationContext()).getUploadAfterFailure() > 0) {
                try {
                    // This local helper shadows the field of the same name; the field is still
                    // cleared at the end of this method.
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    Dao<LocalBackupFile, Integer> dao = databaseHelper.getLocalBackupFileDao();
                    dao.create(localBackupFile);
                    databaseHelper.close();
                    //show a notification
                    showNotification(getString(R.string.errorWhenCreatePeriodicBackup) +
                            System.getProperty("line.separator") +
                            getString(R.string.fileDontUploadTryAgainInFirstConnectionToNet), false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotification(messageShow, false, true);
                }

            } else {
                showNotification(messageShow, false, true);
            }
        } else if (!restarted) {
            // A failed creation is started once more. Same account rule as in
            // loginAndStartBackup: non-gold accounts get contacts only.
            restarted = true;
            if (BackupPreferences.getInstance(getApplicationContext()).isUserAccountGold()) {
                // The retry reuses the existing uploader and the flags worked out in
                // onStartCommand. Because the field is cleared at the end of this method,
                // notifications from the retried run carry an empty date text.
                uploader.startBackupWithOptions(contactBackup, smsBackup, callLogBackup, calendarBackup, settingBackup);
            } else {
                uploader.startBackupWithOptions(contactBackup, false, false, false, false);
            }
        } else {
            // A second failure without a file shows the raw message as a saved notification, which
            // ends the service.
            showNotification(message, false, true);
        }
        // Cleared only after the notifications above, so that their date text can still be built.
        databaseHelper = null;
    }


    /**
     * Posts a notification with two actions. One opens this app's details page in system settings
     * so permissions can be granted; the other starts CancelPeriodicaBackupCreationService with
     * the extra "SMS" set to true. It uses notification id 2, the same id as the update
     * notification, so either one replaces the other, and it is not stored in the database.
     */
    public void showPermissionNotification() {
        Intent myIntent = new Intent();
        myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.setData(Uri.parse("package:" + getPackageName()));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Flags are ORed into the intent, so adding NEW_TASK a second time changes nothing.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both pending intents use request code 0 with FLAG_ONE_SHOT, so each can be sent only
        // once.
        PendingIntent intent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
        Intent cancelIntent = new Intent(this, CancelPeriodicaBackupCreationService.class);
        cancelIntent.putExtra("SMS", true);
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder = new NotificationCompat.Builder(this, NotificationItem.channel(this))
                .setSmallIcon(AppConstants.iconRes)
                .setAutoCancel(true)
                .setContentTitle(AppConstants.appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.OnSmsAndContactReadWritePermission)))
                .setContentText(getString(R.string.OnSmsAndContactReadWritePermission))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(0, getString(R.string.disableSmsPeriodicBackup), cancelPendingIntent)
                .addAction(0, getString(R.string.action_settings), intent);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // stopSelf only asks the system to stop the service, so the notify call below still runs.
        stopSelf();
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * Posts a backup notification whose expanded text starts with the backup date line. Temporary
     * messages appear only when the notification mode is non-zero; the others always appear. Saved
     * messages are also written to the message table, take their notification id from the local
     * backup file table and stop the service. Unsaved ones use id 1 and leave the service running,
     * as the start-of-backup notice does.
     */
    private void showNotification(String message, boolean temp, boolean saveInDatabase) {
        if (!temp || BackupPreferences.getInstance(getApplicationContext()).getNotificationMode() != 0) {
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, AppConstants.mainActivityClass), PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder = new NotificationCompat.Builder(this, NotificationItem.channel(this))
                    .setSmallIcon(AppConstants.iconRes)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setContentTitle(getString(R.string.periodicBackup))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getBackupDateText() + System.getProperty("line.separator") + message))
                    .setContentText(message);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Only messages that are saved are stored and stop the service.
            if (saveInDatabase) {
                // Id 2 is kept if any of the database work below throws.
                int num = 2;
                try {
                    DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                    //save the message in database
                    helper.getMessageDao().createOrUpdate(new NotificationItem(2, getBackupDateText(), message));
                    QueryBuilder<LocalBackupFile, Integer> qb = helper.getLocalBackupFileDao().queryBuilder();
                    // The highest local backup file id becomes the notification id, and MAX on an
                    // empty table yields null, which gives id 1. Example: waiting files with ids 1
                    // to 3 give id 3.
                    qb.selectRaw("MAX(id)");
                    GenericRawResults<String[]> results = helper.getLocalBackupFileDao().queryRaw(qb.prepareStatementString());
                    String[] resultArray = results.getResults().get(0); // there should be only one result
                    if (resultArray[0] != null) {
                        num = Integer.parseInt(resultArray[0]);
                    } else {
                        num = 1;
                    }
                    helper.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.i("PeriodicBackup", "show notif" + num);
                notificationManager.notify(num, notificationBuilder.build());
                stopSelf();
            } else {
                // The id the result takes while no failed backup waits, so the result replaces it.
                notificationManager.notify(1, notificationBuilder.build());
            }
        }
    }

    /**
     * Posts an update notification whose tap opens the download link for this app's version code
     * through ACTION_VIEW. It uses id 2, is not saved, and stops the service.
     */
    private void showUpdateNotification(String message) {
        Log.i("PeriodicBackup", "show update notif" + message);
        String url = BackupPreferences.getInstance(getApplicationContext()).getDownloadLink(DeviceIdProvider.getVersionCode
                (getApplicationContext()) + "");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this, NotificationItem.channel(this))
                .setSmallIcon(AppConstants.iconRes)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setContentTitle(AppConstants.appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        stopSelf();
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * Builds the date line from the database file name rather than the current time, so it shows
     * when this run's database was created. Year, month and day are Persian and not padded; hour
     * and minute are padded to two digits, so hour 9 and minute 5 give "09:05". Returns an empty
     * string while no database exists.
     */
    public String getBackupDateText() {
        String date = "";
        if (databaseHelper != null) {
            Calendar cl = Calendar.getInstance();
            // This relies on dbFileName having the millis-plus-".db" form set in
            // getDatabaseHelper; any other name makes parseLong throw.
            cl.setTimeInMillis(Long.parseLong(dbFileName.replace(".db", "")));
            PersianDate pc = CalendarConverter.toPersian(new CalendarWrapper(cl));
            StringBuilder time = new StringBuilder();
            time.append(pc.getYear() + "." + pc.getMonth()
                    + "." + pc.getDay() + " - ");
            if (cl.get(Calendar.HOUR_OF_DAY) < 10) {
                time.append("0" + cl.get(Calendar.HOUR_OF_DAY) + ":");
            } else {
                time.append(cl.get(Calendar.HOUR_OF_DAY) + ":");
            }
            if (cl.get(Calendar.MINUTE) < 10) {
                time.append("0" + cl.get(Calendar.MINUTE));
            } else {
                time.append(cl.get(Calendar.MINUTE) + "");
            }
            date = time.toString();
        }
        return date;
    }

    /**
     * When the network is connected, BackupManager.startBackup runs first, and either outcome
     * leads on to loginAndStartBackup; offline, login starts directly. The isGold value passed to
     * onFinished is not used here, because the account level is read from preferences later.
     */
    public void startBackup() {
        if (NetworkUtils.isConnected()) {
            BackupManager.startBackup(getApplicationContext(), new BackupManager.BackupCallback() {
                @Override
                public void onFinished(boolean isGold) {
                    loginAndStartBackup();
                }

                @Override
                public void onError(int code) {
                    loginAndStartBackup();
                }
            });
        } else {
            loginAndStartBackup();
        }

    }


    /**
     * Logs in through AccountRegistrar. Unless a forced update applies to this version code, it
     * then builds the uploader with the returned phone and token and a new backup database. Gold
     * accounts back up every due type; other accounts back up contacts only, and only when
     * contacts are due.
     */
    private void loginAndStartBackup() {
        AccountRegistrar registrar = new AccountRegistrar();
        registrar.start(getApplicationContext(), false, false,
                AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
                    @Override
                    public void onSuccess(String phone, String token) {
                        try {
                            if (!BackupPreferences.getInstance(getApplicationContext()).isForceUpdateForVersion(DeviceIdProvider.getVersionCode(getApplicationContext()) + "")) {
                                // getDatabaseHelper here creates this run's timestamped file,
                                // which the date text then reads.
                                uploader = new BackupUploader(getApplicationContext(), getDatabaseHelper(),
                                        PeriodicBackup.this
                                        , false, false, true, DeviceIdProvider.getVersionCode(getApplicationContext()) + "", phone, token, AppConstants.apiConfig);
                                if (BackupPreferences.getInstance(getApplicationContext()).isUserAccountGold()) {
                                    uploader.startBackupWithOptions(contactBackup, smsBackup, callLogBackup, calendarBackup, settingBackup);
                                } else {
                                    uploader.startBackupWithOptions(contactBackup, false, false, false, false);
                                }
                                // Posted unsaved, at id 1, after the upload has been started, so
                                // the service keeps running until a listener callback ends it.
                                showNotification(getString(R.string.start_backup_creation), false, false);
                            } else {
                                String updateMessage = BackupPreferences.getInstance(PeriodicBackup.this).getUpdateMessage(true) +
                                        System.getProperty("line.separator") +
                                        BackupPreferences.getInstance(PeriodicBackup.this).getDownloadLink(DeviceIdProvider.getVersionCode(getApplicationContext()) + "");
                                showUpdateNotification(updateMessage);
                            }
                        } catch (Exception ex) {
                            showNotification(getString(R.string.errorWhenCreateBackupFile) +
                                    System.getProperty("line.separator") +
                                    getString(R.string.login_failed), false, true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed login clears the stored session before the saved failure notice
                        // ends the service.
                        SessionManager.logout(getApplicationContext());
                        showNotification(getString(R.string.errorWhenCreateBackupFile) +
                                System.getProperty("line.separator") +
                                getString(R.string.login_failed), false, true);
                    }
                });
    }
}
