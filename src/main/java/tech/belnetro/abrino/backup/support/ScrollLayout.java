/*
 * Sizes a text view inside an activity's scroll view as a share of the screen width read when the
 * object is built. It sets side margins of 8% and 10% of that width, clears the scroll view's
 * padding, and, when isFa is true, re-wraps the text to 81% of the screen width through
 * TextWrapper.
 */
package tech.belnetro.abrino.backup.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tech.belnetro.abrino.backup.R;

public class ScrollLayout {
    Activity activity;
    /**
     * Cached once in the constructor, so a later rotation does not change the margins this object
     * computes.
     */
    private float screenHeight;
    private float screenWidth;

    public ScrollLayout(Activity activity) {
        this.activity = activity;
        readScreenSize();
    }

    private void readScreenSize() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public void applyLayout(Activity activity, TextView textView, boolean isFa) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Example on a 1080-pixel-wide screen: left margin 86, right margin 108, and a wrap width
        // of 874 when isFa is set.
        params.setMargins(
                (int) (screenWidth * 0.08),
                0,
                (int) (screenWidth * 0.1),
                0);
        textView.setLayoutParams(params);
        // The activity passed in, not the stored field, is searched, and its layout must contain a
        // ScrollView with id scrollView.
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollView);
        scrollView.setPadding(0, 0, 0, 0);
        scrollView.requestLayout();
        if (isFa)
            TextWrapper.wrapTextView(textView, (int) (screenWidth * 0.81));
    }

}
