/*
 * Drives the app's secondary screens under Robolectric against a LocalServer started in setUp,
 * checking both what each screen shows and what the server has stored. setUp signs in a phone
 * number that changes with each run and marks it registered and past the help page, so screens
 * open as they would for a returning user. tearDown clears any test purchase. Tests open screens
 * with open(), read and fill views through root(), text() and type(), and wait for asynchronous
 * work with until(), which fails with "timed out" instead of checking a screen that has not
 * settled. network() swaps the shadow connectivity state and returns the previous state, so a test
 * can go offline and later restore it.
 */
package tech.belnetro.abrino.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import localserver.BackupService;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.backup.activity.ActivePremiumAccountActivity;
import tech.belnetro.abrino.backup.activity.ActiveSessionActivity;
import tech.belnetro.abrino.backup.activity.AskQuestionActivity;
import tech.belnetro.abrino.backup.activity.FaqActivity;
import tech.belnetro.abrino.backup.activity.HelpPageActivity;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.NotificationActivity;
import tech.belnetro.abrino.backup.activity.PremiumAccountActivationActivity;
import tech.belnetro.abrino.backup.activity.PrivacyPolicyActivity;
import tech.belnetro.abrino.backup.activity.ProfileActivity;
import tech.belnetro.abrino.backup.customView.RectangleImageView;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.abrino.backup.exception.BillingHelper;
import tech.belnetro.abrino.backup.exception.BillingPurchase;
import tech.belnetro.backup.generals.broadcastRecivers.MyFirebaseMessagingService;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.notification.NotificationItem;
import tech.belnetro.scs_sdk.account.SignIn;

