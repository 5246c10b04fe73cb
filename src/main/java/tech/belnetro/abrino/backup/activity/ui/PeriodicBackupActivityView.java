/*
 * Shows the periodic backup settings as six tappable rows, for SMS, contacts, call log, calendar,
 * settings and the backup time, plus five summary texts. One click listener from the caller serves
 * every row, and the caller fills the summaries through the setter methods. onResume only passes
 * through to the superclass.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class PeriodicBackupActivityView extends BaseActivity {

    /**
     * Summary labels get their text only from the setters below, so they show the layout's own
     * text until a caller fills them.
     */
    private CustomTextView messageText;
    private CustomTextView contactText;
    private CustomTextView callLogText;
    private CustomTextView calendarText;
    private CustomTextView settingText;

    /**
     * Whole rows are the click targets, not just their labels.
     */
    private RelativeLayout smsLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout callLogLayout;
    private RelativeLayout timeSettingLayout;
    private RelativeLayout calendarLayout;
    private RelativeLayout settingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_backup_setting);
        initViews();
        messageText = (CustomTextView) findViewById(R.id.txtMessageSetting);
        contactText = (CustomTextView) findViewById(R.id.txtContactSetting);
        callLogText = (CustomTextView) findViewById(R.id.txtCallLogSetting);
        calendarText = (CustomTextView) findViewById(R.id.txtCalenderSetting);
        settingText = (CustomTextView) findViewById(R.id.txtSettingSetting);


        // Unlike the other rows, the time row has no summary label among these fields.
        timeSettingLayout = (RelativeLayout) findViewById(R.id.linTimeSetting);
        smsLayout = (RelativeLayout) findViewById(R.id.linSms);
        contactLayout = (RelativeLayout) findViewById(R.id.linContact);
        callLogLayout = (RelativeLayout) findViewById(R.id.linCallLog);
        calendarLayout = (RelativeLayout) findViewById(R.id.linCalender);
        settingLayout = (RelativeLayout) findViewById(R.id.linSetting);

    }

    /**
     * The same listener goes to all six rows, so it has to tell them apart, for example by the
     * clicked view's id.
     */
    public void setItemClickListener(View.OnClickListener onClickListener) {
        smsLayout.setOnClickListener(onClickListener);
        contactLayout.setOnClickListener(onClickListener);
        timeSettingLayout.setOnClickListener(onClickListener);
        callLogLayout.setOnClickListener(onClickListener);
        calendarLayout.setOnClickListener(onClickListener);
        settingLayout.setOnClickListener(onClickListener);
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    public void setContactText(String text) {
        contactText.setText(text);

    }

    public void setCallLogText(String text) {
        callLogText.setText(text);
    }

    public void setCalendarText(String text) {
        calendarText.setText(text);

    }

    public void setSettingText(String text) {
        settingText.setText(text);

    }

    @Override
    protected void onResume() {
        // Nothing is refreshed here; summaries change only when a caller sets them.
        super.onResume();

    }
}
