/*
 * Asks a yes or no question and reports the answer through an optional YesNoListener. The
 * constructors store the message and, optionally, both button labels. onCreate inflates the layout
 * and wires the buttons in initViews. The visibility of the No button is stored by
 * setNoButtonVisibility and applied only when the views are set up.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class MessageYesNoDialog extends Dialog {
    CustomTextView messageView;
    CustomTextView yesButton, noButton;
    /**
     * noButtonVisibility starts at 0, which is View.VISIBLE, so the No button shows unless a
     * different value is set.
     */
    int messageResId, noButtonVisibility;
    String message;
    public YesNoListener listener;
    /**
     * Default labels used by the two-argument constructor.
     */
    private int yesTextRes = R.string.fayes;
    private int noTextRes = R.string.fano;
    private final Context context;

    public MessageYesNoDialog(Context context, String message) {
        super(context, R.style.Theme_Dialog);
        this.message = message;
        this.context = context;
    }

    public MessageYesNoDialog(Context context, String message, int yesTextRes, int noTextRes) {
        super(context, R.style.Theme_Dialog);
        this.message = message;
        this.context = context;
        this.yesTextRes = yesTextRes;
        this.noTextRes = noTextRes;
    }

    public void setListener(YesNoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_yes_no);
        initViews();
    }

    private void initViews() {
        messageView = findViewById(R.id.txtMessage);
        messageView.setLineSpacing(1.5f, 1.5f);
        // When message is null, the text comes from messageResId.
        if (message != null)
            messageView.setText(message);
        else
            messageView.setText(messageResId);
        yesButton = findViewById(R.id.txtTryAgain);
        yesButton.setText(yesTextRes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; Yes then only closes the dialog.
                if (listener != null)
                    listener.onYes();
                dismiss();
            }
        });
        noButton = findViewById(R.id.txtCancel);
        noButton.setText(noTextRes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, No only dismisses the dialog.
                if (listener != null)
                    listener.onNo();
                dismiss();
            }
        });
        // Applied once, here in initViews, so setNoButtonVisibility has to be called before the
        // dialog is first shown, for example with View.GONE to hide the No button.
        noButton.setVisibility(noButtonVisibility);
    }

    /**
     * Takes a View visibility constant; the value is only stored here and is applied when
     * initViews runs.
     */
    public void setNoButtonVisibility(int noButtonVisibility) {
        this.noButtonVisibility = noButtonVisibility;
    }

    public interface YesNoListener {
        public void onYes();

        public void onNo();
    }
}
