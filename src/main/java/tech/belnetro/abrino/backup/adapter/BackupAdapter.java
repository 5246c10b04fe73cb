/*
 * Shows BackupTask items in a RecyclerView, one switch row per task, inflated from
 * adapter_backup_item. The overridden callbacks only forward to the public create and bind
 * methods. Every holder gets the same checked listener passed to the constructor, so that one
 * listener serves all rows.
 */
package tech.belnetro.abrino.backup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.SwitchHolder;
import tech.belnetro.backup.generals.settings.BackupTask;

public class BackupAdapter extends RecyclerView.Adapter<SwitchHolder> {
    /**
     * The list is stored by reference, not copied. Item count and binding read it live, so changes
     * show only after the RecyclerView is notified; an empty list gives no rows.
     */
    List<BackupTask> backups;
    CompoundButton.OnCheckedChangeListener checkedListener;

    public BackupAdapter(List<BackupTask> backups, CompoundButton.OnCheckedChangeListener checkedListener) {
        this.backups = backups;
        this.checkedListener = checkedListener;
    }

    public SwitchHolder createBackupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backup_item, parent, false);
        return new SwitchHolder(view, checkedListener);
    }

    public void bindBackupViewHolder(SwitchHolder holder, int position) {
        holder.bind(backups.get(position));
    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    @Override
    public void onBindViewHolder(SwitchHolder holder, int position) {
        bindBackupViewHolder(holder, position);
    }

    @Override
    public SwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackupViewHolder(parent, viewType);
    }
}
