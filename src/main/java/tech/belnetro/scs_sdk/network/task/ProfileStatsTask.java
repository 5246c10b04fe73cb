/*
 * Posts the session credentials to the profile stats endpoint and turns the reply into a
 * UserProfile for the RequestCallback. The username, token and device come from SessionStore,
 * which SessionManager fills from saved prefs on login. They are read in onPreExecute, so a login
 * must have set them before execute runs. handleResult separates server error text, parse failures
 * and HTTP failures into distinct error codes.
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class ProfileStatsTask extends ApiTask {

	private RequestCallback callback;

	public ProfileStatsTask(ApiConfig config, RequestCallback callback) throws UnsupportedEncodingException {
		super(config, "/rest2/profile/stats");
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The API key comes from the config, not from SessionStore.
		request = new PostMethod(url);
		((PostMethod) request).addParameter("username", SessionStore.getPhone());
		((PostMethod) request).addParameter("token", SessionStore.getToken());
		((PostMethod) request).addParameter("device", SessionStore.getDeviceId());
		((PostMethod) request).addParameter("apikey", config.getApiKey());

	}

	@Override
	protected void onPostExecute(TaskResponse result) {
		this.handleResult(result);
	}

	protected void handleResult(TaskResponse result) {
		super.onPostExecute(result);

		if (result.isSuccess()) {
			// The body is decoded with the platform default charset.
			String str = new String(result.getBody());

			// A body that mentions "error" in any case counts as a failure, even on HTTP success.
			// If it also mentions a token or device, it maps to 401. Otherwise it maps to 125.
			if (str.toLowerCase().contains("error")) {
				if (str.toLowerCase().contains("token") || str.toLowerCase().contains("device")) {
					callback.onError(401);
				} else {
					callback.onError(125);
				}
			} else {
				try {
					JSONObject json = new JSONObject(str);

					// Numeric fields arrive as strings, and a missing or non-numeric field ends in
					// the 125 error.
					long totalSpace = Long.valueOf(json.getString("TOTAL_SPACE"));
					long freeSpace = Long.valueOf(json.getString("FREE_SPACE"));
					long usedSpace = Long.valueOf(json.getString("USED_SPACE"));
					long planStart = Long.valueOf(json.getString("PLAN_START_DATE"));
					long planEnd = Long.valueOf(json.getString("PLAN_END_DATE"));
					String lastname = json.getString("LAST_NAME");
					String firstname = json.getString("FIRST_NAME");
					String planDescription = json.getString("PLAN_DESCRIPTION");
					// Boolean.valueOf is true only for "true", so any other GENDER value, "1"
					// included, produces FEMALE.
					boolean gender = Boolean.valueOf(json.getString("GENDER").toLowerCase());
					String phone = json.getString("TEL");
					float usedSpacePercentage = Float.valueOf(json.getString("USED_SPACE_PERCENT"));
					String email = json.getString("EMAIL");
					String accountLevel = json.getString("ACCOUNT_LEVEL");

					UserProfile profile = new UserProfile(
							totalSpace,
							freeSpace,
							usedSpace,
							planStart,
							planEnd,
							firstname,
							lastname,
							planDescription,
							phone,
							gender ? UserProfile.Gender.MALE : UserProfile.Gender.FEMALE,
							usedSpacePercentage,
							email,
							accountLevel
					);

					callback.onSuccess(new RequestResult(profile));
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					this.callback.onError(125);
				}
			}
		} else {
			this.callback.onError(result.getCode());
		}
	}

}
