/*
 * Handles each incoming Firebase message in three steps: it shows a system notification, saves the
 * message through the NotificationItem DAO, and broadcasts "notifAdd" so listeners can reload. A
 * message without a data map gets a plain notification built here from its notification body. A
 * message with data becomes a NotificationItem through NotificationFactory, and that item displays
 * itself. Each path opens its own DatabaseHelper and closes it after the write.
 */
package tech.belnetro.backup.generals.broadcastRecivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.dao.Dao;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.notification.NotificationFactory;
import tech.belnetro.backup.notification.NotificationItem;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    // A null remoteMessage.getData() takes the plain-text path. Otherwise NotificationFactory builds
    // the item from that value.
    if (remoteMessage.getData() == null) {
      // This call sits outside the try block, so an exception thrown while showing the
      // notification ends the method before anything is saved.
      showNotification(remoteMessage.getNotification().getBody());
      try {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        Dao<NotificationItem, String> dao = databaseHelper.getMessageDao();
        // The constant 1 is passed as the first constructor argument. createOrUpdate inserts the
        // row, or updates it if a row with the same id already exists.
        dao.createOrUpdate(new NotificationItem(1, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody()));
        databaseHelper.close();
        // Reached only if the save succeeded. An exception in this block is only logged, and
        // nothing is broadcast.
        getApplicationContext().sendBroadcast(new Intent("notifAdd"));
      } catch (Exception e) { e.printStackTrace(); }
    } else {
      try {
        // NotificationFactory picks the concrete item from the data map. An exception here jumps
        // to the catch, so nothing is shown, saved or broadcast.
        NotificationItem notification = NotificationFactory.create(remoteMessage.getData());
        // onDisplay gets only the context and runs before the item posts itself with show through
        // the system NotificationManager.
        notification.onDisplay(getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification.show(getApplicationContext(), notificationManager);
        // A fresh helper is created for each message and closed right after the write, so no
        // database connection is held between messages.
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        Dao<NotificationItem, String> dao = databaseHelper.getMessageDao();
        dao.createOrUpdate(notification);
        databaseHelper.close();
        getApplicationContext().sendBroadcast(new Intent("notifAdd"));
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  private void showNotification(String messageBody) {
    // Tapping the notification opens the main activity, and FLAG_ACTIVITY_CLEAR_TOP clears any
    // activities stacked above an existing instance of it.
    Intent intent = new Intent(this, AppConstants.mainActivityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT lets the pending intent be used only once. Request code 0 is the same on every
    // call.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // NotificationItem.channel supplies the channel id that Android O and later need. The title is
    // always the app name, and BigTextStyle lets a long body show in full when the notification is
    // expanded.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationItem.channel(this))
        .setSmallIcon(AppConstants.iconRes)
        .setContentTitle(AppConstants.appName)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
        .setContentText(messageBody)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification id is fixed at 0, so a new plain message replaces the previous one instead
    // of stacking.
    notificationManager.notify(0, notificationBuilder.build());
  }
}
