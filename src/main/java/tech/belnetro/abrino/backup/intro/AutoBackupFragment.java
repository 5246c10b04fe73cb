/*
 * Intro page with a single switch for automatic backup. Creating the fragment turns auto backup on
 * and sets all five periodic schedule ids to 1. Building the view then writes the same settings
 * again, but only when every needed permission is already granted; otherwise it asks for them. The
 * answer to that request, or the user flipping the switch, then enables or disables auto backup,
 * and disabling also cancels the alarm through PeriodicBackupAlarms. Both the switch listener and
 * onRequestPermissionsResult call setChecked, so their writes can run again through the listener.
 */
package tech.belnetro.abrino.backup.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class AutoBackupFragment extends Fragment {

    /**
     * Assigned in onCreateView; onRequestPermissionsResult uses it, so it needs the view to have
     * been built.
     */
    SwitchCompat autoBackupSwitch;

    public static AutoBackupFragment newInstance() {
        AutoBackupFragment fragment = new AutoBackupFragment();

        Bundle args = new Bundle();
        // The "name" argument is set here but not read within this class.
        args.putString("name", "AutoBackup");
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults are written on every creation, before any permission check, so auto
        // backup starts out on even if permissions are later refused.
        BackupPreferences.getInstance(getActivity()).setPeriodicSmsBackupTimeId(1);
        BackupPreferences.getInstance(getActivity()).setPeriodicContactsBackupTimeId(1);
        BackupPreferences.getInstance(getActivity()).setPeriodicCallLogBackupTimeId(1);
        BackupPreferences.getInstance(getActivity()).setPeriodicCalenderBackupTimeId(1);
        BackupPreferences.getInstance(getActivity()).setPeriodicSettingBackupTimeId(1);
        BackupPreferences.getInstance(getActivity()).setAutoBackup(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_autobackup, container, false);
        autoBackupSwitch = (SwitchCompat) view.findViewById(R.id.introswitchOnOfAutoBackup);
        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch itself; this equals isChecked, since the listener fires after
                // the state has changed.
                if (autoBackupSwitch.isChecked()) {
                    // When permissions are missing, checkPermissions starts the request and
                    // returns false, so nothing is written here; the writes come from
                    // onRequestPermissionsResult.
                    if (checkPermissions()) {
                        BackupPreferences.getInstance(getActivity()).markUserChangedPeriodicBackupSetting();
                        BackupPreferences.getInstance(getActivity()).setAutoBackup(true);
                        BackupPreferences.getInstance(getActivity()).setPeriodicSmsBackupTimeId(1);
                        BackupPreferences.getInstance(getActivity()).setPeriodicContactsBackupTimeId(1);
                        BackupPreferences.getInstance(getActivity()).setPeriodicCallLogBackupTimeId(1);
                        BackupPreferences.getInstance(getActivity()).setPeriodicCalenderBackupTimeId(1);
                        BackupPreferences.getInstance(getActivity()).setPeriodicSettingBackupTimeId(1);
                    }

                } else {
                    // Turning off marks the setting as user-changed, clears the manual time flag
                    // and cancels the scheduled alarm.
                    BackupPreferences.getInstance(getActivity()).markUserChangedPeriodicBackupSetting();
                    BackupPreferences.getInstance(getActivity()).setAutoBackup(false);
                    BackupPreferences.getInstance(getActivity()).setManualUserSetAutoBackupTime(false);
                    PeriodicBackupAlarms.cancelBackupAlarm(getActivity());
                }
            }
        });

        // Runs each time the view is built, so returning to this page may start a new permission
        // request if anything is still missing.
        if (checkPermissions()) {
            BackupPreferences.getInstance(getActivity()).markUserChangedPeriodicBackupSetting();
            BackupPreferences.getInstance(getActivity()).setAutoBackup(true);
            BackupPreferences.getInstance(getActivity()).setPeriodicSmsBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicContactsBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicCallLogBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicCalenderBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicSettingBackupTimeId(1);
        }

        return view;
    }

    // Requests the missing permissions; returns true only when nothing had to be requested.
    private boolean checkPermissions() {
        // Below Android M permissions are granted at install time, so nothing needs requesting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        boolean result = true;

        List<String> permissionsList = new ArrayList<>();
        // Contacts, SMS and call log are only requested when that data type is chosen for backup;
        // storage and calendar are always checked.
        if (BackupPreferences.getInstance(getActivity()).isContactBackup() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.READ_CONTACTS);
        if (BackupPreferences.getInstance(getActivity()).isMessageBackup() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.READ_SMS);
        if (BackupPreferences.getInstance(getActivity()).isCallLogBackup() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.READ_CALL_LOG);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED)
            permissionsList.add(Manifest.permission.READ_CALENDAR);



        // For example, if only READ_SMS and READ_CALENDAR are denied, a two-element array is
        // requested and false is returned.
        if (permissionsList.size() > 0) {
            String[] permissions = new String[permissionsList.size()];
            for (int i = 0; i < permissionsList.size(); i++)
                permissions[i] = permissionsList.get(i);

            // The result arrives asynchronously in onRequestPermissionsResult.
            requestPermissions(permissions, 2);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any single denial turns the result false; an empty grantResults array leaves it true.
        boolean result = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }
        if (result) {
            BackupPreferences.getInstance(getActivity()).setAutoBackup(true);
            BackupPreferences.getInstance(getActivity()).setPeriodicSmsBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicContactsBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicCallLogBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicCalenderBackupTimeId(1);
            BackupPreferences.getInstance(getActivity()).setPeriodicSettingBackupTimeId(1);
            // If the switch was off, this fires the listener, which calls checkPermissions again
            // and repeats the writes with markUserChangedPeriodicBackupSetting.
            autoBackupSwitch.setChecked(true);

        } else {
            BackupPreferences.getInstance(getActivity()).markUserChangedPeriodicBackupSetting();
            BackupPreferences.getInstance(getActivity()).setAutoBackup(false);
            BackupPreferences.getInstance(getActivity()).setManualUserSetAutoBackupTime(false);
            PeriodicBackupAlarms.cancelBackupAlarm(getActivity());
            // If the switch was on, the listener's off branch runs and repeats these same disable
            // steps.
            autoBackupSwitch.setChecked(false);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


}
