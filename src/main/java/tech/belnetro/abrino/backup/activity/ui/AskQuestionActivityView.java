/*
 * Collects a subject and a question for the ask-a-question screen and hands them, trimmed, to a
 * subclass that attaches the send action through setSendClickListener.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomButton;
import tech.belnetro.abrino.backup.customView.CustomEditText;

public class AskQuestionActivityView extends BaseActivity {

    private CustomEditText subjectEdit;
    private CustomEditText questionEdit;
    private CustomButton sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        // The layout resizes when the keyboard opens, and the keyboard stays hidden when the
        // screen first appears, even though the subject field takes focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        subjectEdit = (CustomEditText) findViewById(R.id.edt_subject);
        subjectEdit.requestFocus();
        questionEdit = (CustomEditText) findViewById(R.id.edt_Question);
        sendButton = (CustomButton) findViewById(R.id.btnSend);
    }

    //View getters
    protected String getSubject() {
        // Trimming turns whitespace-only input into an empty string; the same holds for
        // getQuestion.
        return subjectEdit.getText().toString().trim();
    }
    protected String getQuestion() {
        return questionEdit.getText().toString().trim();
    }

    //Listener setters
    protected void setSendClickListener(View.OnClickListener clickListener) {
        sendButton.setOnClickListener(clickListener);
    }
}
