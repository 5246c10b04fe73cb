/*
 * Lets the user pick which data kinds (messages, phone book, call logs, calendar, Android
 * settings) get backed up, and starts and tracks a backup. Switch changes are written straight to
 * BackupPreferences, and for accounts without gold most switches are forced back off. A click on
 * the backup button runs a chain: at least one type must be on, runtime permissions are checked,
 * checkBackupStatus may refresh the user status through BackupManager, and startBackupAfterCheck
 * picks a buy dialog, a confirmation or startBackup, which creates a BackupUploader with this
 * activity as its listener. The uploader's onProgress, onSuccess and onError callbacks update a
 * progress dialog and the shared progressMessage, progressValue and progressMax fields. Those
 * fields are broadcast on each callback and handed to NotificationsService in onStop, so progress
 * stays visible once the screen is hidden.
 */
package tech.belnetro.abrino.backup.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.BackupManager;
import tech.belnetro.abrino.backup.activity.ui.BackupSettingActivityView;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.services.NotificationsService;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.backupRestore.BackupUploader;
import tech.belnetro.backup.backupRestore.BackupDatabase;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.generals.settings.BackupTask;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.backup.generals.sync.NetworkUtils;

public class BackupSettingActivity extends BackupSettingActivityView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BackupUploader.BackupListener {

    /**
     * Five BackupTask rows, filled by initBackupTypes before they are passed to the view.
     */
    List<BackupTask> backupTypes;
    /**
     * True only between onResume and onPause; onSuccess uses it to choose between a dialog and a
     * notification broadcast, and startBackup shows its progress dialog only when it is true.
     */
    boolean isVisible;
    /**
     * Replaced by each startBackup call; showTryAgainDialog reuses the most recent one to restart
     * the backup or resend its file.
     */
    BackupUploader backupCreator;
    /**
     * Created lazily by startBackup or onProgress and reused for later backups.
     */
    ProgressDialog progressDialog;
    /**
     * Created only by the try-again path when a failed backup file is sent again.
     */
    ProgressDialog uploadDialog;

