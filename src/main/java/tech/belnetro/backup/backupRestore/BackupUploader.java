/*
 * Control runs from startBackup or startBackupWithOptions through BackupCreator into onComplete,
 * then uploadFile, encryptFile and the storage upload, then submitBackup and postBackupInfo.
 * Failures from the storage upload and from the registration response go through onUploadError.
 * The summary field is the state shared across these steps: onComplete stores it, and both the
 * success callback and the retry dialog read it. Connectivity is tested again before registration,
 * even after a successful upload. prepareDatabase is a second entry that goes straight to
 * uploadFile for an existing local file.
 */
package tech.belnetro.backup.backupRestore;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.UpdateResponse;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.backupRestore.util.AesCipher;
import tech.belnetro.backup.backupRestore.util.ConfirmDialog;
import tech.belnetro.backup.backupRestore.util.ToastUtil;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

/**
 * Builds a backup with BackupCreator, then encrypts it, uploads it with the storage ApiClient and
 * registers it with the backup API. It is the creator's listener, so creation results arrive in
 * onComplete and onError. Upload failures go to a retry dialog when showRetry is set, otherwise to
 * listener.onError.
 */
public class BackupUploader implements BackupCreator.BackupListener {
    /**
     * Set by every onComplete. Uploads started from prepareDatabase never set it, so they see the
     * last stored value or null.
     */
    private String summary;
    private Context context;
    private BackupDatabase database;
    private BackupListener listener;
    /**
     * forceSync goes to each BackupCreator. showRetry makes onUploadError use the retry dialog
     * instead of listener.onError. syncFlag is sent with the backup registration.
     */
    private boolean forceSync;
    private boolean showRetry;
    private boolean syncFlag;
    /**
     * Passed along with the download info and the force-update flag that a successful registration
     * saves.
     */
    private String userKey;
    /**
     * Both are sent with the registration in postBackupInfo; the constructor overwrites these
     * empty defaults.
     */
    public String folderName = "";
    public String sessionToken = "";
    private ApiConfig storageConfig;
    /**
     * Reassigned from storageConfig at the start of each upload.
     */
    tech.belnetro.scs_sdk.network.ApiClient storageClient;


    public BackupUploader(Context context, BackupDatabase database, BackupListener listener, boolean forceSync, boolean showRetry, boolean syncFlag, String userKey, String folderName, String sessionToken, ApiConfig storageConfig) {
        this.context = context;
        this.database = database;
        this.listener = listener;
        this.forceSync = forceSync;
        this.showRetry = showRetry;
        this.syncFlag = syncFlag;
        this.userKey = userKey;
        this.folderName = folderName;
        this.sessionToken = sessionToken;
        this.storageConfig=storageConfig;
    }

    public void startBackup() {
        BackupCreator creator = new BackupCreator(context, database, this, forceSync);
        // The five category flags are read from BackupPreferences at call time, in the order
        // contacts, messages, call logs, calendar, settings.
        creator.startBackup(BackupPreferences.getInstance(context).isContactBackup(),
                BackupPreferences.getInstance(context).isMessageBackup(),
                BackupPreferences.getInstance(context).isCallLogBackup(),
                BackupPreferences.getInstance(context).isCalenderBackup(),
                BackupPreferences.getInstance(context).isSettingBackup()
        );
    }

    public void startBackupWithOptions(boolean isContactBackup, boolean isMessageBackup, boolean isCallLogBackup, boolean isEventBackup, boolean isSettingBackup) {
        // Works like startBackup but takes the flags from the caller; isEventBackup fills the
        // calendar slot.
        BackupCreator creator = new BackupCreator(context, database, this, forceSync);
        creator.startBackup(isContactBackup,
                isMessageBackup,
                isCallLogBackup,
                isEventBackup,
                isSettingBackup
        );
    }

