/*
 * Lets the user edit a backup's title and description and passes the trimmed text to
 * EditBackupListener. The constructor stores the starting text and the button labels. onCreate
 * inflates the layout and wires the fields and buttons in initViews. A listener must be set
 * through setListener before a button is tapped.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomEditText;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class EditBackupDialog extends Dialog {
    CustomTextView okButton, cancelButton;
    CustomEditText titleEdit, descriptionEdit;
    public EditBackupListener listener;
    private int positiveTextRes = R.string.yesPersian;
    private int negativeTextRes = R.string.noPersian;
    /**
     * Starting values shown in the two edit fields; the fields are what is read back on save, not
     * these strings.
     */
    String title, description;

    public void setListener(EditBackupListener listener) {
        this.listener = listener;
    }

    public EditBackupDialog(Context context, String title, String description, int positiveTextRes, int negativeTextRes) {
        super(context, R.style.Theme_Dialog);
        this.title = title;
        this.description = description;
        this.positiveTextRes = positiveTextRes;
        this.negativeTextRes = negativeTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_backup);
        initViews();
    }

    /**
     * Called once from onCreate after setContentView, so findViewById can find the views in the
     * layout.
     */
    private void initViews() {
        titleEdit = findViewById(R.id.edtTitle);
        descriptionEdit = findViewById(R.id.edtDescription);
        descriptionEdit.setText(description);
        titleEdit.setText(title);
        okButton = findViewById(R.id.txtTryAgain);
        okButton.setText(positiveTextRes);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A title that is empty or made only of spaces shows a toast and keeps the dialog
                // open; for example "   " trims to length 0.
                if (titleEdit.getText().toString().trim().length() == 0)
                    ToastUtils.showToast(getContext(), getContext().getString(R.string.enterFileTitle));
                else {
                    // Both values are trimmed before they are passed on, so " Notes " arrives as
                    // "Notes". The description may be empty.
                    listener.onSave(titleEdit.getText().toString().trim(), descriptionEdit.getText().toString().trim());
                    dismiss();
                }
            }
        });
        cancelButton = findViewById(R.id.txtCancel);
        cancelButton.setText(negativeTextRes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports to the listener and closes the dialog, and nothing typed in the
                // fields is passed on.
                listener.onCancel();
                dismiss();
            }
        });

    }

    public interface EditBackupListener {
        public void onSave(String title, String description);

        public void onCancel();
    }
}
