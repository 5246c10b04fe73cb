/*
 * Sends the user's profile to /rest2/profile/update as a POST form carrying the session phone,
 * token, device id and API key. onPreExecute fills every profile field in the form, the base
 * performRequest sends it, and handleResponse checks both the HTTP outcome and the response text
 * before calling the callback.
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.methods.PostMethod;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class ProfileUpdateTask extends ApiTask {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private UserProfile profile;
    private RequestCallback callback;

    public ProfileUpdateTask(ApiConfig config, UserProfile profile, RequestCallback callback) throws UnsupportedEncodingException {
        super(config, "/rest2/profile/update");

        // ApiClient.updateProfile reports this to its callback as 413.
        if(profile==null)
            throw new IllegalArgumentException("Profile must not be NULL!");

        this.profile = profile;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(TaskResponse result) {
        handleResponse(result);
    }

    private boolean isValidEmail(String email) {

        Matcher m = EMAIL_PATTERN.matcher(email);
        // With ^ and $ in the pattern, find() behaves as a match of the whole string.
        return m.find();
    }


    // Missing or invalid profile fields are sent as "N/A".
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        request = new PostMethod(url);

        ((PostMethod) request).addParameter("username", SessionStore.getPhone());

        ((PostMethod) request).addParameter("token", SessionStore.getToken());


        ((PostMethod) request).addParameter("device", SessionStore.getDeviceId());
        ((PostMethod) request).addParameter("apikey", config.getApiKey());


        if (profile.getFirstName() != null)
            ((PostMethod) request).addParameter("fname", profile.getFirstName());
        else
            ((PostMethod) request).addParameter("fname", "N/A");


        if (profile.getLastName() != null)
            ((PostMethod) request).addParameter("lname", profile.getLastName());
        else
            ((PostMethod) request).addParameter("lname", "N/A");

        if (profile.getEmail() != null && isValidEmail(profile.getEmail()))
            ((PostMethod) request).addParameter("email", profile.getEmail());
        else
            ((PostMethod) request).addParameter("email", "N/A");

        if (profile.getGender() != null)
            ((PostMethod) request).addParameter("gender", profile.getGender() == UserProfile.Gender.MALE ? "true" : "false");
        else
            ((PostMethod) request).addParameter("gender", "N/A");

        // tel falls back from the profile phone to the session phone, and each must be 6 to 10
        // digits only, so "0912345678" passes and "+15551234" does not. The session phone must be
        // non-null, which ApiClient ensures through isLoggedIn before starting the task.
        if (profile.getPhone() != null && profile.getPhone().matches("\\d{6,10}"))
            ((PostMethod) request).addParameter("tel", profile.getPhone());
        else if (SessionStore.getPhone().matches("\\d{6,10}"))
            ((PostMethod) request).addParameter("tel", SessionStore.getPhone());
        else
            ((PostMethod) request).addParameter("tel", "N/A");
    }

    protected void handleResponse(TaskResponse result) {

        super.onPostExecute(result);

        if (result.isSuccess()) {
            String answer = new String(result.getBody());
            // A 2xx or 3xx status is not enough here: a body mentioning error, in any letter case,
            // gives 401 when it also mentions token or device and 125 otherwise.
            if (answer.toLowerCase().contains("error")) {
                if (answer.toLowerCase().contains("token") || answer.toLowerCase().contains("device"))
                    callback.onError(401);
                else callback.onError(125);
            } else {
                // Reports the status code, not the body.
                callback.onSuccess(new RequestResult<Integer>(request.getStatusCode()));
            }
        } else {
            callback.onError(result.getCode());
        }
    }
}
