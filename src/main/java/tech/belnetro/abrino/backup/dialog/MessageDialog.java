/*
 * Shows a message with a single button that closes the dialog. The constructors store the text
 * and, optionally, the button label. onCreate inflates the layout and fills it in initViews. An
 * optional click listener set through setOnOkClickListener runs before the dialog closes.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class MessageDialog extends Dialog {
    CustomTextView messageView;
    CustomTextView okButton;
    /**
     * Used as the text only when message is null.
     */
    int messageResId;
    String message;
    View.OnClickListener onOkClickListener;
    private int buttonTextRes = R.string.yesPersian;
    /**
     * Used to resolve the button label's string resource in initViews.
     */
    private final Context context;

    public MessageDialog(Context context, String message) {
        super(context, R.style.Theme_Dialog);
        this.message = message;
        this.context = context;
    }

    public MessageDialog(Context context, String message, int buttonTextRes) {
        super(context, R.style.Theme_Dialog);
        this.message = message;
        this.context = context;
        this.buttonTextRes = buttonTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_yes);
        initViews();
    }

    private void initViews() {
        messageView = findViewById(R.id.txtMessage);
        // Adds 1.5 pixels of extra spacing and multiplies the line height by 1.5.
        messageView.setLineSpacing(1.5f, 1.5f);
        if (message != null)
            messageView.setText(message);
        else
            messageView.setText(messageResId);
        okButton = findViewById(R.id.txtTryAgain);
        okButton.setText(context.getResources().getString(buttonTextRes));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set before or after the dialog
                // is shown. Without one, the button only closes the dialog.
                if (onOkClickListener != null)
                    onOkClickListener.onClick(view);
                dismiss();
            }
        });
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }
}
