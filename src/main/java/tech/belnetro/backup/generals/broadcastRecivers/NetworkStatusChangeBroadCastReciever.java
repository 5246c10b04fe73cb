/*
 * Reacts to network-change broadcasts. When NetworkUtils reports a connection, it starts the
 * offline backup sync service and the update checker, each only if that service is not already
 * running. When there is no connection, it stops both. The context of the latest broadcast is kept
 * in a field so that isServiceRunning can reach the ActivityManager.
 */
package tech.belnetro.backup.generals.broadcastRecivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tech.belnetro.backup.generals.services.AppUpdateCheckerService;
import tech.belnetro.backup.generals.services.SyncOfflineBackupFileService;
import tech.belnetro.backup.generals.sync.NetworkUtils;

public class NetworkStatusChangeBroadCastReciever extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This must be assigned before isServiceRunning is called, because that method reads the
        // field instead of taking a parameter.
        this.context = context;
        if (NetworkUtils.isConnected()) {
            if (!isServiceRunning(SyncOfflineBackupFileService.class))
                context.startService(new Intent(context, SyncOfflineBackupFileService.class));

            if (!isServiceRunning(AppUpdateCheckerService.class))
                context.startService(new Intent(context, AppUpdateCheckerService.class));
        } else {
            // stopService on a service that is not running does nothing, so no running check is
            // needed on this branch.
            context.stopService(new Intent(context, SyncOfflineBackupFileService.class));
            context.stopService(new Intent(context, AppUpdateCheckerService.class));
        }

    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list of running services, and each one is matched by
        // its fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
