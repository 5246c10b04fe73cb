/*
 * Reports a completed login with account details, or a numeric error code.
 */
package tech.belnetro.scs_sdk.account.callback;

public interface AuthCallback {
	void onLoggedIn(String phone, String accountToken, String deviceId);
	void onError(int code);
}
