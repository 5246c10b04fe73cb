// Local stand-in for the unavailable PersianMaterialDateTimePicker library: the view type passed to onTimeSet.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.view.View;

public class RadialPickerLayout extends View {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
