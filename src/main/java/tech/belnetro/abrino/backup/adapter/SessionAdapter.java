/*
 * Feeds device sessions to a list view using two row layouts chosen by getItemViewType: blocked
 * sessions use adapter_blocked_session and all others use adapter_active_session. Each row keeps
 * its DeviceHolder as the view tag. Binding passes the session, the shared SessionClickListener
 * and the row index to the holder.
 */
package tech.belnetro.abrino.backup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.DeviceHolder;
import tech.belnetro.backup.generals.settings.DeviceStatus;

public class SessionAdapter extends BaseAdapter {

    List<DeviceStatus> sessions;
    SessionClickListener listener;

    public SessionAdapter(List<DeviceStatus> sessions, SessionClickListener listener) {
        this.sessions = sessions;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceHolder holder;
        View currentView = view;
        // Inflate a new row when nothing can be reused or the row type differs from the previous one
        if (currentView == null || (i > 1 && getItemViewType(i-1) != getItemViewType(i))) {
            // Example: for sessions [active, active, blocked], index 2 has type 0 and index 1 has
            // type 1, so a blocked row is inflated even when a view is offered. At index 1 the
            // check i > 1 is false, so an offered view is reused along with its existing tag.
            if (getItemViewType(i) == 0) {
                currentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_blocked_session,viewGroup,false);
            } else {
                currentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_active_session,viewGroup,false);
            }
            holder = new DeviceHolder(currentView);
            currentView.setTag(holder);
        } else {
            holder = (DeviceHolder) currentView.getTag();
        }
        holder.bind(sessions.get(i),listener,i);
        return currentView;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks blocked and 1 active, which matches the count of 2 from getViewTypeCount
        // that the list view uses to keep recycled rows by type.
        return sessions.get(position).isBlocked()?0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public interface SessionClickListener {
        void onSessionClick(int position);
    }
}
