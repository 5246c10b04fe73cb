/*
 * A TextView that loads its typeface from the app's assets folder when it is constructed, using a
 * font file name taken from the layout attribute when one is given.
 */
package tech.belnetro.abrino.backup.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tech.belnetro.abrino.backup.R;

public class CustomTextView extends TextView {
    /**
     * Default font file, relative to assets/fonts; a layout attribute replaces it before applyFont
     * runs.
     */
    String fontName = "iran_sans.ttf";

    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);
        // Index 0 is the first attribute of the TextViewWithCustomFont styleable; when it is
        // absent the default name stays.
        if (typedArray.hasValue(0)) {
            fontName = typedArray.getString(0);
        }
        typedArray.recycle();
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);
        if (typedArray.hasValue(0)) {
            fontName = typedArray.getString(0);
        }
        typedArray.recycle();
        applyFont();
    }

    private void applyFont() {
        // The path is fonts/ plus fontName, so a value such as "x.ttf" must sit in
        // assets/fonts/x.ttf.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
