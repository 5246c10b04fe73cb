/*
 * Started service that ignores its intent: each start stops itself using that start's id. onBind
 * returns null, so it cannot be bound.
 */
package tech.belnetro.backup.generals.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashActivity, with no extras, on each start after the first. Neither the code nor
 * its server contracts have an install-report call or flag, so there is nothing to send or record:
 * the service stops itself at once.
 */
public class AppInstallRequestSenderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops only if no newer start has arrived; START_NOT_STICKY keeps a
        // killed service from being restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
