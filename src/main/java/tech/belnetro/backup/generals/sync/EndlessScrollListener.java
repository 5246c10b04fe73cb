package tech.belnetro.backup.generals.sync;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The type Endless scroll listener.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The constant TAG.
     */
    public static String TAG = EndlessScrollListener.class.getSimpleName();

    /**
     * The Visible threshold.
     */
    private int visibleThreshold = 0;
    /**
     * The First visible item.
     */
    int firstVisibleItem;
    /**
     * The Visible item count.
     */
    int visibleItemCount;
    /**
     * The Total item count.
     */
    int totalItemCount;

    /**
     * The item total at the last completed load; a larger total means new items have arrived.
     */
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first downward scroll only records the current total and cannot fire
     * onLoadMore.
     */
    private boolean loading = true;

    private LinearLayoutManager layoutManager;

    /**
     * Instantiates a new Endless scroll listener.
     *
     * @param layoutManager the layout manager
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Only downward scrolls are handled; when dy is zero or negative, the counters are
        // refreshed but loading and the recorded total stay as they are.
        if (dy > 0) //check for scroll down
        {
            if (loading) {
                // When the total grows, the pending load has delivered, so loading is cleared and
                // the new total becomes the baseline.
                if (totalItemCount > previousTotalItemCount) {
                    loading = false;
                    previousTotalItemCount = totalItemCount;
                }
            }
            // Fires once the first visible index plus the threshold reaches the number of items
            // off screen; e.g. 20 total, 5 visible, first index 15: 15 <= 15 fires.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                onLoadMore();

                // Blocks further onLoadMore calls until the total grows past
                // previousTotalItemCount.
                loading = true;
            }
        }
    }

    /**
     * On load more.
     */
    public abstract void onLoadMore();

}
