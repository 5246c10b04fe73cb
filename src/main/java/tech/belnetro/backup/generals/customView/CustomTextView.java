/*
 * Gives a TextView a typeface loaded from the app's assets. Each constructor first sets fontName
 * to the default "iran_sans.ttf", then overrides it with attribute index 0 of
 * TextViewWithCustomFont when the layout XML supplies one, and only then calls applyFont, which
 * reads fontName.
 */
package tech.belnetro.backup.generals.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tech.belnetro.backup.R;

public class CustomTextView extends TextView {
    /**
     * Path of the font file relative to the "fonts/" asset folder; it must be set before applyFont
     * runs.
     */
    String fontName;

    public CustomTextView(Context context) {
        super(context);
        fontName = "iran_sans.ttf";
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontName = "iran_sans.ttf";
        TypedArray fontValues = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);

        // Without the hasValue check, getString would return null for an absent attribute, giving
        // the path "fonts/null"; the default font name is kept instead.
        if (fontValues.hasValue(0)) {
            fontName = fontValues.getString(0);
        }

        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontName = "iran_sans.ttf";
        TypedArray fontValues = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);

        if (fontValues.hasValue(0)) {
            fontName = fontValues.getString(0);
        }

        applyFont();
    }

    // Loads the font file from the app's "fonts" asset folder.
    private void applyFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        // A null typeface leaves the view's current typeface unchanged.
        if (tf != null)
            this.setTypeface(tf);
    }
}
