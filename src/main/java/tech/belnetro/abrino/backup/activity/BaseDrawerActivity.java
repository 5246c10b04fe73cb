/*
 * Extends the base screen with a side drawer whose items open other screens, share an invite, rate
 * the app or show a dialog about switching apps. Setting the layout also wires the toolbar and the
 * drawer, so subclasses only call setContentView. The upgrade item depends on the account status.
 * The first tap in a visible session calls checkAccountStatus, which calls
 * BackupManager.startBackup and marks accountLoaded when the callback reports the status. Later
 * taps read the stored gold flag instead, and navigateAfterStatus then picks the next screen or,
 * for MainActivity, a backup step. A logout result from the settings screen stops alarms, clears
 * the session and caches, and closes this screen.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import tech.belnetro.abrino.backup.BackupManager;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.dialog.GotoAbrinoFileDialog;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.services.ClearCacheService;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.scs_sdk.account.SessionManager;

public class BaseDrawerActivity extends BaseActivity {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView menuButton;
    TextView usernameView;
    GotoAbrinoFileDialog gotoAbrinoDialog;
    /**
     * True once a status answer has arrived while this screen is visible.
     */
    public boolean accountLoaded = false;

    @Override
    public void setContentView(int layoutResID) {
        // initViews and initDrawer run after every layout change, so the layout must contain the
        // toolbar, the title and every drawer view looked up below. If one is missing,
        // findViewById returns null and the listener setup throws.
        super.setContentView(layoutResID);
        initViews();
        initDrawer();
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Each item gets its own listener instance, but they all share one dispatch by view id in
        // DrawerItemClickListener.
        findViewById(R.id.linNotifications).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linUpgradPlan).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linPrivacyPolicy).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linPreferece).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linInviteFriends).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linAboutUs).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linAskQuestion).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linFaq).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linSetting).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.linSwitchToAbrinoFile).setOnClickListener(new DrawerItemClickListener());
        findViewById(R.id.lineRateUs).setOnClickListener(new DrawerItemClickListener());

        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts only when the default locale reads left to right; with a
                // right-to-left locale a tap does nothing.
                if (!isRtl()) {
                    if (drawerLayout.isDrawerOpen(Gravity.END))
                        drawerLayout.closeDrawer(Gravity.END);
                    else
                        drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
        usernameView = (TextView) findViewById(R.id.txtUsername);
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.getStartIntent(BaseDrawerActivity.this));
            }
        });
    }

    /**
     * Called from the base class when the account load succeeds; setContentView must already have
     * set usernameView.
     */
    public void setUsername(String userName) {
        usernameView.setText(userName);
    }

    /**
     * Needs a network connection; without one, only a toast appears. A non-cancelable progress
     * dialog stays up until the callback. onFinished sets accountLoaded and passes the negated
     * status on as isGold, while onError only shows a toast and leaves accountLoaded false. With
     * backup true, this screen must be a MainActivity, because navigateAfterStatus casts to it.
     */
    public void checkAccountStatus(final boolean backup) {
        Calendar lastUserUpdate = Calendar.getInstance();
        lastUserUpdate.setTimeInMillis(BackupPreferences.getInstance(this).getLastGetUserStateDate());
        if (NetworkUtils.isConnected()) {
            final ProgressDialog gettingDialog = new ProgressDialog(this);
            gettingDialog.setCancelable(false);
            gettingDialog.setMessage(getString(R.string.getInfoWait));
            gettingDialog.show();
            BackupManager.startBackup(this, new BackupManager.BackupCallback() {
                @Override
                public void onFinished(boolean accountStatus) {
                    gettingDialog.dismiss();
                    accountLoaded = true;
                    navigateAfterStatus(!accountStatus, backup);
                    // A drawer screen other than MainActivity closes once its dialog is gone.
                    if (!backup && !(BaseDrawerActivity.this instanceof MainActivity))
                        finish();
                }

                @Override
                public void onError(int errorCode) {
                    gettingDialog.dismiss();
                    ToastUtils.showToast(BaseDrawerActivity.this, getString(R.string
                            .canNotGetUserStatus));
                }
            });
        } else
            ToastUtils.showToast(this, getString(R.string.internet_connection_toast));
    }

    /**
     * isGold is true when the account is not gold, because every caller passes either the negated
     * status or the negated stored gold flag. Example: a gold account with backup false gives
     * isGold false and opens ActivePremiumAccountActivity, while a non-gold one opens
     * PremiumAccountActivationActivity. With backup true, the choice goes to MainActivity: a buy
     * dialog, a confirmation if the preference asks for one, or the backup itself.
     */
    public void navigateAfterStatus(boolean isGold, boolean backup) {
        if (isGold) {
            if (backup)
                ((MainActivity) this).showBuyGoldDialog(false, getString(R.string.messageBeforeCreateBackupFile));
            else {
                Intent intent = new Intent(BaseDrawerActivity.this, PremiumAccountActivationActivity.class);
                startActivity(intent);
            }
        } else {
            if (backup) {
                if (BackupPreferences.getInstance(BaseDrawerActivity.this).isConfirmationBeforeBackup())
                    ((MainActivity) this).showBackupConfirmation();
                else
                    ((MainActivity) this).startBackup();
            } else {
                Intent intent = new Intent(BaseDrawerActivity.this, ActivePremiumAccountActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the mark makes the next upgrade tap, after this screen has been stopped, fetch
        // the status again.
        accountLoaded = false;
    }

    private class DrawerItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.linNotifications) {
                startActivity(new Intent(BaseDrawerActivity.this, NotificationActivity.class));
                // Drawer screens other than MainActivity close after opening the new screen; the
                // question and FAQ items follow the same rule.
                if (!(BaseDrawerActivity.this instanceof MainActivity))
                    finish();
            } else if (id == R.id.linUpgradPlan) {
                // Once loaded, the status stored in preferences is used without another request.
                // Otherwise the screen closes when the request's answer has been handled.
                if (!accountLoaded)
                    checkAccountStatus(false);
                else {
                    navigateAfterStatus(!BackupPreferences.getInstance(BaseDrawerActivity.this).isUserAccountGold(), false);
                    if (!(BaseDrawerActivity.this instanceof MainActivity))
                        finish();
                }
            } else if (id == R.id.linInviteFriends) {
                // Offers the invite text to any app that accepts plain-text shares.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.side_menu_invite_friends));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.side_menu_invite_friends_text));
                startActivity(share);
            } else if (id == R.id.linPrivacyPolicy) {
                startActivity(new Intent(BaseDrawerActivity.this, PrivacyPolicyActivity.class));
            } else if (id == R.id.linAskQuestion) {
                startActivity(new Intent(BaseDrawerActivity.this, AskQuestionActivity.class));
                if (!(BaseDrawerActivity.this instanceof MainActivity))
                    finish();
            } else if (id == R.id.linFaq) {
                startActivity(new Intent(BaseDrawerActivity.this, FaqActivity.class));
                if (!(BaseDrawerActivity.this instanceof MainActivity))
                    finish();
            } else if (id == R.id.linSetting) {
                // the settings screen reports a logout through onActivityResult, so this screen
                // stays open under it to receive that result
                startActivityForResult(new Intent(BaseDrawerActivity.this, SettingActivity.class), 2001);
            } else if (id == R.id.linSwitchToAbrinoFile) {
                if (gotoAbrinoDialog == null)
                    gotoAbrinoDialog = new GotoAbrinoFileDialog(BaseDrawerActivity.this);
                gotoAbrinoDialog.show();
            } else if (id == R.id.lineRateUs) {
                try {
                    // Opens the app store entry through a store-specific URI scheme and package.
                    // If that package is missing, startActivity throws, and the catch keeps the
                    // tap from crashing the screen.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + "tech.belnetro.abrino.backup"));
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            // Runs for every item, including ids with no branch of their own. closeDrawer throws
            // IllegalArgumentException when there is no drawer at the given edge, so a drawer
            // placed at the start edge is closed by the fallback.
            try {
                drawerLayout.closeDrawer(Gravity.END);
            } catch (Exception e) {
                drawerLayout.closeDrawer(Gravity.START);
            }

        }
    }

    public static boolean isRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    public static boolean isRtlLocale(final Locale locale) {
        // Reads the first character of the locale's display name, which is shown in the default
        // language, and checks its Unicode direction. Example: a Persian locale's name starts with
        // an Arabic-script letter, which gives RIGHT_TO_LEFT_ARABIC and true; "English" starts
        // with a left-to-right letter and gives false. An empty display name, as for the root
        // locale, makes charAt throw.
        int dir = Character.getDirectionality(locale.getDisplayName().charAt(0));

        return dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1003 from the settings screen, opened with request code 2001, means a logout; the
        // super call has already handled the passcode request code. Any other result is ignored
        // here.
        if (requestCode == 2001 && resultCode == 1003) {
            PeriodicBackupAlarms.cancelCacheClearing(BaseDrawerActivity.this);
            // Auto backup is switched off and both alarms are cancelled. Then the session ends,
            // the cache service starts and the token-registered flag is cleared before this screen
            // closes.
            BackupPreferences.getInstance(getApplicationContext()).setAutoBackup(false);
            PeriodicBackupAlarms.cancelBackupAlarm(BaseDrawerActivity.this);
            SessionManager.logout(this);
            Intent intent = new Intent(BaseDrawerActivity.this, ClearCacheService.class);
            startService(intent);
            BackupPreferences.getInstance(this).setRegisterToken(false);
            finish();
        }
    }
}
