/*
 * A button that adds nothing to the platform Button; each constructor only forwards its arguments
 * to the matching superclass constructor, so it can be declared in layouts under this package.
 */
package tech.belnetro.abrino.backup.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
