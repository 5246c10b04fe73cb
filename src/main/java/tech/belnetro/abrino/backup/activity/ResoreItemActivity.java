/*
 * Lists the cloud backups saved for each registered device and lets the user edit, delete or
 * restore one of them. Device and backup rows are read from a local ORMLite database first, then
 * refreshed page by page from the backup-history API. The index fields selectedDeviceIndex and
 * selectedIndex pick the device and backup that every later step reads again. A restore runs from
 * checkUserStatus to verifyStorageAndDownload and downloadBackupFile, which decrypts when the
 * backup is marked encrypted, then to promptRestore, an optional restore point made with
 * BackupUploader, permission and default-SMS-app checks, and finally RestoreTask, which hands each
 * row of the downloaded database to a writer. While a restore runs with the activity stopped, its
 * last progress is passed to NotificationsService.
 */
package tech.belnetro.abrino.backup.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.backup.api.UpdateResponse;
import tech.belnetro.backup.backupRestore.BackupDatabase;
import tech.belnetro.backup.backupRestore.BackupUploader;
import tech.belnetro.backup.backupRestore.models.Calender;
import tech.belnetro.backup.backupRestore.models.CallLog;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.backupRestore.models.Setting;
import tech.belnetro.backup.backupRestore.models.Sms;
import tech.belnetro.backup.backupRestore.writers.CalendarWriter;
import tech.belnetro.backup.backupRestore.writers.CallLogWriter;
import tech.belnetro.backup.backupRestore.writers.ContactWriter;
import tech.belnetro.backup.backupRestore.writers.ResultCallback;
import tech.belnetro.backup.backupRestore.writers.SettingsWriter;
import tech.belnetro.backup.backupRestore.writers.SmsWriter;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.listeners.RecyclerTouchListener;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.models.Device;
import tech.belnetro.backup.backupRestore.util.AesCipher;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.EndlessScrollListener;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.BackupManager;
import tech.belnetro.abrino.backup.activity.ui.RestoreListActivityView;
import tech.belnetro.abrino.backup.dialog.EditBackupDialog;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.abrino.backup.services.NotificationsService;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

/**
 * Acts as the listener for pull-to-refresh, for the BackupUploader callbacks that report
 * restore-point creation, and for taps and long presses on backup rows.
 */
