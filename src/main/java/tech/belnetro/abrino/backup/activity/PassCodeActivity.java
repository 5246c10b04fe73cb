/*
 * Lets the user turn passcode protection on or off and change the passcode. If a passcode is
 * already on, CheckPasscodeActivity is opened first with request code 1000. Turning the switch on,
 * or tapping the change button, opens SetPasscodeActivity with request code 2000. onActivityResult
 * uses that code to either enable the change button or roll the switch back.
 */
package tech.belnetro.abrino.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.activity.ui.PassCodeActivityView;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class PassCodeActivity extends PassCodeActivityView
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BackupPreferences.getInstance(this).isPasscodeOn()) {
            startActivityForResult(new Intent(this, CheckPasscodeActivity.class), 1000);
        }

        setSwitchListener(this);
        setChangePassClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            startActivityForResult(new Intent(this, SetPasscodeActivity.class), 2000);
        } else {
            // Turning the switch off clears the stored passcode right away, with no confirmation,
            // and disables the change button.
            BackupPreferences.getInstance(this).savePasscode(false, "");
            setChangePassEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, SetPasscodeActivity.class), 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 2000 is the SetPasscodeActivity request. Any other result turns the switch back off,
        // unless a passcode is still stored (a cancelled change).
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                setChangePassEnabled(true);
                // A successful set also clears the shared MyApplication.isEnabled flag.
                MyApplication.isEnabled = false;
            } else if (!BackupPreferences.getInstance(this).isPasscodeOn()) {
                setPasscodeChecked(false);
                setChangePassEnabled(false);
            }
        } else {
            // Any other request code, including 1000 from the check screen, is passed to the base
            // class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
