/*
 * Holds the screen for entering a new passcode. It wires the back button to cancel and leaves the
 * done action and text watching to a subclass. setEnterPassMessage changes the prompt above the
 * field, getEnteredPasscode reads the field trimmed, and clearPasscode wipes it.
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

public class SetPassCodeActivityView extends BaseActivity {
    ImageView backButton;
    ImageView doneButton;
    EditText passcodeEdit;
    CustomTextView enterPassText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode);
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_CANCELED to a caller that started this screen for a result, then
                // closes it.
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
    /**
     * Takes a string resource id, not text; the int overload of setText looks the string up.
     */
    protected void setEnterPassMessage(int message)
    {
        enterPassText.setText(message);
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
     * Adds another watcher on each call, and earlier ones stay attached.
     */
    protected void addPasscodeWatcher(TextWatcher textWatcher)
    {
        passcodeEdit.addTextChangedListener(textWatcher);
    }
}
