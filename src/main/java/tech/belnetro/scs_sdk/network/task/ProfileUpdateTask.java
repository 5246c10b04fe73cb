package tech.belnetro.scs_sdk.network.task;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.a.b.c.f;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.Callback2;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class ProfileUpdateTask extends ApiTask {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private UserProfile profile;
    private Callback2 callback;

    public ProfileUpdateTask(ApiConfig config, UserProfile profile, Callback2 callback) throws UnsupportedEncodingException {
        super(config, "/rest2/profile/update");

        // ApiClient.updateProfile catches only UnsupportedEncodingException, so this reaches its
        // caller.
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
        // find() with ^ and $ still requires the whole string to match.
        return m.find();
    }


    // Missing or invalid profile fields are sent as "N/A".
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        request = new f(url);

        ((f) request).c("username", SessionStore.getPhone());

        ((f) request).c("token", SessionStore.getToken());


        ((f) request).c("device", SessionStore.getDeviceId());
        ((f) request).c("apikey", config.getApiKey());


        if (profile.getFirstName() != null)
            ((f) request).c("fname", profile.getFirstName());
        else
            ((f) request).c("fname", "N/A");


        if (profile.getLastName() != null)
            ((f) request).c("lname", profile.getLastName());
        else
            ((f) request).c("lname", "N/A");

        if (profile.getEmail() != null && isValidEmail(profile.getEmail()))
            ((f) request).c("email", profile.getEmail());
        else
            ((f) request).c("email", "N/A");

        // Any gender other than MALE is sent as "false".
        if (profile.getGender() != null)
            ((f) request).c("gender", profile.getGender() == UserProfile.Gender.MALE ? "true" : "false");
        else
            ((f) request).c("gender", "N/A");

        // Phone must be 6 to 10 digits. Otherwise the session phone is tried, then "N/A".
        if (profile.getPhone() != null && profile.getPhone().matches("\\d{6,10}"))
            ((f) request).c("tel", profile.getPhone());
        else if (SessionStore.getPhone().matches("\\d{6,10}"))
            ((f) request).c("tel", SessionStore.getPhone());
        else
            ((f) request).c("tel", "N/A");
    }

    protected void handleResponse(TaskResponse result) {

        super.onPostExecute(result);

        if (result.isSuccess()) {
            String answer = new String(result.getBody());
            // A body containing "error" fails even inside the success range. It gives 401 if it
            // mentions token or device, else 125.
            if (answer.toLowerCase().contains("error")) {
                if (answer.toLowerCase().contains("token") || answer.toLowerCase().contains("device"))
                    callback.onError(401);
                else callback.onError(125);
            } else {
                callback.onSuccess(new RequestResult<Integer>(request.f()));
            }
        } else {
            callback.onError(result.getCode());
        }
    }
}
