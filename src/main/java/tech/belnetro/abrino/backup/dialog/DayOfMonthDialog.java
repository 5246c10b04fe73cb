/*
 * Lets the user pick a day of the month from a number picker limited to 1 through 30, and reports
 * the choice or a cancel through DayPickListener. The constructor stores the starting day and the
 * two button labels. onCreate inflates the layout and wires the picker and buttons. setListener
 * must be called before the user taps a button.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class DayOfMonthDialog extends Dialog {
    CustomTextView okButton, cancelButton;
    NumberPicker dayPicker;
    /**
     * The day the picker shows first; it is applied in initViews, so changing it after the dialog
     * is created has no effect.
     */
    int selectedDay;
    public DayPickListener listener;
    private int okTextRes = R.string.yesPersian;
    private int cancelTextRes = R.string.noPersian;

    public void setListener(DayPickListener listener) {
        this.listener = listener;
    }

    public DayOfMonthDialog(Context context, int selectedDay, int okTextRes, int cancelTextRes) {
        super(context, R.style.Theme_Dialog);
        this.selectedDay = selectedDay;
        this.okTextRes = okTextRes;
        this.cancelTextRes = cancelTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_day_of_month);
        initViews();
    }

    /**
     * Runs once from onCreate after the layout is set, because findViewById only finds views once
     * content exists.
     */
    private void initViews() {
        dayPicker = findViewById(R.id.numberPicker);
        dayPicker.setMinValue(1);
        // The upper bound is fixed at 30 whatever the month, so selectedDay should be within 1 to
        // 30.
        dayPicker.setMaxValue(30);
        dayPicker.setValue(selectedDay);
        okButton = findViewById(R.id.txtTryAgain);
        okButton.setText(okTextRes);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the picker at click time, so the listener gets whatever day the user
                // scrolled to, not the starting selectedDay.
                listener.onDaySelected(dayPicker.getValue());
                dismiss();
            }
        });
        cancelButton = findViewById(R.id.txtCancel);
        cancelButton.setText(cancelTextRes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers call listener without a check, so a listener has to be set before
                // either button is tapped.
                listener.onCancel();
                dismiss();
            }
        });
    }

    public interface DayPickListener {
        public void onDaySelected(int day);

        public void onCancel();
    }
}
