/*
 * Test helpers that stand in for the device and the person signing in. openedPage takes the
 * LoginPage intent the last login started, builds the activity and returns its WebView.
 * redirectFor posts the sign-in form to the local server and returns the redirect it answers with,
 * and onPage hands that redirect to the page's WebViewClient. startApp must run before the app's
 * first request, and idleUntil runs the main looper while callers wait on callbacks.
 */
package tech.belnetro.scs_sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.robolectric.Robolectric;

import tech.belnetro.scs_sdk.R;
import tech.belnetro.scs_sdk.account.activities.LoginPage;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;

/**
 * Plays the person on the sign-in page that SessionManager opened: opens the page the WebView was
 * asked to load, posts the phone, and hands the redirect to the page's WebViewClient.
 */
public class SignIn {

    /**
     * This reads 4096-byte chunks until read returns -1, then decodes all of it as UTF-8. An empty
     * stream gives "".
     */
    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** The LoginPage that the last login started, created, and its WebView. */
    public static WebView openedPage(Application app) {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // page that was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the WebView has its client
        // and its first URL loaded.
        LoginPage page = Robolectric.buildActivity(LoginPage.class, intent).setup().get();
        return (WebView) page.findViewById(R.id.wv_login);
    }

    public static String redirectFor(String pageUrl, String phone) throws Exception {
        String page = read(new URL(pageUrl).openStream());
        StringBuilder form = new StringBuilder("phone=" + phone);
        // Every hidden input on the page is copied into the form. Values are URL-encoded, but
        // names and the phone are not.
        Matcher m = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find())
            form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
        // "/guest/login" is resolved against the page URL, which keeps the page's scheme, host and
        // port.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "/guest/login").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // The server answers a sign-in it accepts with 302.
        assertEquals(302, post.getResponseCode());
        // The Location header holds the redirect URL that carries the code.
        return post.getHeaderField("Location");
    }

    /** Signs in as phone on the page the last login opened. */
    public static void onOpenedPage(Application app, String phone) throws Exception {
        onPage(openedPage(app), phone);
    }

    /** Types phone into the sign-in page that web shows and follows the redirect. */
    public static void onPage(WebView web, String phone) throws Exception {
        // The page was asked to load the login URL with a redirect_uri parameter. Anything else
        // fails here.
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl.startsWith(Endpoints.getLoginUrl() + "?redirect_uri="));
        String redirect = redirectFor(pageUrl, phone);
        // A successful sign-in sends the browser to the app's redirect URL with a code parameter.
        assertTrue(redirect.startsWith(Endpoints.getRedirectUrl() + "?code="));
        // The page's client must take over the redirect, which starts the token exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
    }

    public static final String ANDROID_ID = "a1b2c3d4";

    /**
     * Gives the phone its Android id, which Robolectric leaves unset, and runs the app's
     * Application.onCreate again so that it reads the id as on a real phone. Call it before the
     * app's first request.
     */
    public static void startApp(Application app) throws Exception {
        // Settings.Secure is written through the app's content resolver, where the app's code
        // reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Retrofit hands its callbacks to the main thread, as on a phone, only when the VM calls
        // itself Dalvik at the time its Platform class is loaded.
        String vm = System.getProperty("java.vm.name");
        // The property is changed only while retrofit2.Platform loads, and the finally puts back
        // the real VM name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // onCreate is run again, so the app now reads the Android id set above.
        app.onCreate();
    }

    /**
     * The session that sign-in leaves on this phone for phone on device (known to the local
     * backup service as deviceName "Pixel"). Returns its token.
     */
    public static String session(Application app, String phone, String device) throws Exception {
        // The local server registers the device under this phone and returns a token for it.
        String token = LocalServer.start().backup().addDevice(phone, device, "Pixel");
        // The same three values that a sign-in would store are written, so the app acts as if
        // signed in.
        SessionPrefs prefs = SessionPrefs.getInstance(app);
        prefs.setPhone(phone);
        prefs.setToken(token);
        prefs.setDeviceId(device);
        return token;
    }

    /** Runs the main looper until done says so, for at most 20 seconds. */
    public static void idleUntil(Done done) throws Exception {
        // The deadline is 20 seconds from now. When it passes, the loop just ends without failing,
        // so callers check the outcome themselves.
        long end = System.currentTimeMillis() + 20000;
        while (!done.done() && System.currentTimeMillis() < end) {
            // Each turn runs every task waiting on the main looper, then sleeps 10 ms so other
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A check that idleUntil repeats after each turn of the looper.
     */
    public interface Done {
        boolean done();
    }
}
