/*
 * Posts the sign-in code to the token endpoint off the main thread. Back on the main thread it
 * either reports errorCode, or saves the session to SessionPrefs and SessionStore and then calls
 * onLoggedIn.
 */
package tech.belnetro.scs_sdk.account.activities;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.account.callback.AuthCallback;
import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;

/**
 * Trades the code of the sign-in redirect for the phone, token and device id, stores them and
 * reports them. Failures report the HTTP status, 401 for a refused code, or 123 for I/O errors.
 */
class AuthCodeTask extends AsyncTask<Void, Void, JSONObject> {

	private Context context;
	private String code;
	private String redirectUrl;
	private String apiKey;
	private AuthCallback callback;
	/**
	 * Set only in doInBackground, and read in onPostExecute when no JSON came back.
	 */
	private int errorCode;

	AuthCodeTask(Context context, String code, String redirectUrl, String apiKey, AuthCallback callback) {
		this.context = context;
		this.code = code;
		this.redirectUrl = redirectUrl;
		this.apiKey = apiKey;
		this.callback = callback;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		PostMethod request = new PostMethod(Endpoints.getTokenUrl());
		request.addParameter("code", code);
		request.addParameter("redirect_uri", redirectUrl);
		request.addParameter("api_key", apiKey);
		try {
			int status = new HttpClient().executeMethod(request);
			// A 3xx status passes this check, and its body then goes on to JSON parsing.
			if (status < 200 || status >= 400) {
				errorCode = status;
				return null;
			}
			JSONObject json = new JSONObject(new String(request.getResponseBody(), "UTF-8"));
			// A refusal can arrive with a 2xx status; the error key alone decides it.
			if (json.has("error")) {
				errorCode = 401;
				return null;
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures of the body land here too.
			errorCode = 123;
			return null;
		} finally {
			// Runs on every path, including the early returns above.
			request.releaseConnection();
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if (json == null) {
			callback.onError(errorCode);
			return;
		}
		// optString yields "" for a missing key, so an incomplete answer stores empty strings
		// rather than null.
		String phone = json.optString("phone");
		String token = json.optString("token");
		String deviceId = json.optString("device_id");

		SessionPrefs prefs = SessionPrefs.getInstance(context);
		prefs.setPhone(phone);
		prefs.setToken(token);
		prefs.setDeviceId(deviceId);
		SessionStore.setPhone(phone);
		SessionStore.setToken(token);
		SessionStore.setDeviceId(deviceId);

		callback.onLoggedIn(phone, token, deviceId);
	}
}
