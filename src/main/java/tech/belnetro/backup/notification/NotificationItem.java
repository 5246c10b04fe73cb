/*
 * Represents one pushed notification, both as a row in the notifications table and as something
 * the app can post. It is filled from a push data map by load, or directly with kind, title and
 * message. show builds the notification and posts it on the shared channel. show must set context
 * before calling createPendingIntent, which subclasses override to choose what a tap opens;
 * onDisplay is their hook for side effects.
 */
package tech.belnetro.backup.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;

@DatabaseTable(tableName = "notifications")
public class NotificationItem {

	/**
	 * Also used as the Android notification id in show, so a second push with the same notif_id
	 * replaces the first on screen. allowGeneratedIdInsert lets that pushed id be stored instead
	 * of a generated one.
	 */
	@DatabaseField(columnName = "id", canBeNull = false, generatedId = true, allowGeneratedIdInsert = true)
	int notifId;
	@DatabaseField
	String title;

	@DatabaseField
	String message;
	@DatabaseField
	int kind;
	@DatabaseField
	String date;
	@DatabaseField
	int type;

	@DatabaseField
	String titleEn;

	@DatabaseField
	String messageEn;
	/**
	 * Not a database column. It is set only by show and read by createPendingIntent.
	 */
	Context context;

	public static final String CHANNEL_ID = "notifications";

	/** Creates the app's one notification channel (Android 8+ shows nothing without it) and returns its id. */
	public static String channel(Context context) {
		// On older versions nothing is created and the builder ignores the channel id. Re-creating
		// an existing channel keeps the importance the user chose, so this may run on every post.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		return CHANNEL_ID;
	}

	public NotificationItem(Map<String, String> notification) {
		load(notification);
	}

	public NotificationItem(int kind, String title, String message) {
		this.title = title;
		this.message = message;
		this.kind = kind;
	}

	/**
	 * ORMLite uses a no-argument constructor to build objects when it reads rows.
	 */
	public NotificationItem() {
	}

	/**
	 * notif_id and type must be numeric strings, or parseInt throws. kind is not read here and
	 * stays 0, and any missing text key leaves its field null.
	 */
	protected void load(Map<String, String> notification) {
		notifId = Integer.parseInt(notification.get("notif_id"));
		title = notification.get("title");
		titleEn = notification.get("title_en");
		messageEn = notification.get("message_en");
		message = notification.get("message");
		date = notification.get("date");
		type = Integer.parseInt(notification.get("type"));
	}

	public void onDisplay(Context context) {
	}

	/**
	 * Depends on context already being set by show. FLAG_ONE_SHOT lets the tap intent fire only
	 * once.
	 */
	protected PendingIntent createPendingIntent() {
		Intent intent = new Intent(context, AppConstants.mainActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

	} 

	public void show(Context context, NotificationManager notManager) {
		// Must come before createPendingIntent, which builds its intent from this field.
		this.context = context;

		PendingIntent intent = createPendingIntent();

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Auto-cancel removes the entry once it is tapped. On Android 8 and later the channel's
		// settings govern the sound.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel(context))
				.setSmallIcon(AppConstants.iconRes).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
				.setContentIntent(intent);
		notManager.notify(notifId, notificationBuilder.build());

	}

	public void setNotifId(int notifId) {
		this.notifId = notifId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
