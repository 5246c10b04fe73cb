/*
 * Drives AccountRegistrar against the local server: sign in through the login page, register the
 * device, and have the key and device id stored in BackupPreferences. Each test listens through an
 * Outcome and runs the main looper until onSuccess or onError arrives. Tests that register again
 * sign in first, then change the server's answer by blocking the device, forcing an update,
 * returning one HTTP error, or pointing at an unreachable port. The errors reported are the
 * strings "-6", "-8", "-9", the HTTP reason, or whatever the failed connection gives.
 */
package tech.belnetro.backup.generals.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.session.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class AccountRegistrarTest {

    /**
     * The listener hands over two strings. The first is kept as the phone and the second as the
     * token, and the asserts below compare them with exactly those values.
     */
    static class Outcome implements AccountRegistrar.AccountListener {
        String phone, token, error;

        public void onSuccess(String provider, String identity) {
            phone = provider;
            token = identity;
        }

        public void onError(Exception exception) {
            error = exception.getMessage();
        }

        /**
         * This waits until either callback has fired, for at most 20 seconds. If neither fires,
         * the caller's asserts see nulls.
         */
        Outcome await() throws Exception {
            SignIn.idleUntil(new SignIn.Done() {
                public boolean done() {
                    return phone != null || error != null;
                }
            });
            return this;
        }
    }

    LocalServer server;
    Application app;
    Activity activity;
    BackupPreferences prefs;
    String phone;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        SignIn.startApp(app);
        // SessionStore is static, so a phone left over from an earlier test would otherwise let
        // the registrar skip the sign-in.
        SessionStore.setPhone(null);
        // The registrar is given a resumed Activity to start the login page from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = BackupPreferences.getInstance(app);
        // A fresh phone number for each test keeps the server's users, devices and keys from
        // leaking between tests.
        phone = "0935" + (System.nanoTime() % 10000000L);
    }

    /** The first start, as BaseActivity runs it: sign-in on the page, then registration. */
    private Outcome signInAndRegister() throws Exception {
        Outcome outcome = new Outcome();
        // The flags true and false give the first-start path. It starts the login page, which
        // onOpenedPage then fills in.
        new AccountRegistrar().start(activity, true, false, AppConstants.apiConfig, outcome);
        SignIn.onOpenedPage(app, phone);
        return outcome.await();
    }

    /** A later start that asks the server again, as SplashActivity's silent one does. */
    private Outcome registerAgain() throws Exception {
        Outcome outcome = new Outcome();
        // The flags false and true ask the server again without opening the page. This only works
        // once signInAndRegister has left a session behind.
        new AccountRegistrar().start(activity, false, true, AppConstants.apiConfig, outcome);
        return outcome.await();
    }

    @Test
    public void signInRegistersTheDeviceAndStoresTheKey() throws Exception {
        Outcome outcome = signInAndRegister();
        assertNull(outcome.error);
        assertEquals(phone, outcome.phone);
        // The second value from onSuccess is the token that the sign-in stored in SessionStore.
        assertEquals(SessionStore.getToken(), outcome.token);
        assertTrue(prefs.isRegisterToken());
        // The AES key saved locally must be the one the server keeps for this phone.
        assertEquals(server.backup().aesKey(phone), prefs.getAesCode());
        // The device id saved locally is the one the server gave out for the Android id set by
        // startApp.
        assertEquals(server.deviceId(SignIn.ANDROID_ID), prefs.getDeviceId());
    }

    /** Signs in on the page the last login opened, but the server refuses the redirect's code. */
    private void refusedOnOpenedPage() throws Exception {
        WebView web = SignIn.openedPage(app);
        // A real redirect is fetched by posting the form, so only its code value is fake.
        String redirect = SignIn.redirectFor(shadowOf(web).getLastLoadedUrl(), phone);
        // The regex replaces the code value, up to the next ampersand, with "refused". The rest of
        // the redirect URL stays as it was.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceFirst("code=[^&]+", "code=refused"));
    }

    @Test
    public void aRefusedSignInIsRefreshedOnceThenReported() throws Exception {
        Outcome outcome = new Outcome();
        // Neither flag is set here, and the sign-in page is still opened, which
        // refusedOnOpenedPage then picks up.
        new AccountRegistrar().start(activity, false, false, AppConstants.apiConfig, outcome);
        refusedOnOpenedPage();
        // After the first refusal, the registrar opens the page again. This waits until that new
        // activity has been started.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // The first refusal must not reach the listener, because the registrar retries instead.
        assertNull(outcome.error);
        // openedPage takes the newly started activity, so this refusal happens on the second page.
        refusedOnOpenedPage();
        // A second refusal is reported as "-9".
        assertEquals("-9", outcome.await().error);
        // After that error no third page is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void blockedDeviceGivesMinus6() throws Exception {
        signInAndRegister();
        // The block applies to the device id that the server issued during the first registration.
        server.backup().blockDevice(phone, server.deviceId(SignIn.ANDROID_ID));
        assertEquals("-6", registerAgain().error);
    }

    @Test
    public void forcedUpdateGivesMinus8AndTheFlag() throws Exception {
        signInAndRegister();
        int version = DeviceIdProvider.getVersionCode(app);
        server.backup().forceUpdate(version, "Update now", "https://service.example/app.apk");
        try {
            // The try/finally clears the forced update even if the assert fails, so other tests do
            // not inherit it.
            assertEquals("-8", registerAgain().error);
        } finally {
            server.backup().clearForceUpdate(version);
        }
        // The flag is stored under the version code written as a string.
        assertTrue(prefs.isForceUpdateForVersion("" + version));
        assertEquals("https://service.example/app.apk", prefs.getDownloadLink("" + version));
        // Passing true to getUpdateMessage returns the message saved with the forced update.
        assertEquals("Update now", prefs.getUpdateMessage(true));
    }

    @Test
    public void httpErrorIsReported() throws Exception {
        signInAndRegister();
        // The server answers the next registration POST with 404 and an empty body, and the
        // listener gets the HTTP reason phrase.
        server.answerOnce("POST", "/backup/rest/regdevice", 404, "");
        assertEquals("Not Found", registerAgain().error);
    }

    @Test
    public void unreachableServerClearsTheRegisteredFlag() throws Exception {
        signInAndRegister();
        // The path is static and shared, so it is saved here and put back in the finally.
        String path = AppConstants.regDevicePath;
        // Nothing listens on port 9 of this machine.
        AppConstants.regDevicePath = "https://localhost:9/backup/rest/regdevice";
        try {
            // The exact message from a refused connection depends on the platform, so the test
            // only checks that some error arrived.
            assertFalse(registerAgain().error == null);
        } finally {
            AppConstants.regDevicePath = path;
        }
        // A failed registration resets the registered flag that the first sign-in had set.
        assertFalse(prefs.isRegisterToken());
    }
}
