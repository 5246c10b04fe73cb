/*
 * Feeds push messages and token refreshes to the app's Firebase services by calling their methods
 * directly, then inspects what Robolectric records. A message that carries data is shown under its
 * notif_id, stored as a NotificationItem and broadcast. A plain notification is shown under id 0.
 * Refreshing the token leaves it marked unsent until a TokenUpdateTask, run on the main looper,
 * has the local server accept it.
 */
package tech.belnetro.backup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.backup.generals.broadcastRecivers.MyFirebaseInstanceIDService;
import tech.belnetro.backup.generals.broadcastRecivers.MyFirebaseMessagingService;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.scs_sdk.account.SignIn;

/** J13: the push host hands messages and token refreshes to the app's Firebase services. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    LocalServer server;
    Application app;
    String phone;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // The Android id and the rerun of onCreate must be in place before any service sends a
        // request.
        SignIn.startApp(app);
        phone = "0936" + (System.nanoTime() % 10000000L);
    }

    private void receive(Map<String, String> data, RemoteMessage.Notification notification) {
        // The service is only created, never started, and onMessageReceived is called on it
        // directly, as the push host would call it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, notification));
    }

    private Map<String, String> data(String type, String url) {
        Map<String, String> m = new HashMap<String, String>();
        // notif_id "7" becomes the id the notification is shown under, which shown(7) looks up.
        m.put("notif_id", "7");
        // The type picks what tapping the notification does. Here "0" is used with the download
        // link and "9" with a plain page link.
        m.put("type", type);
        m.put("url", url);
        m.put("title", "Version 2");
        m.put("message", "Version 2 is out");
        m.put("date", "2024-03-20");
        return m;
    }

    private Notification shown(int id) {
        // Robolectric's shadow keeps every notification posted, looked up by id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private List<NotificationItem> stored() throws Exception {
        // A new helper is opened on each call, so the read comes from the database file the
        // service wrote to.
        return new DatabaseHelper(app).getMessageDao().queryForAll();
    }

    @Test
    public void dataMessageIsShownStoredAndBroadcast() throws Exception {
        receive(data("0", "https://service.example/app.apk"), null);
        Notification n = shown(7);
        // Notifications are posted on the channel that NotificationItem declares.
        assertEquals(NotificationItem.CHANNEL_ID, n.getChannelId());
        assertEquals("Version 2 is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Version 2", stored().get(0).getTitle());
        // Storing a message sends a "notifAdd" broadcast, the first one the app records.
        assertEquals("notifAdd", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void plainMessageShowsItsBody() throws Exception {
        receive(null, new RemoteMessage.Notification("Hello", "A plain message"));
        // Without a data map there is no notif_id, so the notification is shown under id 0.
        assertEquals("A plain message", shown(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's title and body are stored just as a data message's are.
        assertEquals("Hello", stored().get(0).getTitle());
        assertEquals("A plain message", stored().get(0).getMessage());
    }

    @Test
    public void linkNotificationOpensItsLink() throws Exception {
        receive(data("9", "https://service.example/news"), null);
        // With type "9", the notification's intent opens the URL from the data map.
        assertEquals(Uri.parse("https://service.example/news"), shadowOf(shown(7).contentIntent).getSavedIntent().getData());
    }

    /** The refresh as Firebase runs it, then TokenUpdateTask as AccountRegistrar runs it after sign-in. */
    private BackupPreferences refreshAndPost(String token) throws Exception {
        // The refresh saves the new FCM token in BackupPreferences and leaves it marked unsent.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        BackupPreferences prefs = BackupPreferences.getInstance(app);
        assertFalse(prefs.isSendFcmTokenToServer());
        final TokenUpdateTask task = new TokenUpdateTask();
        // The arguments are the FCM token, the phone and the account token, in the order
        // AccountRegistrar passes them.
        task.execute(prefs.getFcmToken(), phone, token);
        // AsyncTask reports its result on the main looper, so the looper is run until the task's
        // status is FINISHED.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        return prefs;
    }

    @Test
    public void refreshedTokenIsPostedAndMarkedSent() throws Exception {
        // A token the server issued for this phone lets the post through, and the preference is
        // marked sent.
        BackupPreferences prefs = refreshAndPost(server.addUser(phone));
        assertTrue(prefs.isSendFcmTokenToServer());
        // The server keeps the same token the Firebase instance gives out.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.fcmToken(phone));
    }

    @Test
    public void refusedTokenStaysUnsent() throws Exception {
        server.addUser(phone);
        // An account token the server does not know is refused, so the sent flag stays false.
        assertFalse(refreshAndPost("not-a-token").isSendFcmTokenToServer());
        // The refused post stores nothing, so the server has no FCM token for the phone.
        assertNull(server.fcmToken(phone));
    }
}
