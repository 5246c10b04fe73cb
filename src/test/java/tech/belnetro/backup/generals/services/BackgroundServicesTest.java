/*
 * Starts the update checker and the clear-cache service the way Android would, through
 * Robolectric's service controller, and checks what they leave behind. The update test signs a
 * session into the local server and marks the app's version for a forced update. It then waits on
 * the main looper until notification 1000 appears and checks its text and link. The cache test
 * creates a temp file and the database, then checks that the service deletes both.
 */
package tech.belnetro.backup.generals.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;

/** J12: the update checker and the clear-cache service, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This gives the device its Android id and runs Application.onCreate again. Both must
        // happen before the service sends its first request.
        SignIn.startApp(app);
    }

    @Test
    public void forcedUpdatePostsTheUpdateNotice() throws Exception {
        LocalServer server = LocalServer.start();
        // The phone number is made unique for each run from the clock: "0937" followed by nanoTime
        // mod 10000000. A nanoTime ending in 6789012 gives "09376789012".
        String phone = "0937" + (System.nanoTime() % 10000000L);
        // The session AuthCodeTask stores at sign-in.
        SessionPrefs session = SessionPrefs.getInstance(app);
        session.setPhone(phone);
        // The session holds a token that the local server issued for this phone, so the service's
        // request is accepted.
        session.setToken(server.addUser(phone));
        session.setDeviceId(SignIn.ANDROID_ID);
        int version = DeviceIdProvider.getVersionCode(app);
        // The forced update applies to the version code the app reports about itself.
        server.backup().forceUpdate(version, "Update now", "https://service.example/app.apk");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Flags 0 and start id 1 start the service the way a single plain startService would.
            Robolectric.buildService(AppUpdateCheckerService.class).create().startCommand(0, 1);
            // The service answers on the main looper, so the looper is run until notification 1000
            // appears or 20 seconds pass.
            SignIn.idleUntil(new SignIn.Done() {
                public boolean done() {
                    return shadowOf(manager).getNotification(1000) != null;
                }
            });
        } finally {
            // The forced-update flag is cleared even if starting the service or waiting throws, so
            // it does not stay set on the server after this test.
            server.backup().clearForceUpdate(version);
        }
        Notification n = shadowOf(manager).getNotification(1000);
        assertEquals("Update now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the download link that the server sent.
        assertEquals(Uri.parse("https://service.example/app.apk"), shadowOf(n.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void clearCacheEmptiesTheTempFolder() throws Exception {
        // The fake download is placed in AppConstants.localBackupPath, the folder the service is
        // expected to empty.
        File temp = new File(AppConstants.localBackupPath, "backup.zip");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        // Opening and closing a helper creates the database file, so the service has a database to
        // delete.
        new DatabaseHelper(app).close();
        File database = app.getDatabasePath("AppDatabase.db");
        assertTrue(database.exists());
        Robolectric.buildService(ClearCacheService.class).create().startCommand(0, 1);
        // The service runs without waiting on the looper, so both files are already gone when
        // startCommand returns.
        assertFalse(temp.exists());
        assertFalse(database.exists());
    }
}
