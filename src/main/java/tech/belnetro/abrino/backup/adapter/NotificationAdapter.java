/*
 * Lists NotificationItem objects in a RecyclerView, showing each through an ExpandableHolder
 * inflated from adapter_notifications. The overridden create and bind callbacks only forward to
 * the public methods that do the same work, and binding hands the whole item at that position to
 * the holder.
 */
package tech.belnetro.abrino.backup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.ExpandableHolder;
import tech.belnetro.backup.notification.NotificationItem;

public class NotificationAdapter extends RecyclerView.Adapter<ExpandableHolder> {

    /**
     * Kept by reference, not copied; an empty list gives zero rows, and changes show only after
     * the RecyclerView is notified.
     */
    List<NotificationItem> notifications;

    public NotificationAdapter(List<NotificationItem> notifications) {
        this.notifications = notifications;
    }

    public ExpandableHolder createNotificationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notifications, parent, false);
        return new ExpandableHolder(view);
    }

    public void bindNotificationViewHolder(ExpandableHolder holder, int position) {
        holder.bind(notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(ExpandableHolder holder, int position) {
        bindNotificationViewHolder(holder, position);
    }

    @Override
    public ExpandableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationViewHolder(parent, viewType);
    }
}
