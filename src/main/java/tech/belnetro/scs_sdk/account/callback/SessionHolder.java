/*
 * Keeps one callback and one config in static fields. Each set replaces the last and both are null
 * until set, so only one login can be pending at a time.
 */
package tech.belnetro.scs_sdk.account.callback;

import tech.belnetro.scs_sdk.network.ApiConfig;

/**
 * Hands the callback and config of a login from SessionManager to LoginPage.
 */
public class SessionHolder {

	private static AuthCallback callback;
	private static ApiConfig config;

	public static AuthCallback getCallback() {
		return callback;
	}

	public static void setCallback(AuthCallback callback) {
		SessionHolder.callback = callback;
	}

	public static ApiConfig getConfig() {
		return config;
	}

	public static void setConfig(ApiConfig config) {
		SessionHolder.config = config;
	}
}