    /**
     * Reset to null on every button click, so the next getBackupDatabase call opens a new database
     * file for the next backup.
     */
    BackupDatabase databaseHelper;
    /**
     * Last known progress state: kept by onProgress, sent to the service by onStop and in each
     * broadcast, and set to the final message with value and max 0 by onSuccess and onError.
     */
    private String progressMessage;
    private int progressValue;
    private int progressMax;
    /**
     * Set by startBackup and by the try-again Yes button; cleared by onSuccess and onError. onStop
     * reads it to decide whether a notification is needed.
     */
    private boolean backupInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list must be filled before showBackupItems renders it.
        super.onCreate(savedInstanceState);
        backupTypes = new ArrayList<>();
        initBackupTypes();
        showBackupItems(backupTypes, this);
        setBackupClickListener(this);
        // With st false this only refreshes the user status when BackupManager says it is due; it
        // never starts a backup.
        checkUserStatus(userName, sessionToken, false);
        // With no backup yet (-1), or if reading or formatting the last backup time throws, the
        // label shows "-".
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(BackupPreferences.getInstance(this).getLastBackupDate());
            setLastBackupDate(BackupPreferences.getInstance(this).getLastBackupDate() > 0 ? c.getTime().toString() : "-");
        } catch (Exception e) {
            setLastBackupDate("-");
        }

    }

    /**
     * The list order (messages, phone book, call logs, calendar, settings) matches the tag values
     * 0 to 4 handled in onCheckedChanged. Each task carries an id string, a label, its last-backup
     * value, its enabled flag from preferences, an icon and a string naming its backup step.
     */
    private void initBackupTypes() {
        backupTypes.add(new BackupTask("1", getString(R.string.backup_type_messege), BackupPreferences.getInstance(this).getLastMessageBackup(), BackupPreferences.getInstance(this).isMessageBackup(), R.drawable.ic_backup_message, "createMessageBackup"));
        backupTypes.add(new BackupTask("2", getString(R.string.backup_type_phonebook), BackupPreferences.getInstance(this).getLastContactBackup(), BackupPreferences.getInstance(this).isContactBackup(), R.drawable.ic_contacts_black, "createPhoneBookeBackup"));
        backupTypes.add(new BackupTask("3", getString(R.string.backup_type_calllogs), BackupPreferences.getInstance(this).getLastCalllogBackup(), BackupPreferences.getInstance(this).isCallLogBackup(), R.drawable.ic_backup_phonebook, "createCallLogsBackup"));
        backupTypes.add(new BackupTask("4", getString(R.string.backup_type_calender), BackupPreferences.getInstance(this).getLastCalenderBackup(), BackupPreferences.getInstance(this).isCalenderBackup(), R.drawable.ic_backup_event, "createCalenderBackup"));
        backupTypes.add(new BackupTask("5", getString(R.string.backup_type_Android_setting), BackupPreferences.getInstance(this).getLastSettingBackup(), BackupPreferences.getInstance(this).isSettingBackup(), R.drawable.ic_backup_settings, "createAndroidBackup"));

    }

    /**
     * The switch tag is parsed as an int, so a non-numeric tag throws NumberFormatException, and
     * tags outside 0 to 4 change nothing. For a non-gold account the preference is written false
     * and the switch is unchecked. The first call for each type only clears that type's first-time
     * flag, so the buy dialog appears from the next attempt to switch it on. If setChecked(false)
     * changes the switch, this listener runs again with isChecked false and shows no dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only premium users may enable every backup type except the phone book
        if (Integer.parseInt(buttonView.getTag().toString()) == 0) {
            if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                BackupPreferences.getInstance(this).setMessageBackup(isChecked);
            } else {
                BackupPreferences.getInstance(this).setMessageBackup(false);
                buttonView.setChecked(false);
                if (BackupPreferences.getInstance(this).isFirstTimeSmsBackupSetting()) {
                    BackupPreferences.getInstance(this).setFirstTimeSmsBackupSetting(false);
                } else if (isChecked) {
                    showBuyGoldDialog(getResources().getString(R.string.basic_user_sms_limitation_msg));
                }
            }
        } else if (Integer.parseInt(buttonView.getTag().toString()) == 1) {
            // The phone book flag is stored as given for every account type.
            BackupPreferences.getInstance(this).setContactBackup(isChecked);
        } else if (Integer.parseInt(buttonView.getTag().toString()) == 2) {
            if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                BackupPreferences.getInstance(this).setCallLogBackup(isChecked);
            } else {
                BackupPreferences.getInstance(this).setCallLogBackup(false);
                buttonView.setChecked(false);
                if (BackupPreferences.getInstance(this).isFirstTimeCalllogBackupSetting()) {
                    BackupPreferences.getInstance(this).setFirstTimeCalllogBackupSetting(false);
                } else if (isChecked) {
                    showBuyGoldDialog(getResources().getString(R.string.basic_user_calllog_limitation_msg));
                }
            }
        } else if (Integer.parseInt(buttonView.getTag().toString()) == 3) {
            if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                BackupPreferences.getInstance(this).setCalenderBackup(isChecked);
            } else {
                BackupPreferences.getInstance(this).setCalenderBackup(false);
                buttonView.setChecked(false);
                if (BackupPreferences.getInstance(this).isFirstTimeCalenderBackupSetting()) {
                    BackupPreferences.getInstance(this).setFirstTimeCalenderBackupSetting(false);
                } else if (isChecked) {
                    showBuyGoldDialog(getResources().getString(R.string.basic_user_calender_limitation_msg));
                }
            }
        } else if (Integer.parseInt(buttonView.getTag().toString()) == 4) {
            if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                BackupPreferences.getInstance(this).setSettingBackup(isChecked);
            } else {
                BackupPreferences.getInstance(this).setSettingBackup(false);
                buttonView.setChecked(false);
                if (BackupPreferences.getInstance(this).isFirstTimeSettingBackupSetting()) {
                    BackupPreferences.getInstance(this).setFirstTimeSettingBackupSetting(false);
                } else if (isChecked) {
                    showBuyGoldDialog(getResources().getString(R.string.basic_user_setting_limitation_msg));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Forces getBackupDatabase to create a fresh file for this run.
        databaseHelper = null;
        if (!BackupPreferences.getInstance(this).isMessageBackup() && !BackupPreferences.getInstance(this).isContactBackup() && !BackupPreferences.getInstance(this).isCallLogBackup() && !BackupPreferences.getInstance(this).isCalenderBackup() && !BackupPreferences.getInstance(this).isSettingBackup()) {
            ToastUtils.showToast(this, getString(R.string.smsAndContacBackupIsOffChangebackupSetting));
        } else {
            // A false result means permissions were requested; the flow then resumes in
            // onRequestPermissionsResult.
            if (checkPermissions()) {
                checkBackupStatus();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Once the screen is visible again, progress returns to the dialog, so the notification
        // service is stopped and the lock that onStop set is cleared.
        stopService(new Intent(this, NotificationsService.class));
        MyApplication.isLocked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    public void showBuyGoldDialog(String message) {
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, message, R.string.buyGoldAccount, R.string.ignore);
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                startActivity(new Intent(BackupSettingActivity.this, PremiumAccountActivationActivity.class));
            }

            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // While a backup runs, its progress moves to a notification
        if (backupInProgress) {
            Intent i = new Intent(this, NotificationsService.class);
            i.putExtra("message", progressMessage);
            i.putExtra("value", progressValue);
            i.putExtra("max", progressMax);
            startService(i);
            // Stays set until onResume or onDestroy clears it.
            MyApplication.isLocked = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; checkPermissions is the only caller shown and uses code 2.
        // Example: results {GRANTED, DENIED} leave the flag false, so no backup starts.
        boolean permissionsAccepted = grantResults.length > 0;
        // Any denied permission stops the flow, and so does an empty result array (an
        // interrupted request).
        for (Integer result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionsAccepted = false;
                break;
            }
        }
        if (permissionsAccepted) {
            checkBackupStatus();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess(String result) {
        // Both dialogs are closed before any result dialog is shown.
        progressDialog.dismiss();
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        backupInProgress = false;
        MyApplication.getInstance().isActive = true;
        // The last backup time is set to now, which onCreate formats into the label on the next
        // launch.
        BackupPreferences.getInstance(this).setLastBackupDate(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
        if (isVisible) {
            if (!BackupPreferences.getInstance(this).isUserAccountGold()) {
                // Non-gold users see the buy dialog with the result text, with afterBackup true.
                showBuyGoldDialogOrStart(true, result, "", "");
            } else {
                showAcceptDialog(result);
            }
        } else {
            // While hidden, the result text goes to the notification with value and max at 0.
            progressMessage = result;
            progressValue = 0;
            progressMax = 0;
            sendProgressBroadcast();
        }

    }

    /**
     * Uses the same three extras as the service intent in onStop, so the receiver reads the
     * message, value and max the same way.
     */
    private void sendProgressBroadcast() {
        Intent intent = new Intent("updateProgressInNotification");
        intent.putExtra("message", progressMessage);
        intent.putExtra("value", progressValue);
        intent.putExtra("max", progressMax);
        sendBroadcast(intent);
    }

    /**
     * Callbacks may arrive off the main thread, so dialog updates run through runOnUiThread. A
     * value or max of -1 keeps the stored numbers, and an empty message keeps the stored text.
     * Example: onProgress("", 5, -1) leaves all three fields unchanged and leaves the bar alone,
     * because max is not above -1, but still re-sends the stored state.
     */
    @Override
    public void onProgress(final String message, final int value, final int max) {

        Log.i("MAINACTIVIYT", message + " " + value + "/" + max);
        if (max != -1 && value != -1) {
            progressMax = max;
            progressValue = value;
        }
        if (!message.equals("")) {
            progressMessage = message;
        }
        BackupSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BackupSettingActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();
                }
                Log.i("MAINACTIVIYT", message + " " + value + "/" + max);
                // The text comes from the field, so an empty message shows the previous one.
                progressDialog.setMessage(progressMessage);
                if (max > -1) {
                    // setMax is called only when the maximum differs; setProgress runs on every
                    // call with a real maximum.
                    if (progressDialog.getMax() != max)
                        progressDialog.setMax(max);
                    progressDialog.setProgress(value);
                }
            }
        });
        sendProgressBroadcast();
    }

    /**
     * The message is either a numeric result code or plain text. Text that does not parse leaves
     * code at 0 and takes the text path. Example: "-8" opens the update dialog, "-3" toasts its
     * ResultMessages text, "Timeout" offers Try again, and any text containing "CANCEL" shows
     * nothing. A message of "0" also takes the text path.
     */
    @Override
    public void onError(final LocalBackupFile backupFile, final String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        backupInProgress = false;
        Log.i(MainActivity.class.getName(), "failed");
        int code = 0;
        try {
            code = Integer.parseInt(message);
        } catch (Exception ex) {
        }
        if (code != 0) {
            // -8 shows the update dialog, -6 the blocked dialog, -9 closes the screen, and any
            // other non-zero code is shown as text from ResultMessages.
            if (code == -8) {
                showUpdateDialog(true);
            } else if (code == -6) {
                showBlockedDialog();
            } else if (code != -9) {
                ToastUtils.showToast(this, ResultMessages.messageForCode(code));
            } else {
                finish();
            }
        } else {
            if (!message.contains("CANCEL")) {
                BackupSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTryAgainDialog(
                                backupFile, message);
                    }
                });
            }
        }

        // The notification gets the error state in every branch, including the one that closes the
        // screen.
        progressMessage = message;
        progressValue = 0;
        progressMax = 0;
        sendProgressBroadcast();
    }

    /**
     * A null backupFile restarts the whole backup with the same uploader. Otherwise only the file
     * is sent again: submitBackup when isUploadInSyncaServer is true, uploadFile when it is false,
     * and both show the same upload message. When NetworkUtils does not allow uploads, a toast
     * appears and the dialog stays open for another try. Exceptions while building the dialog are
     * only logged.
     */
    public void showTryAgainDialog(final LocalBackupFile backupFile, String message) {
        try {
            final MessageYesNoDialog dialog = new MessageYesNoDialog(this, message, R.string.tryAgain, R.string.cancel);
            dialog.setListener(new MessageYesNoDialog.YesNoListener() {
                @Override
                public void onYes() {
                    backupInProgress = true;
                    if (backupFile == null) {
                        backupCreator.startBackup();
                        progressDialog.show();
                        dialog.dismiss();
                    } else {
                        if (NetworkUtils.isUploadAllowed()) {
                            if (uploadDialog == null) {
                                uploadDialog = new ProgressDialog(BackupSettingActivity.this);
                                uploadDialog.setCancelable(false);
                            }
                            if (backupFile.isUploadInSyncaServer()) {
                                uploadDialog.setMessage(getString(R.string.uploadBackup));
                                backupCreator.submitBackup(backupFile);

                            } else {
                                uploadDialog.setMessage(getString(R.string.uploadBackup));
                                backupCreator.uploadFile(backupFile);
                            }
                            uploadDialog.show();
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(BackupSettingActivity.this, getString(R.string.checkUploadSettingAndTryAgain));
                        }
                    }
                }

                @Override
                public void onNo() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.i(MainActivity.class.getName(), e.getMessage());
        }
    }

    /**
     * Single-button result dialog, used for gold users after a successful backup.
     */
    public void showAcceptDialog(String message) {
        new MessageDialog(this, message, R.string.accept).show();
    }


    /**
     * Yes opens premium activation. With b false, Ignore continues to the backup, through the
     * confirmation dialog when that setting is on.
     */
    public void showBuyGoldDialogOrStart(boolean b, String result, final String userName, final String userPass) {

        // When shown after a finished backup, ignoring the dialog starts nothing
        final boolean afterBackup = b;
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, result, R.string.buyGoldAccount, R.string.ignore);
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                startActivity(new Intent(BackupSettingActivity.this, PremiumAccountActivationActivity.class));
            }

            @Override
            public void onNo() {
                dialog.dismiss();
                if (!afterBackup) {
                    if (BackupPreferences.getInstance(BackupSettingActivity.this).isConfirmationBeforeBackup()) {
                        showBackupConfirmation(userName, userPass);
                    } else {
                        startBackup(userName, userPass);
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * Builds one sentence from the enabled types, in the order contacts, SMS, call logs, calendar,
     * settings, joined with the "and" string. Example: with contacts and calendar on it reads
     * information, contact_list, and, calender_list, willBeCreate. With nothing enabled a toast
     * appears instead of the dialog.
     */
    public void showBackupConfirmation(final String userName, final String userPass) {
        List<String> messages = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        if (BackupPreferences.getInstance(this).isContactBackup()) {
            messages.add(getString(R.string.contact_list));
        }
        if (BackupPreferences.getInstance(this).isMessageBackup()) {
            messages.add(getString(R.string.sms_list));
        }
        if (BackupPreferences.getInstance(this).isCallLogBackup()) {
            messages.add(getString(R.string.calllog_list));
        }
        if (BackupPreferences.getInstance(this).isCalenderBackup()) {
            messages.add(getString(R.string.calender_list));
        }
        if (BackupPreferences.getInstance(this).isSettingBackup()) {
            messages.add(getString(R.string.backup_type_Android_setting));
        }
        builder.append(getString(R.string.information) + " ");
        for (int i = 0; i < messages.size(); i++) {
            builder.append(messages.get(i));
            if (i < messages.size() - 1) {
                builder.append(" " + getString(R.string.and) + " ");
            }
        }
        builder.append(" " + getString(R.string.willBeCreate));


        if (BackupPreferences.getInstance(this).isContactBackup() || BackupPreferences.getInstance(this).isMessageBackup() || BackupPreferences.getInstance(this).isCallLogBackup() || BackupPreferences.getInstance(this).isCalenderBackup() || BackupPreferences.getInstance(this).isSettingBackup()) {
            final MessageYesNoDialog dialog = new MessageYesNoDialog(this, builder.toString());
            dialog.setListener(new MessageYesNoDialog.YesNoListener() {
                @Override
                public void onYes() {
                    startBackup(userName, userPass);
                    dialog.dismiss();
                }

                @Override
                public void onNo() {
                    dialog.dismiss();
                    // Declining closes any progress or upload dialog still on screen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            Toast.makeText(this, getString(R.string.nothingSetForBackup), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below Android 6 it returns true, because runtime requests are not made there. Otherwise it
     * collects the missing read permissions for enabled types, plus storage read and write every
     * time; the settings type adds none. If anything is missing it requests them with code 2 and
     * returns false. Example: with contacts and SMS on, only READ_SMS denied and storage granted,
     * it requests [READ_SMS] and returns false.
     */
    private boolean checkPermissions() {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> p = new ArrayList<>();
            if (BackupPreferences.getInstance(this).isContactBackup() && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.READ_CONTACTS);
            }
            if (BackupPreferences.getInstance(this).isMessageBackup() && checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.READ_SMS);
            }
            if (BackupPreferences.getInstance(this).isCallLogBackup() && checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.READ_CALL_LOG);
            }
            if (BackupPreferences.getInstance(this).isCalenderBackup() && checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.READ_CALENDAR);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                p.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (p.size() > 0) {
                String[] permission = new String[p.size()];
                for (int i = 0; i < p.size(); i++) {
                    permission[i] = p.get(i);
                }
                requestPermissions(permission, 2);
            } else {
                status = true;
            }
        } else {
            status = true;
        }
        return status;
    }


    /**
     * With no connection only a toast appears and no state changes. Otherwise a new uploader gets
     * the database, this activity as listener, three false flags, the version code as a string,
     * and the user name and password.
     */
    public void startBackup(String userName, String userPass) {
        if (NetworkUtils.isConnected()) {
            backupCreator = new BackupUploader(this, getBackupDatabase(), this, false, false, false, "" + DeviceIdProvider.getVersionCode(getApplicationContext()), userName, userPass, AppConstants.apiConfig);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setMessage(getString(R.string.createBackup));
            // The progress dialog cannot be cancelled, so it closes only through the result
            // callbacks or the confirmation's No button.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            if (isVisible) {
                progressDialog.show();
            }
            backupCreator.startBackup();
            // Set after startBackup returns, so onStop treats the backup as running from then on.
            backupInProgress = true;
        } else {
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
        }
    }

    /**
     * The file is named from the current epoch milliseconds, like "<millis>.db", so each backup
     * run gets its own database. Registering it with OpenHelperManager makes it the helper that
     * ORMLite hands out.
     */
    public BackupDatabase getBackupDatabase() {
        if (databaseHelper == null) {
            Date date = Calendar.getInstance().getTime();
            String name = date.getTime() + ".db";
            databaseHelper = new BackupDatabase(this, name);
            OpenHelperManager.setHelper(databaseHelper);
        }

        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        // Same cleanup as onResume, so no notification or lock outlives the screen.
        stopService(new Intent(this, NotificationsService.class));
        MyApplication.isLocked = false;
        super.onDestroy();
    }

    private void checkBackupStatus() {
        // With a forced update pending, only the update dialog shows and no backup starts.
        if (!BackupPreferences.getInstance(this).isForceUpdateForVersion("" + DeviceIdProvider.getVersionCode(this))) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(BackupPreferences.getInstance(this).getLastGetUserStateDate());
            // The user status is refreshed once a month
            if (c.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && BackupPreferences.getInstance(this).isUserAccountGold()) {
                // A gold status read this month skips the refresh; in any other case
                // checkUserStatus runs with st true so the backup continues afterwards.
                startBackupAfterCheck(userName, sessionToken);
            } else {
                checkUserStatus(userName, sessionToken, true);
            }
        } else {
            showUpdateDialog(true);
        }
    }

    /**
     * userPass receives the session token from every caller in this class. st decides whether a
     * backup follows. When BackupManager reports that one is due, a blocking dialog stays up while
     * it runs. onFinished continues whatever its status flag is, while onError and a missing
     * connection only show a toast. When nothing is due, the flow continues at once.
     */
    private void checkUserStatus(final String userName, final String userPass, final boolean st) {
        if (BackupManager.isBackupDue(this)) {
            if (NetworkUtils.isConnected()) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.getInfoWait));
                dialog.show();

                BackupManager.startBackup(this, new BackupManager.BackupCallback() {
                    @Override
                    public void onFinished(boolean status) {
                        dialog.dismiss();
                        if (st)
                            startBackupAfterCheck(userName, userPass);
                    }

                    @Override
                    public void onError(int code) {
                        dialog.dismiss();
                        ToastUtils.showToast(BackupSettingActivity.this, getString(R.string.canNotGetUserStatus));
                    }
                });

            } else {
                ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
            }
        } else {
            if (st)
                startBackupAfterCheck(userName, userPass);
        }


    }

    /**
     * Gold accounts start straight away or after confirmation. Other accounts get the buy dialog
     * with afterBackup false, so its Ignore button still continues to the backup.
     */
    private void startBackupAfterCheck(String userName, String userPass) {
        if (BackupPreferences.getInstance(this).isUserAccountGold()) {
            if (!BackupPreferences.getInstance(this).isConfirmationBeforeBackup()) {
                startBackup(userName, userPass);
            } else {
                showBackupConfirmation(userName, userPass);
            }
        } else {
            showBuyGoldDialogOrStart(false, getString(R.string.messageBeforeCreateBackupFile), userName, userPass);
        }

    }
}
