/*
 * Builds the main screen on the drawer base activity: a two-column grid menu backed by
 * MainMenuAdapter and a floating backup button. A subclass handles taps by passing a
 * RecyclerTouchListener for menu items and a click listener for the button.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseDrawerActivity;
import tech.belnetro.abrino.backup.adapter.MainMenuAdapter;
import tech.belnetro.backup.generals.listeners.RecyclerTouchListener;

public class MainActivityView extends BaseDrawerActivity {

    FloatingActionButton backupFab;
    RelativeLayout mainLayout;
    protected RecyclerView menuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initMenu();
    }


    /**
     * Sets up the menu grid and looks up the main layout and backup button.
     */
    private void initMenu() {
        menuList = (RecyclerView) findViewById(R.id.rclMenu);
        // Two columns, so menu items fill the grid row by row.
        menuList.setLayoutManager(new GridLayoutManager(this, 2));
        menuList.setAdapter(new MainMenuAdapter());
        mainLayout = (RelativeLayout) findViewById(R.id.relMain);
        backupFab = (FloatingActionButton) findViewById(R.id.fab_backup);
    }


    protected void setBackupClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so the listener set before stays in place.
        if (listener != null)
            backupFab.setOnClickListener(listener);
    }

    protected void setMenuItemListener(RecyclerTouchListener listener) {
        // Listeners are added, not replaced; calling this twice delivers each touch to both.
        menuList.addOnItemTouchListener(listener);
    }
}
