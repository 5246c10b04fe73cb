/*
 * Shows a splash layout for two seconds and then chooses where to go. On first launch it deletes
 * three log files and opens the introduction. Otherwise it starts the install-request service and
 * registers with the server through AccountRegistrar, with this activity as listener. The server
 * reply then decides the outcome: an update dialog, a blocked-user dialog, a trip to the login
 * page, closing, or openNextScreen. openNextScreen goes to MainActivity, or to the passcode check,
 * whose OK result also leads to MainActivity.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.backup.generals.services.AppInstallRequestSenderService;
import tech.belnetro.scs_sdk.account.SessionManager;
import tech.belnetro.scs_sdk.account.activities.LoginPage;

public class SplashActivity extends AppCompatActivity implements AccountRegistrar.AccountListener {

	/**
	 * Holds the delayed start so onDestroy can remove it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		try {

			// Lifts the main-thread StrictMode policy so disk and network calls made on the UI
			// thread are not flagged.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
						.build();
				StrictMode.setThreadPolicy(policy);
			}
			handler = new Handler();
			// Runs the routing logic after a 2000 ms delay.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!BackupPreferences.getInstance(SplashActivity.this).isUserSeeHelpPage()) {
						// First launch: remove old log files before showing the introduction
						try {
							File logFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/abrinoBackup/log/log.txt");
							logFile.delete();
							File periodicContactLogFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/abrinoBackup/log/periodicBackupContact.txt");
							periodicContactLogFile.delete();
							File periodicLogFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/abrinoBackup/log/periodicBackup.txt");
							periodicLogFile.delete();
						} catch (Exception e) {
						}
						Intent mainIntent = new Intent(SplashActivity.this, IntroductionPageActivity.class);
						SplashActivity.this.startActivity(mainIntent);
						finish();

					} else {
						// Returning user: the service is started before the update check. An
						// exception from either is swallowed, which leaves the splash showing.
						try {
							startService(new Intent(SplashActivity.this,
									AppInstallRequestSenderService.class));
							checkForUpdate();
						} catch (Exception ignored) {
						}
					}

				}
			}, 2000);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the splash within the two seconds drops the pending start, so no screen opens later.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// The service starts only if the first result is a grant. The update check runs either
		// way.
		if (requestCode == 1000 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(SplashActivity.this, AppInstallRequestSenderService.class));

		}
		checkForUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		try {
			// Request code 1000 here is the passcode check started by openNextScreen. Any result
			// other than OK closes the app.
			if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {

				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(mainIntent);
				finish();

			} else {
				finish();

			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * A forced update offers Update and Close. An optional update offers Update and Later.
	 */
	private void showUpdateDialog(boolean force) {

		final MessageYesNoDialog dialog;
		if (force) {

			dialog = new MessageYesNoDialog(this, BackupPreferences.getInstance(this).getUpdateMessage(true),
					R.string.updateApp, R.string.close);
		} else {

			dialog = new MessageYesNoDialog(this, BackupPreferences.getInstance(this).getUpdateMessage(false),
					R.string.updateApp, R.string.later);
		}

		dialog.setListener(new MessageYesNoDialog.YesNoListener() {

			@Override
			public void onYes() {

				// The link is read from preferences keyed by version code, not taken from the
				// callback argument.
				String downloadLink = BackupPreferences.getInstance(SplashActivity.this).getDownloadLink(
						DeviceIdProvider.getVersionCode(SplashActivity.this) + "");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadLink));
				startActivity(intent);
				dialog.dismiss();
				finish();
			}

			@Override
			public void onNo() {

				dialog.dismiss();
				// Closing a forced update closes the app, while Later continues to the next
				// screen.
				if (force) {
					finish();
				} else {

					openNextScreen();

				}
			}
		});
		// The dialog is not shown if the activity is already finishing.
		if (!isFinishing()) {
			dialog.show();

		}

	}

	/**
	 * With no passcode set, MainActivity opens at once. Otherwise the passcode check runs under
	 * request code 1000.
	 */
	private void openNextScreen() {
		if (!BackupPreferences.getInstance(this).isPasscodeOn()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();

		} else {

			Intent intent = new Intent(this, CheckPasscodeActivity.class);
			startActivityForResult(intent, 1000);

		}

	}

	/**
	 * Registration replies through onSuccess or onError on this activity.
	 */
	public void checkForUpdate() {

		AccountRegistrar registerInServer = new AccountRegistrar();
		registerInServer.start(this, false, true, AppConstants.apiConfig, this);

	}

	@Override
	public void onSuccess(String userName, String sessionToken) {

		// A null or empty download link for the current version code continues to the next screen.
		// Otherwise the update dialog opens, forced if the version is flagged for a forced update.
		if (BackupPreferences.getInstance(SplashActivity.this).getDownloadLink(
				DeviceIdProvider.getVersionCode(this) + "") == null
				|| BackupPreferences.getInstance(SplashActivity.this).getDownloadLink(
				DeviceIdProvider.getVersionCode(this) + "").length() <= 0) {
			openNextScreen();
		} else {

			showUpdateDialog(BackupPreferences.getInstance(SplashActivity.this)
					.isForceUpdateForVersion(DeviceIdProvider.getVersionCode(SplashActivity.this) + ""));

		}

	}

	@Override
	public void onError(Exception e) {

		// A null or non-numeric message fails parsing and leaves 0, which counts as no specific
		// error and continues to the next screen.
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(e.getMessage());
		} catch (Exception ignored) {
		}
		if (errorCode != 0) {

			// -8 forces an update, -6 shows the blocked dialog, -9 closes, and -7 shows its
			// message and continues.
			if (errorCode == -8) {
				showUpdateDialog(true);

			} else if (errorCode == -6) {
				showUserBlockedDialog();
			} else if (errorCode == -9) {

				finish();

			} else if (errorCode == -7) {
				Toast.makeText(this, ResultMessages.messageForCode(errorCode), Toast.LENGTH_SHORT).show();
				openNextScreen();
			} else {
				// Any other nonzero code, such as -3, shows its message, logs out, and opens the
				// login page.
				ToastUtils.showToast(this, ResultMessages.messageForCode(errorCode));
				SessionManager.logout(SplashActivity.this);

				Intent intent = new Intent(this, LoginPage.class);
				// NEW_TASK and CLEAR_TOP together start the login page afresh and clear activities
				// above it, and finish() then removes the splash.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}

		} else {
			openNextScreen();
		}
	}

	/**
	 * Confirming the blocked message closes the app. The dialog is skipped if the activity is
	 * finishing.
	 */
	private void showUserBlockedDialog() {

		final MessageDialog dialog = new MessageDialog(this, getString(R.string.userIsBlock));
		dialog.setOnOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				finish();

			}
		});
		if (!isFinishing()) {
			dialog.show();

		}

	}

}
