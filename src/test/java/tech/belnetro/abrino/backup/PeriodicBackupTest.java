/*
 * Tests the scheduled-backup path end to end against a LocalServer started fresh for each test.
 * setUp signs in and registers a new account on a phone holding one contact and one message. Each
 * test then sets frequencies and days in BackupPreferences. fireAlarm arms and fires the alarm
 * through ShadowAlarmManager and runs the PeriodicBackup service by hand. Assertions read the
 * server's stored backups and the posted notifications. The settings screens are driven by clicks
 * on their rows and dialogs, and the alarm they arm is checked for hour, minute and repeat
 * interval.
 */
package tech.belnetro.abrino.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.ViewGroup;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.util.Calendar;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import tech.belnetro.abrino.backup.activity.PeriodicBackupActivity;
import tech.belnetro.abrino.backup.activity.PeriodicBackupTimeSetting;
import tech.belnetro.abrino.backup.periodicbackup.CancelPeriodicaBackupCreationService;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackup;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.backupRestore.BackupUploaderTest;
import tech.belnetro.backup.backupRestore.FakePhone;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.scs_sdk.account.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PeriodicBackupTest {

    LocalServer server;
    Application app;
    BackupPreferences prefs;
    String phone, token;

    /**
     * The phone after the intro: the app runs, all its permissions are granted, the phone holds
     * a contact and a message, and the user is signed in and registered. Returns {phone, token}.
     */
    static String[] signedIn(LocalServer server, Application app) throws Exception {
        // Static so that other test classes can start from the same phone. Permissions are granted
        // before FakePhone is filled and registration starts. The method waits until the
        // registrar's success callback sets the flag; onError leaves it false, so the assertion
        // fails the test.
        SignIn.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakePhone.install();
        FakePhone.row("contacts", Contacts._ID, 1, Contacts.DISPLAY_NAME, "Sara");
        FakePhone.row("sms", "_id", 10, "thread_id", 1, "address", "09121234567", "date", "1700000000000", "body", "Hello", "type", "1", "read", "1", "seen", "1");
        // The nanoTime suffix gives a new account on each run. It has no leading zeros, so a
        // remainder of 42 yields the shorter number 093742.
        String phone = "0937" + (System.nanoTime() % 10000000L);
        String token = SignIn.session(app, phone, SignIn.ANDROID_ID);
        final boolean[] registered = new boolean[1];
        new AccountRegistrar().start(app, false, true, AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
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
        return new String[]{phone, token};
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test, so the backups listed for the phone come only from this test.
        server = LocalServer.start();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        String[] user = signedIn(server, app);
        phone = user[0];
        token = user[1];
        prefs = BackupPreferences.getInstance(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Today's day in the Persian week, Saturday 1 to Friday 7. */
    private static int persianWeekday(int daysFromToday) {
        // getDayOfWeek counts Monday 1 to Sunday 7, and adding one then wrapping puts Saturday
        // first. Saturday 6 gives (6+1)%7+1 = 1, Sunday 7 gives 8%7+1 = 2, and Friday 5 gives
        // 6%7+1 = 7.
        return (LocalDate.now().plusDays(daysFromToday).getDayOfWeek().getValue() + 1) % 7 + 1;
    }

    /** SMS at the given frequency, contacts at another, the rest never. */
    private void frequencies(int sms, int contacts) {
        // The tests pair id 2 with a weekday and id 3 with a day of the month. 0 turns a kind off,
        // so only the two given kinds can be due.
        prefs.setPeriodicSmsBackupTimeId(sms);
        prefs.setPeriodicContactsBackupTimeId(contacts);
        prefs.setPeriodicCallLogBackupTimeId(0);
        prefs.setPeriodicCalenderBackupTimeId(0);
        prefs.setPeriodicSettingBackupTimeId(0);
    }

    /** The armed alarm fires, and the service it names is started as Android starts it. */
    private void fireAlarm() {
        // Arming first makes sure there is an alarm to fire. The shadow only records the service
        // start, so the service is built here and its start command is run as the platform would
        // run it.
        PeriodicBackupAlarms.scheduleBackupAlarm(app, System.currentTimeMillis());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PeriodicBackup.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PeriodicBackup.class, started).create().startCommand(0, 1);
    }

    private Notification awaitBackup() throws Exception {
        // Done when the server holds a backup and notification 1 shows text other than the start
        // message, that is, when the finished notice has replaced the starting one.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return !server.backup().backups(phone).isEmpty() && shadowOf(notifications()).getNotification(1) != null
                        && !app.getString(R.string.start_backup_creation).equals(shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
            }
        });
        // Exactly one backup, so a single alarm must not upload twice.
        assertEquals(1, server.backup().backups(phone).size());
        return shadowOf(notifications()).getNotification(1);
    }

    @Test
    public void weeklyOnAWeekdayAtATime() throws Exception {
        PeriodicBackupActivity rows = Robolectric.buildActivity(PeriodicBackupActivity.class).setup().get();
        // Tapping the SMS row opens a choice list. Item 2 is stored as id 2 and marks the setting
        // as changed by the user. Opening the row again checks that the list shows the stored
        // choice.
        rows.findViewById(R.id.linSms).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, prefs.getPeriodicSmsBackupTimeId());
        assertTrue(prefs.isUserChangePeriodicBackupSetting());
        rows.findViewById(R.id.linSms).performClick();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        rows.findViewById(R.id.linTimeSetting).performClick();
        PeriodicBackupTimeSetting time = Robolectric.buildActivity(PeriodicBackupTimeSetting.class,
                shadowOf(rows).getNextStartedActivity()).setup().get();
        time.findViewById(R.id.relEveryWeek).performClick();
        // The weekday list is zero-based and the stored day is one-based, so position 3 is stored
        // as 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(4, prefs.getPeriodicBackupDayOfWeek());
        time.findViewById(R.id.relEveryWeek).performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        // The stored time has passed today; a pick a few minutes from now is still today's.
        prefs.setPeriodicBackupTime(0, 0);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // The user taps, so no field of the picker is being typed in.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        time.findViewById(R.id.relEveryDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fragment's view holds the TimePicker as child 0 and the confirming view as
        // child 1.
        ViewGroup picker = (ViewGroup) time.getFragmentManager().findFragmentByTag("").getView();
        ((TimePicker) picker.getChildAt(0)).setHour(soon.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.getChildAt(0)).setMinute(soon.get(Calendar.MINUTE));
        picker.getChildAt(1).performClick();

        // Confirming must leave exactly one alarm, repeating daily. A trigger within the next hour
        // shows the pick was counted as today and not tomorrow.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(soon.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(soon.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime < System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR);
        assertEquals(PeriodicBackup.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Hour and minute are joined without padding, so 9:05 reads "9:5".
        assertEquals(soon.get(Calendar.HOUR_OF_DAY) + ":" + soon.get(Calendar.MINUTE), ((android.widget.TextView) time.findViewById(R.id.txtHourMinute)).getText().toString());
    }

    @Test
    public void alarmOnTheChosenWeekdayBacksUpWhatIsDue() throws Exception {
        // GOLD account, SMS at id 2 on today's Persian weekday, contacts off. The backup must hold
        // the one message and no contact.
        server.setAccountLevel(phone, "GOLD");
        frequencies(2, 0);
        prefs.setPeriodicBackupDayOfWeek(persianWeekday(0));
        fireAlarm();
        Notification notice = awaitBackup();

        Backup backup = BackupUploaderTest.listedBackup(phone, token);
        assertEquals(1, backup.getSmsCount());
        assertEquals(0, backup.getContactCount());
        String text = notice.extras.getString(Notification.EXTRA_TEXT);
        // The notice text must equal the first message the app stored with kind 2 in its own
        // database.
        assertEquals(text, new DatabaseHelper(app).getMessageDao().queryForEq("kind", 2).get(0).getMessage());
    }

    @Test
    public void basicAccountBacksUpContactsOnly() throws Exception {
        // Both kinds are at id 1, but the account keeps the level the server started it with. Only
        // the contact is backed up.
        frequencies(1, 1);
        fireAlarm();
        awaitBackup();
        Backup backup = BackupUploaderTest.listedBackup(phone, token);
        assertEquals(1, backup.getContactCount());
        assertEquals(0, backup.getSmsCount());
    }

    @Test
    public void dayThatIsNotDueDoesNothing() throws Exception {
        frequencies(2, 3);
        // Weekday and day of month both point at tomorrow, the day of month converted to the
        // Persian calendar. Neither the SMS at id 2 nor the contacts at id 3 are due today.
        prefs.setPeriodicBackupDayOfWeek(persianWeekday(1));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        prefs.setPeriodicBackupDayOfMonth(CalendarConverter.toPersian(new CalendarWrapper(tomorrow)).getDay());
        fireAlarm();
        // Five seconds of looper time give any backup a chance to start. After that there must be
        // no backup and no notification at all, not even the start notice.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(server.backup().backups(phone).isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void missingPermissionOffersToStopSmsBackups() throws Exception {
        // With READ_SMS denied, the run posts notification 2, whose first action offers to stop
        // SMS backups. The test reads it right after fireAlarm, without idling.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        frequencies(1, 1);
        fireAlarm();
        Notification notice = shadowOf(notifications()).getNotification(2);
        assertEquals(app.getString(R.string.disableSmsPeriodicBackup), notice.actions[0].title.toString());

        // Sending the action's PendingIntent only records a service start, so the cancel service
        // is run by hand. The service must set the SMS frequency to 0, flag the setting as changed
        // by the user and remove notification 2.
        notice.actions[0].actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CancelPeriodicaBackupCreationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CancelPeriodicaBackupCreationService.class, started).create().startCommand(0, 1);
        assertEquals(0, prefs.getPeriodicSmsBackupTimeId());
        assertTrue(prefs.isUserChangePeriodicBackupSetting());
        assertNull(shadowOf(notifications()).getNotification(2));
        assertTrue(server.backup().backups(phone).isEmpty());
    }

    @Test
    public void bootArmsTheAlarmAgain() throws Exception {
        // Auto backup is on and the time is 7:30. The boot broadcast must re-arm a daily alarm at
        // that hour and minute aimed at PeriodicBackup; idling lets the receiver run.
        prefs.setAutoBackup(true);
        prefs.setPeriodicBackupTime(7, 30);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(PeriodicBackup.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
