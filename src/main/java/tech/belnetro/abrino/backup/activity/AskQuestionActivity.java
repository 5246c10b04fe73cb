/*
 * Sends the question and subject the user typed to the server. A click on the send button
 * validates both fields, checks the network, shows a non-cancelable dialog and posts the request.
 * On result code 1 the app shows a success toast, closes the screen and sets
 * MyApplication.isEnabled to false. Code -8 records a forced update, -6 clears the registered
 * token and shows the blocked dialog, and any other code shows the server's message. A failed call
 * closes the screen after a toast, while a null body keeps it open.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.AskQuestionActivityView;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.api.UpdateResponse;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class AskQuestionActivity extends AskQuestionActivityView implements View.OnClickListener {

    /**
     * A new dialog is made on each valid send, and the callback dismisses the most recent one.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSendClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The catch covers only exceptions thrown while the request is built and enqueued.
        // Callback code runs later and is not covered by it.
        try {
            if (validateFields()) {
                if (NetworkUtils.isConnected()) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.getInfoWait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Argument order is user name, session token, API key, question, subject, then
                    // this device's ID. The question comes before the subject.
                    ApiClient.getInstance().sendEmail(userName, sessionToken, AppConstants.apiKey, getQuestion(), getSubject(),
                            BackupPreferences.getInstance(this).getDeviceId(), new Callback<UpdateResponse>() {
                                @Override
                                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                                    progressDialog.dismiss();
                                    if (response.body() == null) {
                                        ToastUtils.showToast(AskQuestionActivity.this, getString(R.string.askQstn_fail));
                                    } else if (response.body().getResultCode() == 1) {
                                        ToastUtils.showToast(AskQuestionActivity.this, getString(R.string.questionAddSuccess));
                                        finish();
                                        // finish() does not return early from this method, so the
                                        // flag is still cleared after the close is requested.
                                        MyApplication.isEnabled = false;
                                    } else if (response.body().getResultCode() == -8) {
                                        // Preferences are reached through the application context
                                        // here, unlike the activity context used in the session
                                        // screen.
                                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveForceUpdate(true, "" + DeviceIdProvider.getVersionCode(MyApplication.getInstance().getApplicationContext()));
                                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getData().getUpdateMessage());
                                        if (response.body().getData().getDownloadLink() != null) {
                                            BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadInfo(response.body().getData().getDownloadLink(), "" + DeviceIdProvider.getVersionCode(MyApplication.getInstance().getApplicationContext()));
                                        }
                                        showUpdateDialog(true);
                                    } else if (response.body().getResultCode() == -6) {
                                        BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setRegisterToken(false);
                                        showBlockedDialog();
                                    } else {
                                        ToastUtils.showToast(AskQuestionActivity.this, response.body().getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                                    // A failed call closes the screen, so the typed text is lost.
                                    // A null body only shows a toast and leaves the form open.
                                    progressDialog.dismiss();
                                    ToastUtils.showToast(AskQuestionActivity.this, getString(R.string.askQstn_fail));
                                    finish();
                                }
                            });

                } else
                    ToastUtils.showToast(this, getString(R.string.internet_connection_toast));

            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.askQstn_fail, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Both the subject and the question must be non-empty. The getters trim them, so text made
     * only of spaces counts as empty.
     */
    private boolean validateFields() {
        boolean valid = false;
        // Example: subject "Backup" with question "   " trims to an empty question, so the
        // fill-all-fields toast appears and false is returned.
        if (getSubject().equals("") || getQuestion().equals("")) {
            ToastUtils.showToast(this, getString(R.string.fillAllField));

        } else {
            valid = true;
        }
        return valid;
    }
}
