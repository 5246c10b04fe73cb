/*
 * Entry point for signing in and out. login and refresh check their arguments, then dispatch
 * stores the callback and config in SessionHolder so LoginPage can read them later. dispatch then
 * either reports a session already saved in SessionPrefs or starts LoginPage. logout tells the
 * server about the saved token and then clears the saved phone, token and device id.
 */
package tech.belnetro.scs_sdk.account;

import android.content.Context;
import android.content.Intent;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

import tech.belnetro.scs_sdk.account.activities.LoginPage;
import tech.belnetro.scs_sdk.account.callback.AuthCallback;
import tech.belnetro.scs_sdk.account.callback.SessionHolder;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.scs_sdk.account.utils.SessionPrefs;
import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;

public class SessionManager {

	/**
	 * A single shared instance, thrown by both login and refresh when the context, config, API key
	 * or callback is null.
	 */
	private static final IllegalArgumentException nullArgsError
			= new IllegalArgumentException ( "Arguments may not be NULL!" );

	public static void login (Context context, ApiConfig apiConfig, AuthCallback callback) {
		if (context != null && apiConfig != null && apiConfig.getApiKey () != null && callback != null) {
			dispatch ( context, apiConfig, callback, LoginMode.CREATE );
		}
		else {
			throw nullArgsError;
		}
	}

	public static void refresh (Context context, ApiConfig apiConfig, AuthCallback callback) {
		if (context != null && apiConfig != null && apiConfig.getApiKey () != null && callback != null) {
			dispatch ( context, apiConfig, callback, LoginMode.REFRESH );
		}
		else {
			throw nullArgsError;
		}
	}

	/**
	 * The server call comes first and uses the saved token. Any failure is printed and ignored, so
	 * the local fields are still cleared afterwards.
	 */
	public static void logout(final Context appContext) {
		SessionPrefs prefs = SessionPrefs.getInstance ( appContext );
		try
		{
			String url = "https://auth.cloud.example/members/logout?token=" + prefs.getToken();
			HttpClient client = new HttpClient();
			GetMethod authRequest = new GetMethod ( url );
			client.executeMethod ( authRequest );
			authRequest.getResponseBody();
		}

		catch (Exception e)
		{
			e.printStackTrace ();
		}
		// Fields are cleared only when a phone is stored, because dispatch treats a stored phone
		// as meaning a session exists.
		if (prefs.getPhone () != null)
		{
			prefs.setDeviceId(null);
			prefs.setToken(null);
			prefs.setPhone(null);
		}
	}



	/**
	 * SessionHolder is filled before branching so that LoginPage and its WebViewClient can reach
	 * the callback and config. With a saved phone, CREATE copies the saved values into
	 * SessionStore and reports them at once without any network call, while REFRESH still opens
	 * the login page. With no saved phone, the page always opens in CREATE mode.
	 */
	private static void dispatch (Context context, ApiConfig apiConfig, AuthCallback callback, LoginMode mode) {
		SessionPrefs prefs = SessionPrefs.getInstance ( context );
		SessionHolder.setCallback ( callback );
		SessionHolder.setConfig ( apiConfig );
		if (prefs.getPhone () != null) {
			switch (mode) {
				case CREATE :
					try
					{
						SessionStore.setPhone(prefs.getPhone());
						SessionStore.setDeviceId(prefs.getDeviceId());
						SessionStore.setToken(prefs.getToken());

						callback.onLoggedIn ( prefs.getPhone (), prefs.getToken (), prefs.getDeviceId () );
					}
					catch (Exception e)
					{

					}
					break;
				case REFRESH :
					launchLogin ( context, apiConfig, callback, mode );
					break;
			}
		}
		else {
			launchLogin ( context, apiConfig, callback, LoginMode.CREATE );
		}
	}

	/**
	 * Both modes open the same page. FLAG_ACTIVITY_NEW_TASK is needed because the context passed
	 * in may not be an Activity. The login URL travels as the OAUTH_LOGIN extra, and LoginPage
	 * appends its own query string to it.
	 */
	private static void launchLogin(Context context, ApiConfig apiConfig, AuthCallback callback, LoginMode mode){
		Intent intent = null;
		switch (mode){
			case CREATE:
				intent = new Intent ( context, LoginPage.class );
				break;
			case REFRESH:
				intent = new Intent ( context, LoginPage.class );
				break;
		}
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("OAUTH_LOGIN", Endpoints.getLoginUrl ());
		context.startActivity(intent);
	}

	 private enum LoginMode {
		 CREATE,
		 REFRESH
	 }

}
