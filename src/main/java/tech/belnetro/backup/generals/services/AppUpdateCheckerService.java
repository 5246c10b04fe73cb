/*
 * Runs an account registration each time the service is started and treats its failure as an
 * update signal. The error's message is read as an integer status code. Two codes raise the same
 * notification: one with a tap action that opens a download link stored for the installed version
 * code, and one without. A successful registration does nothing, and the notification text comes
 * from stored preferences.
 */
package tech.belnetro.backup.generals.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.notification.NotificationItem;

public class AppUpdateCheckerService extends Service {

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    /*
     * register account asynchronously and check the returned error code
     * on -8 notify user to update with a download link, on -6 show the message without a link
     */


        new AccountRegistrar().start(getApplicationContext(), false, true, AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
            @Override
            public void onSuccess(String phone, String token) {
            }

            @Override
            public void onError(Exception exception) {
                // status stays 0 when the message is null or not an integer, for example
                // "timeout", because the parse failure is swallowed; 0 then means no notification.
                int status = 0;
                try {
                    status = Integer.parseInt(exception.getMessage());
                } catch (Exception ex) {
                }

                // Any other nonzero code, such as -3, is ignored as well.
                if (status != 0) {
                    if (status == -8) {
                        showUpdateNotification(buildViewIntent());
                    } else if (status == -6) {
                        showUpdateNotification(null);
                    }
                }
            }
        });

        // Returns the base class's default start mode, unlike SyncOfflineBackupFileService, which
        // returns START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    protected PendingIntent buildViewIntent() {

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The link is looked up per version code, and "" + turns the code into a string.
        viewIntent.setData(Uri.parse(BackupPreferences.getInstance(getApplicationContext()).getDownloadLink("" + DeviceIdProvider.getVersionCode(getApplicationContext()))));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        return PendingIntent.getActivity(getApplicationContext(), 0, viewIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * With a null intent, tapping only dismisses the notification, through setAutoCancel.
     */
    public void showUpdateNotification(PendingIntent pendingIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), NotificationItem.channel(getApplicationContext()))
                        .setSmallIcon(AppConstants.iconRes)
                        .setContentTitle(AppConstants.appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(BackupPreferences.getInstance(getApplicationContext()).getUpdateMessage(true)))
                        .setContentText(BackupPreferences.getInstance(getApplicationContext()).getUpdateMessage(true))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The id is fixed at 1000, so a later call replaces the earlier update notification
        // instead of adding another.
        notificationManager.notify(1000, notificationBuilder.build());
    }
}
