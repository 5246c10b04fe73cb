package tech.belnetro.scs_sdk.network.task;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;

public class ApiTask extends AsyncTask<Void, Void, TaskResponse> {

    protected ApiConfig config;
    protected HttpMethod request;
    protected HttpClient client;
    protected Credentials credentials;
    protected String url;
    protected String path;
    private String baseUrl;

    protected ApiTask(ApiConfig config, String url) throws UnsupportedEncodingException {
        this.config = config;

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
        url = trimSlashes(url);


        // Splitting first keeps the slashes literal, while every other reserved character inside a
        // segment gets encoded.
        String[] parts = url.split("/");
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLEncoder.encode(parts[i], "UTF-8");
            result.append("/" + parts[i]);
        }

        // URLEncoder writes a space as "+" but a literal "+" as %2B, so this replace turns only
        // encoded spaces into %20.
        return result.toString().replaceAll("\\+", "%20");
    }

    private String trimSlashes(String s) {
        // Strips at most one slash from each end, so "//a" keeps one. s must be non-empty, because
        // charAt(0) throws on an empty string; a lone "/" gives start 1 and end 0, which makes
        // substring throw.
        int start = (s.charAt(0) == '/') ? 1 : 0;
        int end = (s.charAt(s.length() - 1) == '/') ? s.length() - 1 : s.length();
        return s.substring(start, end);
    }

    protected String urlEncode(String raw) throws UnsupportedEncodingException {
        // Null passes through as null instead of throwing.
        return raw != null ? URLEncoder.encode(raw, "UTF-8") : null;
    }

    protected String urlDecode(String raw) throws UnsupportedEncodingException {
        return raw != null ? URLDecoder.decode(raw, "UTF-8") : null;
    }

    /**
     * Runs from onPreExecute, so the credentials are read from SessionStore when the task starts,
     * not when it was constructed.
     */
    private void setupClient() {
        HostConfiguration host = new HostConfiguration();
        host.setHost(config.getHost(), 443, "https");

        // Each task gets its own connection manager, so the limit of 20 connections per host
        // applies within one task, not across tasks.
        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams managerParams = new HttpConnectionManagerParams();

        managerParams.setMaxConnectionsPerHost(host, 20);
        connectionManager.setParams(managerParams);

        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setParameter("http.protocol.credential-charset", "UTF-8");
        clientParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        client = new HttpClient(clientParams, connectionManager);

        credentials = new UsernamePasswordCredentials(SessionStore.getPhone(), SessionStore.getToken());
        // AuthScope.ANY offers these credentials to whatever host or realm asks for them.
        client.getState().setCredentials(AuthScope.ANY, credentials);
        client.setHostConfiguration(host);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        setupClient();
    }

    protected TaskResponse performRequest(Void... params) {

        // The authorization header is set by hand from credentials.toString(), so it goes out with
        // the first request instead of waiting for an auth challenge.
        request.setRequestHeader("authorization", "basic " + new String(Base64.encodeBase64(credentials.toString().getBytes())));
        request.setRequestHeader("token-base", "true");
        request.setRequestHeader("Api_Key", config.getApiKey());

        TaskResponse result = new TaskResponse();

        try {
            client.executeMethod(request);

            // Statuses 300 to 399 also count as success and keep their body; failures keep only
            // the status code.
            if (request.getStatusCode() >= 200 && request.getStatusCode() < 400) {
                result.setBody(request.getResponseBody());
                result.setSuccess(true);

            } else {
                result.setCode(request.getStatusCode());
                result.setSuccess(false);

            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is reported as code 123, with no body.
            result.setCode(123);
            result.setSuccess(false);
        }
        // Reached on both outcomes, since the catch does not return; any body has already been
        // copied into result.
        request.releaseConnection();
        return result;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Aborts the request and releases its connection once AsyncTask reports the cancellation.
        request.abort();
        request.releaseConnection();
    }
}
