package tech.belnetro.scs_sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.scs_sdk.R;
import tech.belnetro.scs_sdk.account.activities.LoginPage;
import tech.belnetro.scs_sdk.account.callback.AuthCallback;
import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;
import tech.belnetro.scs_sdk.network.ApiClient;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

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
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SessionStore.setPhone(null);
        SessionStore.setToken(null);
        SessionStore.setDeviceId(null);
        config = new ApiConfig("YOUR_API_KEY");
        config.setHost("scs.service.example");
        phone = "0912" + (System.nanoTime() % 10000000L);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** Plays the person in the browser: opens the page, posts the phone, returns the redirect. */
    private String signInOnPage(String pageUrl) throws Exception {
        String page = read(new URL(pageUrl).openStream());
        StringBuilder form = new StringBuilder("phone=" + phone);
        Matcher m = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find())
            form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "/guest/login").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private WebView openLoginPage(Login login) {
        SessionManager.login(app, config, login);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), intent.getComponent().getClassName());
        LoginPage page = Robolectric.buildActivity(LoginPage.class, intent).setup().get();
        return (WebView) page.findViewById(R.id.wv_login);
    }

    private Login signIn() throws Exception {
        Login login = new Login();
        WebView web = openLoginPage(login);
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl.startsWith(Endpoints.getLoginUrl() + "?redirect_uri="));
        String redirect = signInOnPage(pageUrl);
        assertTrue(redirect.startsWith(Endpoints.getRedirectUrl() + "?code="));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        long end = System.currentTimeMillis() + 20000;
        while (login.phone == null && login.errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return login;
    }

    @Test
    public void loginThroughThePageStoresTheSession() throws Exception {
        Login login = signIn();
        assertEquals(phone, login.phone);
        assertNotNull(login.token);
        assertEquals("a1b2c3d4", login.deviceId);
        SessionPrefs prefs = SessionPrefs.getInstance(app);
        assertEquals(phone, prefs.getPhone());
        assertEquals(login.token, prefs.getToken());
        assertEquals("a1b2c3d4", prefs.getDeviceId());
        assertEquals(phone, SessionStore.getPhone());
        assertEquals(login.token, SessionStore.getToken());
        assertEquals("a1b2c3d4", SessionStore.getDeviceId());
    }

    @Test
    public void storedSessionCallsBackWithoutThePage() throws Exception {
        String token = signIn().token;
        SessionStore.setToken(null);
        Login again = new Login();
        SessionManager.login(app, config, again);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(token, again.token);
        assertEquals(token, SessionStore.getToken());
    }

    @Test
    public void logoutClearsTheSessionAndTheTokenIsRefused() throws Exception {
        signIn();
        SessionManager.logout(app);
        assertNull(SessionPrefs.getInstance(app).getPhone());
        assertNull(SessionPrefs.getInstance(app).getToken());

        File file = Files.createTempFile("after-logout", ".txt").toFile();
        final List<Integer> errors = new ArrayList<Integer>();
        ApiClient.getInstance(config).uploadFile("/webdav/mobile", "a.txt", file.getPath(), false, new ProgressCallback() {
            public void onProgress(long progress) {
            }

            public void onSuccess(RequestResult<?> result) {
            }

            public void onError(int code) {
                errors.add(code);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(401, (int) errors.get(0));
    }

    @Test
    public void redirectWithoutCodeNeitherCrashesNorLogsIn() throws Exception {
        Login login = new Login();
        WebView web = openLoginPage(login);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Endpoints.getRedirectUrl() + "?state=7"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.phone);
        assertTrue(login.errors.isEmpty());
        assertNull(SessionPrefs.getInstance(app).getPhone());
        assertFalse(SessionStore.getPhone() != null);
    }
}
