/*
 * Runs the main backup screen. A manual backup first checks which data types are selected, then
 * the runtime permissions, the forced-update flag and the account status, and only then starts a
 * BackupUploader. The menu opens settings, fetches the server's backup list into the local ORMLite
 * database before opening the restore screen, or sets up periodic backup alarms. The uploader
 * reports back through onProgress, onSuccess and onError, which keep the latest message and counts
 * in fields. onStop can then pass them to NotificationsService when a backup is still pending.
 * Permission request codes carry each flow across the asynchronous permission prompt.
 */
package tech.belnetro.abrino.backup.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.MainActivityView;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.abrino.backup.services.NotificationsService;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.backup.backupRestore.BackupDatabase;
import tech.belnetro.backup.backupRestore.BackupUploader;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.listeners.RecyclerTouchListener;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.models.Device;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;

/**
 * Acts as the click listener for the backup button, the listener for the side menu's items and the
 * callback target of every BackupUploader it creates. Fields hold the dialogs and the progress
 * snapshot that these entry points share.
 */
public class MainActivity extends MainActivityView implements View.OnClickListener, BackupUploader.BackupListener, RecyclerTouchListener.ItemClickListener {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Both dialogs are created lazily and reused. progressDialog tracks backup creation, and
     * uploadDialog tracks a retried upload started from showTryAgainDialog.
     */
    ProgressDialog progressDialog, uploadDialog;
    /**
     * True only between onResume and onPause. The asynchronous callbacks check it before touching
     * dialogs or toasts.
     */
    boolean isResumed;
    /**
     * Holds the per-backup database. onClick resets it to null so getDatabaseHelper opens a new
     * file for each manual backup.
     */
    BackupDatabase databaseHelper;
    BackupUploader backupUploader;
    DatabaseHelper localDatabaseHelper;
    ProgressDialog loadingDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true in runStartupChecks and false in onStop. It is not read anywhere in this class.
     */
    private boolean isActive;
    /**
     * True from the start of a backup or a retry until onSuccess or onError. onStop uses it to
     * decide whether the notification service must take over.
     */
    private boolean backupPending = false;
    /**
     * The last message, value and max reported by the uploader. They are re-sent in every progress
     * broadcast and in the service intent from onStop.
     */
    private String progressMessage;
    private int progressValue;
    private int progressMax;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from analytics or the start-up checks is caught here so onCreate returns
        // normally. Listeners after the failing step are then not registered.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // savedInstanceState is used as the event's parameter bundle, so it is null on a first
            // launch.
            mFirebaseAnalytics.logEvent("main_activity", savedInstanceState);

