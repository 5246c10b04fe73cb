/*
 * Manages the backup settings screen: each setting row stores a choice in BackupPreferences and
 * shows it as a label. Row taps come to onClick, which calls the public no-argument method named
 * by the row's tag. Each choice dialog stores the tapped row's index. The startup labels map those
 * same stored indexes back to text through the option arrays, so array order and stored values
 * must match. Turning on periodic backup may need a runtime permission round trip: the request
 * goes out under code 1000 (cache clearing uses 1001), and onRequestPermissionsResult finishes the
 * step.
 */
package tech.belnetro.abrino.backup.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.SettingActivityView;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.settings.BackupFrequency;
import tech.belnetro.backup.generals.settings.UploadPolicy;
import tech.belnetro.backup.generals.settings.NetworkType;
import tech.belnetro.backup.generals.settings.NotificationLevel;
import tech.belnetro.backup.generals.settings.FirstConnectionMode;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class SettingActivity extends SettingActivityView implements View.OnClickListener {

    ProgressDialog progressDialog;
    String[] periodOptions = new String[]{BackupFrequency.NEVER.toString(),

            BackupFrequency.EVERY_DAY.toString(), BackupFrequency.EVERY_WEEK.toString(), BackupFrequency.EVERY_WEEK.toString()};
    /**
     * The position of each entry in these arrays is the integer stored in BackupPreferences, so
     * reordering entries changes what saved values mean.
     */
    String[] uploadPolicyOptions = new String[]{FirstConnectionMode.DISABLE.toString(),
            FirstConnectionMode.UPLOAD_IN_FIRST_CONNECTION.toString()};

    String[] notificationOptions = new String[]{NotificationLevel.IMPORTANT.toString(),
            NotificationLevel.ALL.toString()};
    /**
     * Both the upload and the download network settings use this array. For example, a stored
     * value of 2 shows WIFI_MOBILE for either setting.
     */
    String[] networkOptions = new String[]{NetworkType.WIFI.toString(), NetworkType.MOBILE.toString(),
            NetworkType.WIFI_MOBILE.toString()};
    /**
     * Indexes here match the branches of scheduleKeepFilePeriod: 0 cancels cache clearing, 1
     * clears every 30 days, 2 every 7 days.
     */
    String[] keepFileOptions = new String[]{UploadPolicy.ALWAYS.toString(), UploadPolicy.A_MONTH.toString(),
            UploadPolicy.A_WEEK.toString()};

    /**
     * Set in onResume and cleared in onStop rather than onPause, so a server reply that arrives
     * while the screen is stopped skips its dialogs and toasts.
     */
    private boolean isResumed;

    /**
     * Whether the switch is checked or unchecked, the change is first recorded as made by the
     * user.
     */
    private CompoundButton.OnCheckedChangeListener periodicBackupListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            BackupPreferences.getInstance(SettingActivity.this).markUserChangedPeriodicBackupSetting();
            if (isChecked) {
                // Checking does not enable backup here. requestAutoBackupPermissions either enables
                // it at once or asks for permissions and finishes in onRequestPermissionsResult
                // under request code 1000.
                requestAutoBackupPermissions();
            } else {
                // Turning off clears the preference, dims the timing labels and cancels the
                // scheduled alarm together, so no backup fires after the switch is off.
                BackupPreferences.getInstance(SettingActivity.this).setAutoBackup(false);
                setTimingTextsActive(false);
                PeriodicBackupAlarms.cancelBackupAlarm(SettingActivity.this);
            }

        }
    };

    /**
     * Stores the switch state directly; no other state depends on it here.
     */
    private CompoundButton.OnCheckedChangeListener confirmBeforeBackupListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            BackupPreferences.getInstance(SettingActivity.this).setConfirmationBeforeBackup(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener backupBeforeRestoreListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            BackupPreferences.getInstance(SettingActivity.this).setDoBackupBeforeRestore(isChecked);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts the main-thread StrictMode policy so disk or network work done on the UI thread is
        // not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Every settings row reports to onClick, which turns the row's tag into a method call.
        setRowClickListener(this);

        setAutoBackupCheckedListener(periodicBackupListener);
        setDoBackupBeforeRestoreListener(backupBeforeRestoreListener);
        setConfirmBeforeBackupListener(confirmBeforeBackupListener);

        // Each label is the option at the stored index. The stored value must lie inside the array
        // bounds, or the lookup throws during onCreate.
        setUploadAfterFailedText(
                uploadPolicyOptions[BackupPreferences.getInstance(SettingActivity.this).getUploadAfterFailure()]);
        setUploadWhenText(
                networkOptions[BackupPreferences.getInstance(SettingActivity.this).getUploadNetworkMode()]);
        setKeepFilesText(keepFileOptions[BackupPreferences.getInstance(SettingActivity.this).getKeepFileTime()]);
        setDownloadWhenText(networkOptions[BackupPreferences.getInstance(SettingActivity.this).getDownloadWhen()]);
        setNotificationText(
                notificationOptions[BackupPreferences.getInstance(SettingActivity.this).getNotificationMode()]);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, not on pause, so a partly covered screen still counts as resumed.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    // Calls the public no-argument method whose name is the clicked view's tag
    @Override
    public void onClick(View view) {
        try {
            // getMethod finds only public methods with no parameters, and the tag is trimmed
            // first. A tag that names no such method is only logged, and the tap does nothing.
            getClass().getMethod(view.getTag().toString().trim()).invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void showPeriodicBackupSettingPage() {
        // The periodic timing page opens only while auto backup is on. Otherwise the tap is
        // ignored.
        if (BackupPreferences.getInstance(this).isAutoBackup()) {
            Intent intent = new Intent(SettingActivity.this, PeriodicBackupActivity.class);
            startActivity(intent);
        }

    }

    public void showUploadAfterFailureBox() {

        // Like the timing page, this choice is only offered while auto backup is on.
        if (BackupPreferences.getInstance(SettingActivity.this).isAutoBackup()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The current stored index marks the preselected row. Tapping a row dismisses the
            // dialog, saves that row's index and shows its label.
            builder.setSingleChoiceItems(uploadPolicyOptions,
                    BackupPreferences.getInstance(SettingActivity.this).getUploadAfterFailure(), null).setAdapter(
                    new ArrayAdapter<String>(SettingActivity.this,
                            R.layout.dialog_select_single, uploadPolicyOptions),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            BackupPreferences.getInstance(SettingActivity.this).setUploadAfterFailure(item);
                            setUploadAfterFailedText(uploadPolicyOptions[item]);
                        }
                    }).setCancelable(true).show();
        }


    }

    public void showActiveDevicePage() {
        Intent intent = new Intent(SettingActivity.this, ActiveSessionActivity.class);
        startActivity(intent);
    }

    public void showChangePasswordPage() {
    }

    public void showNotificationsPage() {
        // Same pattern as the other choice dialogs: the stored notification mode is preselected,
        // and the tapped index is saved and displayed.
        new AlertDialog.Builder(this).setSingleChoiceItems(notificationOptions,
                BackupPreferences.getInstance(SettingActivity.this).getNotificationMode(), null).setAdapter(
                new ArrayAdapter<String>(SettingActivity.this, R.layout.dialog_select_single,
                        notificationOptions), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        BackupPreferences.getInstance(SettingActivity.this).setNotificationMode(item);
                        setNotificationText(notificationOptions[item]);
                    }
                }).setCancelable(true).show();

    }

    public void showUploadWhenBox() {

        // The stored upload network mode indexes networkOptions. The tapped index replaces it and
        // refreshes the label.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(networkOptions,
                        BackupPreferences.getInstance(SettingActivity.this).getUploadNetworkMode(), null)
                .setAdapter(
                        new ArrayAdapter<String>(SettingActivity.this,
                                R.layout.dialog_select_single, networkOptions),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                dialog.dismiss();
                                BackupPreferences.getInstance(SettingActivity.this).setUploadNetworkMode(item);
                                setUploadWhenText(networkOptions[item]);
                            }
                        }).setCancelable(true).show();

    }

    public void showKeepFileBox() {
        new AlertDialog.Builder(this).setSingleChoiceItems(keepFileOptions,
                BackupPreferences.getInstance(SettingActivity.this).getKeepFileTime(), null).setAdapter(
                new ArrayAdapter<String>(SettingActivity.this, R.layout.dialog_select_single,
                        keepFileOptions), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        dialog.dismiss();
                        // The label, the preference and the clearing alarm are updated together,
                        // so all three follow the same index. The preference comes last, because
                        // setting the alarm resets it.
                        setKeepFilesText(keepFileOptions[item]);
                        scheduleKeepFilePeriod(item);
                        BackupPreferences.getInstance(SettingActivity.this).setKeepFileTime(item);
                    }
                }).setCancelable(true).show();

    }

    /**
     * The index maps to a clearing interval. 0 cancels clearing. 1 gives 30 × 24 × 3,600,000 =
     * 2,592,000,000 ms. Any other value gives 7 × 24 × 3,600,000 = 604,800,000 ms.
     */
    private void scheduleKeepFilePeriod(int item) {
        if (item == 0) {
            PeriodicBackupAlarms.cancelCacheClearing(this);
        } else if (item == 1) {
            // The long literal matters: 2,592,000,000 exceeds the int maximum of 2,147,483,647, so
            // int arithmetic would overflow.
            PeriodicBackupAlarms.scheduleCacheClearing(this, 30 * 24 * 3600000L);
        } else {
            PeriodicBackupAlarms.scheduleCacheClearing(this, 7 * 24 * 3600000L);
        }
    }

    public void showDownloadWhenBox() {
        // Uses the same networkOptions as the upload dialog but reads and writes the separate
        // download preference.
        new AlertDialog.Builder(this).setSingleChoiceItems(networkOptions,
                BackupPreferences.getInstance(SettingActivity.this).getDownloadWhen(), null).setAdapter(
                new ArrayAdapter<String>(SettingActivity.this, R.layout.dialog_select_single,
                        networkOptions), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        BackupPreferences.getInstance(SettingActivity.this).setDownloadWhen(item);
                        setDownloadWhenText(networkOptions[item]);
                    }
                }).setCancelable(true).show();

    }

    public void showPrivatePolicyPage() {

        // Opens the configured privacy policy address in whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                getString(R.string.abrino_privacyPolicy_url)));
        startActivity(intent);

    }

    public void showCheckUpdatePage() {
        // Without a connection, only a toast is shown and no registration starts.
        if (NetworkUtils.isConnected()) {

            // The progress dialog is created once and reused on later update checks.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setMessage(getString(R.string.getInfoWait));

            }

            // The register token flag is cleared before the registrar starts.
            BackupPreferences.getInstance(SettingActivity.this).setRegisterToken(false);
            AccountRegistrar registerInServer = new AccountRegistrar();

            registerInServer.start(SettingActivity.this, false, true, AppConstants.apiConfig,
                    new AccountRegistrar.AccountListener() {

                        @Override
                        public void onSuccess(String userName, String sessionToken) {
                            // The dialog is dismissed even when the screen is stopped, and only
                            // the follow-up UI is skipped.
                            progressDialog.dismiss();
                            if (isResumed) {

                                // A forced update for the current version code wins. Otherwise a
                                // non-empty download link means an optional update. With neither,
                                // the app is reported as up to date.
                                if (BackupPreferences.getInstance(SettingActivity.this).isForceUpdateForVersion(
                                        DeviceIdProvider.getVersionCode(SettingActivity.this) + "")) {
                                    showUpdateDialog(true);
                                } else if (BackupPreferences
                                        .getInstance(SettingActivity.this).getDownloadLink(
                                                DeviceIdProvider.getVersionCode(SettingActivity.this) + "") != null
                                        && BackupPreferences.getInstance(SettingActivity.this)
                                        .getDownloadLink(
                                                DeviceIdProvider.getVersionCode(SettingActivity.this) + "")
                                        .length() > 0) {
                                    showUpdateDialog(false);
                                } else {

                                    ToastUtils.showToast(SettingActivity.this,
                                            getString(R.string.appIsLastVersion));
                                }
                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            progressDialog.dismiss();
                            if (isResumed) {
                                // The registrar reports -6 for a blocked device and -8 for a
                                // forced update. A null message falls through to the generic
                                // error toast.
                                if ("-6".equals(e.getMessage())) {

                                    showBlockedDialog();
                                } else if ("-8".equals(e.getMessage())) {
                                    showUpdateDialog(true);
                                } else {
                                    ToastUtils.showToast(SettingActivity.this,
                                            getString(R.string.errorWhenGetInfo));
                                }
                            }

                        }
                    });
            // The progress dialog is shown after the request starts, and either callback dismisses
            // it.
            progressDialog.show();

        } else {
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
        }

    }

    public void showFaqPage() {
        Intent intent = new Intent(SettingActivity.this, FaqActivity.class);
        startActivity(intent);
    }

    public void showHelpPage() {
        Intent intent = new Intent(SettingActivity.this, HelpPageActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation. Confirming returns result code 1003 to the caller and closes this
     * screen, while the other button only closes the dialog.
     */
    public void logoutAccount() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_description_1) + "\n\n" + getString(
                R.string.logout_description_2)).setCancelable(true)
                .setPositiveButton(R.string.fayes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The caller receives 1003 as this activity's result.
                        setResult(1003);
                        finish();
                    }
                }).setNegativeButton(R.string.fano, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * On Android 6 and later, if either storage permission is missing, the method requests both
     * under code 1001 and returns. A grant makes onRequestPermissionsResult call clearCache again.
     */
    public void clearCache() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED)) {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1001);

        } else {
                try {
                    // Deletes, in order: the local backup folder, the app cache folder, the app
                    // files folder, and the whole folder holding AppDatabase.db.
                    File cacheDirectory = new File(AppConstants.localBackupPath);
                    org.apache.commons.io.FileUtils.deleteDirectory(cacheDirectory);
                    org.apache.commons.io.FileUtils.deleteDirectory(getCacheDir());
                    org.apache.commons.io.FileUtils.deleteDirectory(getFilesDir());
                    org.apache.commons.io.FileUtils.deleteDirectory(getDatabasePath("AppDatabase.db").getParentFile());
                    ToastUtils.showToast(this, getString(R.string.clearCacheSuccess));
                } catch (Exception e) {
                    ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
                }

        }
    }

    /**
     * Opened for a result under code 1002, which onActivityResult handles whatever result code
     * comes back.
     */
    public void showPassCodePage() {
        Intent intent = new Intent(SettingActivity.this, PassCodeActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Below Android 6, permissions are granted at install, so backup is enabled at once.
     */
    private void requestAutoBackupPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(
                    Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission("android.permission.READ_SMS")
                    == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                // If even one of the five permissions is missing, all five are requested together
                // under code 1000.
                requestPermissions(
                        new String[]{"android.permission.READ_CONTACTS",
                                Manifest.permission.WRITE_CONTACTS, "android.permission.READ_SMS",
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1000);

            } else {
                enableAutoBackup();
            }
        } else {
            enableAutoBackup();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A single denied entry, or no entry at all (an interrupted request), makes the whole
        // request count as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;

            }
        }
        if (granted) {
            // Code 1000 finishes turning on auto backup. Any other granted code, here 1001,
            // retries clearCache.
            if (requestCode == 1000) {
                enableAutoBackup();
            } else {
                clearCache();
            }
        } else {
            if (requestCode == 1000) {
                // A refused backup request unchecks the switch. A refused cache request does
                // nothing.
                setAutoBackupChecked(false);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Turns auto backup on and schedules the first alarm. If the user has never set a backup time
     * by hand, the default time and days come from the current moment.
     */
    private void enableAutoBackup() {
        BackupPreferences.getInstance(SettingActivity.this).setAutoBackup(true);
        setTimingTextsActive(true);
        Calendar calendar = Calendar.getInstance();

        CalendarWrapper c = new CalendarWrapper(calendar);
        PersianDate pCal = CalendarConverter.toPersian(c);

        // The first alarm is scheduled at the current time read above.
        PeriodicBackupAlarms.scheduleBackupAlarm(SettingActivity.this,
                calendar.getTimeInMillis());
        // Both flags are set to true on every enable.
        BackupPreferences.getInstance(this).setCreatePeriodicThisMonth(true);
        BackupPreferences.getInstance(this).setCreatePeriodicThisWeek(true);

        int lastSmsTime = BackupPreferences.getInstance(SettingActivity.this).getPeriodicSmsBackupTimeId();
        BackupPreferences.getInstance(SettingActivity.this).setPeriodicSmsBackupTimeId(
                lastSmsTime);
        int lastContactTime = BackupPreferences.getInstance(SettingActivity.this)
                .getPeriodicContactsBackupTimeId();
        BackupPreferences.getInstance(SettingActivity.this).setPeriodicContactsBackupTimeId(
                lastContactTime);

        int lastCallLogTime = BackupPreferences.getInstance(SettingActivity.this)
                .getPeriodicCallLogBackupTimeId();
        BackupPreferences.getInstance(SettingActivity.this).setPeriodicCallLogBackupTimeId(
                lastCallLogTime);

        // For example, enabling at 21:40 stores 21:40 as the backup time. The day of week and day
        // of month come from the Persian calendar conversion of today.
        if (!BackupPreferences.getInstance(SettingActivity.this).isManualUserSetAutoBackupTime()) {
            BackupPreferences.getInstance(SettingActivity.this).setPeriodicBackupTime(
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            BackupPreferences.getInstance(SettingActivity.this).setPeriodicBackupDayOfWeek(
                    pCal.dayOfWeek());
            BackupPreferences.getInstance(SettingActivity.this).setPeriodicBackupDayOfMonth(
                    pCal.getDay());
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the passcode page, under whatever result code, sets the application flag
        // to false.
        if (requestCode == 1002) {
            MyApplication.isEnabled = false;
        }

    }
}
