/*
 * Shows backup task rows in a vertical RecyclerView, with a floating backup button and a
 * last-backup date label; a subclass supplies the data and the listeners. Each call to
 * showBackupItems builds a fresh BackupAdapter and hands it the checked-change listener, so
 * toggles in any row reach the caller.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.adapter.BackupAdapter;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.settings.BackupTask;

public class BackupSettingActivityView extends BaseActivity {
    RecyclerView backupList;
    FloatingActionButton backupButton;
    CustomTextView lastBackupDateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        initViews();
        backupList = (RecyclerView)findViewById(R.id.rclBackupSetting);
        // A RecyclerView lays out nothing without a layout manager, so this must be in place
        // before any adapter is shown.
        backupList.setLayoutManager(new LinearLayoutManager(this));
        backupButton = (FloatingActionButton)findViewById(R.id.fabBackup);
        lastBackupDateText = (CustomTextView)findViewById(R.id.txtLastBackupDate);
    }
    protected void setLastBackupDate(String date)
    {
        // The date arrives already formatted and is shown as given.
        lastBackupDateText.setText(date);
    }
    protected void setBackupClickListener(View.OnClickListener listener)
    {
        backupButton.setOnClickListener(listener);
    }
    protected void showBackupItems(List<BackupTask> backupTasks, CompoundButton.OnCheckedChangeListener listener) {
        backupList.setAdapter(new BackupAdapter(backupTasks, listener));

    }
}