    /**
     * Called by BackupCreator once the file is written, and again by the retry dialog. summary
     * is stored because the success callback and the dialog read it later.
     */
    @Override
    public void onComplete(final LocalBackupFile backupFile, String summary) {
        Log.i("TGFTGFTFGTFGFTF", "backup file " + backupFile.getCreateDate() + " " + backupFile.getTitle());
        this.summary = summary;
        // The upload setting is checked only here. When it blocks the upload, the listener gets an
        // error directly, with no retry dialog even if showRetry is set.
        if (NetworkUtils.isUploadAllowed()) {
            uploadFile(backupFile);
        } else {
            if (listener != null)
                listener.onError(backupFile, context.getString(R.string.checkUploadSettingAndTryAgain));
        }
    }
    /**
     * Can be called without onComplete, as prepareDatabase does; it checks connectivity but not
     * the upload setting.
     */
    public void uploadFile(final LocalBackupFile backupFile) {
        if (NetworkUtils.isConnected()) {
            BackupLogger.appendLog("start uploading backup  file:create folder " + backupFile.getTitle());
            if (listener != null) {
                listener.onProgress(context.getString(R.string.uploadBackup), -1, -1);
            }
            storageClient = tech.belnetro.scs_sdk.network.ApiClient.getInstance(storageConfig);
            File sendFile = new File(backupFile.getFilePath());

            try {
                // An encryption failure passes the exception message to onUploadError, which
                // replaces it with the try-again text when showRetry is set.
                sendFile = encryptFile(sendFile);
            } catch (Exception e) {
                e.printStackTrace();
                onUploadError(backupFile, e.getMessage());
                return;
            }

            // The remote name is webdavPath + local file name + ".zip". For example, "b1" becomes
            // webdavPath + "b1.zip".
            storageClient.upload(AppConstants.webdavPath+sendFile.getName()+".zip", sendFile.getPath(), true, new ProgressCallback() {

                @Override
                public void onProgress(long progress) {

                }

                @Override
                public void onSuccess(RequestResult result) {
                    BackupLogger.appendLog("upload backupfile  " + backupFile.getTitle() + " success");
                    // The flag is set on the in-memory file object before registration, so later
                    // callbacks that receive this object see it as uploaded even if registration
                    // fails.
                    backupFile.setUploadInSyncaServer(true);
                    submitBackup(backupFile);
                }

                @Override
                public void onError(int errorCode) {
                    // 405: the file is already on the server
                    if(errorCode==405){
                        submitBackup(backupFile);
                    }else {
                        // Any other error code, for example 500, becomes the generic upload error.
                        onUploadError(backupFile, context.getString(R.string.errorWhenUploadFile));
                    }
                }
            });



        } else {
            onUploadError(backupFile, context.getString(R.string.internet_connection_toast));
        }
    }

    // Encrypts a copy of the file and returns the copy, so the plain file stays for a retry
    private File encryptFile(File sendFile) throws Exception {
        byte[] data = readFile(sendFile);
        // The key comes from BackupPreferences.getAesCode at upload time, so decrypting the
        // uploaded file needs that same key.
        data = AesCipher.encrypt(data, BackupPreferences.getInstance(context).getAesCode());

        // The copy has the same name in the cache folder, so the upload name stays the same.
        File encrypted = new File(context.getCacheDir(), sendFile.getName());
        // An earlier copy with the same name in the cache folder is overwritten.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(encrypted));
        bos.write(data, 0, data.length);
        bos.flush();
        bos.close();
        return encrypted;
    }

    private byte[] readFile(File file) throws IOException {
        // The whole file is held in memory in one array sized from file.length().
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream f = new BufferedInputStream(new FileInputStream(file));
        try {
            f.read(buffer, 0, buffer.length);
        } finally {
            f.close();
        }
        return buffer;
    }

    public void submitBackup(LocalBackupFile backupFile) {
        // postBackupInfo checks connectivity again, so its toast-only branch is reached only if
        // the connection drops between the two checks.
        if (NetworkUtils.isConnected()) {
            postBackupInfo(backupFile, sessionToken, folderName);
        } else {
            onUploadError(backupFile, context.getString(R.string.internet_connection_toast));
        }
    }

