/*
 * Runs the backup uploader end to end against the local server and a FakePhone holding two
 * contacts, two messages, a call and an event. Each test starts from setUp's signed-in, registered
 * account and a fresh database name, calls startBackup and waits on an Outcome listener for the
 * first success or error. Results are checked twice: by unzipping and decrypting the file the
 * server stored and reading it as a BackupDatabase, and by the backup history the service returns.
 * The later tests cover a disabled category, a denied permission, a disallowed network, a retried
 * upload, and the sync service that uploads backups left pending in the local database.
 */
package tech.belnetro.backup.backupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.backupRestore.util.AesCipher;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.services.SyncOfflineBackupFileService;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.notification.NotificationItem;
import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.session.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class BackupUploaderTest {

    /**
     * Keeps the uploader's result: onError holds the failed LocalBackupFile, which tests retry or
     * store as a pending backup, and onSuccess holds the summary text; progress calls are ignored.
     */
    static class Outcome implements BackupUploader.BackupListener {
        String summary, error;
        LocalBackupFile failed;

        public void onProgress(String status, int progress, int duration) {
        }

        public void onError(LocalBackupFile backupFile, String message) {
            failed = backupFile;
            error = message;
        }

        public void onSuccess(String message) {
            summary = message;
        }

        /**
         * Idles until either field is set, so a caller reusing an Outcome must clear both first,
         * or this returns at once with the old result.
         */
        Outcome await() throws Exception {
            SignIn.idleUntil(new SignIn.Done() {
                public boolean done() {
                    return summary != null || error != null;
                }
            });
            return this;
        }
    }

    /**
     * setUp assigns all of these anew for each test; name is the backup database's file name,
     * reused as the uploaded zip's name and in the listed file path.
     */
    LocalServer server;
    Application app;
    String phone, token, name;

    /** The phone's data: two contacts, two messages, a call and an event. */
    private static void fillPhone() {
        FakePhone.install();
        // Only contact 1 gets data, raw contact, phone and email rows; contact 2 has just a name,
        // yet the backup still counts two contacts.
        FakePhone.row("contacts", Contacts._ID, 1, Contacts.DISPLAY_NAME, "Sara Ahmadi");
        FakePhone.row("contacts", Contacts._ID, 2, Contacts.DISPLAY_NAME, "Reza");
        FakePhone.row("data", Data.CONTACT_ID, 1, Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                CommonDataKinds.StructuredName.GIVEN_NAME, "Sara", CommonDataKinds.StructuredName.FAMILY_NAME, "Ahmadi");
        FakePhone.row("data", Data.CONTACT_ID, 1, Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                CommonDataKinds.Organization.COMPANY, "Belnetro", CommonDataKinds.Organization.TITLE, "Engineer");
        FakePhone.row("data", Data.CONTACT_ID, 1, Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                CommonDataKinds.Nickname.NAME, "Sari");
        FakePhone.row("raw_contacts", RawContacts.CONTACT_ID, 1, RawContacts.ACCOUNT_NAME, "sara@example.com", RawContacts.ACCOUNT_TYPE, "com.google");
        FakePhone.row("data/phones", CommonDataKinds.Phone.CONTACT_ID, 1, CommonDataKinds.Phone.TYPE, 2, CommonDataKinds.Phone.NUMBER, "09121234567");
        FakePhone.row("data/emails", CommonDataKinds.Email.CONTACT_ID, 1, CommonDataKinds.Email.TYPE, 1, CommonDataKinds.Email.ADDRESS, "sara@example.com");
        // Maps the number shared by both messages and the call to a name; the first test reads it
        // back as the sender name on message 10.
        FakePhone.row("phone_lookup", "number", "09121234567", Data.DISPLAY_NAME, "Sara Ahmadi");
        // Both messages are in thread 1 and differ only in id, date, body and type, 1 and 2.
        FakePhone.row("sms", "_id", 10, "thread_id", 1, "address", "09121234567", "date", "1700000000000", "body", "Hello", "type", "1", "read", "1", "seen", "1");
        FakePhone.row("sms", "_id", 11, "thread_id", 1, "address", "09121234567", "date", "1700000100000", "body", "Bye", "type", "2", "read", "1", "seen", "1");
        FakePhone.row("calls", CallLog.Calls._ID, 5, CallLog.Calls.NUMBER, "09121234567", CallLog.Calls.DATE, 1700000200000L,
                CallLog.Calls.DURATION, 60, CallLog.Calls.TYPE, 1, CallLog.Calls.NEW, 0);
        FakePhone.row("events", CalendarContract.Events._ID, 7, CalendarContract.Events.CALENDAR_ID, 1, CalendarContract.Events.TITLE, "Meeting",
                CalendarContract.Events.DTSTART, "1700000300000", CalendarContract.Events.DTEND, "1700003900000");
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        SignIn.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR);
        fillPhone();
        // Signed in and registered, as BaseActivity leaves it before MainActivity backs up.
        phone = "0936" + (System.nanoTime() % 10000000L);
        // The phone built above from nanoTime % 10000000 has up to seven digits after 0936, for
        // example 09361234567 for a remainder of 1234567, and is not zero padded, so it can be
        // shorter; it varies between tests, so each test most likely signs in a new account.
        token = SignIn.session(app, phone, SignIn.ANDROID_ID);
        // A one-element array, since the anonymous listener can only write to an effectively final
        // variable; onError leaves it false, so a failed registration shows up in the assertTrue
        // below.
        final boolean[] registered = new boolean[1];
        new AccountRegistrar().start(Robolectric.buildActivity(Activity.class).setup().get(), false, true, AppConstants.apiConfig,
                new AccountRegistrar.AccountListener() {
                    public void onSuccess(String provider, String identity) {
                        registered[0] = true;
                    }

                    public void onError(Exception exception) {
                    }
                });
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return registered[0];
            }
        });
        assertTrue(registered[0]);
        // A timestamp name keeps each test's backup database and uploaded zip apart from earlier
        // ones.
        name = System.currentTimeMillis() + ".db";
    }

    /**
     * Builds an uploader over a new BackupDatabase called name, so changing name before the call,
     * as the last test does, gives a separate backup; the version code goes in as a string along
     * with the test's phone and token.
     */
    private BackupUploader uploader(Outcome outcome) {
        return new BackupUploader(app, new BackupDatabase(app, name), outcome, false, false, false,
                DeviceIdProvider.getVersionCode(app) + "", phone, token, AppConstants.apiConfig);
    }

    /** The uploaded backup, unzipped and decrypted with the account's key, opened as restore opens it. */
    private BackupDatabase uploadedBackup() throws Exception {
        // The server keeps the upload in the user's webdav/mobile folder as name.zip, whose single
        // entry named name is the encrypted database.
        File zip = new File(server.userDir(phone), "webdav/mobile/" + name + ".zip");
        assertTrue(zip.isFile());
        File out = Files.createTempDirectory("restore").toFile();
        new ZipFile(zip).extractAll(out.getPath());
        File encrypted = new File(out, name);
        // Decrypts with the AES code in BackupPreferences, so the key the uploader used must still
        // be stored there; the plain bytes are written next to the file as plain-name and opened
        // through the three-argument BackupDatabase constructor.
        byte[] plain = AesCipher.decrypt(Files.readAllBytes(encrypted.toPath()), BackupPreferences.getInstance(app).getAesCode());
        File db = new File(out, "plain-" + name);
        Files.write(db.toPath(), plain);
        return new BackupDatabase(app, name, db.getPath());
    }

    /** The newest backup as the backup service lists it. */
    public static Backup listedBackup(String phone, String token) throws Exception {
        // Filled from the Retrofit callback; onFailure leaves it null, so the idling below waits
        // until a body arrives.
        final BaseResponse[] list = new BaseResponse[1];
        ApiClient.getInstance().getBackupHistory(phone, token, null, "10", null, null, null, null, null, null, new Callback<BaseResponse>() {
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
        // Takes the first device and its first backup; each test that calls this has made one
        // backup for its account, so that entry is the one it made.
        return list[0].getData().getDevices().get(0).getBackupArrayList().get(0);
    }

    @Test
    public void backupIsReadEncryptedUploadedAndRegistered() throws Exception {
        Outcome outcome = new Outcome();
        uploader(outcome).startBackup();
        assertNull(outcome.await().error);
        assertTrue(outcome.summary.startsWith(app.getString(R.string.backup_from_for_gold_user)));

        // Each of the phone's rows is checked in the decrypted copy the server stored, including
        // the name parts, nickname and company from contact 1's data rows and the sender name
        // looked up for message 10.
        BackupDatabase backup = uploadedBackup();
        List<Contact> contacts = backup.getContactDao().queryForAll();
        assertEquals(2, contacts.size());
        Contact sara = backup.getContactDao().queryForId(1);
        assertEquals("Sara Ahmadi", sara.getName());
        assertEquals("Ahmadi", sara.getFamilyName());
        assertEquals("Sari", sara.getNickeName());
        assertEquals("Belnetro", sara.getCompanyName());
        assertEquals("Engineer", sara.getJobTitle());
        assertEquals("09121234567", sara.getPhoneArrayList().get(0).getValue());
        assertEquals("sara@example.com", sara.getEmailArrayList().get(0).getValue());
        assertEquals("Hello", backup.getSmsDao().queryForId(10).getBody());
        assertEquals("Sara Ahmadi", backup.getSmsDao().queryForId(10).getName());
        assertEquals(60, backup.getCallLogDao().queryForId(5).getDuration());
        assertEquals(1, backup.getCalenderDao().countOf());
        assertEquals("Meeting", backup.getCalenderDao().queryForAll().get(0).getTitle());
        assertEquals(1, backup.getSettingDao().countOf());

        // The service's record must agree with the file: the path /mobile/name, the same counts as
        // the phone's rows, and the encrypted flag.
        Backup listed = listedBackup(phone, token);
        assertEquals("/mobile/" + name, listed.getFilePath());
        assertEquals(2, listed.getContactCount());
        assertEquals(2, listed.getSmsCount());
        assertEquals(1, listed.getCallLogCount());
        assertEquals(1, listed.getCalenderCount());
        assertEquals(1, listed.getSettingCount());
        assertTrue(listed.isEncrypted());
    }

    @Test
    public void disabledCategoryIsNotRead() throws Exception {
        BackupPreferences.getInstance(app).setCallLogBackup(false);
        Outcome outcome = new Outcome();
        uploader(outcome).startBackup();
        assertNull(outcome.await().error);
        // FakePhone.queried shows the disabled call log table was never read while the calendar
        // table was, and both the file and the listing carry zero calls.
        assertFalse(FakePhone.queried.contains("calls"));
        assertTrue(FakePhone.queried.contains("events"));
        assertEquals(0, uploadedBackup().getCallLogDao().countOf());
        assertEquals(0, listedBackup(phone, token).getCallLogCount());
    }

    @Test
    public void callLogWithoutItsPermissionFailsTheBackup() throws Exception {
        // Only READ_CALL_LOG is revoked while call log backup stays on, so reading fails and
        // nothing reaches the server.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        Outcome outcome = new Outcome();
        uploader(outcome).startBackup();
        assertEquals(app.getString(R.string.errorWhenCreateBackupFile), outcome.await().error);
        assertTrue(server.backup().backups(phone).isEmpty());
    }

    @Test
    public void uploadNotAllowedOnThisNetworkUploadsNothing() throws Exception {
        // Wi-Fi only, and the phone is on mobile data.
        BackupPreferences.getInstance(app).setUploadNetworkMode(0);
        Outcome outcome = new Outcome();
        uploader(outcome).startBackup();
        assertEquals(app.getString(R.string.checkUploadSettingAndTryAgain), outcome.await().error);
        assertFalse(new File(server.userDir(phone), "webdav/mobile/" + name + ".zip").exists());
        assertTrue(server.backup().backups(phone).isEmpty());
    }

    @Test
    public void retryAfterAFailedUploadSendsABackupThatDecrypts() throws Exception {
        // The storage session has expired, so the first upload is refused.
        String storageToken = server.backup().addDevice(phone, SignIn.ANDROID_ID, "Pixel");
        // The device token is added for the account, set as the session token and then invalidated
        // on the server, so the first upload is refused and reports its file.
        SessionStore.setToken(storageToken);
        server.invalidateToken(storageToken);
        Outcome outcome = new Outcome();
        BackupUploader uploader = uploader(outcome);
        uploader.startBackup();
        assertEquals(app.getString(R.string.errorWhenUploadFile), outcome.await().error);
        assertNotNull(outcome.failed);

        // Restoring the account's own token and clearing both Outcome fields lets await wait for
        // the retry's result; uploadFile is handed the file the failed run reported.
        SessionStore.setToken(token);
        outcome.error = null;
        outcome.summary = null;
        uploader.uploadFile(outcome.failed);
        assertNull(outcome.await().error);
        // The retried upload still decrypts to both contacts and is listed under the same path.
        assertEquals(2, uploadedBackup().getContactDao().countOf());
        assertEquals("/mobile/" + name, listedBackup(phone, token).getFilePath());
    }

    @Test
    public void networkChangeUploadsAPendingBackup() throws Exception {
        // A backup made while uploads were not allowed waits in the local database.
        BackupPreferences.getInstance(app).setUploadNetworkMode(0);
        Outcome outcome = new Outcome();
        uploader(outcome).startBackup();
        // With mode 0 the backup is made but not uploaded; saving the failed file in
        // DatabaseHelper leaves it pending, and mode 2 then lets the upload go ahead.
        LocalBackupFile pending = outcome.await().failed;
        final DatabaseHelper local = new DatabaseHelper(app);
        local.getLocalBackupFileDao().create(pending);
        BackupPreferences.getInstance(app).setUploadNetworkMode(2);
        // An earlier notice under the id that the sync notice takes is replaced by it.
        NotificationItem earlier = new NotificationItem(1, "Earlier", "An earlier notice");
        // The earlier notice is stored under the pending backup's id, the id the sync notice uses.
        earlier.setNotifId(pending.getId());
        local.getMessageDao().create(earlier);

        // The connectivity broadcast is delivered on the main looper, hence the idle; the receiver
        // must have started SyncOfflineBackupFileService, which is built with that same intent and
        // given start id 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncOfflineBackupFileService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncOfflineBackupFileService.class, started).create().startCommand(0, 1);
        // The DAO call can throw, so an exception counts as not done yet; the wait ends once the
        // sync has removed the pending row.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                try {
                    return local.getLocalBackupFileDao().countOf() == 0;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        assertEquals(0, local.getLocalBackupFileDao().countOf());
        // One backup on the server, a notification posted under the pending id, and that id's
        // message retitled periodicBackup with the count still 1, so the earlier notice was
        // replaced rather than added to.
        assertEquals(Collections.singletonList("/mobile/" + name), server.backup().backups(phone));
        assertEquals(2, uploadedBackup().getContactDao().countOf());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(pending.getId()));
        assertEquals(app.getString(R.string.periodicBackup),
                local.getMessageDao().queryBuilder().where().eq("id", pending.getId()).queryForFirst().getTitle());
        assertEquals(1, local.getMessageDao().countOf());
    }

    @Test
    public void syncStartedAgainWhileUploadingUploadsEachBackupOnce() throws Exception {
        BackupPreferences.getInstance(app).setUploadNetworkMode(0);
        final DatabaseHelper local = new DatabaseHelper(app);
        // The array is built from the original name before the loop runs, so the backups are 1name
        // and 2name, for example 11700000000000.db and 21700000000000.db; name ends as the second
        // one.
        for (String n : new String[]{"1" + name, "2" + name}) {
            name = n;
            Outcome outcome = new Outcome();
            uploader(outcome).startBackup();
            local.getLocalBackupFileDao().create(outcome.await().failed);
        }
        BackupPreferences.getInstance(app).setUploadNetworkMode(2);
        // The Done reads left[0] on every check, so lowering it from 1 to 0 makes the same
        // condition wait first for one upload and then for both.
        final long[] left = {1};
        SignIn.Done uploaded = new SignIn.Done() {
            public boolean done() {
                try {
                    return local.getLocalBackupFileDao().countOf() == left[0];
                } catch (Exception e) {
                    return false;
                }
            }
        };
        ServiceController<SyncOfflineBackupFileService> sync = Robolectric.buildService(SyncOfflineBackupFileService.class).create().startCommand(0, 1);
        SignIn.idleUntil(uploaded);
        // The first backup's notice is tapped while the second one uploads.
        sync.startCommand(0, 2);
        // The second startCommand, with start id 2, came while the second backup was still
        // pending; now wait until no pending rows remain.
        left[0] = 0;
        SignIn.idleUntil(uploaded);
        assertEquals(0, local.getLocalBackupFileDao().countOf());
        // Two backups, not three, so starting the sync again did not upload either backup twice.
        assertEquals(2, server.backup().backups(phone).size());
    }
}
