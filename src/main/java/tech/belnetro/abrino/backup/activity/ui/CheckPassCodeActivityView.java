/*
 * Holds the passcode entry used to check a passcode. It reuses the set-passcode layout, wires the
 * back button to cancel, and leaves the done action and text watching to a subclass. The entered
 * text is read trimmed through getEnteredPasscode and can be wiped with clearPasscode.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class CheckPassCodeActivityView extends BaseActivity {

    ImageView backButton;
    ImageView doneButton;
    EditText passcodeEdit;
    CustomTextView enterPassText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the set-passcode screen; back and done are plain images in it,
        // and initViews() is not called.
        setContentView(R.layout.activity_set_passcode);
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A caller that started this screen for a result sees RESULT_CANCELED when the
                // user backs out.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        doneButton = (ImageView)findViewById(R.id.imgDone);
        passcodeEdit = (EditText)findViewById(R.id.edtPasscode);
        enterPassText = (CustomTextView)findViewById(R.id.txtEnterPass);

    }

    protected String getEnteredPasscode() {
        return passcodeEdit.getText().toString().trim();
    }
    protected void clearPasscode()
    {
        passcodeEdit.setText("");
    }
    protected void setDoneClickListener(View.OnClickListener listener)
    {
        doneButton.setOnClickListener(listener);
    }
    /**
     * Adds rather than replaces, so each call stacks one more watcher on the field.
     */
    protected void addPasscodeWatcher(TextWatcher textWatcher)
    {
        passcodeEdit.addTextChangedListener(textWatcher);
    }

}
