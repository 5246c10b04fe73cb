/*
 * Shows the backup schedule choices as three tappable rows, daily, weekly and monthly. Each row
 * has a text that a caller fills: the hour and minute, the day of the week, or the day of the
 * month. One click listener from the caller serves all three rows.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class PeriodicBackupTimeSettingView extends BaseActivity {
    RelativeLayout everyDayLayout;
    RelativeLayout everyWeekLayout;
    RelativeLayout everyMonthLayout;
    CustomTextView hourMinuteText;
    CustomTextView dayOfWeekText;
    CustomTextView dayOfMonthText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_backup_time_setting);
        initViews();
        everyDayLayout =(RelativeLayout)findViewById(R.id.relEveryDay);
        everyMonthLayout=(RelativeLayout)findViewById(R.id.relEveryMonth);
        everyWeekLayout =(RelativeLayout)findViewById(R.id.relEveryWeek);
        hourMinuteText = (CustomTextView)findViewById(R.id.txtHourMinute);
        dayOfMonthText = (CustomTextView)findViewById(R.id.txtDayOfMonth);
        dayOfWeekText = (CustomTextView)findViewById(R.id.txtDayOfWeek);
    }
    /**
     * The listener receives the tapped row, so it has to tell daily, weekly and monthly apart by
     * the view, for example by its id.
     */
    public void setItemClickListener(View.OnClickListener listener)
    {
        everyDayLayout.setOnClickListener(listener);
        everyWeekLayout.setOnClickListener(listener);
        everyMonthLayout.setOnClickListener(listener);
    }
    /**
     * Takes ready-made text; no time formatting happens here.
     */
    public void setHourMinuteText(String hour){
        hourMinuteText.setText(hour);

    }
    public void setDayOfWeekText(String day){
        dayOfWeekText.setText(day);

    }
    public void setDayOfMonthText(String day){
        dayOfMonthText.setText(day);

    }
}
