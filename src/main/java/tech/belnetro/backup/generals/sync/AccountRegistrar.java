package tech.belnetro.backup.generals.sync;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;
import tech.belnetro.backup.notification.TokenUpdateTask;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.response.ModelResponse;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.account.SessionManager;
import tech.belnetro.scs_sdk.account.callback.AuthCallback;

/**
 * The type Account registrar.
 */
public class AccountRegistrar {

    /**
     * The Listener.
     */
    private AccountListener listener;
    /**
     * The Progress dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The Silent.
     */
    boolean silent = false;
    /**
     * The Show progress.
     */
    boolean showProgress;
    /**
     * The Context.
     */
    private Context context;
    /**
     * Set once a login error has started the refresh, so an error of the refresh is reported.
     */
    private boolean refreshed;

    /**
     * Start.
     *
     * @param context      the context
     * @param showProgress the show progress
     * @param silent       the silent
     * @param apiConfig    the api config
     * @param listener     the listener
     */
    public void start(Context context, boolean showProgress, boolean silent, ApiConfig apiConfig, AccountListener listener) {
        // All later callbacks read these fields, so they must be set before login starts.
        this.listener = listener;
        this.context = context;
        this.showProgress = showProgress;
        this.silent = silent;
        this.refreshed = false;

        SessionManager.login(context, apiConfig, new AccountCallback());
    }

    /**
     * The type Account callback.
     */
    private class AccountCallback implements AuthCallback {

        /**
         * The device id is stored first, before any branch can report success or an error.
         */
        @Override
        public void onLoggedIn(String phone, String token, String deviceId) {
            BackupPreferences.getInstance(context).setDeviceId(deviceId);

            // A token already registered skips the server call unless silent is set; when
            // registration is needed and the network is down, only the listener's onError is
            // called.
            if (BackupPreferences.getInstance(context).isRegisterToken() && !silent) {
                listener.onSuccess(phone, token);
            } else if (NetworkUtils.isConnected()) {
                registerToken(phone, token);
                // One dialog is created per registrar and reused on later logins.
                if (showProgress) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                    }
                    progressDialog.setMessage(context.getString(R.string.registerTokenInCopio));
                    progressDialog.show();
                }
            } else {
                if (listener != null) {
                    listener.onError(new Exception(context.getString(R.string.check_connection)));
                }
            }

            // Runs whenever the FCM token is not marked as sent, whichever branch ran above.
            if (!BackupPreferences.getInstance(context).isSendFcmTokenToServer()) {
                new TokenUpdateTask().execute(BackupPreferences.getInstance(context).getFcmToken(), phone, token);
            }
        }

        /**
         * The first error refreshes once, with AppConstants.apiConfig, not the config given to
         * start, and reuses this callback type for its outcome. Only an error of that refresh
         * reaches the listener: a 401 as "-9" and any other code as "-7".
         */
        @Override
        public void onError(int resultCode) {
            if (!refreshed) {
                refreshed = true;
                SessionManager.refresh(context, AppConstants.apiConfig, new AccountCallback());
                return;
            }

            if (resultCode == 401) listener.onError(new Exception("-9"));
            else listener.onError(new Exception("-7"));
        }
    }

    /**
     * Register token.
     *
     * @param phone the phone
     * @param token the token
     */
    private void registerToken(String phone, String token) {
        // The version code is prefixed with "" to pass it as a String. Result code 1 stores the
        // registered flag, AES code, message and download info and clears force update. Code -8
        // sets force update, and -6 or any other code is reported as the exception message, an
        // HTTP error as its status message, which is not a code. An exception thrown while
        // handling the response is caught, and the listener then gets no call.
        ApiClient.getInstance().checkUpdate(
                phone,
                token,
                "" + DeviceIdProvider.getVersionCode(context), new Callback<ModelResponse>() {
                    @Override
                    public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                        try {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (response.body() != null && response.body().getResultCode() == 1) {
                                BackupPreferences.getInstance(context).setRegisterToken(true);
                                BackupPreferences.getInstance(context).setAesCode(response.body().getData().getAesCode());

                                if (response.body().getData().getUpdateMessage() != null)
                                    BackupPreferences.getInstance(context).setUpdateMessage(response.body().getData().getUpdateMessage());

                                if (response.body().getData().getDownloadLink() != null) {
                                    BackupPreferences.getInstance(context).saveDownloadInfo(
                                            response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(context));
                                } else {
                                    // With no link, download info is still saved with null, so a
                                    // stale link is replaced.
                                    BackupPreferences.getInstance(context).saveDownloadInfo(null, "" + DeviceIdProvider.getVersionCode(context));
                                }

                                BackupPreferences.getInstance(context).saveForceUpdate(false, "" + DeviceIdProvider.getVersionCode(context));

                                if (listener != null) {
                                    listener.onSuccess(phone, token);
                                }
                            } else if (response.body() != null && response.body().getResultCode() == -8) {
                                BackupPreferences.getInstance(context).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(context));
                                BackupPreferences.getInstance(context).setUpdateMessage(response.body().getData().getUpdateMessage());

                                if (response.body().getData().getDownloadLink() != null) {
                                    BackupPreferences.getInstance(context).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(context));
                                }

                                if (listener != null) {
                                    listener.onError(new Exception("" + response.body().getResultCode()));
                                }

                            } else if (response.body() != null && response.body().getResultCode() == -6) {
                                if (listener != null) {
                                    listener.onError(new Exception("" + response.body().getResultCode()));
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(new Exception(response.body() != null ? "" + response.body().getResultCode() : response.message()));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelResponse> call, Throwable t) {
                        // A network failure clears the registered flag, so the next login calls
                        // registerToken again.
                        BackupPreferences.getInstance(context).setRegisterToken(false);
                        if (progressDialog != null) progressDialog.dismiss();
                        if (listener != null)
                            listener.onError(new Exception(t.getMessage()));
                        BackupPreferences.getInstance(context).setRegisterToken(false);
                    }
                });
    }

    /**
     * The interface Account listener.
     */
    public interface AccountListener {
        /**
         * On success.
         *
         * @param phone the phone
         * @param token the token
         */
        void onSuccess(String phone, String token);

        /**
         * On error.
         *
         * @param exception the exception
         */
        void onError(Exception exception);
    }

}