            runStartupChecks();
            setMenuItemListener(new RecyclerTouchListener(this, this));
            setBackupClickListener(this);

        } catch (Exception e) {

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // An empty grantResults (a cancelled or interrupted request) counts as a denial.
        boolean isAllGranted = grantResults.length > 0;
        // One denied entry is enough to treat the whole request as refused.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // Request codes: 0 repeats the start-up checks, 3 and 1 set up periodic backup (from
            // startup and from the settings menu), 2 continues a manual backup. Denial of 1 or 3
            // only turns periodic backup off; any other denial closes the activity.
            if (requestCode == 0) {
                runStartupChecks();
                return;
            } else if (requestCode == 3) {
                setupPeriodicBackup(false);
                return;
            } else if (requestCode == 1) {
                setupPeriodicBackup(true);
                return;
            } else if (requestCode == 2) {
                checkDeviceRegistered();
                return;
            }
        } else {
            if (requestCode == 1 || requestCode == 3)
                resetPeriodicBackup();
            else {
                finish();
            }
        }
        // Reached only for an unrecognised granted code or after a denial of codes 1 or 3.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turns the auto-backup preference off and cancels the alarm, so the stored setting matches
     * the alarm state when periodic backup cannot get its permissions.
     */
    private void resetPeriodicBackup() {
        BackupPreferences.getInstance(this).setAutoBackup(false);
        PeriodicBackupAlarms.cancelBackupAlarm(this);
    }

    /**
     * Marks both the weekly and the monthly periodic backup as due, schedules the alarm at the
     * current time and records that the service has been set up. Default times are written only if
     * the user never picked one. A call at 14:30 stores 14:30 together with today's Persian day of
     * month and weekday. PeriodicBackupActivity opens only for the settings path, and only when
     * those defaults were just written.
     */
    private void setupPeriodicBackup(boolean isBackupFromSetting) {

        BackupPreferences.getInstance(this).setCreatePeriodicThisWeek(true);
        BackupPreferences.getInstance(this).setCreatePeriodicThisMonth(true);
        Calendar currentCal = Calendar.getInstance();
        // The Persian date comes from the same Calendar instance, so the stored day fields agree
        // with the stored hour and minute.
        PersianDate persianDate = CalendarConverter.toPersian(new CalendarWrapper(currentCal));
        PeriodicBackupAlarms.scheduleBackupAlarm(getApplicationContext(), currentCal.getTimeInMillis());
        BackupPreferences.getInstance(this).markAutoBackupServiceSetForFirstTime();


        if (!BackupPreferences.getInstance(this).isManualUserSetAutoBackupTime()) {
            BackupPreferences.getInstance(this).setPeriodicBackupTime(currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE));
            BackupPreferences.getInstance(this).setPeriodicBackupDayOfMonth(persianDate.getDay());
            BackupPreferences.getInstance(this).setPeriodicBackupDayOfWeek(persianDate.dayOfWeek());
            if (isBackupFromSetting)
                startActivity(new Intent(MainActivity.this, PeriodicBackupActivity.class));
        }
    }


    /**
     * A forced update takes precedence over everything else. Otherwise periodic setup is attempted
     * only if the user has never changed that setting, auto backup is on and the service was never
     * set up. This also runs again after request code 0 is granted.
     */
    public void runStartupChecks() {
        isActive = true;
        setUsername(userName);
        // The version code is turned into a string by concatenating it with an empty string.
        // saveForceUpdate receives the same form, so the flag is keyed per app version.
        if (BackupPreferences.getInstance(this).isForceUpdateForVersion(DeviceIdProvider.getVersionCode(MainActivity.this) + "")) {
            showUpdateDialog(true);
        } else if (!BackupPreferences.getInstance(this).isUserChangePeriodicBackupSetting()) {
            if (BackupPreferences.getInstance(this).isAutoBackup() && !BackupPreferences.getInstance(this).isAutoBackupServiceSetForFirstTime())
                requestPermissionsOrSetup(false);
        }


    }


    @Override
    public void onBackPressed() {
        // An open drawer at the END edge is closed first, so Back leaves the activity only when
        // the drawer is shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(tech.belnetro.abrino.backup.R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The progress dialog takes over again in the foreground, so the notification service
        // started by onStop is stopped and the lock flag cleared.
        stopService(new Intent(this, NotificationsService.class));
        MyApplication.isLocked = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;

    }

    @Override
    protected void onStop() {
        // When a backup is still running, the latest snapshot goes to NotificationsService and
        // MyApplication.isLocked is set. onResume and onDestroy undo both.
        try {
            isActive = false;
            isResumed = false;
            Log.i("TATA", isResumed + "***");

            if (backupPending) {
                Intent serviceIntent = new Intent(this, NotificationsService.class);
                serviceIntent.putExtra("message", progressMessage);
                serviceIntent.putExtra("value", progressValue);
                serviceIntent.putExtra("max", progressMax);
                startService(serviceIntent);
                MyApplication.isLocked = true;
            }
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Dropping the helper makes getDatabaseHelper create a new timestamp-named database for
        // this backup.
        databaseHelper = null;

        // If none of the five data types is enabled, only a toast is shown and no permission is
        // requested.
        if (!BackupPreferences.getInstance(this).isMessageBackup() && !BackupPreferences.getInstance(this).isContactBackup() && !BackupPreferences.getInstance(this).isCallLogBackup() && !BackupPreferences.getInstance(this).isCalenderBackup() && !BackupPreferences.getInstance(this).isSettingBackup()) {
            ToastUtils.showToast(this, getString(R.string.smsAndContacBackupIsOffChangebackupSetting));
        } else if (checkPermissions()) {
            checkDeviceRegistered();

        }

    }

    /**
     * Runs checkAccountStatus(true) unless the stored forced-update flag for the current version
     * code is set, in which case the update dialog is shown instead.
     */
    private void checkDeviceRegistered() {
        if (!BackupPreferences.getInstance(this).isForceUpdateForVersion(DeviceIdProvider.getVersionCode(MainActivity.this) + "")) {
            checkAccountStatus(true);
        } else {
            showUpdateDialog(true);
        }
    }

    /**
     * Builds the request from only the permissions the enabled data types need, plus both storage
     * permissions. For example, with contacts and SMS enabled and only READ_CONTACTS granted, it
     * requests READ_SMS, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. Below API 23
     * permissions are granted at install, so it returns true at once.
     */
    private boolean checkPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsArray = new ArrayList<>();
            if (BackupPreferences.getInstance(this).isContactBackup()) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    permissionsArray.add(Manifest.permission.READ_CONTACTS);
                }
            }
            if (BackupPreferences.getInstance(this).isMessageBackup()) {
                if (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                    permissionsArray.add(Manifest.permission.READ_SMS);
                }
            }
            if (BackupPreferences.getInstance(this).isCallLogBackup()) {
                if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
                    permissionsArray.add(Manifest.permission.READ_CALL_LOG);
                }
            }
            if (BackupPreferences.getInstance(this).isCalenderBackup()) {
                if (checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED) {
                    permissionsArray.add(Manifest.permission.READ_CALENDAR);
                }
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permissionsArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionsArray.size() > 0) {
                // The list is copied into an array because requestPermissions takes a String
                // array.
                String[] finalArray = new String[permissionsArray.size()];
                for (int i = 0; i < permissionsArray.size(); i++)
                    finalArray[i] = permissionsArray.get(i);
                requestPermissions(
                        finalArray,
                        2);
                return false;

            } else {
                return true;
            }
        } else {
            return true;

        }
    }

    /**
     * Checks a fixed set of seven permissions whatever the selected data types are. If any is
     * denied, it requests a set of nine that also includes WRITE_CALL_LOG and WRITE_CALENDAR. The
     * result is handled in onRequestPermissionsResult. Once all are granted, or below API 23,
     * setup runs directly.
     */
    private void requestPermissionsOrSetup(boolean isBackupFromSetting) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED)) {
                final int REQUEST_CODE;
                if (!isBackupFromSetting) REQUEST_CODE = 3;
                else REQUEST_CODE = 1;

                requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_SMS,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.WRITE_CALL_LOG,
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                        },
                        REQUEST_CODE);
            } else {
                setupPeriodicBackup(isBackupFromSetting);
            }
        } else {
            setupPeriodicBackup(isBackupFromSetting);
        }
    }


    /**
     * Position 0 opens backup settings, 1 loads the server backup list after an internet check,
     * and 2 opens periodic backup if it is on or else requests permissions and sets it up.
     * Position 3 calls checkAccountStatus(false), unlike the backup button, which passes true.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            startActivity(new Intent(MainActivity.this, BackupSettingActivity.class));
        } else {
            if (position == 1)
                checkInternetAndLoadList();
            if (position == 2) {
                if (BackupPreferences.getInstance(this).isAutoBackup()) {
                    startActivity(new Intent(MainActivity.this, PeriodicBackupActivity.class));
                } else {
                    requestPermissionsOrSetup(true);

                }
            } else if (position == 3) {
                checkAccountStatus(false);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Lazily creates the backup database, named after the current epoch milliseconds (a value N
     * gives "N.db"). It registers the helper with OpenHelperManager. getLocalDatabaseHelper
     * registers its own helper too, so whichever was called last is the registered one.
     */
    public BackupDatabase getDatabaseHelper() {
        if (databaseHelper == null) {
            String fileName = Calendar.getInstance().getTime().getTime() + ".db";
            databaseHelper = new BackupDatabase(MainActivity.this, fileName);
            OpenHelperManager.setHelper(databaseHelper);
        }

        return databaseHelper;
    }

    /**
     * Creates a new uploader for every backup, passing the version code, user name, session token
     * and API config. The dialog is shown only while resumed. Otherwise progress reaches the user
     * only through broadcasts and, after onStop, the notification service.
     */
    public void startBackup() {
        if (NetworkUtils.isConnected()) {
            backupUploader = new BackupUploader(MainActivity.this, getDatabaseHelper(), this, false, false, false, DeviceIdProvider.getVersionCode(MainActivity.this) + "", userName, sessionToken, AppConstants.apiConfig);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MainActivity.this);

            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.createBackup));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            if (isResumed)
                progressDialog.show();
            backupUploader.startBackup();
            // Set after startBackup returns, so onStop from then on treats the backup as running.
            backupPending = true;
        } else {
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));

        }
    }

    private void checkInternetAndLoadList() {
        if (NetworkUtils.isConnected()) {
            loadBackupList();
        } else {
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));

        }
    }

    /**
     * The loading dialog is created once and reused. The forced-update flag is checked before any
     * network call, so an outdated version never reaches the server here.
     */
    private void loadBackupList() {

        if (loadingDialog == null)
            loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setMessage(getString(R.string.getInfoWait));

        if (!BackupPreferences.getInstance(this).isForceUpdateForVersion(DeviceIdProvider.getVersionCode(MainActivity.this) + "")) {
            fetchBackupList(sessionToken, userName);
            // Shown only with a fetch in flight, since only the fetch callbacks dismiss it.
            loadingDialog.show();
        } else {
            showUpdateDialog(true);

        }
    }

    /**
     * Requests the backup history, passing "10" and nulls for the other arguments. The result code
     * chooses the outcome: 1 rebuilds the local tables and opens the restore screen, -8 stores the
     * forced-update state, -6 marks the token unregistered and shows the blocked dialog, and any
     * other code shows ResultMessages' text. Exceptions thrown while sending are caught and
     * ignored.
     */
    private void fetchBackupList(String sessionToken, String phoneNumber) {
        try {

            ApiClient.getInstance().getBackupHistory(phoneNumber, sessionToken, null, "10", null, null, null, null, null, null, new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, final Response<BaseResponse> response) {

                    // Dismissed before the isResumed check, so the dialog never stays up after the
                    // response arrives.
                    loadingDialog.dismiss();
                    if (!isResumed)
                        return;
                    if (response == null || response.body() == null) {
                        if (isResumed)
                            ToastUtils.showToast(MainActivity.this, getString(R.string.errorWhenGetInfo));
                        return;
                    }

                    if (response.body().getResultCode() == 1) {

                        try {

                            DatabaseHelper databaseHelper=getLocalDatabaseHelper();
                            final Dao deviceDao = databaseHelper.getDeviceDao();
                            final Dao backupDao = databaseHelper.getBackupDao();


                            // The deletes and inserts run in one transaction. If any insert
                            // throws, the earlier rows are rolled back and the tables keep their
                            // previous contents, and the SQLException is shown as a toast.
                            TransactionManager.callInTransaction(deviceDao.getConnectionSource(), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    return runTransaction();

                                }

                                public Void runTransaction() throws Exception {
                                    // delete all data and rebuild again
                                    getLocalDatabaseHelper().getDeviceDao().deleteBuilder().delete();
                                    backupDao.deleteBuilder().delete();

                                    for (Device device : response.body().getData().getDevices()) {
                                        deviceDao.createOrUpdate(device);
                                        for (Backup backup : device.getBackupArrayList()) {
                                            // Each backup is linked to its parent device before
                                            // saving, so the stored row refers to the device row
                                            // written just above.
                                            backup.setDevice(device);
                                            backupDao.createOrUpdate(backup);
                                        }
                                    }
                                    return null;
                                }

                            });


                            // The update message and download link are saved only when present.
                            // The download link is saved against the current version code.
                            if (response.body().getData() != null) {
                                if (response.body().getData().getUpdateMessage() != null)
                                    BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getData().getUpdateMessage());
                                if (response.body().getData().getDownloadLink() != null)
                                    BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadInfo(response.body().getData().getDownloadLink(), DeviceIdProvider.getVersionCode(MyApplication.getInstance().getApplicationContext()) + "");

                            }
                            // Started only after the transaction has committed, so the restore
                            // screen opens with the rebuilt tables in place.
                            Intent deviceIntent = new Intent(MainActivity.this, ResoreItemActivity.class);
                            startActivity(deviceIntent);
                            // A successful list fetch clears this device's forced-update flag,
                            // which loadBackupList, checkDeviceRegistered and runStartupChecks
                            // consult.
                            BackupPreferences.getInstance(MyApplication.getInstance()).saveForceUpdate(false, DeviceIdProvider.getVersionCode(MyApplication.getInstance()) + "");
                        } catch (IOException e) {
                            e.printStackTrace();

                            ToastUtils.showToast(MainActivity.this, getString(R.string.errorWhenReadDeviceInfo));
                        } catch (SQLException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(MainActivity.this, getString(R.string.errorWhenReadDeviceInfo));
                        }
                    } else if (response.body().getResultCode() == -8) {
                        // The forced-update state is stored for this version, so later list loads,
                        // backup clicks and start-up checks show the update dialog without another
                        // request.
                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveForceUpdate(true, DeviceIdProvider.getVersionCode(MyApplication.getInstance().getApplicationContext()) + "");
                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getData().getUpdateMessage());
                        if (response.body().getData().getDownloadLink() != null)
                            BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadInfo(response.body().getData().getDownloadLink(), DeviceIdProvider.getVersionCode(MyApplication.getInstance().getApplicationContext()) + "");

                        showUpdateDialog(true);
                    } else if (response.body().getResultCode() == -6) {
                        // Code -6 clears the register-token flag before the blocked dialog
                        // appears.
                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setRegisterToken(false);
                        showBlockedDialog();
                    } else
                        ToastUtils.showToast(MainActivity.this, ResultMessages.messageForCode(response.body().getResultCode()));
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A transport failure dismisses the loading dialog as well, and the error
                    // toast is shown only while resumed.
                    loadingDialog.dismiss();
                    if (isResumed)
                        ToastUtils.showToast(MainActivity.this, getString(R.string.canNotReadBackupList));
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Reuses one DatabaseHelper but registers it with OpenHelperManager on every call, so it
     * becomes the registered helper again after getDatabaseHelper has registered a backup
     * database.
     */
    private DatabaseHelper getLocalDatabaseHelper() throws IOException, SQLException {
        if(localDatabaseHelper==null)
            localDatabaseHelper=new DatabaseHelper(this);

        OpenHelperManager.setHelper(localDatabaseHelper);
        return localDatabaseHelper;
    }

    /**
     * Clears the pending flag and records now as the last backup time. In the foreground, a
     * non-gold account gets the buy-gold dialog with proceed true, so choosing ignore does not
     * start another backup. A gold account gets a plain accept dialog. In the background, the
     * result is broadcast with counts 0/0 so the notification shows the final message.
     */
    @Override
    public void onSuccess(String result) {
        progressDialog.dismiss();
        if (uploadDialog != null)
            uploadDialog.dismiss();
        backupPending = false;
        MyApplication.getInstance().isActive = true;
        BackupPreferences.getInstance(MainActivity.this).setLastBackupDate(Calendar.getInstance().getTimeInMillis());

        if (isResumed) {
            if (!BackupPreferences.getInstance(MainActivity.this).isUserAccountGold()) {
                showBuyGoldDialog(true, result);
            } else {
                showAcceptDialog(result);
            }
        } else {
            progressMessage = result;
            progressValue = 0;
            progressMax = 0;
            sendProgressBroadcast();
        }


    }

    /**
     * Uses the same three extra keys as the service intent in onStop, so the receiver can read
     * both the same way.
     */
    private void sendProgressBroadcast() {
        Intent intent = new Intent("updateProgressInNotification");
        intent.putExtra("message", progressMessage);
        intent.putExtra("value", progressValue);
        intent.putExtra("max", progressMax);
        sendBroadcast(intent);
    }

    /**
     * A value or max of -1 keeps the stored counts, and an empty message keeps the stored message.
     * So onProgress("", 5, 20) updates only the counts, and onProgress("Uploading", -1, -1)
     * updates only the text. Dialog changes are posted with runOnUiThread so they run on the main
     * thread whichever thread calls this.
     */
    @Override
    public void onProgress(final String message, final int value, final int max) {

        Log.i("MAINACTIVIYT", message + " " + value + "/" + max);

        if (max != -1 && value != -1) {
            progressMax = max;
            progressValue = value;
        }

        if (!message.equals(""))
            progressMessage = message;
        runOnUiThread(new Runnable() {

            public void run() {
                // If no dialog exists yet, one is created and shown here regardless of isResumed.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                    progressDialog.show();

                } else
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                Log.i("MAINACTIVIYT", message + " " + value + "/" + max);
                progressDialog.setMessage(progressMessage);
                // Uses the max parameter rather than the stored one, so a -1 call leaves the bar
                // untouched. setMax is called only when the value changes.
                if (max > -1) {
                    if (progressDialog.getMax() != max)
                        progressDialog.setMax(max);
                    progressDialog.setProgress(value);
                }

            }
        });


        sendProgressBroadcast();
    }

    /**
     * A message that parses as a non-zero integer is treated as a server code: -8 shows the update
     * dialog, -6 the blocked dialog, -9 closes the activity and any other code shows a toast. Text
     * that does not parse, or "0", leads to the retry dialog unless it contains "CANCEL". For
     * example, "-6" shows the blocked dialog, while "Network error" shows the retry dialog.
     */
    @Override
    public void onError(final LocalBackupFile backupFile, final String message) {
        // Dialogs change only while resumed. The pending flag and stored progress are updated and
        // the broadcast is sent in every case, so a notification shows the failure.
        backupPending = false;
        if (isResumed) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (uploadDialog != null)
                uploadDialog.dismiss();
            Log.i(MainActivity.class.getName(), "failed");
            int errorCode = 0;
            try {
                errorCode = Integer.parseInt(message);
            } catch (Exception e) {
            }
            if (errorCode != 0) {
                if (errorCode == -8) {
                    showUpdateDialog(true);
                } else if (errorCode == -6) {
                    showBlockedDialog();
                } else if (errorCode == -9) {
                    finish();
                } else {
                    ToastUtils.showToast(MainActivity.this, ResultMessages.messageForCode(errorCode));
                }
            } else {
                if (!message.contains("CANCEL")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            showTryAgainDialog(backupFile, message);
                        }
                    });
                }

            }
        }

        progressMessage = message;
        progressValue = 0;
        progressMax = 0;
        sendProgressBroadcast();


    }

    /**
     * Joins the enabled type labels between the information and willBeCreate strings. With
     * contacts and SMS enabled it reads information, contact list, and, SMS list, willBeCreate.
     * The dialog appears only if contacts, SMS or call log is enabled. A calendar-only or
     * settings-only selection shows the nothing-set toast instead. Yes starts the backup, and No
     * also closes any open progress dialogs.
     */
    public void showBackupConfirmation() {

        List<String> backupList = new ArrayList<>();

        StringBuilder messageAlert = new StringBuilder();

        if (BackupPreferences.getInstance(MainActivity.this).isContactBackup())
            backupList.add(getString(R.string.contact_list));
        if (BackupPreferences.getInstance(MainActivity.this).isMessageBackup())
            backupList.add(getString(R.string.sms_list));
        if (BackupPreferences.getInstance(MainActivity.this).isCallLogBackup())
            backupList.add(getString(R.string.calllog_list));
        if (BackupPreferences.getInstance(MainActivity.this).isCalenderBackup())
            backupList.add(getString(R.string.calender_list));
        if (BackupPreferences.getInstance(MainActivity.this).isSettingBackup())
            backupList.add(getString(R.string.setting_list));

        messageAlert.append(getString(R.string.information) + " ");

        for (int i = 0; i < backupList.size(); i++) {
            messageAlert.append(backupList.get(i));
            if (i < backupList.size() - 1)
                messageAlert.append(" " + getString(R.string.and) + " ");
        }
        messageAlert.append(" " + getString(R.string.willBeCreate));
        if (BackupPreferences.getInstance(MainActivity.this).isContactBackup() || BackupPreferences.getInstance(MainActivity.this).isMessageBackup() || BackupPreferences.getInstance(MainActivity.this).isCallLogBackup()) {
            final MessageYesNoDialog dialog = new MessageYesNoDialog(MainActivity.this, messageAlert.toString());
            dialog.setListener(new MessageYesNoDialog.YesNoListener() {
                @Override
                public void onYes() {
                    startBackup();
                    dialog.dismiss();

                }

                @Override
                public void onNo() {
                    dialog.dismiss();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (uploadDialog != null)
                        uploadDialog.dismiss();
                }
            });
            dialog.show();

        } else {
            Toast.makeText(MainActivity.this, getString(R.string.nothingSetForBackup), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when not resumed. With no backup file, Yes restarts the whole backup on the
     * existing uploader and reshows progressDialog. With a file and uploads allowed, it either
     * submits or re-uploads that file, depending on isUploadInSyncaServer, under uploadDialog. If
     * uploads are not allowed, a toast appears and the dialog stays open.
     */
    public void showTryAgainDialog(final LocalBackupFile backupFile, final String message) {
        if (isResumed) {
            Log.i(MainActivity.class.getName(), "showTryAgainDialogForUploadFile");

            final MessageYesNoDialog dialog = new MessageYesNoDialog(MainActivity.this, message, R.string.tryAgain, R.string.cancel);
            dialog.setListener(new MessageYesNoDialog.YesNoListener() {
                @Override
                public void onYes() {
                    // Set before the branches, so onStop treats the retry as running.
                    backupPending = true;
                    if (backupFile == null) {
                        backupUploader.startBackup();
                        progressDialog.show();
                        dialog.dismiss();
                    } else if (NetworkUtils.isUploadAllowed()) {
                        if (uploadDialog == null) {
                            uploadDialog = new ProgressDialog(MainActivity.this);
                            uploadDialog.setCancelable(false);
                        }

                        if (backupFile.isUploadInSyncaServer()) {
                            Log.i(TAG, "showTryAgainDialogForUploadFile:uploadInserver");
                            uploadDialog.setMessage(getString(R.string.uploadBackup));
                            backupUploader.submitBackup(backupFile);

                        } else {
                            uploadDialog.setMessage(getString(R.string.uploadBackup));
                            backupUploader.uploadFile(backupFile);
                        }
                        uploadDialog.show();
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(MainActivity.this, getString(R.string.checkUploadSettingAndTryAgain));
                    }
                }

                @Override
                public void onNo() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * A single-button dialog showing the uploader's result text.
     */
    public void showAcceptDialog(String message) {
        new MessageDialog(MainActivity.this, message, R.string.accept).show();
    }

    /**
     * proceed decides what Ignore does. With true it only closes the dialog. With false it
     * continues to a backup, through the confirmation dialog when that preference is on and
     * otherwise directly. Buy always opens the premium activation screen.
     */
    public void showBuyGoldDialog(
            final boolean proceed,

            String successMessage) {

        final MessageYesNoDialog dialog = new MessageYesNoDialog(MainActivity.this, successMessage, R.string.buyGoldAccount, R.string.ignore);
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, PremiumAccountActivationActivity.class));

            }

            @Override
            public void onNo() {
                dialog.dismiss();
                if (!proceed) {
                    if (BackupPreferences.getInstance(MainActivity.this).isConfirmationBeforeBackup())
                        showBackupConfirmation();
                    else
                        startBackup();
                }
            }
        });
        dialog.show();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops the notification service and clears the lock, so neither outlives the activity when it
     * is destroyed without passing through onResume.
     */
    @Override
    protected void onDestroy() {
        stopService(new Intent(this, NotificationsService.class));
        MyApplication.isLocked = false;
        super.onDestroy();

    }
}
