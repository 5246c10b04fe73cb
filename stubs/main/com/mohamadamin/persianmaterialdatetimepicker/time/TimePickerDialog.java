// Local stand-in for the unavailable PersianMaterialDateTimePicker library: a platform TimePicker with an OK button.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24 = "is_24_hour_view";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private TimePicker timePicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback,
                                               int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(args.getBoolean(KEY_IS_24));
        if (savedInstanceState == null) {
            timePicker.setCurrentHour(args.getInt(KEY_HOUR));
            timePicker.setCurrentMinute(args.getInt(KEY_MINUTE));
        }
        root.addView(timePicker);

        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commits a value still being typed in the picker's text fields
                timePicker.clearFocus();
                if (callback != null) {
                    // Hands the listener a new empty view, where the library passes its own picker
                    // layout.
                    callback.onTimeSet(new RadialPickerLayout(getActivity()),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }
}
