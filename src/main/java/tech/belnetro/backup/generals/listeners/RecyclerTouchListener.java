/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. onInterceptTouchEvent
 * records the child view and adapter position under every event and passes the event to a
 * GestureDetector. A tap reports onItemClick on its up event. A long press reports onItemLongClick
 * using the child recorded from the last intercepted event. The listener never claims the touch
 * stream, so scrolling keeps working.
 */
package tech.belnetro.backup.generals.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    private ItemClickListener listener;
    private int childPosition;
    private View childView;

    public RecyclerTouchListener(Context context, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a single tap, and that return value triggers onItemClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press is raised by the detector's own timer, not by a touch event, so it
                // relies on the view and position stored by the last intercepted event. If no
                // child was under the touch, there is no callback.
                if (childView != null) {

                    listener.onItemLongClick(childView, childPosition);
                }
            }


        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        childView = view.findChildViewUnder(e.getX(), e.getY());
        childPosition = view.getChildAdapterPosition(childView);
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Always returns false, so the RecyclerView keeps handling its own scrolling and the
        // onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * The position passed to both callbacks is the adapter position of the child under the touch.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
