/*
 * Edits the user's first name, last name, email and gender, then sends the profile to the server
 * through ApiClient. onCreate binds the views with ButterKnife, fills them from the given
 * UserProfile and sizes the window. The register button runs validateInput and then saveProfile.
 * saveProfile starts the request and keeps its handle in pendingRequest, which the callbacks clear
 * and dismiss cancels while the request is still running.
 */
package tech.belnetro.abrino.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.support.ErrorHandler;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.backupRestore.util.ToastUtil;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.scs_sdk.network.ApiClient;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class DialogChangeProfile extends Dialog {
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.edt_family)
    EditText edtFamily;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.radio_female)
    RadioButton rdbFemale;
    @BindView(R.id.radio_male)
    RadioButton rdbMale;

    UserProfile profile;
    /**
     * Handle of the running update; null when no request is in progress, which tells dismiss there
     * is nothing to cancel.
     */
    ApiClient.RequestHandle pendingRequest;

    public DialogChangeProfile(Context context, UserProfile profile) {
        super(context);
        this.profile = profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.dialog_change_profile);
        ButterKnife.bind(this);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The window takes 90% of each screen dimension; on a 1080 by 1920 display this gives 972
        // by 1728 pixels.
        int screenHeight = (int) (metrics.heightPixels * .9);
        int screenWidth = (int) (metrics.widthPixels * .9);
        getWindow().setLayout(screenWidth, screenHeight);
        edtEmail.setText(profile.getEmail());
        edtFamily.setText(profile.getLastName());
        edtName.setText(profile.getFirstName());
        // A gender that is neither FEMALE nor MALE leaves both radio buttons unchecked.
        rdbFemale.setChecked(profile.getGender().equals(UserProfile.Gender.FEMALE));
        rdbMale.setChecked(profile.getGender().equals(UserProfile.Gender.MALE));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    saveProfile();
                }
            }
        });
    }

    /**
     * Checks the first name and then the last name, and shows a toast only for the first empty
     * field. The email is not checked, so it may be empty.
     */
    private boolean validateInput() {
        boolean valid = false;
        if ((edtName.getText().length() == 0)) {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.enter_first_name));
        } else if ((edtFamily.getText().length() == 0)) {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.enter_last_name));
        } else {
            valid = true;
        }
        return valid;
    }

    private void saveProfile() {
        // Without a connection only a toast is shown; the profile is left unchanged and the dialog
        // stays open.
        if (NetworkUtils.isConnected()) {
            // Hides the button while the request runs, so the user cannot start a second update.
            btnRegister.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The edits are written into the caller's UserProfile object before the server
            // answers, so they remain in that object even if the request fails.
            profile.setEmail(edtEmail.getText().toString());
            profile.setFirstName(edtName.getText().toString());
            profile.setLastName(edtFamily.getText().toString());
            if (rdbFemale.isChecked()) {
                profile.setGender(UserProfile.Gender.FEMALE);
            } else {
                profile.setGender(UserProfile.Gender.MALE);
            }
            pendingRequest = ApiClient.getInstance(AppConstants.apiConfig).updateProfile(profile,
                    new ProgressCallback() {
                        @Override
                        public void onSuccess(RequestResult<?> result) {
                            btnRegister.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Only a successful response is stored locally in BackupPreferences.
                            BackupPreferences.getInstance(getContext()).saveProfile(profile);
                            // Cleared before dismiss so that the overridden dismiss does not
                            // cancel a request that has already finished.
                            pendingRequest = null;
                            dismiss();
                        }

                        @Override
                        public void onProgress(long progress) {

                        }

                        @Override
                        public void onError(int errorCode) {
                            btnRegister.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            pendingRequest = null;
                            // ErrorHandler takes the code as a string, so the int is joined to an
                            // empty string; for example 401 becomes "401".
                            ToastUtil.showToast(getContext(), ErrorHandler.getErrorMessage(errorCode + "", getContext()));
                        }
                    });
        } else {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancel any request still in flight
        if (pendingRequest != null)
            pendingRequest.cancel();
    }
}
