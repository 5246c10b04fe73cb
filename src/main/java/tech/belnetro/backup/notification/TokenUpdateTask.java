/*
 * Sends the device's Firebase messaging token to the server on a background thread and records
 * whether the server accepted it. onPreExecute clears the stored flag on the main thread.
 * doInBackground posts the token with the user's credentials and parses the JSON reply.
 * onPostExecute stores the outcome and switches the device's topic subscription. Callers pass the
 * messaging token, the user name and the session token, in that order.
 */
package tech.belnetro.backup.notification;

import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.NetworkUtils;

public class TokenUpdateTask extends AsyncTask<String, Void, Boolean> {

    private final String serverUrl;

    public TokenUpdateTask() {
        serverUrl = "https://scs.cloudbackup.example/rest2/acm/token";
    }


    @Override
    protected Boolean doInBackground(String... params) {
        return sendToken(params);
    }


    @Override
    protected void onPostExecute(Boolean sent) {
        handleResult(sent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing the flag first keeps it false while the request is in flight and after any
        // failure.
        BackupPreferences.getInstance(AppConstants.context).setSendFcmTokenToServer(false);
    }


    /**
     * Any failure gives false: fewer than three params (the index throws and is caught), a network
     * error, or a reply that is not JSON. Only a reply whose TOKEN key holds the string OK gives
     * true.
     */
    protected Boolean sendToken(String... params) {
        Boolean result;
        if( NetworkUtils.isConnected()){
            try {
                HttpClient httpClient = new HttpClient();
                PostMethod postRequest = new PostMethod(serverUrl);
                postRequest.addParameter("username", params[1]);
                postRequest.addParameter("token", params[2]);
                postRequest.addParameter("apikey", AppConstants.apiKey);
                postRequest.addParameter("fcmtoken", params[0]);
                // Both topics are sent as one comma-separated value.
                postRequest.addParameter("topicids","general,inActive");
                httpClient.executeMethod(postRequest);

                byte[] responseByte = postRequest.getResponseBody();
                // The body is read into memory before the connection is released, so parsing
                // afterwards does not need the connection.
                postRequest.releaseConnection();

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String responseString = new String(responseByte);
                JSONObject jsonResponse = new JSONObject(responseString);

                if (jsonResponse.has("TOKEN") && jsonResponse.get("TOKEN").equals("OK")) {
                    result = true;
                } else
                    result = false;
            } catch (Exception e) {
                result = false;
            }
        }else {
            result = false;
        }
return result;
    }


    protected void handleResult(Boolean sent) {
        super.onPostExecute(sent);
        BackupPreferences.getInstance(AppConstants.context).setSendFcmTokenToServer(sent);
        // Runs whether or not the server accepted the token.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("inActive");
        FirebaseMessaging.getInstance().subscribeToTopic("active");
    }
}
