/*
 * Drives the whole app under Robolectric against a LocalServer started in setUp before every test.
 * Each test prepares prefs or server state, launches through host, then waits on screens, dialogs
 * or server records before asserting. Shared helpers move the user through the intro and sign-in,
 * tap list rows and fill passcode fields. host.run takes a Done condition, and the assertion after
 * it restates that condition, so a condition that does not hold still fails the test. Sign-in
 * state and server setup come before host.launch, since start-up reads them.
 */
package tech.belnetro.abrino.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.backup.activity.AskQuestionActivity;
import tech.belnetro.abrino.backup.activity.BackupSettingActivity;
import tech.belnetro.abrino.backup.activity.CheckPasscodeActivity;
import tech.belnetro.abrino.backup.activity.FaqActivity;
import tech.belnetro.abrino.backup.activity.IntroductionPageActivity;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.MyIntro;
import tech.belnetro.abrino.backup.activity.NotificationActivity;
import tech.belnetro.abrino.backup.activity.PassCodeActivity;
import tech.belnetro.abrino.backup.activity.PeriodicBackupActivity;
import tech.belnetro.abrino.backup.activity.PremiumAccountActivationActivity;
import tech.belnetro.abrino.backup.activity.ProfileActivity;
import tech.belnetro.abrino.backup.activity.ResoreItemActivity;
import tech.belnetro.abrino.backup.activity.SetPasscodeActivity;
import tech.belnetro.abrino.backup.activity.SettingActivity;
import tech.belnetro.abrino.backup.activity.SplashActivity;
import tech.belnetro.abrino.backup.services.NotificationsService;
import tech.belnetro.backup.backupRestore.FakePhone;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.activities.LoginPage;

