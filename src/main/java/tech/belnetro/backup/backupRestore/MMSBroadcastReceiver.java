/*
 * Declares a broadcast receiver whose onReceive ignores every intent it gets.
 */
package tech.belnetro.backup.backupRestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMSBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
