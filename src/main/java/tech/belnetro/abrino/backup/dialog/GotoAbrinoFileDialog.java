/*
 * Shows a prompt whose action button either opens the app with package tech.belnetro.abrino.sync
 * or opens a download page. onCreate binds the views with ButterKnife and picks the button label
 * and description text from the install check. The click handler runs the check again, so it acts
 * on the install state at the time of the click.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.backup.R;

/**
 * If the package "tech.belnetro.abrino.sync" is installed, the action button opens it. Otherwise the
 * button opens the download URL.
 */
public class GotoAbrinoFileDialog extends Dialog {
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.txtAction)
    TextView txtAction;
    @BindView(R.id.txtCancel)
    TextView txtCancel;
    /**
     * Kept so the download URL string can be read; the other calls use getContext().
     */
    Context context;

    public GotoAbrinoFileDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_go_to_backup);
        ButterKnife.bind(this);
        if (isAppInstalled("tech.belnetro.abrino.sync")) {
            txtAction.setText(R.string.open_abrinoFile);
        } else {
            txtAction.setText(R.string.download);
            // Adds a second line to the description from the layout, joined with a newline, when
            // the app is missing.
            txtDescription.setText(txtDescription.getText() + "\n" + getContext().getString(R.string.downloadnow));
        }

        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again because the app may have been installed or removed after the label
                // was chosen in onCreate.
                if (isAppInstalled("tech.belnetro.abrino.sync")) {
                    // getLaunchIntentForPackage returns the package's launcher entry point, so the
                    // app opens on its main screen.
                    Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("tech.belnetro.abrino.sync");
                    getContext().startActivity(launchIntent);
                    dismiss();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.abrinoFile_download_url)));
                    // FLAG_ACTIVITY_CLEAR_TOP is added to the view intent before it starts the
                    // activity that opens the download URL.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(i);
                    dismiss();
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the line after the call means the package is installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
