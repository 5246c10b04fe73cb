/*
 * An ImageView that, after normal measuring, resizes one side from the other using a ratio read
 * from layout attributes. With matchWidth the height follows the width, otherwise the width
 * follows the height.
 */
package tech.belnetro.abrino.backup.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.R;

public class RectangleImageView extends ImageView {

    /**
     * -1 turns the resizing off; only the one-argument constructor keeps it, because the attribute
     * constructors default the ratio to 1.0.
     */
    float aspectRatio = -1f;
    boolean matchWidth = true;

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        TypedArray sAtr = context.obtainStyledAttributes(attrs, R.styleable.RectangleImageview);
        aspectRatio = sAtr.getFloat(R.styleable.RectangleImageview_ratio, 1.0f);
        // With this constructor matchWidth defaults to false, while the two-argument constructor
        // defaults it to true.
        matchWidth = sAtr.getBoolean(R.styleable.RectangleImageview_matchWidth, false);
        sAtr.recycle();
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray sAtr = context.obtainStyledAttributes(attrs, R.styleable.RectangleImageview);
        aspectRatio = sAtr.getFloat(R.styleable.RectangleImageview_ratio, 1.0f);
        matchWidth = sAtr.getBoolean(R.styleable.RectangleImageview_matchWidth, true);
        sAtr.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with ratio 2: a measured width of 400 gives a height of 200; with matchWidth
        // false a height of 300 gives a width of 150. The cast truncates any fraction.
        if (aspectRatio != -1f) {
            if (matchWidth) {
                int width = getMeasuredWidth();
                setMeasuredDimension(width, (int) (width / aspectRatio));
            } else {
                int height = getMeasuredHeight();
                setMeasuredDimension((int) (height / aspectRatio), height);
            }
        }
    }

}
