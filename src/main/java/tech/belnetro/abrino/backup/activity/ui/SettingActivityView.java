/*
 * Builds the settings screen. After the layout is set, ButterKnife binds four header views, and
 * initSettingViews looks up the remaining rows, value texts and switches by id; the switches start
 * from the values stored in BackupPreferences. Once layout has run, the header is resized so the
 * profile button straddles its lower edge, and tapping that button opens ProfileActivity. Behavior
 * comes from outside through the setters: one click listener for every row, a checked listener for
 * each switch, and text setters for the value labels. Those setters use fields that are filled in
 * onCreate, so they only work once onCreate has run.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.activity.ProfileActivity;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;

public class SettingActivityView extends BaseActivity {

    /**
     * ButterKnife.bind fills the four annotated fields in onCreate; the unannotated fields below
     * stay null until initSettingViews assigns them.
     */
    @BindView(R.id.txtUserName)
    TextView txtUserNameFamily;
    @BindView(R.id.fab_view_profile)
    FloatingActionButton fabViewProfile;
    @BindView(R.id.coordinateLayout_person)
    CoordinatorLayout coordinatorLayoutPerson;
    @BindView(R.id.rel_person)
    RelativeLayout relPerson;
    LinearLayout helpLayout;
    CustomTextView timingText;
    CustomTextView uploadAfterFailedText;
    CustomTextView uploadWhenText;
    CustomTextView keepFilesText;
    CustomTextView clearCacheText;
    CustomTextView uploadAfterFailedValueText;
    CustomTextView downloadWhenText;
    CustomTextView notificationText;
    CustomTextView appVersionText;
    CustomTextView doBackupBeforeRestoreText;
    SwitchCompat autoBackupSwitch;
    SwitchCompat doBackupBeforeRestoreSwitch;
    SwitchCompat confirmBeforeBackupSwitch;
    LinearLayout timingLayout;
    LinearLayout uploadAfterFailLayout;
    LinearLayout passCodeLayout;
    LinearLayout activeDeviceLayout;
    LinearLayout changePassLayout;
    LinearLayout notificationsLayout;
    LinearLayout uploadWhenLayout;
    LinearLayout keepFilesLayout;
    LinearLayout clearCacheLayout;
    LinearLayout privacyPolicyLayout;
    LinearLayout checkUpdateLayout;
    LinearLayout faqLayout;

    LinearLayout downloadWhenLayout;
    LinearLayout logoutLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // setContentView must come first because ButterKnife.bind and the findViewById calls in
        // initSettingViews both search the view tree it inflates, and without it neither would
        // find its views.
        ButterKnife.bind(this);
        initViews();
        initSettingViews();
        fabViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.getStartIntent(SettingActivityView.this));
            }
        });
        // Posting delays the resize until after the first layout pass; read directly in onCreate,
        // both getHeight calls would return 0. The cast below assumes the coordinator's parent is
        // a LinearLayout, otherwise it throws ClassCastException.
        fabViewProfile.post(new Runnable() {
            @Override
            public void run() {
                // Make the header tall enough for the profile button to overlap its bottom edge by half
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coordinatorLayoutPerson.getLayoutParams();
                // Example: a 200px header row and a 56px button give 200 + 28 = 228px, so half of
                // the button hangs below the row.
                layoutParams.height = relPerson.getHeight() + fabViewProfile.getHeight() / 2;
                coordinatorLayoutPerson.setLayoutParams(layoutParams);
            }

        });
        txtUserNameFamily.setText(userName);
    }

    /**
     * Looks up every settings row, value label and switch. It then sets the three switches from
     * BackupPreferences and sets the colors of the timing texts and the restore option. Each
     * lookup casts to the expected widget class, so an id whose view has a different type throws
     * ClassCastException here.
     */
    private void initSettingViews() {
        timingLayout = (LinearLayout) findViewById(R.id.linBackupTiming);

        uploadAfterFailLayout = (LinearLayout) findViewById(R.id.linUploadAfterFail);
        passCodeLayout = (LinearLayout) findViewById(R.id.linPassCode);
        activeDeviceLayout = (LinearLayout) findViewById(R.id.linActiveDevice);
        changePassLayout = (LinearLayout) findViewById(R.id.linChangePass);
        notificationsLayout = (LinearLayout) findViewById(R.id.linNotifications);
        uploadWhenLayout = (LinearLayout) findViewById(R.id.linUplaodWhen);
        keepFilesLayout = (LinearLayout) findViewById(R.id.linKeepFiles);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.linPrivacyPolicy);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.linCheckForUpdate);
        faqLayout = (LinearLayout) findViewById(R.id.linFAQ);
        clearCacheLayout = (LinearLayout) findViewById(R.id.linClearCache);
        helpLayout = (LinearLayout) findViewById(R.id.linHelp);
        logoutLayout = (LinearLayout) findViewById(R.id.linLogout);
        downloadWhenLayout = (LinearLayout) findViewById(R.id.linDownloadWhen);

        downloadWhenText = (CustomTextView) findViewById(R.id.txtDownloadWhenValue);
        notificationText = (CustomTextView) findViewById(R.id.txtNotificationValue);
        timingText = (CustomTextView) findViewById(R.id.txtTiming);
        uploadAfterFailedText = (CustomTextView) findViewById(R.id.txtUploadAfterFailed);
        uploadWhenText = (CustomTextView) findViewById(R.id.txtUplaodWhenValue);
        keepFilesText = (CustomTextView) findViewById(R.id.txtKeepFilesValue);
        clearCacheText = (CustomTextView) findViewById(R.id.txtClearCacheValue);
        uploadAfterFailedValueText = (CustomTextView) findViewById(R.id.txtUploadAfterFailedValue);
        appVersionText = (CustomTextView) findViewById(R.id.txtAppVersion);
        autoBackupSwitch = (SwitchCompat) findViewById(R.id.switchOnOfAutoBackup);
        doBackupBeforeRestoreSwitch = (SwitchCompat) findViewById(R.id.switchDoBackupBeforeRestore);
        confirmBeforeBackupSwitch = (SwitchCompat) findViewById(R.id.switchConfirmatioBeforeBackup);
        // The switch fields are null until the lookups just above, so no checked listener can be
        // attached through the setters yet, and seeding the stored values here does not fire one.
        confirmBeforeBackupSwitch.setChecked(BackupPreferences.getInstance(this).isConfirmationBeforeBackup());
        doBackupBeforeRestoreSwitch.setChecked(BackupPreferences.getInstance(this).isDoBackupBeforeRestore());
        autoBackupSwitch.setChecked(BackupPreferences.getInstance(this).isAutoBackup());
        appVersionText.setText(getString(R.string.appVersion) + " : " + DeviceIdProvider.getAppVersion(this));
        // The timing texts follow the stored auto-backup flag and take the inactive color when
        // auto backup is off.
        setTimingTextsActive(BackupPreferences.getInstance(this).isAutoBackup());
        // This lookup must stay ahead of updateRestoreCheckState, which colors this text; placed
        // after that call, it would leave the call working on a null field.
        doBackupBeforeRestoreText = (CustomTextView) findViewById(R.id.txtDoBackupBeforeRestore);

        updateRestoreCheckState();
    }

    /**
     * Enables the backup-before-restore switch only when isUserAccountGold is true, and colors its
     * label to match: #181818 when enabled, #eeeeee when disabled. Disabling the switch leaves its
     * checked state unchanged, so a value seeded from preferences stays visible.
     */
    private void updateRestoreCheckState() {
        doBackupBeforeRestoreSwitch.setEnabled(BackupPreferences.getInstance(this).isUserAccountGold());
        if (BackupPreferences.getInstance(this).isUserAccountGold()) {
            doBackupBeforeRestoreText.setTextColor(Color.parseColor("#181818"));
        } else {
            doBackupBeforeRestoreText.setTextColor(Color.parseColor("#eeeeee"));

        }

    }


    /**
     * Sends taps on all fifteen rows, logout included, to one listener, which has to tell rows
     * apart from the View it receives. Call this only after onCreate, because the row fields are
     * null before initSettingViews.
     */
    public void setRowClickListener(View.OnClickListener onClickListener) {
        logoutLayout.setOnClickListener(onClickListener);
        timingLayout.setOnClickListener(onClickListener);
        uploadAfterFailLayout.setOnClickListener(onClickListener);
        passCodeLayout.setOnClickListener(onClickListener);
        activeDeviceLayout.setOnClickListener(onClickListener);
        changePassLayout.setOnClickListener(onClickListener);
        notificationsLayout.setOnClickListener(onClickListener);
        uploadWhenLayout.setOnClickListener(onClickListener);
        keepFilesLayout.setOnClickListener(onClickListener);
        privacyPolicyLayout.setOnClickListener(onClickListener);
        checkUpdateLayout.setOnClickListener(onClickListener);
        faqLayout.setOnClickListener(onClickListener);
        clearCacheLayout.setOnClickListener(onClickListener);
        helpLayout.setOnClickListener(onClickListener);
        downloadWhenLayout.setOnClickListener(onClickListener);
    }


    /**
     * A switch holds one checked listener, so calling one of these setters again replaces the
     * listener set before.
     */
    protected void setAutoBackupCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        autoBackupSwitch.setOnCheckedChangeListener(listener);
    }

    protected void setDoBackupBeforeRestoreListener(CompoundButton.OnCheckedChangeListener listener) {
        doBackupBeforeRestoreSwitch.setOnCheckedChangeListener(listener);
    }

    protected void setConfirmBeforeBackupListener(CompoundButton.OnCheckedChangeListener listener) {
        confirmBeforeBackupSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Colors the timing label and both upload-after-failure texts together: #181818 when active,
     * #eeeeee when not. Only the text color changes; the rows stay clickable.
     */
    protected void setTimingTextsActive(boolean active) {
        if (active) {
            timingText.setTextColor(Color.parseColor("#181818"));
            uploadAfterFailedText.setTextColor(Color.parseColor("#181818"));
            uploadAfterFailedValueText.setTextColor(Color.parseColor("#181818"));
        } else {
            timingText.setTextColor(Color.parseColor("#eeeeee"));
            uploadAfterFailedText.setTextColor(Color.parseColor("#eeeeee"));
            uploadAfterFailedValueText.setTextColor(Color.parseColor("#eeeeee"));

        }

    }

    /**
     * The value setters only replace label text and write nothing to BackupPreferences.
     */
    protected void setUploadAfterFailedText(String text) {
        uploadAfterFailedValueText.setText(text);
    }
    protected void setUploadWhenText(String text) {
        uploadWhenText.setText(text);

    }
    protected void setKeepFilesText(String text) {
        keepFilesText.setText(text);

    }
    protected void setDownloadWhenText(String text) {
        downloadWhenText.setText(text);

    }
    protected void setNotificationText(String text) {
        notificationText.setText(text);

    }

    /**
     * setChecked fires the listener registered through setAutoBackupCheckedListener when the state
     * actually changes, so syncing the switch from code reaches that listener too; setting the
     * current value fires nothing.
     */
    protected void setAutoBackupChecked(boolean autoBackupChecked) {
        autoBackupSwitch.setChecked(autoBackupChecked);
    }
}
