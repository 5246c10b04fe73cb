/*
 * Uploads backups saved offline in the local database to the server one at a time, and deletes
 * each row once its upload succeeds. A start reads every row, registers the account, then builds a
 * BackupUploader that calls back into onSuccess or onError. While the network is up, the callbacks
 * advance currentIndex and start the next row, so the list, the index and the uploader are shared
 * state updated by the start and the callbacks. Each successful upload raises a notification and
 * records it in the database, and the chain ends when the network is gone or the list runs out.
 */
package tech.belnetro.backup.generals.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;
import tech.belnetro.backup.notification.NotificationItem;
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

/**
 * Acts as the uploader's listener, so every upload result returns here and drives the next step.
 */
public class SyncOfflineBackupFileService extends Service implements BackupUploader.BackupListener {


    DatabaseHelper databaseHelper;
    BackupUploader uploader;
    /**
     * Rows loaded at start; the upload chain walks this list by currentIndex.
     */
    List<LocalBackupFile> localBackupFiles;
    Context context;
    /**
     * Position of the row being uploaded; both callbacks read the row at this index, so it moves
     * only after that row has finished.
     */
    int currentIndex = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /*
         * Get all local backup files from db and
         * send them to the server one by one
         */


        context = getApplicationContext();
        try {
            // A start while an upload is still running (its notice tapped) leaves that chain its
            // list and index; a new list starts again at index 0.
            if (uploader != null && localBackupFiles.size() > currentIndex)
                return Service.START_NOT_STICKY;

            databaseHelper = new DatabaseHelper(context);
            localBackupFiles = databaseHelper.getLocalBackupFileDao().queryForAll();
            currentIndex = 0;
            // With no rows, no registration or upload starts.
            if (localBackupFiles.size() > 0) {
                // A registration error is ignored: no upload starts and the rows stay for the next
                // start.
                new AccountRegistrar().start(SyncOfflineBackupFileService.this, false, false, AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
                    @Override
                    public void onSuccess(String phone, String token) {
                        // The uploader is built only after registration, with the phone and token
                        // it returns, and with the version code turned into a string through "" +.
                        uploader = new BackupUploader(context, null, SyncOfflineBackupFileService.this, !BackupPreferences.getInstance(context).isUserAccountGold(), false, true, "" + DeviceIdProvider.getVersionCode(getApplicationContext()), phone, token, AppConstants.apiConfig);
                        // Begins with row 0, matching the index reset just above.
                        uploader.prepareDatabase(localBackupFiles.get(0));
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the system kills the service, it is not restarted; the next explicit start reloads
        // the rows.
        return Service.START_NOT_STICKY;
    }

    /**
     * when upload completes show notification to user, delete uploaded backup file from local db and upload the next one
     */

    @Override
    public void onSuccess(String result) {
        try {
            Log.i("TAGTAGTAG", "upload file " + currentIndex);
            // The notification id is the row id, so each uploaded backup gets its own
            // notification; the text is the formatted creation time, a line break, then the
            // summary.
            showNotification(getString(R.string.periodicBackup),
                    formatTimestamp(localBackupFiles.get(currentIndex).getCreateDate()) + System.getProperty("line.separator") + buildBackupSummary(localBackupFiles.get(currentIndex)),
                    localBackupFiles.get(currentIndex).getId());
            // Any exception in this block is only logged, which leaves the index and the chain
            // where they were.
            databaseHelper.getLocalBackupFileDao().delete(localBackupFiles.get(currentIndex));
            currentIndex++;
            // With 3 rows, after the first upload currentIndex becomes 1, and 1 < 3 starts row 1;
            // after the third, 3 < 3 fails and the service stops.
            if (NetworkUtils.isConnected() && localBackupFiles.size() > currentIndex) {
                Log.i("TAGTAGTAG", "start upload file " + currentIndex);
                uploader.prepareDatabase(localBackupFiles.get(currentIndex));
            } else {
                stopSelf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("TAGTAGTAG", "upload file " + ex.getMessage());
        }
    }

    /**
     * Parses the text as epoch milliseconds and shows a Persian-calendar date with a zero-padded
     * time; for example, year 1400, month 3, day 7 at 9:05 gives "1400.3.7 - 09:05". Day and month
     * are not padded, and a non-numeric string throws NumberFormatException, which onSuccess
     * catches.
     */
    private String formatTimestamp(String timestamp) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(Long.parseLong(timestamp));
        PersianDate time = CalendarConverter.toPersian(new CalendarWrapper(startDate));
        StringBuilder day = new StringBuilder();
        day.append(time.getYear() + "." + time.getMonth() + "." + time.getDay()
                + " - ");
        if (startDate.get(Calendar.HOUR_OF_DAY) < 10) {
            day.append("0" + startDate.get(Calendar.HOUR_OF_DAY) + ":");
        } else {
            day.append(startDate.get(Calendar.HOUR_OF_DAY) + ":");
        }

        if (startDate.get(Calendar.MINUTE) < 10) {
            day.append("0" + startDate.get(Calendar.MINUTE));
        } else {
            day.append("" + startDate.get(Calendar.MINUTE));
        }
        return day.toString();
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void onProgress(String progress, int total, int index) {

    }

    @Override
    public void onError(LocalBackupFile localBackupFile, String errorMessage) {
        Log.i("TAGTAGTAG", "failed " + errorMessage);
        // When offline, nothing further starts and the service stops, so the next start reads the
        // rows again. The failed row stays in the database either way, and a failure on the last
        // row while online is followed by no stopSelf.
        if (NetworkUtils.isConnected()) {
            currentIndex++;
            if (localBackupFiles.size() > currentIndex) {
                uploader.prepareDatabase(localBackupFiles.get(currentIndex));
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Tapping the notification restarts this service; the notification is then saved as a message,
     * and a storage failure is logged without affecting the notification already shown.
     */
    private void showNotification(String title, String message, int notifyId) {

        Log.i("PeriodicBackup", "showNotif " + notifyId);
        Intent intent = new Intent(context, SyncOfflineBackupFileService.class);
        // Tapping starts this service again, and the intent fires only once.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NotificationItem.channel(context))
                        .setSmallIcon(AppConstants.iconRes)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message);
        NotificationManager notificationManager =


                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing an id replaces the earlier notification with that id.
        notificationManager.notify(notifyId, notificationBuilder.build());
        try {
            NotificationItem item = new NotificationItem(2, title, message);
            item.setNotifId(notifyId);
            new DatabaseHelper(getApplicationContext()).getMessageDao().createOrUpdate(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build message to show to user from backup details
     */

    private String buildBackupSummary(LocalBackupFile localBackupFile) {
        // Collects the label of each backed-up part and joins them with the "and" string. For
        // contacts and SMS, the result is prefix, contacts, and, SMS, then the success text. With
        // no flags set, only the prefix and the success text remain.
        List<String> backedUpParts = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        if (localBackupFile.isHasContactBackup())
            backedUpParts.add(context.getString(R.string.contactList) + " ");
        if (localBackupFile.isHasSmsBackup())
            backedUpParts.add(context.getString(R.string.sms_list) + " ");
        if (localBackupFile.isHasCalllogBackup())
            backedUpParts.add(context.getString(R.string.calllog_list) + " ");
        if (localBackupFile.isHasCalenderBackup())
            backedUpParts.add(context.getString(R.string.calender_list) + " ");
        if (localBackupFile.isHasSettingBackup())
            backedUpParts.add(context.getString(R.string.setting_list) + " ");

        message.append(context.getString(R.string.backup_from_for_gold_user) + " ");


        for (int i = 0; i < backedUpParts.size(); i++) {
            message.append(backedUpParts.get(i));
            if (i < backedUpParts.size() - 1)
                message.append(context.getString(R.string.and) + " ");

        }

        message.append(context.getString(R.string.doing_successfully) + " ");


        // Accounts that are not gold get one extra sentence at the end.
        if (!BackupPreferences.getInstance(context).isUserAccountGold()) {
            message.append(context.getString(R.string.messageAfterCreateBackupForBasicUser));
        }


        return message.toString();
    }
}
