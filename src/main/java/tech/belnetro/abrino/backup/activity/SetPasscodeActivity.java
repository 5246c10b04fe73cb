/*
 * Lets the user set a four-character passcode by entering it twice. The first full entry is kept
 * and the field cleared; a matching second entry saves the passcode in BackupPreferences as
 * enabled and finishes with RESULT_OK. The done button runs the same comparison by hand and shows
 * a toast on a mismatch.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.SetPassCodeActivityView;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class SetPasscodeActivity extends SetPassCodeActivityView implements View.OnClickListener {

    /**
     * First completed entry; null until the field first reaches four characters.
     */
    String passcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.isEnabled=false;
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
            // Acts only when exactly four characters are present. A mismatching second entry just
            // clears the field, so the first passcode is kept and the user can retry the
            // confirmation.
            if (s.length() == 4) {
                setEnterPassMessage(R.string.reEnterPasscode);
                if (passcode == null) {
                    passcode = getEnteredPasscode();
                } else {
                    if (getEnteredPasscode().equals(passcode)) {
                        BackupPreferences.getInstance(SetPasscodeActivity.this).savePasscode(true, passcode);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                // Clearing after each full entry readies the field for the next one; on a match,
                // finish has already been requested.
                clearPasscode();
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Compares the current text with the stored first entry. While passcode is still null,
        // equals returns false, so the mismatch toast shows.
        if (getEnteredPasscode().equals(passcode)) {
            BackupPreferences.getInstance(SetPasscodeActivity.this).savePasscode(true, passcode);
            setResult(RESULT_OK);
            SetPasscodeActivity.this.finish();
        } else {
            ToastUtils.showToast(this, getString(R.string.passCodeAndConfirmPassIsNotEqual));
        }
    }
}
