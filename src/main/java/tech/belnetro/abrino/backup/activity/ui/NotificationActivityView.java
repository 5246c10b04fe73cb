/*
 * Shows the notification list, or an error text in its place. showNotifications builds a fresh
 * NotificationAdapter on each call, and setErrorVisibility switches between the error text and the
 * list.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.adapter.NotificationAdapter;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.notification.NotificationItem;

public class NotificationActivityView extends BaseActivity {
    RecyclerView notificationList;
    CustomTextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        initViews();
        notificationList = (RecyclerView)findViewById(R.id.rclNotificationList);
        // A vertical linear layout manager; without one the RecyclerView lays out no items.
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        errorText = (CustomTextView)findViewById(R.id.txtError);
    }
    protected void showNotifications(List<NotificationItem> notificationItems)
    {
        NotificationAdapter adapter = new NotificationAdapter(notificationItems);
        notificationList.setAdapter(adapter);

    }
    protected void setErrorVisibility(int visibility)
    {
        errorText.setVisibility(visibility);
        // The list takes the opposite state: VISIBLE on the error hides the list with GONE, while
        // INVISIBLE or GONE on the error both bring the list back.
        if(visibility == View.VISIBLE)
            notificationList.setVisibility(View.GONE);
        else
            notificationList.setVisibility(View.VISIBLE);
    }
}
