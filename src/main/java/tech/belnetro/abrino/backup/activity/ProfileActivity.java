/*
 * Shows the signed-in user's account profile: when a profile has been stored before,
 * BackupPreferences data is drawn first and a network fetch then refreshes it. fetchProfile
 * registers the account through AccountRegistrar and then asks ApiClient for account info. It
 * saves the returned UserProfile, marks the profile as fetched and calls loadUserInfo to redraw.
 * loadUserInfo reads from preferences rather than from the response, so the save must come before
 * it. The showProgress flag separates a visible load (progress bar, retry row, toasts) from a
 * quiet background refresh.
 */
package tech.belnetro.abrino.backup.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.TimeZone;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.dialog.DialogChangeProfile;
import tech.belnetro.abrino.backup.support.ErrorHandler;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.backupRestore.util.ToastUtil;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;
import tech.belnetro.scs_sdk.network.ApiClient;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class ProfileActivity extends BaseActivity {


    @BindView(R.id.coordinateLayout_person)
    CoordinatorLayout coordinatorLayoutPerson;
    @BindView(R.id.rel_person)
    RelativeLayout relPerson;
    @BindView(R.id.fab_edit_profile)
    FloatingActionButton fabViewProfile;
    @BindView(R.id.txtUserName)
    TextView txtUsername;
    @BindView(R.id.lin_user_info)
    LinearLayout linUserInfo;
    @BindView(R.id.txtNameFamily)
    TextView txtNameFamily;
    @BindView(R.id.txtEmail)
    TextView txtEmail;
    @BindView(R.id.txtSex)
    TextView txtSex;
    @BindView(R.id.txtAccountType)
    TextView txtAccountStatus;
    @BindView(R.id.txtStartTime)
    TextView txtStartTime;
    @BindView(R.id.txtEndTime)
    TextView txtEndTime;
    @BindView(R.id.txtStorageUsage)
    TextView txtStorageUsage;
    @BindView(R.id.lin_try_again)
    LinearLayout linTryAgain;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.linContent)
    LinearLayout linContent;

    /**
     * Last profile read from preferences by loadUserInfo; the edit dialog receives this same
     * instance.
     */
    UserProfile userProfile;

    /**
     * Builds the explicit intent used to open this screen; it carries no extras.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Views must be bound before initViews and before any annotated field is touched, or those
        // fields are still null.
        ButterKnife.bind(ProfileActivity.this);
        initViews();
        setTitle(R.string.profile);
        // Shows the inherited userName at once; loadUserInfo may later replace it with the profile
        // phone or hide it.
        txtUsername.setText(userName);

        // With a cached profile, the stored data is drawn immediately and refreshed quietly, with
        // no spinner and no retry row. Without one, the content stays hidden until the first fetch
        // succeeds, with full progress feedback.
        if (BackupPreferences.getInstance(this).isGetProfile()) {
            loadUserInfo();
            fetchProfile(false);
        } else {
            linContent.setVisibility(View.GONE);
            fetchProfile(true);
        }

        // The retry row reruns a visible fetch; it only becomes visible after a visible fetch
        // failed or found no connection.
        linTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchProfile(true);
            }
        });
    }

    /**
     * Fills every profile view from the copy stored in BackupPreferences and rewires the edit
     * button. It runs after each successful fetch and after the edit dialog closes, so it must
     * stay safe to repeat.
     */
    private void loadUserInfo() {
        linContent.setVisibility(View.VISIBLE);
        userProfile = BackupPreferences.getInstance(this).getProfile();
        // An empty email or phone hides its row rather than showing a blank line.
        if (userProfile.getEmail().length() > 0) {
            txtEmail.setText(userProfile.getEmail());
            txtEmail.setVisibility(View.VISIBLE);
        } else {
            txtEmail.setVisibility(View.GONE);
        }

        if (userProfile.getPhone().length() > 0) {
            txtUsername.setText(userProfile.getPhone());
            txtUsername.setVisibility(View.VISIBLE);
        } else {
            txtUsername.setVisibility(View.GONE);
        }

        // A missing plan description renders as the label followed by " : -".
        if (userProfile.getPlanDescription().length() > 0) {
            txtAccountStatus.setText(getString(R.string.accountType) + " : " + userProfile.getPlanDescription());
        } else
            txtAccountStatus.setText(getString(R.string.accountType) + " : -");

        // Accounts whose level, trimmed and lowercased, equals basic hide both date rows. For
        // example " Basic " matches, while an empty level falls through to the date branch.
        if (userProfile.getAccountLevel().length() > 0 && userProfile.getAccountLevel().trim().toLowerCase().equals("basic")) {
            txtStartTime.setVisibility(View.GONE);
            txtEndTime.setVisibility(View.GONE);
        } else {
            // A start time of zero or less counts as absent and shows a dash. Otherwise the
            // millisecond value is read in the Asia/Tehran zone and passed through
            // CalendarConverter.toPersian. The result is shown as year/month/day with no zero
            // padding.
            if (userProfile.getStartTime() > 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));

                calendar.setTimeInMillis(userProfile.getStartTime());
                CalendarWrapper calendarWrapper = new CalendarWrapper(calendar);
                PersianDate persianDate = CalendarConverter.toPersian(calendarWrapper);
                txtStartTime.setText(getString(R.string.startTime) + " : " + persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay());
            } else
                txtStartTime.setText(getString(R.string.startTime) + " : -");

            // Same conversion as the start date, applied to the end time.
            if (userProfile.getEndTime() > 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));

                calendar.setTimeInMillis(userProfile.getEndTime());
                CalendarWrapper calendarWrapper = new CalendarWrapper(calendar);
                PersianDate persianDate = CalendarConverter.toPersian(calendarWrapper);
                txtEndTime.setText(getString(R.string.endTime) + " : " + persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay());
            } else
                txtEndTime.setText(getString(R.string.endTime) + " : -");
        }
        // Used space is printed as a plain number with a percent sign, e.g. 42 gives the label
        // followed by " : 42%".
        txtStorageUsage.setText(getString(R.string.storage_usage) + " : " + userProfile.getUsedSpacePercent() + "%");
        // The gender row is always blanked; gender only appears as the prefix of the name line.
        txtSex.setText("");
        int gender;
        // Any value other than FEMALE picks the male string.
        if (userProfile.getGender().equals(UserProfile.Gender.FEMALE)) {
            gender = R.string.female;
        } else
            gender = R.string.male;

        // The name row is shown only when a first name exists; it reads gender, first name and
        // last name separated by spaces.
        if (userProfile.getFirstName().length() > 0) {
            txtNameFamily.setText(getString(gender) + " " + userProfile.getFirstName() + " " + userProfile.getLastName());
            txtNameFamily.setVisibility(View.VISIBLE);
        } else
            txtNameFamily.setVisibility(View.GONE);

        // The listener is replaced on each call, so repeated loads keep a single listener. Closing
        // the edit dialog by any route redraws the screen from preferences.
        fabViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogChangeProfile dialogEditProfile = new DialogChangeProfile(ProfileActivity.this, userProfile);
                dialogEditProfile.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        loadUserInfo();
                    }
                });
                dialogEditProfile.show();
            }
        });

        // Sizing runs last so it measures the header after its text has been set.
        adjustCoordinatorHeight();
    }

    /**
     * Sizes the coordinator so the floating button overhangs the header by half its height. For
     * example, a 300 px header and a 56 px button give 300 + 28 = 328 px, and odd button heights
     * round down through integer division. It assumes the coordinator sits in a LinearLayout. Any
     * failure, such as a cast error, is swallowed and leaves the old height.
     */
    private void adjustCoordinatorHeight() {
        try {
            // The FAB may not be measured yet; wait for its layout pass before sizing.
            if (fabViewProfile.getHeight() == 0) {
                // Posting defers the work until after the pending layout pass, when both heights
                // are known.
                fabViewProfile.post(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coordinatorLayoutPerson.getLayoutParams();
                        lp.height = relPerson.getHeight() + fabViewProfile.getHeight() / 2;
                        coordinatorLayoutPerson.setLayoutParams(lp);
                    }
                });
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coordinatorLayoutPerson.getLayoutParams();
                lp.height = relPerson.getHeight() + fabViewProfile.getHeight() / 2;
                coordinatorLayoutPerson.setLayoutParams(lp);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests the profile from the server and, on success, stores it and redraws. With no
     * connection, a visible fetch shows the retry row and a toast, while a quiet one does nothing.
     */
    public void fetchProfile(final boolean showProgress) {
        if (NetworkUtils.isConnected()) {
            if (showProgress) {
                // Hides the retry row while loading so the spinner and the retry row are never
                // both visible.
                progressBar.setVisibility(View.VISIBLE);
                linTryAgain.setVisibility(View.GONE);
            }
                AccountRegistrar accountRegistrar = new AccountRegistrar();
                // The account has to be registered before account info is requested. The name and
                // token it returns are not used here.
                accountRegistrar.start(this, false, false, AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
                    @Override
                    public void onSuccess(String userName, String sessionToken) {
                        ApiClient client = ApiClient.getInstance(AppConstants.apiConfig);
                        // Progress ticks are ignored; only the final result or error is acted on.
                        client.getAccountInfo(new ProgressCallback() {
                            @Override
                            public void onProgress(long l) {

                            }

                            @Override
                            public void onSuccess(RequestResult<?> requestResult) {

                                if (showProgress)
                                    progressBar.setVisibility(View.GONE);
                                // A null result leaves the current views untouched, and only a
                                // visible fetch reports it.
                                if (requestResult.getResult() != null) {
                                    linContent.setVisibility(View.VISIBLE);
                                    // Save and set the fetched flag before loadUserInfo, which
                                    // reads from preferences; the flag also makes the next launch
                                    // draw cached data first.
                                    UserProfile data = (UserProfile) requestResult.getResult();
                                    BackupPreferences.getInstance(ProfileActivity.this).saveProfile(data);
                                    BackupPreferences.getInstance(ProfileActivity.this).setGetProfile(true);
                                    loadUserInfo();
                                } else {
                                    if (showProgress)
                                        ToastUtil.showToast(getApplicationContext(), getString(R.string.server_not_response));
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                // The numeric code is wrapped in an Exception whose message is
                                // that code, and it is reported for quiet fetches too.
                                ErrorHandler.handleError(new Exception("" + errorCode), ProfileActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // A registration failure is silent during a quiet refresh, leaving the
                        // cached views as they are; a visible fetch swaps the spinner for the
                        // retry row.
                        if (showProgress) {
                            progressBar.setVisibility(View.GONE);
                            linTryAgain.setVisibility(View.VISIBLE);
                            ErrorHandler.handleError(e, ProfileActivity.this);
                        }
                    }
                });
        } else {
            if (showProgress) {
                progressBar.setVisibility(View.GONE);
                linTryAgain.setVisibility(View.VISIBLE);
                ToastUtil.showToast(getApplicationContext(), getString(R.string.check_internet_connection));
            }
        }
    }
}
