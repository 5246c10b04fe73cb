/*
 * A pushed notification that, when tapped, opens its url in whichever app handles viewing it, and
 * that stores nothing when it is displayed.
 */
package tech.belnetro.backup.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class LinkNotification extends NotificationItem {

	String url;

	public LinkNotification(Map<String, String> notification) {
		super(notification);
		// Assigned after the superclass constructor has run load. createPendingIntent runs later,
		// from show, by which time url is set.
		url = notification.get("url");
	}

	@Override
	public void onDisplay(Context context) {

	}

	@Override
	protected PendingIntent createPendingIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

	}

}
