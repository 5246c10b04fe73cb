/*
 * A pushed update notice: when displayed it stores its download url and message in preferences,
 * and a tap opens the url.
 */
package tech.belnetro.backup.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;

public class UrlNotification extends NotificationItem {

	String url;

	public UrlNotification(Map<String, String> notification) {
		super(notification);
		url = notification.get("url");
	}

	@Override
	public void onDisplay(Context context){
		// type was set by load inside the superclass constructor. Type 1 also marks a forced
		// update tied to the installed version code, while type 0 only records the download info
		// and message.
		if (type == 1)
			BackupPreferences.getInstance(context).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(context));
		BackupPreferences.getInstance(context).saveDownloadInfo(url, "" + DeviceIdProvider.getVersionCode(context));
		BackupPreferences.getInstance(context).setUpdateMessage(message);
	}

	@Override
	protected PendingIntent createPendingIntent() {
		// url is read from the push map after load, and here it is opened with a view intent
		// rather than the main screen.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

	}

}
