/*
 * Shows short toasts; like any Toast call, it needs a thread with a Looper, normally the main
 * thread.
 */
package tech.belnetro.backup.backupRestore.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Util class for {@link Toast}
 */
public class ToastUtil {

	/**
	 * Shows a short Toast if the message is not null.
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		if (message != null) {
		
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		
		}
	}

}
