/*
 * Lists Backup entries in a RecyclerView, one BackupItemHolder per entry, inflated from
 * adapter_restore_item. The Context given to the constructor is stored and passed to every bind
 * along with the entry at that position. Inflation uses the parent's own context instead.
 */
package tech.belnetro.abrino.backup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.BackupItemHolder;
import tech.belnetro.backup.generals.models.Backup;

public class RestoreAdapter extends RecyclerView.Adapter<BackupItemHolder> {
    /**
     * The list is kept by reference, not copied, and is read live at each count and bind; an empty
     * list shows no rows.
     */
    List<Backup> backups;
    Context context;

    public RestoreAdapter(Context context, List<Backup> backups) {
        this.backups = backups;
        this.context = context;
    }

    public BackupItemHolder createRestoreViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_restore_item, parent, false);
        return new BackupItemHolder(view);
    }

    public void bindRestoreViewHolder(BackupItemHolder holder, int position) {
        holder.bind(context, backups.get(position));
    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    @Override
    public void onBindViewHolder(BackupItemHolder holder, int position) {
        bindRestoreViewHolder(holder, position);
    }

    @Override
    public BackupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRestoreViewHolder(parent, viewType);
    }
}