/** Notifications, sessions, questions, FAQ, profile, premium, help and privacy, the drawer's outside intents, the SDK demo (J13, J16 to J22). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Started again for every test; tests queue its next answers with answerOnce and read back
     * what it stored through backup() and user().
     */
    LocalServer server;
    Application app;
    BackupPreferences prefs;
    String phone;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        SignIn.startApp(app);
        prefs = BackupPreferences.getInstance(app);
        // Signed in, registered and past the intro, as an earlier run leaves the phone.
        phone = "0937" + (System.nanoTime() % 10000000L);
        // The phone built just above is "0937" followed by the clock's nanoseconds modulo ten
        // million, so 123456789012 gives "09376789012", while a small remainder such as 42 gives
        // the shorter "093742". The session uses the fixed ANDROID_ID, which the question test
        // later expects to see on the stored inquiry.
        SignIn.session(app, phone, SignIn.ANDROID_ID);
        prefs.setRegisterToken(true);
        prefs.setUserSeeHelpPage(true);
    }

    @After
    public void tearDown() {
        // The test purchase is set through a static method, so it would outlive this test and
        // reach the next one unless it is reset here.
        BillingHelper.setTestPurchase(null);
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its layout is
     * attached and findViewById works straight away.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Returns the view tree to search: an activity's or dialog's window decor view, or the object
     * itself when it is already a view, such as a list row. Any other type fails the cast.
     */
    private static View root(Object in) {
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the id is absent from the tree.
     */
    private static String text(Object in, int id) {
        return ((TextView) root(in).findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events; the screens read the same field when their
     * button is clicked.
     */
    private static void type(Object in, int id, String value) {
        ((TextView) root(in).findViewById(id)).setText(value);
    }

    /**
     * Lets SignIn.idleUntil run pending work while the condition stays false, then asserts the
     * condition, so giving up fails the test with "timed out".
     */
    private static void until(SignIn.Done done) throws Exception {
        SignIn.idleUntil(done);
        assertTrue("timed out", done.done());
    }

    /** Puts the phone on this network, or none for null; returns the one it was on. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before it is overwritten so the caller can pass it back later; null leaves no
        // active network, which the screens treat as offline.
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return was;
    }

    @Test
    public void storedNotificationsAreListedAndAPushReloadsTheList() throws Exception {
        // The stored notification is the only row, so the list must settle at exactly one child
        // before its title is read.
        new DatabaseHelper(app).getMessageDao().create(new NotificationItem(1, "Backup done", "Your contacts were backed up"));
        NotificationActivity screen = open(NotificationActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rclNotificationList);
        until(new SignIn.Done() {
            public boolean done() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("Backup done", text(list.getChildAt(0), R.id.txtTitle));

        // A push with only a notification part is handed straight to the service's
        // onMessageReceived; the list should then reload with the new item first, at child 0.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Gold plan", "Back up everything")));
        until(new SignIn.Done() {
            public boolean done() {
                // Both the adapter count and the laid-out children must reach two, because a
                // reloaded adapter can report its items before the RecyclerView has laid them out.
                return list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals("Gold plan", text(list.getChildAt(0), R.id.txtTitle));
    }

    @Test
    public void anOpenedNotificationLeavesTheRowsThatReuseItsViewClosed() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(app);
        // Thirty rows are more than one screen holds, so the scrolling below makes the
        // RecyclerView reuse row views for other positions.
        for (int i = 1; i <= 30; i++)
            helper.getMessageDao().create(new NotificationItem(i, "Notice " + i, "Your contacts were backed up"));
        final RecyclerView list = (RecyclerView) open(NotificationActivity.class).findViewById(R.id.rclNotificationList);
        until(new SignIn.Done() {
            public boolean done() {
                return list.getChildCount() > 0;
            }
        });
        // Opens row 0, which expands its description beyond one line.
        list.getChildAt(0).performClick();
        // One hundred steps of 40 pixels each, 4000 in all. After every step, each visible row
        // other than position 0 must show a single line, so a view reused from the opened row has
        // to come back collapsed. NO_POSITION, which is -1, is skipped by the same test.
        for (int step = 0; step < 100; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAdapterPosition(list.getChildAt(i)) > 0)
                    assertEquals(1, ((TextView) list.getChildAt(i).findViewById(R.id.txtDescription)).getMaxLines());
        }
    }

    /** The other devices' list, once its adapter is new. */
    private static View row(final ListView list, final Adapter before) throws Exception {
        // Each refresh or block installs a new adapter, so this waits for one that differs from
        // before; passing null just waits for the first adapter.
        until(new SignIn.Done() {
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter() != before;
            }
        });
        // Exactly one other device is expected. getView(0, null, list) builds a fresh row from the
        // new adapter instead of reading a laid-out child that may be stale.
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void anotherDeviceIsBlockedThenUnblocked() throws Exception {
        // A success without data leaves the screen as it is; alone, the phone shows no other device.
        server.answerOnce("POST", "/backup/rest/activesession", 200, "{\"resultcode\":1,\"message\":\"OK\",\"data\":null}");
        ActiveSessionActivity screen = open(ActiveSessionActivity.class);
        final View none = screen.findViewById(R.id.txtNoDeviceExsist);
        // Waits for the dialog shown during the first request to close before refreshing by hand.
        until(new SignIn.Done() {
            public boolean done() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        screen.onRefresh();
        until(new SignIn.Done() {
            public boolean done() {
                return none.isShown();
            }
        });
        // Adds a second device for this phone on the server, so the next refresh lists it as the
        // only other row, while the header keeps describing this phone as the current device.
        server.backup().addDevice(phone, "tablet-1", "Tablet");
        screen.onRefresh();
        ListView list = (ListView) screen.findViewById(R.id.rclActiveSession);
        View tablet = row(list, null);
        assertTrue(list.isShown());
        assertFalse(none.isShown());
        assertEquals("Pixel", text(screen, R.id.txtDeviceName));
        assertEquals(app.getString(R.string.currentDevice), text(screen, R.id.txtDeviceState));
        assertEquals("Tablet", text(tablet, R.id.txtDeviceName));
        assertEquals(app.getString(R.string.active), text(tablet, R.id.txtDeviceState));

        tablet.findViewById(R.id.txtDeviceBlockUnBlock).performClick();
        // The argument is read right after the click, before the asynchronous answer replaces the
        // adapter, so row() waits for that replacement.
        tablet = row(list, list.getAdapter());
        assertEquals(app.getString(R.string.blocked), text(tablet, R.id.txtDeviceState));
        // Pulling refreshes the list from the server, which holds the block.
        screen.onRefresh();
        tablet = row(list, list.getAdapter());
        assertEquals(app.getString(R.string.blocked), text(tablet, R.id.txtDeviceState));

        // An HTTP error blocks nothing and says so.
        server.answerOnce("POST", "/backup/rest/setblock", 500, "");
        // The 500 answer changes nothing, so no new adapter arrives; the test waits for the toast
        // rather than calling row().
        tablet.findViewById(R.id.txtDeviceBlockUnBlock).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return app.getString(R.string.canNotBlockUnblock).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // This click gets the server's normal answer and returns the blocked device to active,
        // which a later refresh from the server confirms.
        tablet.findViewById(R.id.txtDeviceBlockUnBlock).performClick();
        row(list, list.getAdapter());
        screen.onRefresh();
        assertEquals(app.getString(R.string.active), text(row(list, list.getAdapter()), R.id.txtDeviceState));
    }

    @Test
    public void aQuestionIsSentAndTheServerStoresIt() throws Exception {
        final AskQuestionActivity screen = open(AskQuestionActivity.class);
        type(screen, R.id.edt_subject, "Restore");
        type(screen, R.id.edt_Question, "How do I restore my contacts?");
        // An HTTP error keeps the question on screen to send again.
        server.answerOnce("POST", "/backup/rest/addinquery", 500, "");
        // The first send meets the queued 500 and should end with the failure toast.
        screen.findViewById(R.id.btnSend).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return app.getString(R.string.askQstn_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The screen must stay open after the failure so that a second click can resend the typed
        // subject and question.
        assertFalse(screen.isFinishing());
        // The second send gets the normal answer. Success finishes the activity, and the server
        // then holds one inquiry carrying the subject, the body and the signed-in device id.
        screen.findViewById(R.id.btnSend).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return screen.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.questionAddSuccess), ShadowToast.getTextOfLatestToast());
        List<BackupService.Inquiry> questions = server.backup().questions(phone);
        assertEquals(1, questions.size());
        assertEquals("Restore", questions.get(0).subject);
        assertEquals("How do I restore my contacts?", questions.get(0).body);
        assertEquals(SignIn.ANDROID_ID, questions.get(0).deviceId);
    }

    @Test
    public void anEmptyFieldOrNoNetworkSendsNothing() throws Exception {
        AskQuestionActivity screen = open(AskQuestionActivity.class);
        type(screen, R.id.edt_subject, "Restore");
        // Only the subject is filled, so validation stops the send with the fill-all-fields toast
        // before any network check.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.fillAllField), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_Question, "How do I restore my contacts?");
        // With both fields filled, removing the network makes the same click stop at the
        // connection toast, so nothing reaches the server and the screen stays open.
        network(null);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.internet_connection_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.backup().questions(phone).isEmpty());
        assertFalse(screen.isFinishing());
    }

    /**
     * Waits until the FAQ list has an adapter and at least one laid-out row; both FAQ tests read
     * rows only after this returns.
     */
    private static RecyclerView faqList(FaqActivity screen) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rclQuestionList);
        until(new SignIn.Done() {
            public boolean done() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return list;
    }

    @Test
    public void aFaqQuestionOpensToItsAnswer() throws Exception {
        final RecyclerView list = faqList(open(FaqActivity.class));
        // The item count is kept because opening a question adds its answer as one extra item
        // directly below it, at child 1.
        final int questions = list.getAdapter().getItemCount();
        assertEquals("What does the app back up?", text(list.getChildAt(0), R.id.txtQuestionTitle));
        list.getChildAt(0).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return list.getAdapter().getItemCount() == questions + 1 && list.getChildAt(1).findViewById(R.id.txtQuestionAnswer) != null;
            }
        });
        assertTrue(text(list.getChildAt(1), R.id.txtQuestionAnswer).startsWith("Your contacts, text messages"));
    }

    @Test
    public void aFaqFailureShowsTheRetryRowAndRetryLoads() throws Exception {
        // Going offline before the screen opens makes the first load fail, so the retry row shows
        // and no adapter is set; online keeps the previous network for restoring.
        NetworkInfo online = network(null);
        FaqActivity screen = open(FaqActivity.class);
        View retry = screen.findViewById(R.id.linTryAgain);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.rclQuestionList)).getAdapter());
        // Connectivity returns before the retry click, and faqList waits for the loaded rows; by
        // then the retry row must be hidden again.
        network(online);
        retry.performClick();
        faqList(screen);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void theProfileShowsEditsAndIsRefreshed() throws Exception {
        // Offline, the first visit offers the retry row instead of a progress bar that never stops.
        NetworkInfo online = network(null);
        final ProfileActivity screen = open(ProfileActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertTrue(screen.findViewById(R.id.lin_try_again).isShown());
        network(online);
        // The retry click fetches the profile, and isGetProfile turning true marks that fetch as
        // done.
        screen.findViewById(R.id.lin_try_again).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return prefs.isGetProfile();
            }
        });
        // A new account shows its phone number as the user name and the basic plan after the
        // account-type label and " : ".
        assertEquals(phone, text(screen, R.id.txtUserName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtUserName).getVisibility());
        assertEquals(app.getString(R.string.accountType) + " : Basic plan", text(screen, R.id.txtAccountType));

        // The edit button opens a dialog. Filling it, choosing the female radio and saving must
        // close the dialog and update the screen.
        screen.findViewById(R.id.fab_edit_profile).performClick();
        final Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.edt_name, "Sara");
        type(edit, R.id.edt_family, "Ahmadi");
        type(edit, R.id.edt_email, "sara@example.com");
        edit.findViewById(R.id.radio_female).performClick();
        edit.findViewById(R.id.btnRegister).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return !edit.isShowing();
            }
        });
        assertEquals(app.getString(R.string.female) + " Sara Ahmadi", text(screen, R.id.txtNameFamily));
        assertEquals("sara@example.com", text(screen, R.id.txtEmail));
        // A new account's empty name and email were hidden; what the dialog saved shows at once.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNameFamily).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtEmail).getVisibility());
        LocalServer.User user = server.user(phone);
        final ProfileActivity again;
        synchronized (server) {
            assertEquals("Sara", user.firstName);
            assertEquals("Ahmadi", user.lastName);
            assertEquals("sara@example.com", user.email);
            // The female radio choice reaches the server as the gender string "false".
            assertEquals("false", user.gender);
            // Changed on another phone: the next visit shows the cached profile, then the server's.
            // The lock keeps the server from answering until the cached profile has been read.
            user.firstName = "Sima";
            // This second screen is opened while the server is locked, so its first name text must
            // still come from the cached profile.
            again = open(ProfileActivity.class);
            assertEquals(app.getString(R.string.female) + " Sara Ahmadi", text(again, R.id.txtNameFamily));
        }
        // Once the lock is released, the server's answer carrying the changed first name replaces
        // the cached text.
        until(new SignIn.Done() {
            public boolean done() {
                return text(again, R.id.txtNameFamily).contains("Sima");
            }
        });
    }

    @Test
    public void aBasicAccountIsLedToActivationAndStaysUnpaid() throws Exception {
        Host host = new Host();
        host.launch();
        // waitFor yields each screen once it is on top, so the upgrade row leads to the activation
        // screen, whose button is then clicked.
        host.waitFor(MainActivity.class).findViewById(R.id.linUpgradPlan).performClick();
        host.waitFor(PremiumAccountActivationActivity.class).findViewById(R.id.btnActivation).performClick();
        // The condition holds at once, so the checks below see only what the click did with no
        // purchase set: the activation screen stays on top and the account stays basic on both
        // sides.
        host.run(new Host.Done() {
            public boolean done() {
                return true;
            }
        });
        assertEquals(PremiumAccountActivationActivity.class, host.top().getClass());
        assertFalse(prefs.isUserAccountGold());
        assertEquals("BASIC", server.user(phone).level);
    }

    @Test
    public void onlyAPurchaseTheServicePaidForThisAccountIsVerified() throws Exception {
        final PremiumAccountActivationActivity premium = open(PremiumAccountActivationActivity.class);
        // Paid for on another account only.
        server.backup().setPaid("0999" + phone.substring(4), "order-1");
        // Billing returns this purchase as given, with order id order-1. The server refuses it for
        // this phone, so the payment-error toast shows and the level stays BASIC.
        BillingHelper.setTestPurchase(new BillingPurchase(app.getPackageName(), "30", "order-1"));
        premium.findViewById(R.id.btnActivation).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return app.getString(R.string.cafeBazaar_payment_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("BASIC", server.user(phone).level);

        // The same order is now recorded for this phone, so the same click succeeds: the screen
        // finishes, starts the active-premium screen, and the server sets the level to GOLD.
        server.backup().setPaid(phone, "order-1");
        premium.findViewById(R.id.btnActivation).performClick();
        until(new SignIn.Done() {
            public boolean done() {
                return premium.isFinishing();
            }
        });
        assertEquals(ActivePremiumAccountActivity.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        assertEquals("GOLD", server.user(phone).level);
    }

    @Test
    public void aYesNoDialogWithoutAListenerClosesOnNo() {
        // Built with only an activity and a message, with no listener; the No button must still
        // dismiss it.
        MessageYesNoDialog dialog = new MessageYesNoDialog(open(HelpPageActivity.class), "Go on?");
        dialog.show();
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRectangleImageViewReadsTheOneAttributeItsLayoutSets() {
        // matchWidth is false and the view is measured at exactly 200 by 100; the measured width
        // of 100 shows that the width follows the height rather than the 200 on offer.
        RectangleImageView view = new RectangleImageView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.matchWidth, "false").build());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(100, view.getMeasuredWidth());
    }

    @Test
    public void helpAndPrivacyShowTheirText() throws Exception {
        // Both strings are compared with all whitespace removed, so only the characters must
        // match, not line breaks or spacing.
        assertEquals(app.getString(R.string.helpText).replaceAll("\\s", ""), text(open(HelpPageActivity.class), R.id.txtHelp).replaceAll("\\s", ""));
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.linPrivacyPolicy).performClick();
        // The captured intent is reused to build the privacy screen, so that screen receives
        // exactly what MainActivity sent.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertEquals(app.getString(R.string.privacyPolicyDescription).replaceAll("\\s", ""), text(shown, R.id.txtPrivacyPolicy).replaceAll("\\s", ""));
    }

    @Test
    public void fileAppInviteAndRateSendTheirIntents() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The file-app row first opens an offer dialog whose action reads Download; only clicking
        // that action starts a view of the download address string resource.
        main.findViewById(R.id.linSwitchToAbrinoFile).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download), text(offer, R.id.txtAction));
        offer.findViewById(R.id.txtAction).performClick();
        assertEquals(app.getString(R.string.abrinoFile_download_url), shadowOf(main).getNextStartedActivity().getDataString());

        // getNextStartedActivity hands out started intents in order, so each check reads the
        // intent from the click just before it.
        main.findViewById(R.id.linInviteFriends).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.side_menu_invite_friends_text), share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.lineRateUs).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        // The rate intent is tied to one store package and carries a details URI built from this
        // app's package name.
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        assertEquals("bazaar://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void theSdkDemoShowsItsLayout() {
        // The SDK's MainActivity, written out in full to keep it apart from the app's own; only
        // its menu list is checked.
        Activity demo = open(tech.belnetro.scs_sdk.MainActivity.class);
        assertNotNull(demo.findViewById(R.id.rclMenu));
    }
}
