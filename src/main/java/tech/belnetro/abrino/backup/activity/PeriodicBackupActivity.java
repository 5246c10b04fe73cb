/*
 * Screen for choosing how often each kind of data is backed up: contacts, messages, call log,
 * calendar and settings. Each row shows the entry of periodLabels at the index stored in
 * BackupPreferences for that kind. Tapping a row uses reflection to call the public method named
 * by the row's view tag. Each open...Dialog method shows a single-choice list, stores the picked
 * position as the new id, marks the setting as changed by the user, and updates the row text. As a
 * result, stored ids are always indexes 0 to 3 into periodLabels.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.PeriodicBackupActivityView;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.settings.FieldKey;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class PeriodicBackupActivity extends PeriodicBackupActivityView
        implements View.OnClickListener {

    /**
     * Each option pairs a label with a long value, in the same order as periodLabels.
     */
    List<FieldKey> backupOptions;
    /**
     * Fixed at four entries. The ids saved by the dialogs are indexes into this array, so a new
     * period needs an entry here, a label in onCreate and a matching option in backupOptions.
     */
    String[] periodLabels = new String[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.main_menu_periodic_backup));

        backupOptions = new ArrayList<>();
        // The order here matches periodLabels: index 0 is the never label and index 3 is the
        // every-month label.
        backupOptions.add(new FieldKey(getString(R.string.never), 0L));
        backupOptions.add(new FieldKey(getString(R.string.everyDay), 86400000L));
        backupOptions.add(new FieldKey(getString(R.string.everyWeek), 604800000L));
        backupOptions.add(new FieldKey(getString(R.string.everyMonth), -1702967296L));

        periodLabels[0] = getString(R.string.never);
        periodLabels[1] = getString(R.string.everyDay);
        periodLabels[2] = getString(R.string.everyWeek);
        periodLabels[3] = getString(R.string.everyMonth);

        // A stored id outside 0 to 3 would throw ArrayIndexOutOfBoundsException here. That is why
        // the dialogs only ever store a row position.
        setContactText(periodLabels[BackupPreferences.getInstance(this)
                .getPeriodicContactsBackupTimeId()]);
        setMessageText(periodLabels[BackupPreferences.getInstance(this)
                .getPeriodicSmsBackupTimeId()]);
        setCallLogText(periodLabels[BackupPreferences.getInstance(this)
                .getPeriodicCallLogBackupTimeId()]);
        setCalendarText(periodLabels[BackupPreferences.getInstance(this)
                .getPeriodicCalenderBackupTimeId()]);
        setSettingText(periodLabels[BackupPreferences.getInstance(this)
                .getPeriodicSettingBackupTimeId()]);

        // One listener serves every row, and onClick tells the rows apart by their tags.
        setItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // the view's tag names the method to run
            this.getClass().getMethod(v.getTag().toString()).invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        }
    }

    public void openMessageSettingDialog() {
        // The listener passed to setAdapter receives the tapped row position as which, and that
        // position is what gets stored. setSingleChoiceItems supplies the currently stored id as
        // the checked position.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(periodLabels, BackupPreferences.getInstance(this)
                        .getPeriodicSmsBackupTimeId(), null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, periodLabels),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Storing which directly works because the dialog rows and
                                // periodLabels share the same order. Tapping the third row stores
                                // 2, which then shows the every-week label.
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .setPeriodicSmsBackupTimeId(which);
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .markUserChangedPeriodicBackupSetting();

                                setMessageText(periodLabels[which]);
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Same flow as openMessageSettingDialog, applied to the contacts id. Here the row text is
     * updated before the user-changed mark, but the saved state is the same.
     */
    public void openContactSettingDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(periodLabels, BackupPreferences.getInstance(this)
                        .getPeriodicContactsBackupTimeId(), null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, periodLabels),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .setPeriodicContactsBackupTimeId(which);
                                setContactText(periodLabels[which]);
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .markUserChangedPeriodicBackupSetting();
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Same flow, applied to the call log id. The row tag must name this method exactly, since
     * onClick looks it up by name.
     */
    public void openCallLogSettingDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(periodLabels, BackupPreferences.getInstance(this)
                        .getPeriodicCallLogBackupTimeId(), null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, periodLabels),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .setPeriodicCallLogBackupTimeId(which);
                                setCallLogText(periodLabels[which]);
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .markUserChangedPeriodicBackupSetting();
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Same flow, applied to the calendar id. The row tag must match this method name character for
     * character.
     */
    public void openCalenderSettingDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(periodLabels, BackupPreferences.getInstance(this)
                        .getPeriodicCalenderBackupTimeId(), null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, periodLabels),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .setPeriodicCalenderBackupTimeId(which);
                                setCalendarText(periodLabels[which]);
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .markUserChangedPeriodicBackupSetting();
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Same flow, applied to the settings-backup id.
     */
    public void openSettingSettingDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(periodLabels, BackupPreferences.getInstance(this)
                        .getPeriodicSettingBackupTimeId(), null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, periodLabels),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .setPeriodicSettingBackupTimeId(which);
                                setSettingText(periodLabels[which]);
                                BackupPreferences.getInstance(PeriodicBackupActivity.this)
                                        .markUserChangedPeriodicBackupSetting();
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Reached through a row tag in the same way as the dialogs. The backup time, day of week and
     * day of month are set on the screen it opens.
     */
    public void openTimeSettingActivity() {
        startActivity(new Intent(this, PeriodicBackupTimeSetting.class));
    }
}
