/*
 * Keeps a single progress notification on screen for as long as the service runs. A start intent
 * with message, value and max extras builds the notification and registers a receiver for the
 * updateProgressInNotification broadcast. Each later broadcast, or a bound client calling
 * updateNotification directly, reuses the same builder and notification id, so the existing entry
 * is replaced rather than stacked. Removing the task or destroying the service cancels the
 * notification and unregisters the receiver.
 */
package tech.belnetro.abrino.backup.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.backup.notification.NotificationItem;

public class NotificationsService extends Service {


    /**
     * Every post and cancel uses this one id, which is why updates replace the notification in
     * place instead of adding new ones.
     */
    public static int notificationId = 6606;
    /**
     * Created by showNotification and reused by updateNotification, so the title, icon and tap
     * action set once carry over to every update.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    private final IBinder binder = new LocalBinder(this);
    /**
     * Missing int extras read as 0, so a broadcast without max hides the progress bar (see
     * updateNotification).
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification(intent.getExtras().getString("message"),
                    intent.getExtras().getInt("value"), intent.getExtras().getInt("max"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system delivers a null intent, and this check then
        // skips both the notification and the receiver registration.
        if (intent != null && intent.getExtras() != null) {
            showNotification(intent.getExtras().getString("message"), intent.getExtras().getInt("value"), intent.getExtras().getInt("max"));
            Log.i("NOTIFICATION", intent.getExtras().getInt("max") + " ** " + intent.getExtras().getInt("value"));
            registerReceiver(progressReceiver, new IntentFilter("updateProgressInNotification"));
        }

        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        // unregisterReceiver throws when the receiver is not registered, for example when no start
        // intent ever had extras, so the failure is caught and only printed.
        try {
            unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        // onTaskRemoved may already have unregistered the receiver, in which case this call throws
        // and the catch absorbs it.
        try {
            unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Does nothing until showNotification has created builder, so a broadcast that arrives before
     * the first start command is dropped. setProgress draws a determinate bar only when max is not
     * zero: value 3 with max 10 shows the bar three tenths full, and max 0 shows no bar.
     */
    public void updateNotification(String message, int value, int max) {

        if (builder != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message)).setPriority(Notification.PRIORITY_MAX)
                    .setContentText(message).setProgress(max, value, false);

            if (notificationManager != null) {
                Log.i("TATAT", "updateNotification");
                notificationManager.notify(notificationId, builder.build());
            }
        }

    }

    public void showNotification(String message, int value, int max) {
        MyApplication.isLocked = true;
        // With no current screen (the intro clears it), the notification opens the main screen.
        Activity current = MyApplication.getInstance().getCurrentActivity();
        Intent notificationIntent = new Intent(this, current != null ? current.getClass() : AppConstants.mainActivityClass);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of that screen to the front
        // instead of stacking a new copy, and NEW_TASK allows the start to come from outside an
        // activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT with request code 0 makes each call overwrite an already issued
        // pending intent for the same target, instead of creating a second one.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(this, NotificationItem.channel(this)).setSmallIcon(R.drawable.icon).
                setContentIntent(pendingNotificationIntent)
                .setContentTitle(getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)).setContentText(message).setProgress(max, value, false);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Returned from onBind, so a client bound in the same process can reach the running service
     * through service and call its methods directly.
     */
    public class LocalBinder extends Binder {
        public final Service service;

        public LocalBinder(Service service) {
            this.service = service;
        }
    }
}
