/*
 * Shows backups available for restore in a swipe-to-refresh RecyclerView, with an empty-state
 * block, a progress bar and a device-named title. A subclass drives it: setBackupList installs a
 * fresh RestoreAdapter on each call, setScrollListener attaches an EndlessScrollListener for
 * further pages, and getLayoutManager exposes the list's own layout manager. setEmptyVisibility
 * swaps the list and the empty block, and the list is the one showing at the start.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.adapter.RestoreAdapter;
import tech.belnetro.backup.generals.listeners.RecyclerTouchListener;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.sync.EndlessScrollListener;

public class RestoreListActivityView extends BaseActivity {
    private RecyclerView restoreList;
    private RelativeLayout emptyLayout;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        initViews();
        setTitleText(getString(R.string.main_menu_restore_title));
        restoreList = (RecyclerView) findViewById(R.id.rclResoreItem);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(this);
        restoreList.setLayoutManager(layoutManager);
        emptyLayout = (RelativeLayout) findViewById(R.id.relFileNotExsist);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // INVISIBLE on the empty block leaves the list VISIBLE, so the list, not the empty
        // message, shows before any data arrives.
        setEmptyVisibility(View.INVISIBLE);

    }

    public void addItemTouchListener(RecyclerTouchListener listener) {
        restoreList.addOnItemTouchListener(listener);
    }

    public void setBackupList(List<Backup> backups) {
        // Logs the number of backups received, at info level under the BACKUPBACKUP tag.
        Log.i("BACKUPBACKUP", backups.size() + "");
        // A new adapter replaces the old one, so the list is rebuilt from the given backups alone.
        restoreList.setAdapter(new RestoreAdapter(this, backups));
    }

    public void setEmptyVisibility(int state) {
        emptyLayout.setVisibility(state);
        // Only VISIBLE hides the list; INVISIBLE and GONE both show it.
        if (state == View.VISIBLE)
            restoreList.setVisibility(View.GONE);
        else
            restoreList.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the listener set before, so each page is asked for once.
     */
    public void setScrollListener(EndlessScrollListener scrollListener) {
        restoreList.clearOnScrollListeners();
        restoreList.addOnScrollListener(scrollListener);
    }

    /**
     * The same instance the list uses, so positions read from it match what is on screen.
     */
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setRefreshing(boolean state) {
        refreshLayout.setRefreshing(state);
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Delegates to setTitleText from BaseActivity.
     */
    public void setDeviceTitle(String title) {
        setTitleText(title);
    }

    //Listener setters
    protected void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    protected boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    protected void scrollToPosition(int position) {
        restoreList.scrollToPosition(position);
    }
}
