/*
 * Shows the passcode on/off switch and a change-passcode entry whose look and clickability follow
 * the switch. Both start from the passcode flag in BackupPreferences. A subclass attaches the
 * switch and click listeners and keeps the two in step through setPasscodeChecked and
 * setChangePassEnabled.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class PassCodeActivityView extends BaseActivity {
    SwitchCompat passcodeSwitch;
    CustomTextView changePassText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        initViews();
        passcodeSwitch = (SwitchCompat) findViewById(R.id.switchOnOff);
        // Set before any listener is attached, so restoring the saved state triggers no
        // checked-change callback.
        passcodeSwitch.setChecked(BackupPreferences.getInstance(this).isPasscodeOn());
        changePassText = (CustomTextView) findViewById(R.id.txtChangePass);
        setChangePassEnabled(BackupPreferences.getInstance(this).isPasscodeOn());
    }

    protected void setChangePassClickListener(View.OnClickListener listener) {
        changePassText.setOnClickListener(listener);

    }

    protected void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        passcodeSwitch.setOnCheckedChangeListener(listener);
    }

    protected void setChangePassEnabled(boolean enabled) {
        // setOnClickListener itself marks a view clickable, so a click listener attached after a
        // disabling call makes the text clickable again. Dark text marks the enabled state and
        // light grey the disabled one.
        changePassText.setClickable(enabled);
        if (enabled)
            changePassText.setTextColor(Color.parseColor("#181818"));
        else
            changePassText.setTextColor(Color.parseColor("#cccccc"));


    }

    protected void setPasscodeChecked(boolean checked)
    {
        passcodeSwitch.setChecked(checked);
    }

}