public class ResoreItemActivity extends RestoreListActivityView implements SwipeRefreshLayout.OnRefreshListener,
        BackupUploader.BackupListener, RecyclerTouchListener.ItemClickListener {
    /**
     * Set just before RestoreTask starts and cleared in onRestoreFinished; onStop reads it to
     * decide whether to hand the current progress to NotificationsService.
     */
    private boolean restoreInProgress = false;
    /**
     * Together with progressValue and progressMax, holds the last state written by
     * RestoreTask.reportProgress, so onStop and sendProgressBroadcast send the same state the
     * dialog shows.
     */
    private String progressMessage;
    private int progressValue;
    private int progressMax;
    /**
     * All devices read from the local database; replaced after each successful backup-history
     * fetch.
     */
    List<Device> devices;
    /**
     * Backups of the device at selectedDeviceIndex, as returned by getBackupArrayList when
     * showBackups last ran.
     */
    List<Backup> backups;
    /**
     * Position of the tapped backup in backups. Edit, delete, download and restore steps call
     * backups.get(selectedIndex) again rather than holding the Backup, so the list must not shift
     * between the tap and the end of the flow.
     */
    int selectedIndex;
    /**
     * True between onResume and onPause; network and download callbacks check it before showing
     * dialogs, prompts or toasts.
     */
    boolean resumed;
    /**
     * The pending backup-history request. It is cancelled on refresh and in onStop, and set back
     * to null when a reply with a body or a failure arrives.
     */
    Call currentCall;
    /**
     * Shared dialog for delete, edit and restore-point creation, created lazily by whichever of
     * these paths runs first. Only startBackupCreation sets the horizontal style, and it does so
     * only when it creates the dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Main app database helper, created on first use by getDatabaseHelper and set to null in
     * onDestroy and after a restore.
     */
    DatabaseHelper databaseHelper;
    /**
     * Handle of the running storage download; the cancel button of the download dialog calls
     * cancel on it.
     */
    tech.belnetro.scs_sdk.network.ApiClient.RequestHandle downloadTask;
    /**
     * Views of the cancelable download dialog built by showDownloadProgressDialog; the download
     * callbacks update the bar and dismiss the dialog.
     */
    ProgressBar cancelProgressBar;
    AlertDialog cancelDialog;
    View cancelButton;


    //backup creation
    BackupUploader backupCreator;
    /**
     * Default SMS app as read in startRestore before messages are restored.
     */
    String defaultSmsPackage;
    /**
     * Temporary database that receives the restore-point data. startRestore clears the reference,
     * so the next getTempDbHelper call creates a new file.
     */
    BackupDatabase localDbHelper;
    /**
     * The downloaded backup file opened as a database; getRestoreDbHelper rebuilds it whenever the
     * file name changes.
     */
    BackupDatabase restoreDbHelper;
    /**
     * Set when checkUserStatus has refreshed the user status and reset in onStop, so the first tap
     * after coming back checks again when a backup is due.
     */
    boolean statusLoaded;
    /**
     * Local path of the last downloaded backup; being static, it outlives this activity instance.
     */
    static String localFilePath;
    /**
     * List position that showBackups scrolls to after rebinding: 0 after a refresh, the last
     * loaded row after a load-more.
     */
    int lastPosition = 0;
    /**
     * Labels for the long-press menu, with index 0 for edit and index 1 for delete;
     * showBackupOptions branches on the same indexes.
     */
    String[] menuItems = new String[2];
    /**
     * Set by the cancel button of the download dialog and reset at the start and end of
     * verifyStorageAndDownload.
     */
    boolean cancelled = false;
    /**
     * Storage SDK client for deleting files, fetched lazily with the same apiConfig that
     * downloadBackupFile uses.
     */
    tech.belnetro.scs_sdk.network.ApiClient storageClient;
    /**
     * Index into devices. It starts at 0 and moves to this phone's own entry in loadDevices or
     * onCreateOptionsMenu, or to the device chosen in onOptionsItemSelected.
     */
    int selectedDeviceIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Taps and long presses on rows come back through onItemClick and onItemLongClick.
        addItemTouchListener(new RecyclerTouchListener(this, this));
        try {
            // Only cached rows are shown at start; the network is asked only on a pull-to-refresh
            // or when scrolling past the last row.
            devices = getDatabaseHelper().getDeviceDao().queryForAll();
            loadDevices();
        } catch (Exception e) {
            // A failure in the query or in loadDevices is only shown as a toast of its message.
            ToastUtils.showToast(this, e.getMessage());
            e.printStackTrace();
        }

        setRefreshListener(this);
        // Filled after the list is set up; the labels are read only when a long press opens the
        // options dialog.
        menuItems[0] = getString(R.string.edit);
        menuItems[1] = getString(R.string.delete);

    }


    /**
     * Creates the helper once but registers it with OpenHelperManager on every call.
     * getRestoreDbHelper and getTempDbHelper register their own helpers in between, so this step
     * makes the main database the registered helper again.
     */
    private DatabaseHelper getDatabaseHelper() throws IOException, SQLException {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);

        }
        OpenHelperManager.setHelper(databaseHelper);

        return databaseHelper;
    }

    /**
     * Selects the device whose trimmed id equals the id saved for this phone. When several match,
     * the last one wins; when none match, selectedDeviceIndex keeps its value.
     */
    private void loadDevices() {
        if (devices != null && devices.size() > 0) {

            for (int i = 0; i < devices.size(); i++) {

                if (devices.get(i).getId().trim().equals(BackupPreferences.getInstance(this).getDeviceId())) {
                    selectedDeviceIndex = i;
                }
            }
        }
        // With an empty device list, showBackups draws nothing, since index 0 is not below size 0.
        showBackups();

    }


    /**
     * Rebinds the list for the device at selectedDeviceIndex, switches the empty view, and
     * installs a new endless-scroll listener on each call.
     */
    private void showBackups() {

        if (selectedDeviceIndex < devices.size()) {

            backups = devices.get(selectedDeviceIndex).getBackupArrayList();

            // The device title is set only when the device has at least one backup.
            if (backups.size() > 0) {
                setEmptyVisibility(View.GONE);
                setBackupList(backups);
                setDeviceTitle(devices.get(selectedDeviceIndex).getName());
            } else {
                setEmptyVisibility(View.VISIBLE);
            }
            // The new listener reads the backups field when it fires, so it pages from whichever
            // list showBackups loaded last.
            setScrollListener(new EndlessScrollListener(getLayoutManager()) {
                @Override
                public void onLoadMore() {

                    // Stops any pull-to-refresh spinner before a page is requested.
                    setRefreshing(false);
                    if (NetworkUtils.isConnected()) {
                        // An empty list fetches nothing, because there is no last backup to take a
                        // cursor from.
                        if (backups.size() >= 1) {
                            // The list comes back at the last loaded backup; its id is the paging
                            // cursor for the next page.
                            lastPosition = backups.size() - 1;
                            fetchBackups((backups.get(backups.size() - 1).getId()) + "");
                        }
                    } else {
                        ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.internet_connection_toast));
                    }


                }
            });
            // Restores the scroll position. For example, after a page arrives, the view returns to
            // the row that was last before the request.
            scrollToPosition(lastPosition);

        }


    }

    @Override
    public void onItemClick(View view, final int position) {
        // A tap starts the restore flow at checkUserStatus for the backup at this position.
        selectedIndex = position;
        checkUserStatus(false);
    }


    @Override
    public void onItemLongClick(View view, int position) {
        // A long press opens the edit and delete options for this row.
        selectedIndex = position;
        showBackupOptions();
    }

    private void showBackupOptions() {
        // The preselected item comes from the notification-mode preference. The click handler maps
        // which 0 to edit and any other index to delete, matching the order of menuItems.
        new AlertDialog.Builder(this).setSingleChoiceItems(this.menuItems, BackupPreferences.getInstance(this).getNotificationMode(), null)
                .setAdapter(new ArrayAdapter(this, R.layout.dialog_select_single, this.menuItems), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The options dialog closes before either follow-up dialog opens.
                        dialog.dismiss();
                        if (which == 0) {


                            editBackupInfo();
                            return;


                        }
                        confirmDelete();
                        return;


                    }
                }).show();
    }

    private void confirmDelete() {
        // Connectivity is checked only when the user answers yes.
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, getString(R.string.doYouWantToDeleteBackup));

        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {

                if (NetworkUtils.isConnected()) {
                    deleteBackupFile();
                } else {
                    ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.internet_connection_toast));
                }

            }

            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a delete request whose JSON maps the backup id, as a string, to its file path, e.g.
     * {"42": filePath}. The progress dialog is shown after the request is queued, and both
     * callbacks dismiss it.
     */
    private void deleteBackupFile() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.deleteFileWait));

        JSONObject params = new JSONObject();
        try {

            // Exactly one entry is sent; the reply decides what is removed locally.
            params.put(backups.get(selectedIndex).getId() + "", backups.get(selectedIndex).getFilePath());
            ApiClient.getInstance().deleteBackups(userName, sessionToken, params.toString(), (new retrofit2.Callback<UpdateResponse>() {
                public void onFailure(Call<UpdateResponse> call, Throwable th) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenDeleteBackupFile));
                }

                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    progressDialog.dismiss();
                    // A reply without a body falls through to the error toast below. A reply that
                    // arrives while paused is dropped once the dialog is closed.
                    if (response != null && response.body() != null) {
                        if (resumed) {
                            if (response.body().getResultCode() == 1) {
                                try {
                                    // Must run before the list removal below, because it reads
                                    // backups.get(selectedIndex) to find the file to delete.
                                    deleteFromStorage();

                                    // The local row is deleted while selectedIndex still points at
                                    // this backup; only then is the entry removed from the list
                                    // and the list redrawn.
                                    getDatabaseHelper().getBackupDao().delete(backups.get(selectedIndex));
                                    backups.remove(selectedIndex);
                                    showBackups();
                                    ToastUtils.showToast(ResoreItemActivity.this, response.body().getMessage());
                                    // An update message and a download link are each saved only
                                    // when the server sent them.
                                    if (response.body().getData() != null) {
                                        if (response.body().getData().getUpdateMessage() != null) {
                                            BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                        }
                                        if (response.body().getData().getDownloadLink() != null) {
                                            BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                                        }
                                    }
                                    // A successful delete clears the force-update flag for the
                                    // current version code, even when no data came back.
                                    BackupPreferences.getInstance(MyApplication.getInstance()).saveForceUpdate(false, "" + DeviceIdProvider.getVersionCode(MyApplication.getInstance()));
                                    return;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(ResoreItemActivity.this, e.getMessage());
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(ResoreItemActivity.this, e.getMessage());
                                    return;
                                }
                            } else if (response.body().getResultCode() == -8) {
                                // -8 means an update is required; the flag is saved per version code
                                // so later actions are blocked by verifyStorageAndDownload.
                                BackupPreferences.getInstance(ResoreItemActivity.this).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                                BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                if (response.body().getData().getDownloadLink() != null) {
                                    BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                                }
                                showUpdateDialog(true);
                                return;
                            } else {
                                // Any other result code is turned into text by ResultMessages.
                                ToastUtils.showToast(ResoreItemActivity.this, ResultMessages.messageForCode(response.body().getResultCode()));
                                return;
                            }
                        }
                        // While paused, the reply is dropped after the dialog has been dismissed.
                        return;
                    }
                    ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenDeleteBackupFile));
                }
            }));
        } catch (Exception e) {
            // Covers failures while building the JSON or queuing the request.
            ToastUtils.showToast(this, getString(R.string.errorWhencreateparams));

        }


        progressDialog.show();
    }

    /**
     * Deletes the backup's zip from remote storage without waiting. Storage errors are ignored; by
     * this point the server has already accepted the delete.
     */
    private void deleteFromStorage() {


        if (storageClient == null) {
            storageClient = tech.belnetro.scs_sdk.network.ApiClient.getInstance(AppConstants.apiConfig);
        }

        final Backup backup = backups.get(selectedIndex);
        // The stored file is the one downloadBackupFile reads: "/webdav" + filePath + ".zip".
        storageClient.deleteFile("/webdav" + backup.getFilePath() + ".zip", new RequestCallback() {
            @Override
            public void onSuccess(RequestResult<?> requestResult) {
                // Removes by object, not by index, so the call looks for the same Backup even
                // after the list has shifted.
                backups.remove(backup);
            }

            @Override
            public void onError(int errorCode) {

            }


        });
    }

    private void editBackupInfo() {


        // The dialog opens with the current title and description of the selected backup.
        final EditBackupDialog dialog = new EditBackupDialog(this, backups.get(selectedIndex).getTitle(),
                backups.get(selectedIndex).getDesc(), R.string.edit, R.string.cancel);

        dialog.setListener(new EditBackupDialog.EditBackupListener() {
            @Override
            public void onSave(String title, String desc) {
                // Connectivity is checked only when the user presses save.
                if (NetworkUtils.isConnected()) {
                    sendEditRequest(title, desc);

                } else {
                    ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.internet_connection_toast));
                }


            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Sends the new title and description keyed by the backup's file path. The local fields change
     * only on result code 1, so a rejected edit leaves the list as it was.
     */
    private void sendEditRequest(final String name, final String desc) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.sendEditInformation));
        ApiClient.getInstance().editBackup(userName, sessionToken, backups.get(selectedIndex).getFilePath(), name, desc, new retrofit2.Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                progressDialog.dismiss();
                // A reply that arrives while paused is dropped entirely, so even a successful edit
                // is not stored locally in that case.
                if (resumed) {
                    if (response != null && response.body() != null) {
                        if (response.body().getResultCode() == 1) {
                            backups.get(selectedIndex).setTitle(name);
                            backups.get(selectedIndex).setDesc(desc);

                            try {
                                // createOrUpdate writes the edited Backup back to the local table
                                // before the list is redrawn.
                                getDatabaseHelper().getBackupDao().createOrUpdate(backups.get(selectedIndex));
                                showBackups();
                                ToastUtils.showToast(ResoreItemActivity.this, response.body().getMessage());

                                if (response.body().getData() != null) {
                                    if (response.body().getData().getUpdateMessage() != null) {
                                        BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                    }
                                    if (response.body().getData().getDownloadLink() != null) {
                                        BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                                    }
                                    // Unlike deleteBackupFile, this path clears the force-update
                                    // flag only when the reply carries data.
                                    BackupPreferences.getInstance(MyApplication.getInstance()).saveForceUpdate(false, "" + DeviceIdProvider.getVersionCode(MyApplication.getInstance()));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(ResoreItemActivity.this, e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(ResoreItemActivity.this, e.getMessage());
                            }


                        } else if (response.body().getResultCode() == -8) {
                            // Same handling of result code -8 as in deleteBackupFile, except that
                            // the update message is saved only when present.
                            BackupPreferences.getInstance(ResoreItemActivity.this).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                            if (response.body().getData().getUpdateMessage() != null) {
                                BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                            }
                            if (response.body().getData().getDownloadLink() != null) {
                                BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                            }
                            showUpdateDialog(true);
                        } else if (response.body().getResultCode() == -6) {
                            // Result code -6 opens the blocked-account dialog.
                            showBlockedDialog();
                        } else {
                            ToastUtils.showToast(ResoreItemActivity.this, ResultMessages.messageForCode(response.body().getResultCode()));
                        }
                    } else {
                        // A reply without a body is reported the same way as a network failure.
                        ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.canNotConnectToServer));
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.canNotConnectToServer));
            }
        });

        progressDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stops the progress notification, because the activity shows restore progress itself
        // while it is in front.
        resumed = true;
        stopService(new Intent(this, NotificationsService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // When the activity is left during a restore, the last reported progress goes to
        // NotificationsService under the extras message, value and max. These names match those in
        // sendProgressBroadcast.
        super.onStop();
        // Forces a fresh user-status check on the first tap after the activity returns.
        statusLoaded = false;
        if (restoreInProgress) {
            Intent intent = new Intent(this, NotificationsService.class);
            intent.putExtra("message", progressMessage);
            intent.putExtra("value", progressValue);
            intent.putExtra("max", progressMax);
            startService(intent);
        }
        setRefreshing(false);
        setProgressVisibility(View.INVISIBLE);
        // Only the list request is cancelled here; downloadTask and RestoreTask are not touched.
        if (currentCall != null) {
            currentCall.cancel();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Callbacks that check resumed now skip their dialogs, prompts and toasts.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1000, used by checkPermissions, is handled; the 1001 request from
        // requestRestorePermissions is not acted on here.
        if (requestCode == 1000) {

            boolean done = true;
            for (int r : grantResults) {
                // A single denial ends the flow with no message.
                if (r == PackageManager.PERMISSION_DENIED) {
                    done = false;
                }
            }
            // When every permission is granted, the same branching as in promptRestore runs. A
            // gold account either creates a restore point at once or is asked, and any other
            // account restores directly.
            if (done) {
                if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                    if (BackupPreferences.getInstance(this).isDoBackupBeforeRestore()) {
                        startBackupCreation();
                    } else {
                        askRestorePoint();

                    }
                } else {
                    startRestore();
                }
            }
        }
    }

    /**
     * Both answers check permissions first. If a request is needed, the flow stops here and
     * continues in onRequestPermissionsResult; for a gold account without the automatic
     * restore-point option, that handler asks this question again.
     */
    public void askRestorePoint() {

        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, getString(R.string.doYouWantToCreateRestorePointBeforeRestoreFile));
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                if (checkPermissions()) {
                    startBackupCreation();
                }
            }

            @Override
            public void onNo() {
                if (checkPermissions()) {
                    startRestore();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the permission list from the selected backup's counts per data type; for example, a
     * backup with 5 SMS and 0 contacts needs only READ_SMS. If any listed permission is denied,
     * the whole list is requested with code 1000 and false is returned, so the caller stops and
     * the result handler continues. Otherwise, and on any version below Android M, it returns
     * true.
     */
    private boolean checkPermissions() {
        List<String> permissions = new ArrayList<>();
        List<String> neededPermissions = new ArrayList<>();

        if (backups.get(selectedIndex).getCallLogCount() > 0) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (backups.get(selectedIndex).getSmsCount() > 0) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (backups.get(selectedIndex).getContactCount() > 0) {
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (backups.get(selectedIndex).getCalenderCount() > 0) {
            permissions.add(Manifest.permission.READ_CALENDAR);
            permissions.add(Manifest.permission.WRITE_CALENDAR);
        }

        // Runtime permission checks apply only from Android M on; earlier versions grant
        // permissions at install.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                    neededPermissions.add(p);
                }
            }
            if (neededPermissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[0]), 1000);
                return false;
            }
        }
        return true;

    }


    /**
     * Downloads the selected backup's zip into AppConstants.localBackupPath through the storage
     * SDK and keeps the handle so the cancel button can stop it. Any error thrown while starting
     * the download becomes a toast.
     */
    public void downloadBackupFile() {
        try {


            downloadTask = tech.belnetro.scs_sdk.network.ApiClient.getInstance(AppConstants.apiConfig).download("/webdav" + backups.get(selectedIndex).getFilePath() + ".zip", AppConstants.localBackupPath, true, new ProgressCallback() {
                @Override
                public void onSuccess(RequestResult result) {
                    // The download dialog is closed first in both the success and the error
                    // callback.
                    cancelDialog.dismiss();
                    // Builds the local path by removing "/mobile/" from the file path, e.g.
                    // "/mobile/abc" gives localBackupPath + "abc".
                    localFilePath = AppConstants.localBackupPath + backups.get(selectedIndex).getFilePath().replace("/mobile/", "");
                    try {
                        // Encrypted backups are decrypted in place before the prompt. A decryption
                        // error goes to the catch below, and no prompt appears.
                        if (backups.get(selectedIndex).isEncrypted()) {


                            decryptDownloadedFile();
                        }
                        // If the user has left the screen, the file stays on disk but no restore
                        // prompt is shown.
                        if (resumed) {
                            promptRestore();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resumed) {
                            ToastUtils.showToast(ResoreItemActivity.this, e.getMessage());
                        }
                    }

                }

                @Override
                public void onError(int errorCode) {
                    cancelDialog.dismiss();
                    if (resumed) {
                        ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenDownloadingFile));
                    }

                }

                @Override
                public void onProgress(final long progress) {
                    Log.i("TAGTAGTAG", progress + "");
                    // The bar is updated through runOnUiThread, whatever thread the SDK reports
                    // progress on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressBar.setVisibility(View.VISIBLE);

                            // Progress is multiplied by 100 before dividing by the backup size, so
                            // the long division keeps the percentage. For example, 2,500 of 10,000
                            // bytes gives 25. The bar's max is fixed at 100 in
                            // showDownloadProgressDialog. A backup listed with size 0 shows no
                            // percentage.
                            if (backups.get(selectedIndex).getSize() > 0)
                                cancelProgressBar.setProgress((int) ((100 * progress) / backups.get(selectedIndex).getSize()));


                        }
                    });


                }
            });
        } catch (Exception ex) {
            ToastUtils.showToast(this, ex.getMessage());

        }
    }

    /**
     * Reads the whole file into memory, decrypts it with the AES key saved in preferences, and
     * overwrites the same file with the result. localFilePath then points at the decrypted data
     * that getRestoreDbHelper opens.
     */
    private void decryptDownloadedFile() throws Exception {
        File sourceFile = new File(localFilePath);
        byte[] data = readFileBytes(sourceFile);
        byte[] decodedData = AesCipher.decrypt(data, BackupPreferences.getInstance(this).getAesCode());
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sourceFile));
        bos.write(decodedData, 0, decodedData.length);
        bos.flush();
        bos.close();
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with a single read call.
     */
    private byte[] readFileBytes(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        in.read(buffer, 0, buffer.length);
        in.close();
        return buffer;
    }


    /**
     * Creates a restore point before restoring. BackupUploader writes into the temporary database
     * and reports back through onProgress, onSuccess and onError of this activity, and onSuccess
     * then starts the restore. Each data type is included only if the selected backup holds some
     * of it, so the restore point covers the same types the restore will write.
     */
    private void startBackupCreation() {
        if (NetworkUtils.isConnected()) {
            if (backupCreator == null) {
                // Created once; a later restore point in this activity reuses this uploader and
                // the database helper it was given.
                backupCreator = new BackupUploader(this, getTempDbHelper(), this, false, true, false, "" + DeviceIdProvider.getVersionCode(this), userName, sessionToken, AppConstants.apiConfig);
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);


            }
            progressDialog.setMessage(getString(R.string.createBackup));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(1);
            // The shared dialog is shown only while the activity is in front and only if it is not
            // already showing.
            if (!progressDialog.isShowing() && resumed) {
                progressDialog.show();
            }

            backupCreator.startBackupWithOptions(backups.get(selectedIndex).getContactCount() > 0,
                    backups.get(selectedIndex).getSmsCount() > 0,
                    backups.get(selectedIndex).getCallLogCount() > 0,
                    backups.get(selectedIndex).getCalenderCount() > 0,
                    backups.get(selectedIndex).getSettingCount() > 0);
        } else {
            // Offline, no restore point is made and the restore does not start.
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
        }
    }

    /**
     * Names the temporary database after the current time in epoch milliseconds plus ".db" and
     * registers it with OpenHelperManager. Later calls return the same helper until startRestore
     * or onDestroy clears it.
     */
    public BackupDatabase getTempDbHelper() {
        if (localDbHelper == null) {
            String databaseName = Calendar.getInstance().getTime().getTime() + ".db";
            localDbHelper = new BackupDatabase(this, databaseName);
            OpenHelperManager.setHelper(localDbHelper);
        }
        return localDbHelper;
    }

    public void promptRestore() {
        // Closes any restore-point or delete progress before asking.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, getString(R.string.doYouWantToRestoreFile));
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                // If permissions are missing, the system request appears, and
                // onRequestPermissionsResult continues with the same branching.
                if (checkPermissions()) {
                    if (BackupPreferences.getInstance(ResoreItemActivity.this).isUserAccountGold()) {
                        if (BackupPreferences.getInstance(ResoreItemActivity.this).isDoBackupBeforeRestore()) {
                            startBackupCreation();
                        } else {
                            askRestorePoint();
                        }
                    } else {
                        if (checkPermissions()) {
                            startRestore();
                        }
                    }
                }
            }

            @Override
            public void onNo() {
                // No is the only way out of the flow here; the downloaded file stays on disk.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }


    /**
     * Acts only while the layout is refreshing. It cancels any pending list call, resets the
     * scroll target to the top, and fetches the first page with a null cursor.
     */
    @Override
    public void onRefresh() {


        if (isRefreshing()) {

            if (currentCall != null) {
                currentCall.cancel();
            }

            if (NetworkUtils.isConnected()) {
                setProgressVisibility(View.INVISIBLE);
                lastPosition = 0;
                fetchBackups(null);
            } else {
                // Offline, the spinner stops at once and a toast explains why.
                setRefreshing(false);
                ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
            }
        }
    }


    /**
     * Shows the final restore message. For backups with SMS on KitKat or later, it adds a hint to
     * change the default SMS app, because startRestore may have made this app the default.
     */
    private void showSmsDefaultDialog(String message) {
        if (backups.get(selectedIndex).getSmsCount() > 0 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            message = message + " " + getString(R.string.change_ur_default_sms_app);
        }
        final MessageDialog dialog = new MessageDialog(this, message, R.string.accept);
        dialog.setCancelable(false);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Pressing OK releases the registered helper and drops all three database
                // references, so the next database access builds new helpers.
                OpenHelperManager.releaseHelper();
                localDbHelper = null;
                restoreDbHelper = null;
                databaseHelper = null;
            }
        });
        dialog.show();
    }

    /**
     * Opens the downloaded file as a BackupDatabase named after the last path segment, e.g.
     * "/a/b/abc" gives "abc". An existing helper is reused only when its name matches that
     * segment, and the helper is registered with OpenHelperManager on each call.
     */
    private BackupDatabase getRestoreDbHelper() {
        String[] pathParts = localFilePath.split("/");
        String tempFileName = pathParts[pathParts.length - 1];
        if (restoreDbHelper == null || !restoreDbHelper.getDatabaseName().equals(tempFileName)) {

            restoreDbHelper = new BackupDatabase(this, tempFileName, localFilePath);
        }
        OpenHelperManager.setHelper(restoreDbHelper);
        return restoreDbHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2000 is the default-SMS-app request from startRestore. Only an accepted change goes
        // on; a refusal ends the restore with no message.
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            continueAfterPermissions();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds each data type's permissions as a pair when either of them is denied. For example,
     * contacts with READ granted and WRITE denied still request both. The storage permissions are
     * always part of the request.
     */
    private void requestRestorePermissions(boolean contacts, boolean sms, boolean calllog, boolean calender, boolean settings) {
        // Below Android M nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (contacts) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                        || checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                    permissions.add(Manifest.permission.WRITE_CONTACTS);
                }
            }
            if (sms) {
                if (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.READ_SMS);
                }
            }
            if (calllog) {
                if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED
                        || checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.READ_CALL_LOG);
                    permissions.add(Manifest.permission.WRITE_CALL_LOG);
                }
            }
            if (calender) {
                if (checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED
                        || checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.READ_CALENDAR);
                    permissions.add(Manifest.permission.WRITE_CALENDAR);
                }
            }
            // WRITE_SETTINGS is added only for backups that hold settings.
            if (settings) {
                if (checkSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.WRITE_SETTINGS);

                }
            }
            // The restore starts at once, so the result of this request (code 1001) is not
            // waited for; 1000 would run the restore branch of checkPermissions a second time.
            // The storage permissions are always included.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);

        }
    }

    /**
     * Runs after the default-SMS change is accepted. It fires the extra permission request and
     * calls startRestore right away, whose default-app check then passes if the change took
     * effect.
     */
    public void continueAfterPermissions() {


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRestorePermissions(backups.get(selectedIndex).getContactCount() > 0, backups.get(selectedIndex).getSmsCount() > 0, backups.get(selectedIndex).getCallLogCount() > 0, backups.get(selectedIndex).getCalenderCount() > 0, backups.get(selectedIndex).getSettingCount() > 0);
        }
        startRestore();
    }

    /**
     * Dismisses the shared dialog and marks the application active. It then either switches to the
     * default-SMS-app request and returns early, or sets restoreInProgress and runs RestoreTask.
     * Any exception becomes a toast and no restore starts.
     */
    private void startRestore() {
        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            MyApplication.getInstance().isActive = true;
            // Clears the temporary-database reference; getTempDbHelper builds a new one on its
            // next call.
            localDbHelper = null;
            // restoring SMS requires this app to be the default SMS app
            if (backups.get(selectedIndex).getSmsCount() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                if (!getPackageName().equals(defaultSmsPackage)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                    // The flow continues in onActivityResult with code 2000.
                    startActivityForResult(intent, 2000);
                    return;
                }
            }


            restoreInProgress = true;
            new RestoreTask().execute();

        } catch (Exception e) {
            ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenRestoringData));
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(String filePath) {
        // The restore-point upload has finished, so the restore starts on its own.
        startRestore();
    }

    /**
     * Forwards BackupUploader progress to the shared dialog on the UI thread. An empty message
     * keeps the previous text, and a maxValue of -1 or lower leaves the bar unchanged. For
     * example, ("", 30, 120) moves the bar to 30 of 120 and keeps the text.
     */
    @Override
    public void onProgress(final String message, final int currentProgress, final int maxValue) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (!message.equals("")) {
                        progressDialog.setMessage(message);
                    }
                    if (maxValue > -1) {
                        if (progressDialog.getMax() != maxValue) {
                            progressDialog.setMax(maxValue);
                        }
                        progressDialog.setProgress(currentProgress);

                    }
                }
            }
        });
    }

    /**
     * Dismisses the dialog, then chooses by the message text: UPDATE_REQUIRE shows the update
     * dialog, BLOCKED the blocked dialog, and anything else a plain message. In each case the
     * restore does not start.
     */
    @Override
    public void onError(LocalBackupFile backupFile, final String message) {


        progressDialog.dismiss();
        if (message.contains("UPDATE_REQUIRE")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(true);
                }
            });
        } else if (message.contains("BLOCKED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBlockedDialog();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(message);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the OpenHelperManager helper and drops every database reference held by the
        // activity.
        OpenHelperManager.releaseHelper();
        localDbHelper = null;
        restoreDbHelper = null;
        databaseHelper = null;
    }

    /**
     * Restores on a background thread, one data type after another: contacts, SMS, call log,
     * calendar, then settings. Each row read from the downloaded database is handed to a writer
     * for its type. The Boolean result says whether the run finished without an SQLException.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A separate dialog from the activity's progressDialog, which this field hides inside the
         * task.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            Log.i("TAGTAGATGA", "restoreContactBackUp");

            // Created in onPreExecute, so it exists before doInBackground reports any progress.
            progressDialog = new ProgressDialog(ResoreItemActivity.this);
            progressDialog.setMessage(getString(R.string.restoreInfo));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A type is restored only if the backup record lists a nonzero count and the file
                // really holds rows; the loop runs on the file's own row count.
                if (backups.get(selectedIndex).getContactCount() > 0) {
                    // The count query and the row builder both come from getRestoreDbHelper, which
                    // keeps one helper while the file name stays the same.
                    final Long count = getRestoreDbHelper().getContactDao().queryBuilder().countOf();
                    final QueryBuilder<Contact, Integer> builder = getRestoreDbHelper().getContactDao().queryBuilder();
                    if (count > 0) {
                        ContactWriter contactWriter = new ContactWriter(ResoreItemActivity.this, new ResultCallback() {
                            @Override
                            public void onComplete(int index, int total) {
                                // Progress uses the row count from the file, not the total passed
                                // in by the writer.
                                reportProgress(index, count.intValue(), getString(R.string.restoreContact));
                            }
                        });

                        for (int i = 0; i < count; i++) {
                            // Rows are read one at a time with offset(i).limit(1) on a reused
                            // builder; each call replaces the previous offset. Row i is written
                            // with index i, so progress for 3 contacts reports 0, 1 and 2 of 3.
                            // query() and not queryForFirst(), which adds a second LIMIT on
                            // Android and fails.
                            contactWriter.insertContact(i, builder.offset((long) i).limit(1L).query().get(0));
                        }


                    }


                } else {
                    // A skipped type resets the bar to 0.
                    progressDialog.setProgress(0);
                }
                if (backups.get(selectedIndex).getSmsCount() > 0) {
                    final Long count = getRestoreDbHelper().getSmsDao().queryBuilder().countOf();
                    final QueryBuilder<Sms, Integer> builder = getRestoreDbHelper().getSmsDao().queryBuilder();


                    if (count > 0) {
                        SmsWriter smsWriter = new SmsWriter(ResoreItemActivity.this, new ResultCallback() {
                            @Override
                            public void onComplete(int index, int total) {
                                reportProgress(index, count.intValue(), getString(R.string.restoreSms));
                            }
                        });

                        for (int i = 0; i < count; i++) {
                            // Same one-row paging as for contacts; row i goes to the writer with
                            // index i.
                            smsWriter.insertSms(i, builder.offset((long) i).limit(1L).query().get(0));
                        }


                    }
                } else {
                    progressDialog.setProgress(0);
                }
                if (backups.get(selectedIndex).getCallLogCount() > 0) {
                    final Long count = getRestoreDbHelper().getCallLogDao().queryBuilder().countOf();
                    final QueryBuilder<CallLog, Integer> builder = getRestoreDbHelper().getCallLogDao().queryBuilder();
                    if (count > 0) {

                        CallLogWriter callLogWriter = new CallLogWriter(ResoreItemActivity.this, new ResultCallback() {
                            @Override
                            public void onComplete(int index, int total) {
                                reportProgress(index, count.intValue(), getString(R.string.restoreCallLog));
                            }
                        });

                        for (int i = 0; i < count; i++) {
                            // Same one-row paging as for contacts.
                            callLogWriter.insertCallLog(i, builder.offset((long) i).limit(1L).query().get(0));
                        }
                    }
                } else {
                    progressDialog.setProgress(0);
                }
                if (backups.get(selectedIndex).getCalenderCount() > 0) {
                    final Long count = getRestoreDbHelper().getCalenderDao().queryBuilder().countOf();
                    final QueryBuilder<Calender, Integer> builder = getRestoreDbHelper().getCalenderDao().queryBuilder();


                    if (count > 0) {

                        CalendarWriter calendarWriter = new CalendarWriter(ResoreItemActivity.this, new ResultCallback() {
                            @Override
                            public void onComplete(int index, int total) {
                                reportProgress(index, count.intValue(), getString(R.string.restoreCalender));
                            }
                        });

                        for (int i = 0; i < count; i++) {
                            // Same one-row paging as for contacts.
                            calendarWriter.insertEvent(i, builder.offset((long) i).limit(1L).query().get(0));
                        }


                    }
                } else {
                    progressDialog.setProgress(0);
                }
                if (backups.get(selectedIndex).getSettingCount() > 0) {
                    final Long count = getRestoreDbHelper().getSettingDao().queryBuilder().countOf();
                    final QueryBuilder<Setting, Integer> builder = getRestoreDbHelper().getSettingDao().queryBuilder();


                    if (count > 0) {

                        SettingsWriter settingsWriter = new SettingsWriter(ResoreItemActivity.this, new ResultCallback() {
                            @Override
                            public void onComplete(int index, int total) {
                                // Settings report a fixed 1 of 100 for every row instead of the
                                // row index.
                                reportProgress(1, 100, getString(R.string.restoreSetting));
                            }
                        });
                        for (int i = 0; i < count; i++) {
                            // Same one-row paging as for contacts.
                            settingsWriter.writeSettings(i, builder.offset((long) i).limit(1L).query().get(0));
                        }


                    }
                } else {
                    progressDialog.setProgress(0);
                }

                // Reached only when every type finished without an SQLException.
                return true;

            } catch (SQLException e) {
                e.printStackTrace();
                // An SQLException in any type stops the types after it and leads to the failure
                // message.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRestoreFinished(result);
        }

        /**
         * Closes the task dialog, clears restoreInProgress, sends the final state to the
         * broadcast, and shows the closing dialog; its OK button releases the database helpers.
         */
        protected void onRestoreFinished(Boolean result) {
            progressDialog.dismiss();
            restoreInProgress = false;
            if (result) {
                // Index equal to total makes reportProgress use the success text.
                reportProgress(100, 100, getString(R.string.dataRestoreSuccessfully));
                showSmsDefaultDialog(getString(R.string.dataRestoreSuccessfully));
            } else {
                reportProgress(0, 100, getString(R.string.errorWhenRestoringData));
                showSmsDefaultDialog(getString(R.string.errorWhenRestoringData));
                Toast.makeText(ResoreItemActivity.this, getString(R.string.errorWhenRestoringData), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Stores the message, max and value in the activity fields that onStop reads, broadcasts
         * them, and then updates this task's dialog on the UI thread if it is still showing. When
         * index equals total, e.g. 100 of 100, the message becomes the success text whatever
         * eventName is.
         */
        public void reportProgress(int index, int total, String eventName) {
            if (index == total) {
                progressMessage = getString(R.string.dataRestoreSuccessfully);
            } else {
                progressMessage = eventName;
            }
            progressMax = total;
            progressValue = index;
            sendProgressBroadcast();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onRestoreFinished has dismissed the dialog, the final report reaches
                    // only the broadcast.
                    if (progressDialog.isShowing()) {

                        progressDialog.setMessage(progressMessage);
                        progressDialog.setMax(progressMax);
                        progressDialog.setProgress(progressValue);

                    }
                }
            });
        }
    }

    /**
     * Adds one menu item per device, with the device id parsed as the item id, so ids must be
     * numeric strings or parseInt throws. onOptionsItemSelected matches them back by text. The
     * loop also selects this phone's own device again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                menu.add(Menu.NONE, Integer.parseInt(devices.get(i).getId()), 0, devices.get(i).getName());
                if (devices.get(i).getId().equals(BackupPreferences.getInstance(this).getDeviceId())) {
                    selectedDeviceIndex = i;
                }
            }
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Returns true for every item, whether or not it matched a device.
        for (int i = 0; i < devices.size(); i++) {

            // Matches the trimmed device id against the item id as text, the same id added in
            // onCreateOptionsMenu.
            if (devices.get(i).getId().trim().equals("" + item.getItemId())) {
                selectedDeviceIndex = i;
                setDeviceTitle(devices.get(selectedDeviceIndex).getName());
                showBackups();
            }
        }


        return true;

    }

    /**
     * Broadcasts the current progress under the action updateProgressInNotification, with the same
     * extra names that onStop passes to NotificationsService.
     */
    private void sendProgressBroadcast() {
        Intent intent = new Intent("updateProgressInNotification");
        intent.putExtra("message", progressMessage);
        intent.putExtra("value", progressValue);
        intent.putExtra("max", progressMax);
        sendBroadcast(intent);
    }

    /**
     * A null lastId asks for the first page. A cursor also shows the bottom progress indicator for
     * a load-more.
     */
    private void fetchBackups(final String lastId) {
        if (lastId != null) {
            setProgressVisibility(View.VISIBLE);

        }
        requestBackupList(userName, lastId, sessionToken);
    }

    private void requestBackupList(String userName, String lastId, String sessionToken) {
        // Requests the backup history of the device at selectedDeviceIndex after lastId, with "30"
        // passed along with the cursor. The call is kept in currentCall so a refresh or onStop can
        // cancel it.
        currentCall = ApiClient.getInstance().getBackupHistory(userName, sessionToken, lastId, "30", devices.get(selectedDeviceIndex).getId(), null, null, null, null, null, new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Replies to cancelled calls are ignored, so an older call cancelled by a refresh
                // cannot overwrite the newer list.
                if (call == null || call.isCanceled()) {
                    return;
                }
                if (response != null && response.body() != null) {
                    if (response.body().getResultCode() == 1) {
                        try {
                            DatabaseHelper helper = getDatabaseHelper();

                            helper.getDeviceDao();

                            Dao<Backup, Integer> backupDao = helper.getBackupDao();

                            setProgressVisibility(View.GONE);
                            setRefreshing(false);
                            setProgressVisibility(View.INVISIBLE);
                            if (response.body().getData() != null) {

                                if (response.body().getData().getUpdateMessage() != null) {
                                    BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                }
                                if (response.body().getData().getDownloadLink() != null) {
                                    BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                                }
                                // Rows are stored only when the first returned device has at least
                                // one backup; in that case, every returned device's backups are
                                // saved.
                                if (response.body().getData().getDevices().get(0).getBackupArrayList() != null && response.body().getData().getDevices().get(0).getBackupArrayList().size() > 0) {

                                    for (Device d : response.body().getData().getDevices()) {
                                        for (Backup b : d.getBackupArrayList()) {
                                            // The owning device is set on each backup before it is
                                            // saved.
                                            b.setDevice(d);
                                            backupDao.createOrUpdate(b);
                                        }

                                    }
                                    // Devices are read again from the database before the list is
                                    // redrawn.
                                    devices = getDatabaseHelper().getDeviceDao().queryForAll();

                                    showBackups();

                                }

                                // A successful list reply with data clears the force-update flag
                                // for the current version code.
                                BackupPreferences.getInstance(MyApplication.getInstance()).saveForceUpdate(false, "" + DeviceIdProvider.getVersionCode(MyApplication.getInstance()));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenReadDeviceInfo));

                        } catch (SQLException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.errorWhenReadDeviceInfo));
                        }
                    } else if (response.body().getResultCode() == -8) {

                        // Result code -8 sets the force-update flag that verifyStorageAndDownload
                        // checks before any download.
                        BackupPreferences.getInstance(ResoreItemActivity.this).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));

                        if (response.body().getData().getUpdateMessage() != null) {
                            BackupPreferences.getInstance(ResoreItemActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                        }
                        if (response.body().getData().getDownloadLink() != null) {
                            BackupPreferences.getInstance(ResoreItemActivity.this).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(ResoreItemActivity.this));
                        }
                        showUpdateDialog(true);
                    } else if (response.body().getResultCode() == -6) {
                        // Result code -6 also clears the register-token flag before the blocked
                        // dialog appears.
                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setRegisterToken(false);
                        showBlockedDialog();
                    } else if (response.body().getResultCode() == -6) {
                        showBlockedDialog();
                    } else {
                        setRefreshing(false);
                        setProgressVisibility(View.INVISIBLE);
                        ToastUtils.showToast(ResoreItemActivity.this, ResultMessages.messageForCode(response.body().getResultCode()));

                    }
                    // Cleared only when a reply with a body arrived.
                    currentCall = null;
                } else {
                    ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.canNotConnectToServer));
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A failure stops both indicators and frees currentCall for the next request.
                currentCall = null;
                setProgressVisibility(View.GONE);
                setRefreshing(false);
                ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.canNotConnectToServer));
            }
        });
    }

    /**
     * Runs only when userName and sessionToken are set. It stops with the update dialog when the
     * force-update flag is set for this version code. Gold accounts then download at once, but
     * only while the activity is in front; other accounts are told no restore point can be made
     * and may download anyway. Exceptions here are swallowed.
     */
    private void verifyStorageAndDownload() {
        if (userName != null && sessionToken != null) {
            cancelled = false;
            try {
                if (!cancelled) {
                    if (!BackupPreferences.getInstance(this).isForceUpdateForVersion("" + DeviceIdProvider.getVersionCode(this))) {
                        if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                            if (resumed) {
                                showDownloadProgressDialog();

                                downloadBackupFile();
                            }

                        } else {
                            showBasicAccountDialog();
                        }

                    } else {
                        // Both the shared dialog and the download dialog are closed before the
                        // update dialog appears.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (cancelDialog != null) {
                            cancelDialog.dismiss();
                        }
                        showUpdateDialog(true);
                    }


                }
                cancelled = false;
            } catch (Exception ex) {
            }

        }


    }


    /**
     * On yes, the download starts without the resumed check used for gold accounts.
     */
    private void showBasicAccountDialog() {
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, getString(R.string.yourAccountIsBasicCanNotCreateRestorePoint));
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                showDownloadProgressDialog();

                downloadBackupFile();
            }

            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds a new dialog on each call and replaces cancelDialog, cancelProgressBar and
     * cancelButton. The bar runs from 0 to 100 for the percentage computed in downloadBackupFile.
     */
    private void showDownloadProgressDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_cancelable_progress, null);
        cancelProgressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        cancelProgressBar.setMax(100);
        cancelProgressBar.setProgress(0);
        cancelButton = view.findViewById(R.id.txtCancel);
        builder.setView(view);
        cancelDialog = builder.create();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets the flag, stops the download if one was started, and closes the
                // dialog; the SDK's own callbacks then decide what else happens.
                cancelled = true;
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                cancelDialog.dismiss();
            }
        });
        cancelDialog.show();
    }

    /**
     * Refreshes the user status through BackupManager when it has not been loaded since the last
     * onStop and a backup is due. Otherwise it goes straight to verifyStorageAndDownload. After a
     * refresh, statusLoaded stays true until onStop, so later taps skip the refresh; if the status
     * cannot be loaded, nothing is downloaded.
     */
    public void checkUserStatus(final boolean doBackup) {
        if (!statusLoaded && BackupManager.isBackupDue(this)) {


            if (NetworkUtils.isConnected()) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.getInfoWait));
                dialog.show();

                BackupManager.startBackup(this, new BackupManager.BackupCallback() {
                    @Override
                    public void onFinished(boolean loaded) {


                        dialog.dismiss();

                        statusLoaded = true;

                        verifyStorageAndDownload();
                    }

                    @Override
                    public void onError(int resultCode) {
                        dialog.dismiss();
                        ToastUtils.showToast(ResoreItemActivity.this, getString(R.string.canNotGetUserStatus));

                    }
                });
            } else {
                ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
            }
        } else {
            verifyStorageAndDownload();
        }
    }


    /**
     * A plain dismissible message, used for BackupUploader errors that are neither update nor
     * block errors.
     */
    private void showMessageDialog(String message) {
        final MessageDialog dialog = new MessageDialog(this, message);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