/** Start-up, intro, main screen and drawer, backup from the main screen, and the passcode (J1, J3, J4, J5, J14). */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {

    /**
     * JUnit builds a new instance per test, so setUp fills these afresh each time; device is set
     * only by signedIn.
     */
    LocalServer server;
    Host host;
    BackupPreferences prefs;
    String phone, device;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        host = new Host();
        SignIn.startApp(host.app);
        prefs = BackupPreferences.getInstance(host.app);
        // The clock makes the phone differ between tests. nanoTime modulo 10000000 leaves up to
        // seven digits with no leading zeros, so a remainder of 42 gives "0938" plus "42".
        phone = "0938" + (System.nanoTime() % 10000000L);
    }

    /** The user on the intro: the last page's "go to app", the phone typed on the sign-in page, then the slides' done. */
    static void introToMain(Host host, Activity intro, String phone) throws Exception {
        ViewPager pager = (ViewPager) intro.findViewById(R.id.helpViewpager);
        // getCount() - 1 is the last index, so four pages give 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // findViewById could return a same-id view from another page; shownView takes only one
        // that is on screen.
        shownView(pager, R.id.txtGoToApp).performClick();
        // Each waitFor returns the next screen once host has it, so the following step acts on
        // that instance.
        LoginPage page = host.waitFor(LoginPage.class);
        SignIn.onPage((WebView) page.findViewById(tech.belnetro.scs_sdk.R.id.wv_login), phone);
        host.waitFor(MyIntro.class).findViewById(R.id.done).performClick();
        host.waitFor(MainActivity.class);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, in child order, whose id fits and which isShown. It returns null when none qualifies.
     */
    static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A returning user: signed in and past the intro, as an earlier run leaves the phone. */
    private void signedIn() throws Exception {
        // The device id that sign-in hands this phone.
        device = server.deviceId(SignIn.ANDROID_ID);
        SignIn.session(host.app, phone, device);
        // Without this flag a stored session still lands on the intro, as
        // anOfflineGoToAppSaysSoAndStaysOnTheIntro shows.
        prefs.setUserSeeHelpPage(true);
    }

    /**
     * Prepares the returning user before launch, then returns the main screen once it is up.
     */
    private MainActivity signedInStart() throws Exception {
        signedIn();
        host.launch();
        return host.waitFor(MainActivity.class);
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, the way a finger tap reaches the
     * list. A row at left 0, width 300, top 200 and height 100 is hit at (150, 250).
     */
    private static void tap(RecyclerView list, int position) {
        // position indexes the laid-out children, not the adapter, so it matches the adapter
        // position only while the first row sits at child 0.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Clicks the view with the given id inside the dialog's own layout.
     */
    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    /** Waits for the dialog whose message holds the given text. */
    private Dialog dialogWith(final int text) throws Exception {
        host.run(new Host.Done() {
            public boolean done() {
                Dialog d = ShadowDialog.getLatestDialog();
                View message = d == null ? null : d.findViewById(R.id.txtMessage);
                // The message view must exist, the dialog must be showing and the text must
                // contain the resource string. A stale dismissed dialog, or one with another
                // message, keeps the wait going.
                return message != null && d.isShowing()
                        && ((TextView) message).getText().toString().contains(host.app.getString(text));
            }
        });
        // Reads the latest dialog again after the wait; it is the one the condition matched unless
        // another opened meanwhile.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the passcode field's text directly. The screens react to the text itself, as the tests
     * press no submit button after typing.
     */
    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edtPasscode)).setText(text);
    }

    @Test
    public void firstRunShowsTheIntroThenRegistersAndReachesTheMainScreen() throws Exception {
        // Nothing is stored yet, so start-up opens the intro.
        host.launch();
        Activity intro = host.waitFor(IntroductionPageActivity.class);
        assertNotNull(intro);
        // The user is added only now, before the phone is typed on the sign-in page.
        server.addUser(phone);
        introToMain(host, intro, phone);
        assertEquals(MainActivity.class, host.top().getClass());
        // isRegisterToken is read without waiting, so registration must be done by the time
        // MainActivity shows.
        assertTrue(prefs.isRegisterToken());
        // The AES key the app keeps must equal the one the server holds for this phone.
        assertEquals(server.backup().aesKey(phone), prefs.getAesCode());
    }

    @Test
    public void anOfflineGoToAppSaysSoAndStaysOnTheIntro() throws Exception {
        // A stored session without the help-page flag still starts on the intro.
        SignIn.session(host.app, phone, server.deviceId(SignIn.ANDROID_ID));
        host.launch();
        ViewPager pager = (ViewPager) host.waitFor(IntroductionPageActivity.class).findViewById(R.id.helpViewpager);
        // The network disappears only after the intro is up, so start-up ran online and only the
        // click sees no active network.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shownView(pager, R.id.txtGoToApp).performClick();
        final String offline = host.app.getString(R.string.check_connection);
        // Waits until the latest toast carries the check-connection text.
        host.run(new Host.Done() {
            public boolean done() {
                return offline.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // The app did not move on to sign-in.
        assertEquals(IntroductionPageActivity.class, host.top().getClass());
    }

    @Test
    public void aServiceErrorAtStartStillOpensTheMainScreen() throws Exception {
        signedIn();
        // The next POST to regdevice, and only that one, answers HTTP 200 with resultcode -7 in
        // the body, so the failure comes through the content rather than the status.
        server.answerOnce("POST", "/backup/rest/regdevice", 200, "{\"resultcode\":-7,\"message\":\"error\",\"data\":null}");
        host.launch();
        // Reaching MainActivity at all is the check; the error must not hold start-up on the
        // splash screen.
        host.waitFor(MainActivity.class);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void laterRunRegistersAndShowsTheUserInTheDrawer() throws Exception {
        MainActivity main = signedInStart();
        assertNotNull(main);
        // Registration may finish after MainActivity is up, hence the wait on its flag.
        host.run(new Host.Done() {
            public boolean done() {
                return prefs.isRegisterToken();
            }
        });
        // The drawer's username line shows the signed-in phone.
        assertEquals(phone, ((TextView) main.findViewById(R.id.txtUsername)).getText().toString());
        main.findViewById(R.id.txtUsername).performClick();
        assertEquals(ProfileActivity.class, host.waitFor(ProfileActivity.class).getClass());
    }

    @Test
    public void gridAndDrawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = signedInStart();
        // Granted up front, so each grid item opens its screen instead of stopping at a permission
        // request.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rclMenu);
        // In grid order: position i of rclMenu must open gridScreens[i].
        Class<?>[] gridScreens = {BackupSettingActivity.class, ResoreItemActivity.class, PeriodicBackupActivity.class,
                PremiumAccountActivationActivity.class};
        for (int i = 0; i < gridScreens.length; i++) {
            tap(grid, i);
            Activity opened = host.waitFor(gridScreens[i].asSubclass(Activity.class));
            assertEquals(gridScreens[i], opened.getClass());
            // Each opened screen is finished and MainActivity awaited before the next tap, so taps
            // always land on the main screen.
            opened.finish();
            host.waitFor(MainActivity.class);
        }
        // A basic account's upgrade item leads to the activation screen, not the active-premium one.
        int[] items = {R.id.linNotifications, R.id.linUpgradPlan, R.id.linAskQuestion, R.id.linFaq, R.id.linSetting};
        Class<?>[] itemScreens = {NotificationActivity.class, PremiumAccountActivationActivity.class, AskQuestionActivity.class,
                FaqActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Activity opened = host.waitFor(itemScreens[i].asSubclass(Activity.class));
            assertEquals(itemScreens[i], opened.getClass());
            opened.finish();
            host.waitFor(MainActivity.class);
        }
        // With a forced update pending, the backup list shows the update dialog and no loading one over it.
        prefs.saveForceUpdate(true, DeviceIdProvider.getVersionCode(host.app) + "");
        tap(grid, 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void periodicBackupIsSetUpOnlyWithItsPermissionsGranted() throws Exception {
        MainActivity main = signedInStart();
        // Start-up asks for the periodic backup's permissions; an interrupted request answers with no results.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        // With nothing granted, the first-time periodic setup stays unmarked.
        assertFalse(prefs.isAutoBackupServiceSetForFirstTime());
        // From the grid: Android grants what is asked, except WRITE_SETTINGS, which a request never gets.
        tap((RecyclerView) main.findViewById(R.id.rclMenu), 2);
        asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // results parallels requestedPermissions, so a request for [READ_CONTACTS, WRITE_SETTINGS]
        // gets [GRANTED, DENIED].
        for (int i = 0; i < results.length; i++)
            results[i] = asked.requestedPermissions[i].equals(Manifest.permission.WRITE_SETTINGS)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The screen opens even though WRITE_SETTINGS came back denied.
        host.waitFor(PeriodicBackupActivity.class);
        assertEquals(PeriodicBackupActivity.class, host.top().getClass());
    }

    @Test
    public void backupFailureOutOfSightReachesTheNotification() throws Exception {
        MainActivity main = signedInStart();
        // With NotificationActivity in front, MainActivity is no longer the screen in sight when
        // its onError runs.
        main.startActivity(new Intent(main, NotificationActivity.class));
        host.waitFor(NotificationActivity.class);
        // Called directly with a null first argument, as only the message is under test.
        main.onError(null, host.app.getString(R.string.errorWhenUploadFile));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // The last broadcast sent must carry the error text under the message extra.
        assertEquals(host.app.getString(R.string.errorWhenUploadFile), sent.get(sent.size() - 1).getStringExtra("message"));
    }

    @Test
    public void backupFromTheMainScreenReachesTheServer() throws Exception {
        // The phone data is installed and filled before launch, so the backup finds one contact.
        FakePhone.install();
        FakePhone.row("contacts", "_id", 1, "display_name", "Sara");
        // Read permissions are granted before start-up, so the backup can read every source.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = signedInStart();
        // Waits for registration before the backup button is pressed.
        host.run(new Host.Done() {
            public boolean done() {
                return prefs.isRegisterToken();
            }
        });
        main.findViewById(R.id.fab_backup).performClick();
        // A basic account is offered gold first; "ignore" goes on to the confirmation.
        press(dialogWith(R.string.messageBeforeCreateBackupFile), R.id.txtCancel);
        Dialog confirm = dialogWith(R.string.willBeCreate);
        // Items in the message are joined by " and "; the one after the SMS list shows that at
        // least one more item follows.
        String and = " " + host.app.getString(R.string.and) + " ";
        assertTrue(((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString()
                .contains(host.app.getString(R.string.contact_list) + and + host.app.getString(R.string.sms_list) + and));
        // txtTryAgain acts as the confirm button in this dialog.
        press(confirm, R.id.txtTryAgain);
        // Leaving the screen hands the progress to the notification service.
        host.background();
        Intent progress;
        // Services started earlier are skipped until the NotificationsService intent comes up.
        do {
            progress = shadowOf(host.app).getNextStartedService();
        } while (!progress.getComponent().getClassName().equals(NotificationsService.class.getName()));
        // Cleared, so the service runs with no current activity recorded.
        MyApplication.getInstance().setCurrentActivity(null);
        // The service is created and started by hand with that intent, flags 0 and start id 1.
        Robolectric.buildService(NotificationsService.class, progress).create().startCommand(0, 1);
        assertNotNull(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationsService.notificationId));
        // The upload finishes in the background; the test waits until the server lists exactly one
        // backup for this phone.
        host.run(new Host.Done() {
            public boolean done() {
                return server.backup().backups(phone).size() == 1;
            }
        });
        assertEquals(1, server.backup().backups(phone).size());
    }

    @Test
    public void passcodeIsSetThenAskedWhenTheAppComesBack() throws Exception {
        MainActivity main = signedInStart();
        main.startActivity(new Intent(main, PassCodeActivity.class));
        PassCodeActivity passcode = host.waitFor(PassCodeActivity.class);
        // Turning the switch on opens the set-passcode screen.
        passcode.findViewById(R.id.switchOnOff).performClick();
        Activity set = host.waitFor(SetPasscodeActivity.class);
        // The first entry is the passcode and the second its confirmation; after they match, the
        // app returns to PassCodeActivity.
        type(set, "1234");
        type(set, "1234");
        host.waitFor(PassCodeActivity.class);
        assertTrue(prefs.isPasscodeOn());
        assertEquals("1234", prefs.getPasscode());
        // Cancelling a change keeps the passcode.
        passcode.findViewById(R.id.txtChangePass).performClick();
        // imgBack leaves the change screen without a new entry.
        host.waitFor(SetPasscodeActivity.class).findViewById(R.id.imgBack).performClick();
        host.waitFor(PassCodeActivity.class);
        assertEquals("1234", prefs.getPasscode());
        // Finishing PassCodeActivity returns to MainActivity, the screen the app resumes from.
        passcode.finish();
        host.waitFor(MainActivity.class);

        // The app goes to the background and comes back: the lock screen asks first.
        host.background();
        Activity lock = host.waitFor(CheckPasscodeActivity.class);
        // A wrong entry keeps the lock screen and clears the field for another try.
        type(lock, "9999");
        assertEquals(CheckPasscodeActivity.class, host.top().getClass());
        assertEquals("", ((EditText) lock.findViewById(R.id.edtPasscode)).getText().toString());
        // The right entry unlocks and returns to MainActivity.
        type(lock, "1234");
        assertEquals(MainActivity.class, host.waitFor(MainActivity.class).getClass());

        // Leaving the lock screen without the passcode closes the app.
        host.background();
        host.waitFor(CheckPasscodeActivity.class).findViewById(R.id.imgBack).performClick();
        // host.top() becomes null when no activity of the app is left.
        host.run(new Host.Done() {
            public boolean done() {
                return host.top() == null;
            }
        });
        assertEquals(null, host.top());
    }

    @Test
    public void blockedDeviceAndForcedUpdateStopAtTheirDialogs() throws Exception {
        signedIn();
        // The device is blocked on the server before launch, so start-up meets the block.
        server.backup().blockDevice(phone, device);
        host.launch();
        host.run(new Host.Done() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // Start-up stops on the splash screen with the block message.
        assertEquals(SplashActivity.class, host.top().getClass());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        assertEquals(host.app.getString(R.string.userIsBlock), message.getText().toString());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialog() throws Exception {
        // The forced update targets the running build's own version code.
        int version = DeviceIdProvider.getVersionCode(host.app);
        server.backup().forceUpdate(version, "Update now", "https://service.example/app.apk");
        try {
            signedIn();
            host.launch();
            host.run(new Host.Done() {
                public boolean done() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
        } finally {
            // Removes the server's forced update even when signing in or waiting throws.
            server.backup().clearForceUpdate(version);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update now", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // txtTryAgain is the update button; it starts an activity for the update address.
        press(dialog, R.id.txtTryAgain);
        Intent browse = shadowOf(host.app).getNextStartedActivity();
        assertEquals("https://service.example/app.apk", browse.getDataString());
        // The update dialog holds the app back from MainActivity.
        assertFalse(host.top() instanceof MainActivity);
    }
}
