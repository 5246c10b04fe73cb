/*
 * Runs the OAuth login in a WebView and switches between loading, error and page views as the load
 * progresses. onCreate builds a login URL that carries a fresh random state and then loads it. The
 * WebViewClient watches each navigation: when the redirect URL arrives, it compares the returned
 * state with the one it sent, then starts AuthCodeTask or reports an error through the
 * SessionHolder callback, clears cookies and closes. A background timer and the WebView callbacks
 * share the loadFailed, pageLoaded and timerActive flags, which decide which view is shown.
 */
package tech.belnetro.scs_sdk.account.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.security.SecureRandom;

import tech.belnetro.scs_sdk.R;
import tech.belnetro.scs_sdk.account.callback.AuthCallback;
import tech.belnetro.scs_sdk.account.callback.SessionHolder;
import tech.belnetro.scs_sdk.account.utils.Endpoints;
import tech.belnetro.backup.generals.customView.CustomTextView;
import tech.belnetro.scs_sdk.network.ApiConfig;

public class LoginPage
		extends AppCompatActivity {

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	WebView webView;
	ApiConfig config;

	private String oauthUrl;
	private ProgressBar progressBar;
	private ImageView refreshIcon;
	private ImageView logoIcon;
	private LinearLayout mainLayout;
	private LinearLayout errorLayout;
	private LinearLayout loadingLayout;
	private CustomTextView refreshText;
	private CustomTextView internetCheckText;
	/**
	 * Static, so it outlives this instance. It is passed to AuthCodeTask once the redirect
	 * arrives.
	 */
	private static Context appContext;
	private String authCode;
	private String authState;
	/**
	 * Holds the state value sent with the most recently built login URL. The state in the redirect
	 * must match it.
	 */
	private String loginState;
	/**
	 * Once set by an error or a timeout, this stops the progress and finish callbacks from
	 * replacing the error view. Only a retry tap or the delete-device page clears it.
	 */
	private boolean loadFailed;
	/**
	 * timerActive stops a second timer thread from starting while one is pending. pageLoaded tells
	 * a pending timer not to show the error.
	 */
	private static boolean timerActive;
	private static boolean pageLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_page);

		// Any exception during setup is swallowed, which leaves the activity open in whatever
		// state it had reached.
		try {
			progressBar = (ProgressBar) findViewById(R.id.pB_login);
			config = SessionHolder.getConfig();

			if (getIntent().hasExtra("OAUTH_LOGIN")) {
				oauthUrl = getIntent().getExtras().getString("OAUTH_LOGIN");
			}

			appContext = getBaseContext();

			webView = (WebView) findViewById(R.id.wv_login);
			// The cache is cleared so the login page is fetched fresh instead of being served from
			// earlier storage.
			webView.clearCache(true);

			refreshIcon = (ImageView) findViewById(R.id.imgvw_refresh);
			refreshText = (CustomTextView) findViewById(R.id.txtvw_refresh);
			internetCheckText = (CustomTextView) findViewById(R.id.txtvw_internetCheck);
			logoIcon = (ImageView) findViewById(R.id.imgvw_logo);
			mainLayout = (LinearLayout) findViewById(R.id.layout_main);
			errorLayout = (LinearLayout) findViewById(R.id.layout_error);
			loadingLayout = (LinearLayout) findViewById(R.id.lay_loading);
			loadFailed = false;
			timerActive = false;
			pageLoaded = false;

			// The status bar color is set only from Lollipop up. Marshmallow and later use the
			// getColor overload that takes a theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(getResources().getColor(R.color.colorAbrino, getTheme()));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(getResources().getColor(R.color.colorAbrino));
			}

			// All four retry views do the same thing. Each builds a new URL, so a new loginState
			// replaces the old one. The flags are reset before startTimeout, and resetting
			// timerActive lets a new timer start even while an earlier one is still sleeping.
			refreshText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl(oauthUrl + buildLoginUrl());
					loadFailed = false;
					timerActive = false;
					pageLoaded = false;
					startTimeout();
					showLoading();
				}
			});

			refreshIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl(oauthUrl + buildLoginUrl());
					loadFailed = false;
					timerActive = false;
					pageLoaded = false;
					startTimeout();
					showLoading();
				}
			});

			internetCheckText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl(oauthUrl + buildLoginUrl());
					loadFailed = false;
					timerActive = false;
					pageLoaded = false;
					startTimeout();
					showLoading();
				}
			});

			logoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl(oauthUrl + buildLoginUrl());
					loadFailed = false;
					timerActive = false;
					pageLoaded = false;
					startTimeout();
					showLoading();
				}
			});

			webView.bringToFront();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						final AuthCallback callback = SessionHolder.getCallback();

						// The profile page alone closes the activity. The delete-device page is
						// shown with any earlier error cleared, and loading continues.
						if (!url.contains(Endpoints.getDeleteDeviceUrl()) && url.contains(Endpoints.getProfileUrl())) {
							finish();
						} else if (url.contains(Endpoints.getDeleteDeviceUrl())) {
							loadFailed = false;
							showWebView();
						}

					/*Handles the redirect URI that carries the authentication code and state*/
						else if (url.contains(Endpoints.getRedirectUrl())) {
							// Only the code and state query parameters are read. If they are
							// absent, the values kept from an earlier redirect remain.
							Uri validUri = Uri.parse(url);
							for (String parameterName : validUri.getQueryParameterNames()) {
								if (parameterName.equals("code")) {
									authCode = validUri.getQueryParameter(parameterName);
								}
								if (parameterName.equals("state")) {
									authState = validUri.getQueryParameter(parameterName);
								}
							}
							if (!url.contains(Endpoints.getProfileUrl())) {
								// For example, a URL built with state 1234 and a redirect carrying
								// state=999 ends in onError(400). The same happens if a retry tap
								// has replaced loginState since the page was requested.
								if (authCode == null || authState == null || !authState.equals(loginState)) {
									callback.onError(400);
								} else {
									new AuthCodeTask(appContext, authCode, Endpoints.getRedirectUrl(),
											config.getApiKey (), callback).execute ();
								}
								// Cookies are cleared after every handled redirect, whether it
								// succeeded or not, so the next login starts without the web
								// session. Removal is asynchronous from Lollipop up, and its
								// result is ignored.
								CookieManager cookieManager = CookieManager.getInstance();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									cookieManager.removeAllCookies(new ValueCallback() {
										@Override
										public void onReceiveValue(Object value) {
											onCookiesRemoved((Boolean) value);
										}

										public void onCookiesRemoved(Boolean value) {

										}
									});
								} else {
									cookieManager.removeAllCookie();
								}

								// The activity closes right after AuthCodeTask starts, so that
								// task reports through the callback and not through this page.
								finish();
							}
							return true;
						}
					} catch (Exception e) {
						// Any failure inside the interception reports 123, provided a callback is
						// registered, and then closes the page.
						e.printStackTrace();
						if (SessionHolder.getCallback() != null)
							SessionHolder.getCallback().onError(123);
						finish();
						return true;
					}
					//This route stop intercepting user's landing on destination
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Each navigation asks for a timeout. No new thread starts while timerActive
					// is set.
					startTimeout();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// A finish event after an error is ignored, so the error view stays up.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!loadFailed) {
								pageLoaded = true;
								timerActive = false;
								showWebView();
							}
						}
					});
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// All four error hooks go to the same state: error view shown, loadFailed set
					// and the other flags cleared. Because pageLoaded is false, a pending timer
					// will also show the error.
					showError();
					loadFailed = true;
					timerActive = false;
					pageLoaded = false;
					super.onReceivedSslError(view, handler, error);

				}

				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					showError();
					loadFailed = true;
					timerActive = false;
					pageLoaded = false;
					super.onReceivedHttpError(view, request, errorResponse);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					showError();
					loadFailed = true;
					timerActive = false;
					pageLoaded = false;
				}

				@TargetApi(android.os.Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
					showError();
					loadFailed = true;
					timerActive = false;
					pageLoaded = false;
					super.onReceivedError(view, req, rerr);
				}

			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int p) {

					// At 100 percent, the page counts as loaded unless an error came first. Below
					// 100 percent, the loading view is shown, or the error view if one is already
					// set.
					progressBar.setProgress(p);


					if (p == 100) {
						if (!loadFailed) {
							pageLoaded = true;
							showWebView();
						}
					}

					if (p < 100) {
						if (!loadFailed) {
							showLoading();
						} else {
							showError();
						}
					}

				}
			});

			webView.loadUrl(oauthUrl + buildLoginUrl());

		} catch (Exception e) {
		}
	}

	/**
	 * Back is ignored, so the page closes only through the interception paths in
	 * shouldOverrideUrlLoading.
	 */
	@Override
	public void onBackPressed()
	{

	}

	private void showWebView()
	{
		progressBar.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}



	private void showError()
	{
		progressBar.setVisibility(View.GONE);
		mainLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showLoading()
	{
		progressBar.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	// Shows the error view if no page has finished loading within 20 seconds
	private void startTimeout() {
		// timerActive is set inside the new thread, so two calls in quick succession can both pass
		// the check before either thread runs. After 20000 ms, the error is shown on the UI thread
		// only if no page has loaded in the meantime.
		try {
			if (!timerActive) {
				Thread timerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							timerActive = true;
							Thread.sleep(20000);
							if (!pageLoaded) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showError();
										loadFailed = true;
										timerActive = false;
									}
								});
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});

				timerThread.start();
			}
		} catch (Exception e) {

		}
	}

	private String getDeviceUniqueId()
	{
		return android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	private int randomState()
	{
		// The result lies from 0 to Integer.MAX_VALUE minus one.
		SecureRandom rand = new SecureRandom();
		return rand.nextInt(Integer.MAX_VALUE);
	}



	private String getAppVersion()
	{
		PackageInfo pInfo = null;

		try
		{
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return pInfo.versionName;
	}

	/**
	 * Returns a query string that starts with "?" and is appended to oauthUrl. It also replaces
	 * loginState, so only the latest URL's state passes the redirect check.
	 */
	private String buildLoginUrl()
	{
		String deviceId = getDeviceUniqueId();
		String redirectUrl = Endpoints.getRedirectUrl();
		int state = randomState();
		loginState = String.valueOf(state);
		int androidSdkVersion = Build.VERSION.SDK_INT;
		String deviceName = Build.MODEL;
		return "?redirect_uri=" + redirectUrl + "&state=" + state + "&device_unique_id=" +
				deviceId + "&response_type=code" + "&device_name=" + deviceName + "&os=" + "android-" + androidSdkVersion +
				"&app_version=" + getAppVersion();
	}
}
