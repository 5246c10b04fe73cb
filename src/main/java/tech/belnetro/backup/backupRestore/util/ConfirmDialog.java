/*
 * Shows a yes/no dialog built from the dialog_yes_no layout. The constructor stores the message
 * and the two button text ids, and onCreate inflates the layout and then calls initViews to fill
 * the text and wire the buttons. Both click handlers call the listener without a null check before
 * dismissing, so setListener must be called before the user can tap either button.
 */
package tech.belnetro.backup.backupRestore.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tech.belnetro.backup.R;
import tech.belnetro.backup.generals.customView.CustomTextView;

public class ConfirmDialog extends Dialog {

	String message;

	private final Context context;

	CustomTextView messageView;

	CustomTextView tryAgainView;
	CustomTextView cancelView;
	/**
	 * These defaults never show, because the only constructor overwrites both ids.
	 */
	private int yesTextId = R.string.yesPersian;

	private int noTextId = R.string.noPersian;

	int messageResId;

	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

	public ConfirmListener listener;

	public ConfirmDialog(Context context, String message, int yesTextId, int noTextId) {
		super(context, R.style.Theme_Dialog);
		this.message = message;
		this.context = context;
		this.yesTextId = yesTextId;
		this.noTextId = noTextId;

	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_yes_no);
		initViews();
	}

	private void initViews() {
		messageView = findViewById(R.id.txtMessage);
		messageView.setLineSpacing(1.5f, 1.5f);

		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setText(messageResId);
		}
		
		tryAgainView = findViewById(R.id.txtTryAgain);
		tryAgainView.setText(yesTextId);
		tryAgainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The listener runs before dismiss, so it still sees the dialog showing.
				listener.onConfirm();
				dismiss();

			}
		});

		cancelView = findViewById(R.id.txtCancel);
		cancelView.setText(noTextId);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listener.onCancel();
				dismiss();

			}
		});
	}
}
