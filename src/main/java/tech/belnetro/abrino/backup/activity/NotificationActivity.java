/*
 * Shows stored notifications, newest first, by querying them through an ORMLite DatabaseHelper and
 * passing the list to the view base class. When there are none, it shows the error state instead.
 * A broadcast receiver, registered in onResume and unregistered in onStop, reloads the list
 * whenever a "notifAdd" broadcast arrives while the screen is in the foreground. The first load
 * creates the helper, and onDestroy closes it.
 */
package tech.belnetro.abrino.backup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import tech.belnetro.abrino.backup.activity.ui.NotificationActivityView;
import tech.belnetro.backup.notification.NotificationItem;
import tech.belnetro.backup.generals.database.DatabaseHelper;

public class NotificationActivity extends NotificationActivityView {

    List<NotificationItem> notifications;
    DatabaseHelper databaseHelper = null;
    /**
     * Each broadcast triggers a full reload from the database, so nothing is read from the
     * incoming intent.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadNotifications();


    }

    private void loadNotifications() {
        try {
            // The helper is built on the first load and reused by later reloads from the receiver.
            // It is also registered with OpenHelperManager.
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(getApplicationContext());
                OpenHelperManager.setHelper(databaseHelper);
            }

            // Ordering by id with ascending set to false puts the most recently inserted rows
            // first.
            notifications = databaseHelper.getMessageDao().queryBuilder()
                    .orderBy("id", false)
                    .query();

            // An empty result shows the error view instead of the list. When an exception is
            // thrown, neither branch runs and the screen keeps its previous state.
            if (notifications.size() == 0) {
                setErrorVisibility(View.VISIBLE);
            } else {
                setErrorVisibility(View.GONE);
                showNotifications(notifications);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // Paired with the unregister in onStop. Both calls swallow exceptions, so a register
            // or unregister that fails leaves the screen running without an error.
            registerReceiver(notificationReceiver, new IntentFilter("notifAdd"));
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception ex) {
        }

    }

}
