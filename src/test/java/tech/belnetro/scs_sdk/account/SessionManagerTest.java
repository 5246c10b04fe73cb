/*
 * Tests SessionManager's login and logout against the local server, using SignIn to play the
 * person on the login page. A login is complete once the phone, token and device id reach the
 * callback, SessionPrefs and the static SessionStore alike. A second login with the session
 * already stored answers at once without opening the page, and logout leaves a token the server
 * refuses. Redirects without a code, or that arrive after the config is gone, must report errors
 * and store nothing.
 */
package tech.belnetro.scs_sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.scs_sdk.account.callback.AuthCallback;
import tech.belnetro.scs_sdk.account.callback.SessionHolder;
import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;
import tech.belnetro.scs_sdk.network.ApiClient;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * Login keeps every error code in order, so a test can check a whole sequence such as 400
     * followed by 123.
     */
    static class Login implements AuthCallback {
        String phone, token, deviceId;
        final List<Integer> errors = new ArrayList<Integer>();

        public void onLoggedIn(String phone, String accountToken, String deviceId) {
            this.phone = phone;
            this.token = accountToken;
            this.deviceId = deviceId;
        }

        public void onError(int code) {
            errors.add(code);
        }
    }

    Application app;
    ApiConfig config;
    String phone;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // The device id that the server hands out is derived from this Android id, which
        // loginThroughThePageStoresTheSession checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // SessionStore is static and outlives each test, so all three fields are cleared to make
        // login start from nothing.
        SessionStore.setPhone(null);
        SessionStore.setToken(null);
        SessionStore.setDeviceId(null);
        config = new ApiConfig("YOUR_API_KEY");
        // Requests go to this host, which the local server answers.
        config.setHost("scs.service.example");
        phone = "0912" + (System.nanoTime() % 10000000L);
    }

    private Login signIn() throws Exception {
        final Login login = new Login();
        // login opens LoginPage, and onOpenedPage signs in on it with the test's phone.
        SessionManager.login(app, config, login);
        SignIn.onOpenedPage(app, phone);
        // The token exchange answers on the main looper, so the looper runs until a login or an
        // error arrives.
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return login.phone != null || !login.errors.isEmpty();
            }
        });
        return login;
    }

    @Test
    public void loginThroughThePageStoresTheSession() throws Exception {
        Login login = signIn();
        assertEquals(phone, login.phone);
        assertNotNull(login.token);
        // LocalServer.start() gives the running server, which says which device id it assigned to
        // "a1b2c3d4".
        assertEquals(LocalServer.start().deviceId("a1b2c3d4"), login.deviceId);
        SessionPrefs prefs = SessionPrefs.getInstance(app);
        assertEquals(phone, prefs.getPhone());
        assertEquals(login.token, prefs.getToken());
        assertEquals(login.deviceId, prefs.getDeviceId());
        assertEquals(phone, SessionStore.getPhone());
        assertEquals(login.token, SessionStore.getToken());
        assertEquals(login.deviceId, SessionStore.getDeviceId());
    }

    @Test
    public void storedSessionCallsBackWithoutThePage() throws Exception {
        String token = signIn().token;
        // Only the in-memory token is cleared. SessionPrefs still holds the session on disk.
        SessionStore.setToken(null);
        Login again = new Login();
        // With a saved session, login calls back right away, so the asserts below need no waiting.
        SessionManager.login(app, config, again);
        // No activity was started, so the login page was not shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(token, again.token);
        // The saved token is also copied back into SessionStore.
        assertEquals(token, SessionStore.getToken());
    }

    @Test
    public void logoutClearsTheSessionAndTheTokenIsRefused() throws Exception {
        signIn();
        // Logout clears the saved phone and token.
        SessionManager.logout(app);
        assertNull(SessionPrefs.getInstance(app).getPhone());
        assertNull(SessionPrefs.getInstance(app).getToken());

        File file = Files.createTempFile("after-logout", ".txt").toFile();
        final List<Integer> errors = new ArrayList<Integer>();
        // An upload after logout runs without a token, and the server answers 401.
        ApiClient.getInstance(config).uploadFile("/webdav/mobile", "a.txt", file.getPath(), false, new ProgressCallback() {
            public void onProgress(long progress) {
            }

            public void onSuccess(RequestResult<?> result) {
            }

            public void onError(int code) {
                errors.add(code);
            }
        });
        SignIn.idleUntil(new SignIn.Done() {
            public boolean done() {
                return !errors.isEmpty();
            }
        });
        assertEquals(401, (int) errors.get(0));
    }

    @Test
    public void aRedirectThatCannotSignInReportsAnError() throws Exception {
        Login login = new Login();
        SessionManager.login(app, config, login);
        WebView web = SignIn.openedPage(app);
        // A redirect carrying only a state and no code is still taken by the page's client, which
        // returns true and reports 400.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Endpoints.getRedirectUrl() + "?state=7"));
        assertEquals(Arrays.asList(400), login.errors);

        // The page outlived the process that opened it, so it has no config for the exchange.
        SessionManager.login(app, config, login);
        // Dropping the held config leaves the page nothing to exchange the code with when the
        // redirect arrives.
        SessionHolder.setConfig(null);
        SignIn.onOpenedPage(app, phone);
        // The looper is run once after a pause, giving any stray callback time to arrive before
        // the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The exchange without a config adds 123 after the earlier 400.
        assertEquals(Arrays.asList(400, 123), login.errors);
        assertNull(login.phone);
        assertNull(SessionPrefs.getInstance(app).getPhone());
        // Nothing was stored, neither in SessionPrefs nor in SessionStore.
        assertFalse(SessionStore.getPhone() != null);
    }
}
