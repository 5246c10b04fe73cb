/*
 * Exercises the settings screens under Robolectric: the backup-category switches, the settings
 * page's switches, choice dialogs and navigation rows, logout, the keep-files choice and the
 * update check. setUp starts LocalServer and signs in through PeriodicBackupTest.signedIn, which
 * returns the phone and the token. Tests that need premium features call gold() first so that the
 * server and the cached state agree. Alarms are read from the shadow AlarmManager, and dialogs
 * from ShadowDialog and ShadowAlertDialog. Asynchronous work is waited on with SignIn.idleUntil,
 * or by idling the main looper.
 */
package tech.belnetro.abrino.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import java.util.Calendar;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.backup.activity.ActiveSessionActivity;
import tech.belnetro.abrino.backup.activity.BackupSettingActivity;
import tech.belnetro.abrino.backup.activity.FaqActivity;
import tech.belnetro.abrino.backup.activity.HelpPageActivity;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.PassCodeActivity;
import tech.belnetro.abrino.backup.activity.PeriodicBackupActivity;
import tech.belnetro.abrino.backup.activity.SettingActivity;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackup;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.backupRestore.BackupUploaderTest;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.services.ClearCacheService;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    LocalServer server;
    Application app;
    BackupPreferences prefs;
    /**
     * These are the two entries signedIn returns, in that order; token is later used to list
     * backups and to check that logout ends the session on the server.
     */
    String phone, token;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        String[] user = PeriodicBackupTest.signedIn(server, app);
        phone = user[0];
        token = user[1];
        prefs = BackupPreferences.getInstance(app);
    }

    private ShadowAlarmManager alarms() {
        // The shadow records every alarm the app has scheduled, so tests can count them or peek at
        // the next one.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** A gold user whose account state the app has already fetched. */
    private void gold() {
        // Both sides are set: the server, so requests are handled as gold, and the preference the
        // screens read locally.
        server.setAccountLevel(phone, "GOLD");
        prefs.setUserState("GOLD");
    }

    private static SwitchCompat categorySwitch(Activity screen, int row) {
        // The main looper is idled first so the RecyclerView binds its rows, because
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out. The
        // tests treat row 0 as messages and row 1 as contacts.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rclBackupSetting);
        return (SwitchCompat) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switchOnOf);
    }

    private static String lastBackupDate(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtLastBackupDate)).getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Picks a row's dialog item. */
    private static void choose(Activity screen, int row, int item) {
        // clickOnItem takes the item's index in the list dialog, and the tests expect the matching
        // preference to store that same index.
        screen.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void backupSettingsBackUpWithoutASwitchedOffCategory() throws Exception {
        gold();
        BackupSettingActivity screen = Robolectric.buildActivity(BackupSettingActivity.class).setup().get();
        // A fresh install has no backup yet, which the screen shows as "-".
        assertEquals("-", lastBackupDate(screen));
        // Switching off row 0 turns message backup off, so the backup below should hold no
        // messages.
        categorySwitch(screen, 0).performClick();
        assertFalse(prefs.isMessageBackup());

        screen.findViewById(R.id.fabBackup).performClick();
        // The confirmation names the chosen categories joined by the "and" string; contacts
        // followed by call log must appear in it.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.contact_list) + " "
                + app.getString(R.string.and) + " " + app.getString(R.string.calllog_list) + " "));
        // txtTryAgain confirms here, and the backup then runs until a MessageDialog reports the
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTryAgain).performClick();
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() instanceof MessageDialog;
            }
        });
        // The server must hold exactly one backup, with no messages and one contact.
        assertEquals(1, server.backup().backups(phone).size());
        Backup backup = BackupUploaderTest.listedBackup(phone, token);
        assertEquals(0, backup.getSmsCount());
        assertEquals(1, backup.getContactCount());

        // A newly opened screen reads the last backup date again, which now includes the current
        // year.
        screen = Robolectric.buildActivity(BackupSettingActivity.class).setup().get();
        assertTrue(lastBackupDate(screen).contains("" + Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Test
    public void basicAccountSwitchesOnlyContacts() throws Exception {
        BackupSettingActivity screen = Robolectric.buildActivity(BackupSettingActivity.class).setup().get();
        // One status check at launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Row 0 is refused on a basic account: the switch stays off, the preference stays false,
        // and the limitation message is shown.
        SwitchCompat sms = categorySwitch(screen, 0);
        sms.performClick();
        assertFalse(sms.isChecked());
        assertFalse(prefs.isMessageBackup());
        assertEquals(app.getString(R.string.basic_user_sms_limitation_msg), dialogText(ShadowDialog.getLatestDialog()));

        // Row 1 stays switchable on a basic account, so one click turns contact backup off.
        categorySwitch(screen, 1).performClick();
        assertFalse(prefs.isContactBackup());
    }

    @Test
    public void settingsSwitchesChoicesAndRows() throws Exception {
        gold();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.switchConfirmatioBeforeBackup).performClick();
        assertFalse(prefs.isConfirmationBeforeBackup());
        screen.findViewById(R.id.switchDoBackupBeforeRestore).performClick();
        assertFalse(prefs.isDoBackupBeforeRestore());
        // Turning auto backup off cancels every alarm; turning it back on schedules one whose
        // pending intent targets PeriodicBackup.
        screen.findViewById(R.id.switchOnOfAutoBackup).performClick();
        assertFalse(prefs.isAutoBackup());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        screen.findViewById(R.id.switchOnOfAutoBackup).performClick();
        assertTrue(prefs.isAutoBackup());
        assertEquals(PeriodicBackup.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Each choice row opens a list dialog, and picking an index stores that same index in its
        // preference.
        choose(screen, R.id.linUplaodWhen, 0);
        assertEquals(0, prefs.getUploadNetworkMode());
        choose(screen, R.id.linDownloadWhen, 1);
        assertEquals(1, prefs.getDownloadWhen());
        choose(screen, R.id.linUploadAfterFail, 0);
        assertEquals(0, prefs.getUploadAfterFailure());
        choose(screen, R.id.linNotifications, 0);
        assertEquals(0, prefs.getNotificationMode());

        // Clearing the cache shows its toast at once. The update check is asynchronous and ends
        // with the up-to-date toast when the server offers nothing newer.
        screen.findViewById(R.id.linClearCache).performClick();
        assertEquals(app.getString(R.string.clearCacheSuccess), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.linCheckForUpdate).performClick();
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.appIsLastVersion));
            }
        });
        assertEquals(app.getString(R.string.appIsLastVersion), ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) screen.findViewById(R.id.txtAppVersion)).getText().toString().endsWith(DeviceIdProvider.getAppVersion(app)));

        // rows and screens are parallel arrays: each row must start the screen at the same index,
        // and the started intents are read one click at a time.
        int[] rows = {R.id.linBackupTiming, R.id.linActiveDevice, R.id.linFAQ, R.id.linHelp, R.id.linPassCode};
        Class<?>[] screens = {PeriodicBackupActivity.class, ActiveSessionActivity.class, FaqActivity.class, HelpPageActivity.class, PassCodeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // The privacy row opens the policy address from a string resource, not the in-app screen.
        screen.findViewById(R.id.linPrivacyPolicy).performClick();
        assertEquals(app.getString(R.string.abrino_privacyPolicy_url), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndCancelsTheAlarms() throws Exception {
        // With the help page marked as seen, the launch goes straight to MainActivity.
        prefs.setUserSeeHelpPage(true);
        // A cache-clearing alarm at a 7-day interval is scheduled before launch, and MainActivity
        // is then expected to show two scheduled alarms, this one included.
        PeriodicBackupAlarms.scheduleCacheClearing(app, 7 * AlarmManager.INTERVAL_DAY);
        final Host host = new Host();
        host.launch();
        MainActivity main = host.waitFor(MainActivity.class);
        assertEquals(2, alarms().getScheduledAlarms().size());
        main.findViewById(R.id.linSetting).performClick();
        SettingActivity settings = host.waitFor(SettingActivity.class);
        settings.findViewById(R.id.linLogout).performClick();
        // Confirms the logout alert; host.run then waits until no activity is on top.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(new Host.Done() {
            public boolean done() {
                return host.top() == null;
            }
        });
        assertNull(host.top());
        // After logout the local token is null, the server maps the old token to no user, every
        // alarm is gone, and auto backup is off.
        assertNull(SessionPrefs.getInstance(app).getToken());
        assertNull(server.userOf(token));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(prefs.isAutoBackup());
        Intent started;
        // Drains the started services in order until ClearCacheService turns up; if it never
        // started, the loop ends on null and the line after it fails.
        while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(ClearCacheService.class.getName())) {
        }
        assertEquals(ClearCacheService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void keepFilesChoiceStaysWithItsClearingAlarm() throws Exception {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Index 2 schedules a clearing alarm that repeats every 7 days; index 0 then leaves no
        // alarm scheduled.
        choose(screen, R.id.linKeepFiles, 2);
        assertEquals(2, prefs.getKeepFileTime());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().interval);
        choose(screen, R.id.linKeepFiles, 0);
        assertEquals(0, prefs.getKeepFileTime());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void checkForUpdateShowsBlockedAndForcedUpdate() throws Exception {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The server forces an update for the app's own version code, so the check shows a dialog
        // whose message starts with the text given here.
        server.backup().forceUpdate(DeviceIdProvider.getVersionCode(app), "Update now", "https://example.com/app.apk");
        screen.findViewById(R.id.linCheckForUpdate).performClick();
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null;
            }
        });
        // Cleared after the dialog appears, so the second check below is not answered with the
        // forced update.
        server.backup().clearForceUpdate(DeviceIdProvider.getVersionCode(app));
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("Update now"));

        // Blocking this phone's device id makes the check on a newly opened settings screen end in
        // a MessageDialog carrying the blocked-user message.
        server.backup().blockDevice(phone, SignIn.ANDROID_ID);
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.linCheckForUpdate).performClick();
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() instanceof MessageDialog;
            }
        });
        assertEquals(app.getString(R.string.userIsBlock), dialogText(ShadowDialog.getLatestDialog()));
    }
}
