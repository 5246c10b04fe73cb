/*
 * Base screen for the app's activities: it wires a shared toolbar with a back button and a title,
 * loads the signed-in account when created, and checks for a passcode when a screen comes back.
 * The static flag MyApplication.isEnabled ties the lifecycle methods together. onStop raises it,
 * back navigation and a passed check lower it, and onRestart reads it to decide whether to open
 * CheckPasscodeActivity with request code 1000. The account load stores the session token and user
 * name. Its error codes choose between an update dialog, a blocked-user dialog, closing the screen
 * or a toast.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.scs_sdk.account.SessionManager;

public class BaseActivity extends AppCompatActivity {
    Toolbar toolbar;
    CustomTextView titleView;
    ImageView backButton;
    /**
     * This field and userName stay null until the account listener's onSuccess runs.
     */
    protected String sessionToken;
    protected String userName;

    static {
        // Runs once, when the class loads, so AppCompat can inflate vector drawables referenced
        // from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the account load on every creation; subclasses such as FaqActivity set their
        // layout only after this returns.
        loadUserInfo();
    }

    /**
     * Expects the current layout to contain the toolbar and title views, while the back button is
     * optional and checked for null. Must run after setContentView and before setTitle or
     * setTitleText, which use titleView.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more);
        toolbar.setOverflowIcon(drawable);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar is not null here; its own title is
        // hidden and titleView shows the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton = (ImageView) findViewById(R.id.imgBack);
        if (backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lowers the flag before finishing, so the screen uncovered underneath skips
                    // the passcode check in its onRestart; PassCodeActivity leaves the flag as it
                    // is.
                    if (!(BaseActivity.this instanceof PassCodeActivity)) {
                        MyApplication.isEnabled = false;
                    }
                    finish();
                }
            });
        titleView = (CustomTextView) findViewById(R.id.title);
    }

    @Override
    public void setTitle(int titleId) {
        // titleView is null until initViews has run.
        titleView.setText(titleId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }


    @Override
    protected void onResume() {
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        MyApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // The check opens only when this is not the check screen itself, the passcode setting is
        // on, and an earlier onStop raised the flag. Example: after the user leaves the app from
        // this screen, onStop sets the flag true, so coming back runs this branch.
        if (!(this instanceof CheckPasscodeActivity) && BackupPreferences.getInstance(this).isPasscodeOn() && MyApplication.isEnabled) {
            Intent intent = new Intent(this, CheckPasscodeActivity.class);
            // request code of the passcode check, handled in onActivityResult
            startActivityForResult(intent, 1000);
            MyApplication.isEnabled = false;
        } else {
            MyApplication.isEnabled = false;
        }
        super.onRestart();
    }

    private void loadUserInfo() {
        // Asks AccountRegistrar for the account with the shared API config and handles the answer
        // in the listener below.
        AccountRegistrar accountRegistrar = new AccountRegistrar();
        accountRegistrar.start(BaseActivity.this, true, false, AppConstants.apiConfig,
                new AccountRegistrar.AccountListener() {
                    @Override
                    public void onSuccess(String userName, String sessionToken) {
                        BaseActivity.this.sessionToken = sessionToken;
                        BaseActivity.this.userName = userName;
                        // Only drawer screens have a user name view to fill.
                        if (BaseActivity.this instanceof BaseDrawerActivity)
                            ((BaseDrawerActivity) BaseActivity.this).setUsername(userName);
                        // Looks up a forced-update mark keyed by the installed version code as a
                        // string, e.g. version 42 becomes the key "42"; if it is marked, the
                        // update dialog opens with needRestart true.
                        boolean isForceUpdate = BackupPreferences.getInstance(BaseActivity.this).isForceUpdateForVersion(DeviceIdProvider.getVersionCode(BaseActivity.this) + "");
                        if (isForceUpdate)
                            showUpdateDialog(true);
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Error codes arrive as the exception's message text. A message such as
                        // "-6" parses to -6 and opens the blocked dialog; a null or non-numeric
                        // message fails the parse, leaves 0 and gets the generic error toast.
                        int errorCode = 0;
                        try {
                            errorCode = Integer.parseInt(ex.getMessage());
                        } catch (Exception e) {
                        }
                        if (errorCode != 0) {
                            // -8 asks for an update, -6 means a blocked user and -9 only closes
                            // the screen; ResultMessages turns any other nonzero code into text.
                            if (errorCode == -8) {
                                showUpdateDialog(true);
                            } else if (errorCode == -6) {
                                showBlockedDialog();
                            } else if (errorCode == -9) {
                                finish();
                            } else
                                ToastUtils.showToast(BaseActivity.this, ResultMessages.messageForCode(errorCode));
                        } else {
                            ToastUtils.showToast(BaseActivity.this, getString(R.string.errorWhenGetInfo));
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving any screen except the check screen raises the flag, which the next onRestart
        // reads.
        if (!(BaseActivity.this instanceof CheckPasscodeActivity))
            MyApplication.isEnabled = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A passed check clears the flag, so coming back from the check screen does not launch it
        // again; a check left without the passcode closes the screen.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            MyApplication.isEnabled = false;
        } else if (requestCode == 1000) {
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        // As with the toolbar back button, going back lowers the flag so the previous screen's
        // onRestart skips the check.
        if (!(this instanceof PassCodeActivity)) {
            MyApplication.isEnabled = false;
        }
        super.onBackPressed();
    }

    /**
     * The message is the stored update text, then the platform line separator, then the download
     * link for the current version code. Yes opens the link in whatever app handles ACTION_VIEW
     * and closes this screen. No closes it only when needRestart is true, and cancelling the
     * dialog always closes it. Both callers here pass true.
     */
    public void showUpdateDialog(final boolean needRestart) {
        final MessageYesNoDialog dialog = new MessageYesNoDialog(this, BackupPreferences
                .getInstance(this).getUpdateMessage(needRestart) + System.getProperty(
                "line.separator")
                + BackupPreferences.getInstance(this).getDownloadLink(DeviceIdProvider
                .getVersionCode(BaseActivity.this) + ""), R.string.updateApp, R.string.cancel);
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                String updateLink = BackupPreferences.getInstance(BaseActivity.this)
                        .getDownloadLink(DeviceIdProvider.getVersionCode(BaseActivity.this) + "");
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(updateLink));
                startActivity(browse);
                dialog.dismiss();
                finish();
            }

            @Override
            public void onNo() {
                dialog.dismiss();
                if (needRestart) {
                    finish();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    public void showBlockedDialog() {
        // Confirming the blocked-user message closes this screen.
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.userIsBlock));
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    public void showToast(String message) {
        ToastUtils.showToast(getApplicationContext(), message);
    }

    public void signOutAccount() {
        SessionManager.logout(this);
    }
}
