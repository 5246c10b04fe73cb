/*
 * Exercises the backup list and restore through Host, which runs the app's real activities. setUp
 * signs a returning user in as device 1 with every permission a restore touches. Tests fill
 * FakePhone and Settings.System, back them up with BackupUploader and empty the phone. They then
 * open the list from the main menu and answer the app's yes/no dialogs. Other tests register
 * backups on the server directly, without content, to cover paging across devices, editing and
 * deleting. Assertions read FakePhone's tables, the restored settings, toasts and the server's
 * stored backups.
 */
package tech.belnetro.abrino.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.ResoreItemActivity;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.UpdateResponse;
import tech.belnetro.backup.backupRestore.BackupDatabase;
import tech.belnetro.backup.backupRestore.BackupUploader;
import tech.belnetro.backup.backupRestore.FakePhone;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.scs_sdk.account.SignIn;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    LocalServer server;
    Application app;
    Host host;
    String phone, token;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        SignIn.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        // A returning user signed in on this phone, which the service knows as device 1.
        phone = "0938" + (System.nanoTime() % 10000000L);
        token = SignIn.session(app, phone, "1");
        // Set before anything runs; Host starts no activity until a test calls launch or openList.
        BackupPreferences.getInstance(app).setUserSeeHelpPage(true);
        host = new Host();
    }

    /** Registers a backup as the given device's token would (createbackup). */
    private void register(String deviceToken, String name) throws Exception {
        // Only the service's record is made and no file is stored, so tests that need a file write
        // it under the server's user directory themselves. Success and failure both end the wait,
        // and a failure shows up in later counts.
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().uploadBackup(phone, deviceToken, "/mobile/" + name, "zip", null, null, "{\"contact\":1}",
                System.currentTimeMillis(), "BASIC", false, 0L, new Callback<UpdateResponse>() {
                    public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                        done[0] = true;
                    }

                    public void onFailure(Call<UpdateResponse> call, Throwable t) {
                        done[0] = true;
                    }
                });
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return done[0];
            }
        });
    }

    /** Main screen, then its "restore" menu item, as the user opens the backup list. */
    private ResoreItemActivity openList() throws Exception {
        // Launches only when nothing is running, so a second call reuses the open app. Row 1 of
        // the main menu opens the list.
        if (host.top() == null)
            host.launch();
        MainActivity main = host.waitFor(MainActivity.class);
        tap((RecyclerView) main.findViewById(R.id.rclMenu), 1);
        return host.waitFor(ResoreItemActivity.class);
    }

    /** The phone's data: a contact, a message, a call, a weekly event and two settings. */
    private void fillPhone() {
        // install starts from empty tables. Contact id 1 ties the data, raw_contacts and phone
        // rows together. The sms, calls and events ids 10, 5 and 7 are reused later to test
        // clashes.
        FakePhone.install();
        FakePhone.row("contacts", Contacts._ID, 1, Contacts.DISPLAY_NAME, "Sara Ahmadi");
        FakePhone.row("data", Data.CONTACT_ID, 1, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.GIVEN_NAME, "Sara", StructuredName.FAMILY_NAME, "Ahmadi");
        FakePhone.row("data", Data.CONTACT_ID, 1, Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Nava");
        FakePhone.row("raw_contacts", RawContacts.CONTACT_ID, 1, RawContacts.ACCOUNT_NAME, "sara@example.com", RawContacts.ACCOUNT_TYPE, "com.google");
        FakePhone.row("data/phones", Phone.CONTACT_ID, 1, Phone.TYPE, 2, Phone.NUMBER, "09121234567");
        FakePhone.row("sms", "_id", 10, "thread_id", 1, "address", "09121234567", "date", "1700000000000", "body", "Hello", "type", "1", "read", "1", "seen", "1");
        FakePhone.row("calls", Calls._ID, 5, Calls.NUMBER, "09121234567", Calls.DATE, 1700000200000L, Calls.DURATION, 60, Calls.TYPE, 1, Calls.NEW, 0);
        FakePhone.row("events", Events._ID, 7, Events.CALENDAR_ID, 1, Events.TITLE, "Class", Events.DTSTART, "1700000300000",
                Events.DURATION, "P1H", Events.RRULE, "FREQ=WEEKLY");
        Settings.System.putString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, "60000");
        Settings.System.putString(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, "38");
        Settings.System.putString(app.getContentResolver(), Settings.System.MUTE_STREAMS_AFFECTED, "46");
    }

    /** Backs the phone up as the backup job does, then empties it. */
    private void backUpAndEmptyPhone() throws Exception {
        final String[] outcome = new String[1];
        // A timestamped database name gives each backup its own file. The wait ends on either
        // callback, and the assertion shows the error message if the upload failed.
        new BackupUploader(app, new BackupDatabase(app, System.currentTimeMillis() + ".db"), new BackupUploader.BackupListener() {
            public void onProgress(String status, int progress, int duration) {
            }

            public void onError(LocalBackupFile backupFile, String message) {
                outcome[0] = message;
            }

            public void onSuccess(String message) {
                outcome[0] = "ok";
            }
        }, false, false, false, DeviceIdProvider.getVersionCode(app) + "", phone, token, AppConstants.apiConfig).startBackup();
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return outcome[0] != null;
            }
        });
        assertEquals("ok", outcome[0]);
        // Emptying the tables and resetting Settings.System means every value found after a
        // restore came from the backup.
        FakePhone.install();
        ShadowSettings.ShadowSystem.reset();
    }

    /** Waits for the yes/no dialog with this message and answers yes. */
    private void yes(int message) throws Exception {
        yes(app.getString(message));
    }

    private void yes(final String text) throws Exception {
        // Waits until the latest showing dialog holds exactly this text; txtTryAgain is the view
        // that answers yes. The assertion that follows names the shown message if it never
        // matched.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return shownMessage().equals(text);
            }
        });
        assertEquals(text, shownMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTryAgain).performClick();
    }

    private static Object only(String table, String column) {
        // The table name is the failure message; more or fewer than one row fails.
        assertEquals(table, 1, FakePhone.tables.get(table).size());
        return FakePhone.tables.get(table).get(0).get(column);
    }

    private static List<Object> all(String table, String column) {
        List<Object> values = new ArrayList<Object>();
        // Values come in table order, and a row without the column gives null; the events check
        // after the restore relies on that.
        for (Map<String, Object> row : FakePhone.tables.get(table))
            values.add(row.get(column));
        return values;
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is never null. No dialog, a hidden dialog or one without txtMessage all give
        // "", so equals can be called on it.
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txtMessage);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // 50 ms reads as a tap, while longPress holds for 1000 ms so that it reads as a long
        // press.
        press(list, position, 50);
    }

    private static void longPress(RecyclerView list, int position) {
        press(list, position, 1000);
    }

    /** A finger on the row for that long, as the list's touch listener sees it. */
    private static void press(RecyclerView list, int position, long millis) {
        // Idling first lets the list lay out its rows. Both events share the down time. The looper
        // clock advances by millis between them so the list's gesture handling sees the hold.
        // Coordinates are the row's centre in the list's own frame.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static RecyclerView rows(ResoreItemActivity list) {
        return (RecyclerView) list.findViewById(R.id.rclResoreItem);
    }

    private static int shown(ResoreItemActivity list) {
        // Counts adapter items, not rows on screen.
        return rows(list).getAdapter().getItemCount();
    }

    private static String rowText(ResoreItemActivity list, int position) {
        // Idles first so that any rebind after a change has run.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows(list).getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.txtBackupdate)).getText().toString();
    }

    /** This phone's backups as the service lists them. */
    private List<Backup> listed() throws Exception {
        final BaseResponse[] list = new BaseResponse[1];
        // Page 1 with up to 30 entries. Only the first device in the answer is read, which in
        // these tests is this phone.
        ApiClient.getInstance().getBackupHistory(phone, token, null, "30", "1", null, null, null, null, null, new Callback<BaseResponse>() {
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                list[0] = response.body();
            }

            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return list[0] != null;
            }
        });
        return list[0].getData().getDevices().get(0).getBackupArrayList();
    }

    @Test
    public void listShowsThisDeviceThenAnotherThenTheNextPage() throws Exception {
        // Device 2 gets its own token. This phone's two rows show first, and the other device's
        // twelve arrive ten to a page.
        String galaxy = server.backup().addDevice(phone, "2", "Galaxy");
        for (int i = 0; i < 2; i++)
            register(token, "pixel" + i + ".db");
        for (int i = 0; i < 12; i++)
            register(galaxy, "galaxy" + i + ".db");

        final ResoreItemActivity list = openList();
        assertEquals(2, shown(list));
        assertEquals("Pixel", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // The other phone, from the options menu.
        shadowOf(list).getOptionsMenu().performIdentifierAction(2, 0);
        assertEquals("Galaxy", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // Ten of the twelve: the first page.
        assertEquals(10, shown(list));
        // Scrolling to the end loads the next page.
        rows(list).scrollBy(0, 100000);
        // host.run keeps the looper and the network calls turning until the second page lands.
        host.run(new Host.Done() {
            public boolean done() {
                return shown(list) == 12;
            }
        });
        assertEquals(12, shown(list));
        // at the row where the earlier page ended
        assertTrue(((LinearLayoutManager) rows(list).getLayoutManager()).findLastVisibleItemPosition() >= 9);
    }

    @Test
    public void longPressEditsThenDeletes() throws Exception {
        // Registered in this order, the newer backup is listed first. Row 1 is old.db both on
        // screen and at index 1 in the service's list.
        register(token, "old.db");
        register(token, "new.db");
        // The stored file lives under webdav with a .zip suffix, and deleting the backup must
        // remove it as well.
        final File stored = new File(server.userDir(phone), "webdav/mobile/old.db.zip");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[]{1, 2, 3});
        final ResoreItemActivity list = openList();

        longPress(rows(list), 1);
        // Item 0 of the long-press menu edits the title; item 1 deletes after a confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("Before the trip");
        edit.findViewById(R.id.txtTryAgain).performClick();
        host.run(new Host.Done() {
            public boolean done() {
                return rowText(list, 1).equals("Before the trip");
            }
        });
        assertEquals("Before the trip", rowText(list, 1));
        assertEquals("Before the trip", listed().get(1).getTitle());

        longPress(rows(list), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTryAgain).performClick();
        host.run(new Host.Done() {
            public boolean done() {
                return shown(list) == 1 && !stored.exists();
            }
        });
        assertEquals(1, shown(list));
        // Only new.db remains on the server.
        assertEquals(Collections.singletonList("/mobile/new.db"), server.backup().backups(phone));
        assertFalse(stored.exists());
    }

    @Test
    public void goldAccountRestoresAfterARestorePoint() throws Exception {
        fillPhone();
        host.launch();
        host.waitFor(MainActivity.class);
        backUpAndEmptyPhone();
        // Since then the phone has had a call, a message and an event of its own, under the ids
        // that the backed-up ones had.
        FakePhone.row("calls", Calls._ID, 5, Calls.NUMBER, "09351112233", Calls.DURATION, 30L);
        FakePhone.row("sms", "_id", 10, "address", "09351112233", "body", "Hi");
        FakePhone.row("events", Events._ID, 7, Events.TITLE, "Gym");
        // GOLD allows a restore point. The app asks whether to make one, and the test answers yes.
        server.setAccountLevel(phone, "GOLD");
        BackupPreferences.getInstance(app).setDoBackupBeforeRestore(false);
        ResoreItemActivity list = openList();

        tap(rows(list), 0);
        yes(R.string.doYouWantToRestoreFile);
        yes(R.string.doYouWantToCreateRestorePointBeforeRestoreFile);
        // The phone asks to make this app the default SMS app, and the user accepts.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // SignIn.idleUntil was used above rather than host.run. Host's step would take this start
        // off the shared queue and, since the intent names no component of this app, drop it.
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // The package becomes the default SMS app before the OK result reaches the list.
        shadowOf(list).receiveResult(change, Activity.RESULT_OK, null);
        // and answers the permission request that follows
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        // Each requested permission is answered with its real status, so those granted in setUp
        // come back granted and any other comes back denied.
        int[] granted = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            granted[i] = app.checkSelfPermission(asked[i]);
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode, asked, granted);

        // The success text and the advice to change the default SMS app are joined by one space.
        yes(app.getString(R.string.dataRestoreSuccessfully) + " " + app.getString(R.string.change_ur_default_sms_app));
        // Each row came back once, and a restore point was made first.
        assertEquals("sara@example.com", only("raw_contacts", RawContacts.ACCOUNT_NAME));
        List<String> data = new ArrayList<String>();
        for (Map<String, Object> row : FakePhone.tables.get("data"))
            data.add(row.get(Data.MIMETYPE) + " " + row.get(Data.DATA1) + " " + row.get(Data.DATA2));
        // DATA1 and DATA2 hold the display and given name for a name row, the number and type for
        // a phone, and the company and type for an organization. The display name comes back even
        // though fillPhone gave it only to the contact row.
        assertEquals(Arrays.asList(StructuredName.CONTENT_ITEM_TYPE + " Sara Ahmadi Sara", Phone.CONTENT_ITEM_TYPE + " 09121234567 2",
                Organization.CONTENT_ITEM_TYPE + " Nava null"), data);
        // The phone's own rows with ids 10, 5 and 7 stay first and the backed-up ones follow, so
        // no row was overwritten for sharing an id.
        assertEquals(Arrays.<Object>asList("Hi", "Hello"), all("sms", "body"));
        assertEquals(Arrays.<Object>asList(30L, 60L), all("calls", Calls.DURATION));
        assertEquals(Arrays.<Object>asList(null, "FREQ=WEEKLY"), all("events", Events.RRULE));
        assertEquals("60000", Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("38", Settings.System.getString(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED));
        assertEquals("46", Settings.System.getString(app.getContentResolver(), Settings.System.MUTE_STREAMS_AFFECTED));
        // Two backups: the one made above and the restore point.
        assertEquals(2, server.backup().backups(phone).size());
        // Every dialog the flow showed has been closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    @Test
    public void basicAccountGetsNoRestorePointAndAMismatchedDownloadShowsItsError() throws Exception {
        fillPhone();
        // Messages are left out of this backup.
        BackupPreferences.getInstance(app).setMessageBackup(false);
        host.launch();
        host.waitFor(MainActivity.class);
        backUpAndEmptyPhone();
        // A newer backup whose download does not match the checksum the storage gives.
        String name = "tampered" + phone + ".db";
        register(token, name);
        File stored = new File(server.userDir(phone), "webdav/mobile/" + name + ".zip");
        Files.write(stored.toPath(), new byte[]{1, 2, 3});
        // The stored file keeps bytes 1, 2, 3 while downloads receive 4, 5, 6.
        server.route("GET", "/webdav/mobile/" + name + ".zip", new LocalServer.Route() {
            public void handle(HttpExchange ex) throws IOException {
                LocalServer.send(ex, 200, new byte[]{4, 5, 6});
            }
        });
        ResoreItemActivity list = openList();

        // Row 0 is the newer, mismatched backup. After the basic-account notice the download fails
        // with a toast, and no restore question is asked.
        tap(rows(list), 0);
        yes(R.string.yourAccountIsBasicCanNotCreateRestorePoint);
        final String error = app.getString(R.string.errorWhenDownloadingFile);
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // Row 1 is the real backup, which restores after the same notice.
        tap(rows(list), 1);
        yes(R.string.yourAccountIsBasicCanNotCreateRestorePoint);
        yes(R.string.doYouWantToRestoreFile);
        yes(R.string.dataRestoreSuccessfully);
        assertEquals("sara@example.com", only("raw_contacts", RawContacts.ACCOUNT_NAME));
        // Still two backups, so no restore point was added.
        assertEquals(2, server.backup().backups(phone).size());
    }

    @Test
    public void noBackupsShowTheEmptyView() throws Exception {
        ResoreItemActivity list = openList();
        // With no backups, the empty view replaces the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relFileNotExsist).getVisibility());
        assertEquals(View.GONE, rows(list).getVisibility());
        // A refresh that the service answers with an HTTP error says so.
        server.answerOnce("POST", "/backup/rest/backuplist", 500, "");
        // The swipe is played by setting the refreshing state and calling onRefresh directly; the
        // server answers HTTP 500 only once.
        list.setRefreshing(true);
        list.onRefresh();
        final String error = app.getString(R.string.canNotConnectToServer);
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
