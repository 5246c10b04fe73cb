/*
 * Row for one backup task with a title, icon, last backup date and an on/off switch. The change
 * listener is attached once in the constructor; bind refreshes the views and tags the switch with
 * the row's adapter position.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.settings.BackupTask;

public class SwitchHolder extends RecyclerView.ViewHolder {

    private CustomTextView lastBackupDate;

    private CustomTextView title;

    private ImageView icon;

    private SwitchCompat toggle;


    public SwitchHolder(View itemView, CompoundButton.OnCheckedChangeListener listener) {
        super(itemView);
        lastBackupDate = (CustomTextView) itemView.findViewById(R.id.txtLastBackupDate);
        title = (CustomTextView) itemView.findViewById(R.id.txtTitle);
        icon = (ImageView) itemView.findViewById(R.id.imgIcon);
        toggle = (SwitchCompat) itemView.findViewById(R.id.switchOnOf);
        toggle.setOnCheckedChangeListener(listener);
    }

    public void bind(BackupTask backupTask) {
        lastBackupDate.setText(backupTask.getLastBackupDate());
        title.setText(backupTask.getTitle());
        icon.setImageResource(backupTask.getIconRes());
        // The tag is set before setChecked because changing the checked state calls the listener,
        // which can then read the row it belongs to.
        toggle.setTag(getAdapterPosition());
        toggle.setChecked(backupTask.isEnabled());
    }
}
