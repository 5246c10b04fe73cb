/*
 * Checks a typed passcode against the one held in BackupPreferences. The check runs either on its
 * own once four characters are typed or when the done control is clicked. onCreate wires both
 * triggers to checkPasscode. On a match, checkPasscode sets RESULT_OK, clears
 * MyApplication.isEnabled and finishes. On a mismatch it clears the entry and shows the
 * wrongPasscode toast, and the screen stays open.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.CheckPassCodeActivityView;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.ToastUtils;

/**
 * Lock screen: the entry must match the stored passcode. A match ends with RESULT_OK; back ends
 * with RESULT_CANCELED.
 */
public class CheckPasscodeActivity extends CheckPassCodeActivityView implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDoneClickListener(this);
        addPasscodeWatcher(passcodeWatcher);
    }

    private final TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a length of exactly four starts a check; an entry of 3 or 5 characters waits
            // for the done click.
            if (s.length() == 4) {
                checkPasscode();
            }
        }
    };

    @Override
    public void onClick(View v) {
        checkPasscode();
    }

    private void checkPasscode() {
        // The comparison is exact and case-sensitive.
        if (getEnteredPasscode().equals(BackupPreferences.getInstance(this).getPasscode())) {
            setResult(RESULT_OK);
            // The flag is cleared before finish(), so it is already false by the time this screen
            // goes away.
            MyApplication.isEnabled = false;
            finish();
        } else {
            clearPasscode();
            ToastUtils.showToast(this, getString(R.string.wrongPasscode));
        }
    }
}