    private void postBackupInfo(final LocalBackupFile backupFile, final String sessionToken, final String folderName) {
        if (NetworkUtils.isConnected()) {
            // Each count is added only when it is above -1, so a -1 leaves that key out. With
            // smsCount 12, callLogCount 3 and the other three at -1, counts becomes
            // {"sms":12,"calllog":3}.
            JSONObject counts = new JSONObject();
            try {

                if (backupFile.getSmsCount() > -1)
                    counts.put("sms", backupFile.getSmsCount());

                if (backupFile.getContactCount() > -1)
                    counts.put("contact", backupFile.getContactCount());

                if (backupFile.getCallLogCount() > -1)
                    counts.put("calllog", backupFile.getCallLogCount());

                if (backupFile.getCalenderCount() > -1)
                    counts.put("calender", backupFile.getCalenderCount());

                if (backupFile.getSettingCount() > -1)
                    counts.put("setting", backupFile.getSettingCount());

                // getCreateDate must hold a decimal number, or parseLong throws a
                // NumberFormatException, which the JSONException handler does not catch. The
                // remote path is mobilePath plus the title, with type "zip".
                ApiClient.getInstance().uploadBackup(folderName, sessionToken,
                        AppConstants.mobilePath + backupFile.getTitle(), "zip",
                        null, null,
                        counts.toString(),
                        Long.valueOf(Long.parseLong(backupFile.getCreateDate())),
                        BackupPreferences.getInstance(context).getState(), syncFlag, backupFile.getSize(), new Callback<UpdateResponse>() {
                            @Override
                            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                                if (response != null && response.body() != null) {
                                    // Result code 1 means success. The listener receives the
                                    // summary stored in onComplete, not a server message.
                                    if (response.body().getResultCode() == 1) {
                                        if (listener != null)
                                            listener.onSuccess(summary);
                                        if (response.body().getData() != null) {
                                            if (response.body().getData().getUpdateMessage() != null) {
                                                BackupPreferences.getInstance(context.getApplicationContext()).setUpdateMessage(response.body().getData().getUpdateMessage());
                                            }
                                            if (response.body().getData().getDownloadLink() != null) {
                                                BackupPreferences.getInstance(context.getApplicationContext()).saveDownloadInfo(response.body().getData().getDownloadLink(), userKey);
                                            }
                                        }
                                        // A successful registration always clears the saved
                                        // force-update flag, whether or not update data came back.
                                        BackupPreferences.getInstance(context).saveForceUpdate(false, userKey);
                                    } else if (response.body().getResultCode() == -6) {
                                        BackupPreferences.getInstance(context.getApplicationContext()).setRegisterToken(false);
                                        onUploadError(backupFile, "" + response.body().getResultCode());
                                    } else {
                                        onUploadError(backupFile, "" + response.body().getResultCode());
                                    }
                                } else {
                                    // A null response or a null body counts as no reply from the
                                    // server.
                                    onUploadError(backupFile, context.getString(R.string.server_not_response));
                                }
                            }

                            @Override
                            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                                onUploadError(backupFile, context.getString(R.string.errorWhenUploadFile));
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(context, context.getString(R.string.internet_connection_toast));
        }
    }

    /**
     * Creation progress passes straight through to the listener.
     */
    @Override
    public void onProgress(String status, int progress, int duration) {
        if (listener != null)
            listener.onProgress(status, progress, duration);
    }

    /**
     * A creation failure drops the exception and sends a null backup file with a generic message;
     * no retry dialog is offered.
     */
    @Override
    public void onError(Exception e) {
        if (listener != null)
            listener.onError(null, context.getString(R.string.errorWhenCreateBackupFile));
    }

    /**
     * onError may receive a null backupFile when the failure happened during creation.
     */
    public interface BackupListener {
        void onProgress(String status, int progress, int duration);

        void onError(LocalBackupFile backupFile, String message);

        void onSuccess(String message);
    }

    /**
     * Confirm starts over from onComplete with the same file and summary, so upload conditions are
     * checked again. Cancel reports the generic upload error.
     */
    public void showRetryDialog(final LocalBackupFile backupFile, String errorMessage) {
        try {
            // The dialog text is the errorMessage argument, and onUploadError always passes the
            // try-again string.
            final ConfirmDialog dialog = new ConfirmDialog(context, errorMessage,
                    R.string.tryAgain,
                    R.string.cancel);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Running onComplete again checks the upload setting once more and encrypts a
                    // fresh copy from the plain local file.
                    onComplete(backupFile, summary);
                    dialog.dismiss();

                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onError(backupFile, context.getString(R.string.errorWhenUploadFile));
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(backupFile, context.getString(R.string.errorWhenUploadFile));
        }
    }

    public void onUploadError(LocalBackupFile backupFile, String message) {
        // With showRetry, the specific message is dropped and the dialog shows the try-again text;
        // without it, the message goes to the listener unchanged.
        if (showRetry) {
            showRetryDialog(backupFile, context.getString(R.string.tryAgain));
        } else {
            if (listener != null)
                listener.onError(backupFile, message);
        }
    }

    public void prepareDatabase(LocalBackupFile backupFile) {
        try {
            // The database is named from the create date plus ".db". The upload runs only when
            // filePath is non-empty and the file exists, and the database field is set to null on
            // every path afterward.
            database = new BackupDatabase(context, backupFile.getCreateDate() + ".db");
            File databaseFile = null;
            if (!backupFile.getFilePath().equals(""))
                databaseFile = new File(backupFile.getFilePath());
            if (databaseFile != null && databaseFile.exists()) {
                uploadFile(backupFile);
            }

        } catch (Exception e) {
            // Exceptions here, including a null filePath, are printed and not reported to the
            // listener.
            e.printStackTrace();
        }
        database = null;
    }

}
