package tech.belnetro.scs_sdk.network.task;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.a.a.a.a_2;
import org.apache.a.b.ad;
import org.apache.a.b.ag;
import org.apache.a.b.as;
import org.apache.a.b.j;
import org.apache.a.b.o;
import org.apache.a.b.p;
import org.apache.a.b.s;
import org.apache.a.b.v;
import org.apache.a.b.a.f;
import org.apache.a.b.d.d;
import org.apache.a.b.d.e;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;

/**
 * Subclasses create request in onPreExecute after super.onPreExecute(). That call builds the
 * client and credentials that performRequest uses.
 */
public class ApiTask extends AsyncTask<Void, Void, TaskResponse> {

    protected ApiConfig config;
    protected v request;
    protected p client;
    protected j credentials;
    protected String url;
    protected String path;
    private String baseUrl;

    protected ApiTask(ApiConfig config, String url) throws UnsupportedEncodingException {
        this.config = config;

        // url must be non-empty, because trimSlashes reads its first and last characters.
        this.path = encodePath(url);
        this.baseUrl = buildBaseUrl(config.getHost());
        this.url = baseUrl.concat(path);
    }

    private ApiTask() {

    }

    @Override
    protected TaskResponse doInBackground(Void... params) {
        return performRequest(params);
    }

    private String buildBaseUrl(String host) {

        return "https://".concat(host);
    }

    // URL-encodes every segment of the path, with spaces as %20.
    private String encodePath(String url) throws UnsupportedEncodingException {
        // Only one leading and one trailing slash are removed.
        url = trimSlashes(url);


        String[] parts = url.split("/");
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLEncoder.encode(parts[i], "UTF-8");
            result.append("/" + parts[i]);
        }

        // URLEncoder turns spaces into '+' and a literal '+' into %2B, so this swaps only the
        // spaces. "/a b/c+d/" becomes "/a%20b/c%2Bd".
        return result.toString().replaceAll("\\+", "%20");
    }

    private String trimSlashes(String s) {
        int start = (s.charAt(0) == '/') ? 1 : 0;
        int end = (s.charAt(s.length() - 1) == '/') ? s.length() - 1 : s.length();
        return s.substring(start, end);
    }

    protected String urlEncode(String raw) throws UnsupportedEncodingException {
        return raw != null ? URLEncoder.encode(raw, "UTF-8") : null;
    }

    protected String urlDecode(String raw) throws UnsupportedEncodingException {
        return raw != null ? URLDecoder.decode(raw, "UTF-8") : null;
    }

    private void setupClient() {
        o host = new o();
        host.a(config.getHost(), 443, "https");

        s connectionManager = new ag();
        e connPerRoute = new e();

        connPerRoute.a(host, 20);
        connectionManager.a(connPerRoute);

        d clientParams = new d();
        clientParams.a("http.protocol.credential-charset", "UTF-8");
        clientParams.a("http.protocol.version", ad.c);

        client = new p(clientParams, connectionManager);

        // Credentials are read from SessionStore when the task starts, not when it is created.
        credentials = new as(SessionStore.getPhone(), SessionStore.getToken());
        client.a().a(f.d, credentials);
        client.a(host);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        setupClient();
    }

    protected TaskResponse performRequest(Void... params) {

        request.a("authorization", "basic " + new String(a_2.a(credentials.toString().getBytes())));
        request.a("token-base", "true");
        request.a("Api_Key", config.getApiKey());

        TaskResponse result = new TaskResponse();

        try {
            client.a(request);

            // Only values from 200 up to 399 count as success. Others are passed on as the error
            // code.
            if (request.f() >= 200 && request.f() < 400) {
                result.setBody(request.g());
                result.setSuccess(true);

            } else {
                result.setCode(request.f());
                result.setSuccess(false);

            }
        } catch (IOException e) {
            e.printStackTrace();
            // 123 is the code used for I/O failures, apart from any value the request returns.
            result.setCode(123);
            result.setSuccess(false);
        }
        request.j();
        return result;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs on the main thread after cancel().
        request.i();
        request.j();
    }
}
