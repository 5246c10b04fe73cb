/*
 * Reads and writes the session in the private "scs_session" preferences file. getInstance makes a
 * new object on each call, but all of them share that file, so values set through one show in the
 * others.
 */
package tech.belnetro.scs_sdk.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored session (phone, token, device id), kept across runs. A value that is not set reads
 * as null.
 */
public class SessionPrefs {

	private SharedPreferences preferences;

	private SessionPrefs(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("scs_session", Context.MODE_PRIVATE);
	}

	public static SessionPrefs getInstance(Context context) {
		return new SessionPrefs(context);
	}

	public String getPhone() {
		return preferences.getString("phone", null);
	}

	public void setPhone(String phone) {
		// commit writes synchronously and each setter commits on its own, so setting all three
		// values means three separate writes.
		preferences.edit().putString("phone", phone).commit();
	}

	public String getToken() {
		return preferences.getString("token", null);
	}

	public void setToken(String token) {
		preferences.edit().putString("token", token).commit();
	}

	public String getDeviceId() {
		return preferences.getString("deviceId", null);
	}

	public void setDeviceId(String deviceId) {
		preferences.edit().putString("deviceId", deviceId).commit();
	}
}
