/*
 * Lists the device sessions of the signed-in account and lets the user block or unblock the other
 * devices. onCreate and swipe-to-refresh call fetchSessions, whose callback stores the list, takes
 * this device's entry out of it and hands both parts to the view superclass. A tap calls
 * toggleBlock, which sends the opposite block state to the server and flips the local flag only
 * after success. Both request paths share one progress dialog, and both onResponse handlers act on
 * the result only while sessionActive is true. Result code 1 is success, -8 records a forced
 * update, and -6 clears the registered token and shows the blocked dialog.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.ActiveSessionView;
import tech.belnetro.abrino.backup.adapter.SessionAdapter;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.UpdateResponse;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.settings.DeviceStatus;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.backup.response.SessionResponse;

public class ActiveSessionActivity extends ActiveSessionView implements SwipeRefreshLayout.OnRefreshListener,
        SessionAdapter.SessionClickListener {

    /**
     * True between onStart and onStop. A reply that arrives after the screen has stopped skips the
     * list and dialog work, so it never updates a hidden screen.
     */
    boolean sessionActive;
    /**
     * Shared by fetchSessions and toggleBlock and created by whichever needs it first. A dialog
     * first built in fetchSessions is not cancelable; one first built in toggleBlock keeps the
     * default setting.
     */
    ProgressDialog progressDialog;
    tech.belnetro.scs_sdk.network.ApiClient sdkClient;
    /**
     * Holds the last fetched list. After selectCurrentSession it holds only the other devices, so
     * tapped positions index this reduced list.
     */
    List<DeviceStatus> sessions;
    /**
     * This device's own entry, taken out of sessions and shown on its own.
     */
    DeviceStatus selectedSession;
    private Callback<SessionResponse> sessionCallback = new Callback<SessionResponse>() {
        @Override
        public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
            // The dialog is dismissed before sessionActive is checked, so it never stays on screen
            // after the reply arrives.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (sessionActive) {
                showRefreshing(false);
                // Retrofit gives a null body for a non-2xx reply, so a server error ends in the
                // generic connection toast.
                if (response != null && response.body() != null) {
                    if (response.body().getResultCode() == 1) {
                        if (response.body().getData() != null) {
                            sessions = response.body().getData().getSessions();
                            // The current session is split off before the update info is saved, so
                            // the list is shown even when no update data came back.
                            selectCurrentSession();
                            if (response.body().getData().getUpdateMessage() != null) {
                                BackupPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                            }
                            if (response.body().getData().getDownloadLink() != null) {
                                BackupPreferences.getInstance(ActiveSessionActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                            }
                        }
                    } else if (response.body().getResultCode() == -8) {
                        // The forced-update flag is stored with the current version code turned
                        // into a string, then the update dialog is shown in forced mode.
                        BackupPreferences.getInstance(ActiveSessionActivity.this).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                        if (response.body().getData().getUpdateMessage() != null) {
                            BackupPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                        }
                        if (response.body().getData().getDownloadLink() != null) {
                            BackupPreferences.getInstance(ActiveSessionActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                        }
                        showUpdateDialog(true);
                    } else if (response.body().getResultCode() == -6) {
                        // Code -6 marks this device as blocked: the registered-token flag is
                        // cleared before the blocked dialog is shown.
                        BackupPreferences.getInstance(ActiveSessionActivity.this).setRegisterToken(false);
                        showBlockedDialog();
                    } else {
                        ToastUtils.showToast(ActiveSessionActivity.this, response.body().getMessage());
                    }
                } else {
                    ToastUtils.showToast(ActiveSessionActivity.this, getString(R.string.canNotConnectToServer));
                }
            }
        }

        @Override
        public void onFailure(Call<SessionResponse> call, Throwable t) {
            // Unlike onResponse, this handler runs its UI work even after onStop.
            showRefreshing(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(ActiveSessionActivity.this, getString(R.string.canNotGetSessionActive));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshListener(this);
        // The first load shows the blocking dialog. A refresh passes false because the swipe
        // layout already shows its own spinner.
        fetchSessions(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sessionActive = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sessionActive = true;
    }

    @Override
    public void onRefresh() {
        fetchSessions(false);
    }

    public void fetchSessions(boolean withDialog) {
        if (NetworkUtils.isConnected()) {
            // The dialog is built only when it is needed, and it is shown only for calls made with
            // withDialog set to true.
            if (progressDialog == null && withDialog) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getInfoWait));
                progressDialog.setCancelable(false);
            }
            if (sdkClient == null) {
                sdkClient = tech.belnetro.scs_sdk.network.ApiClient.getInstance(AppConstants.apiConfig);
            }
            // userName and sessionToken come from the view superclass. The reply comes back
            // through sessionCallback.
            ApiClient.getInstance().getSessions(userName, sessionToken, sessionCallback);
            if (withDialog) {
                // The dialog is shown after the request is enqueued. Because it cannot be
                // cancelled, it stays up until the callback dismisses it.
                progressDialog.show();
            }
        } else {
            // With no network, the spinner that the swipe gesture started is stopped here;
            // otherwise it would keep turning.
            showRefreshing(false);
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
        }

    }

    private void selectCurrentSession() {
        try {
            // Stays at -1 when no entry matches this device's ID. The get call then throws, and
            // the catch below ends the method before anything is shown. A null list ends the same
            // way.
            int currentSessionIndex = -1;
            for (int i = 0; i < sessions.size(); i++) {
                if (BackupPreferences.getInstance(this).getDeviceId().equals(sessions.get(i).getDeviceId())) {
                    currentSessionIndex = i;
                    break;
                }

            }
            // Example: with sessions [A, B, C] and this device being B, selectedSession becomes B
            // and the list shown is [A, C].
            selectedSession = sessions.get(currentSessionIndex);
            // Removing this device's entry makes tap positions point only at other devices, so the
            // user cannot block their own session from the list.
            sessions.remove(currentSessionIndex);
            showDevices(sessions, this);
            showSession(selectedSession);
        } catch (Exception ex) {
            // no session belongs to this device; the list stays as it is
        }
    }

    @Override
    public void onSessionClick(int position) {
        if (NetworkUtils.isConnected()) {
            // position indexes the reduced sessions list that showDevices received.
            toggleBlock(position, sessionToken, userName);
        } else {
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
        }
    }

    private void toggleBlock(final int index, String token, String email) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The message is set on every call, which replaces any loading text left from
        // fetchSessions.
        progressDialog.setMessage(getString(R.string.sendInfoWait));

        // Sends the negation of the current flag. Example: a session with isBlocked false is sent
        // true. The local flag is not changed until the server accepts the change.
        ApiClient.getInstance().setBlockState(email, token, !sessions.get(index).isBlocked(),
                sessions.get(index).getDeviceId(), new Callback<UpdateResponse>() {
                    @Override
                    public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                        // Dismissed before the sessionActive check, so the dialog is always
                        // closed.
                        progressDialog.dismiss();
                        if (sessionActive) {
                            if (response.body() == null) {
                                ToastUtils.showToast(ActiveSessionActivity.this, getString(R.string.canNotBlockUnblock));
                            } else if (response.body().getResultCode() == 1 ||
                                    response.body().getResultCode() == -7) {
                                // Result codes 1 and -7 both lead here. The flag is flipped the
                                // same way the request was built, so false becomes true to match
                                // what was sent, and the list is shown again.
                                sessions.get(index).setBlocked(!sessions.get(index).isBlocked());
                                showDevices(sessions, ActiveSessionActivity.this);
                                if (response.body().getData() != null) {
                                    if (response.body().getData().getUpdateMessage() != null) {
                                        BackupPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                    }
                                    if (response.body().getData().getDownloadLink() != null) {
                                        BackupPreferences.getInstance(ActiveSessionActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                                    }
                                }
                            } else if (response.body().getResultCode() == -8) {
                                BackupPreferences.getInstance(ActiveSessionActivity.this).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                                if (response.body().getData().getUpdateMessage() != null) {
                                    BackupPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                }
                                if (response.body().getData().getDownloadLink() != null) {
                                    BackupPreferences.getInstance(ActiveSessionActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ActiveSessionActivity.this));
                                }
                                showUpdateDialog(true);
                            } else if (response.body().getResultCode() == -6) {
                                BackupPreferences.getInstance(ActiveSessionActivity.this).setRegisterToken(false);
                                showBlockedDialog();
                            } else {
                                ToastUtils.showToast(ActiveSessionActivity.this, response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        if (sessionActive) {
                            ToastUtils.showToast(ActiveSessionActivity.this, getString(R.string.canNotBlockUnblock));
                        }
                    }
                });

        // Shown after the request is enqueued; the callback runs later on the main thread and
        // dismisses it.
        progressDialog.show();

    }
}
