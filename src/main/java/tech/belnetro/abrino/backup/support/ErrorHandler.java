/*
 * Turns an exception whose message is a numeric error code into feedback on a BaseActivity. Most
 * codes show a localized toast, expired-token and missing-account codes also sign the user out,
 * code -6 stores a device-block flag and shows a dialog that closes the activity, and -8 shows an
 * update dialog with a download link. getErrorMessage maps a code string to the same message text
 * with no side effects, but covers fewer codes. Unknown numeric codes fall back to a generic
 * message in both. The two dialog builders read their text and link from BackupPreferences and
 * finish the activity from the dialog listeners.
 */
package tech.belnetro.abrino.backup.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;

public class ErrorHandler {
    public static void handleError(Exception e, final BaseActivity activity) {
        int errorCode;
        try {
            // The exception message is read as the error code, so callers must throw with the code
            // as the message text.
            errorCode = Integer.parseInt(e.getMessage());
        } catch (Exception e_p) {
            // A message that is not an integer, for example plain text, is shown to the user
            // unchanged and no code handling happens.
            activity.showToast(e.getMessage());
            return;
        }
        switch (errorCode) {
            case -1:
                // An expired token ends the session: the user is told, then signed out.
                activity.showToast(activity.getString(R.string.token_expir_login_again));
                activity.signOutAccount();
                break;
            case 123:
                activity.showToast(activity.getString(R.string.error_io_exception));
                break;
            case 131:
                activity.showToast(activity.getString(R.string.error_check_sum_failed));
                break;
            case -8:
                // The true argument makes declining or cancelling the update dialog also finish
                // the activity.
                activity.showDialog(updateAppDialog(activity, true));
                break;
            case -6:
                // The block flag is written to preferences before the dialog is shown, so it
                // persists even if the activity is closed at once.
                markDeviceBlocked(activity);
                activity.showDialog(blockedUserDialog(activity));
                break;
            case -5:
                activity.showToast(activity.getString(R.string.token_expir_login_again));
                activity.signOutAccount();
                break;
            case 125:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            // Codes 125, 404 and 403 all show the same not-found message.
            case 404:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            case 403:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            case 401:
                activity.showToast(activity.getString(R.string.error_account_not_exsis));
                activity.signOutAccount();
                break;
            case 405:
                activity.showToast(activity.getString(R.string.check_internet_connection));
                break;
            case 410:
                activity.showToast(activity.getString(R.string.error_request_cancel));
                break;
            case 413:
                activity.showToast(activity.getString(R.string.error_illegal_arguments));
                break;
            default:
                activity.showToast(activity.getString(R.string.errorWhenGetInfo));
                break;
        }
    }


    /**
     * Returns the message for a code string without touching any activity. A string that does not
     * parse leaves errorCode at 0, which gives the generic message, as do -8, -6, 125 and 403,
     * which this switch does not list.
     */
    public static String getErrorMessage(String errorString, Context context) {
        int errorCode = 0;
        try {
            errorCode = Integer.parseInt(errorString);
        } catch (Exception e) {
        }
        String message;
        switch (errorCode) {
            case -1:
                message = context.getString(R.string.token_expir_login_again);
                break;
            case 123:
                message = context.getString(R.string.error_io_exception);
                break;
            case 131:
                message = context.getString(R.string.error_check_sum_failed);
                break;
            case -5:
                message = context.getString(R.string.token_expir_login_again);
                break;
            case 404:
                message = context.getString(R.string.NOT_FOUND);
                break;
            case 401:
                message = context.getString(R.string.error_account_not_exsis);
                break;
            case 405:
                message = context.getString(R.string.check_internet_connection);
                break;
            case 410:
                message = context.getString(R.string.error_request_cancel);
                break;
            case 413:
                message = context.getString(R.string.error_illegal_arguments);
                break;
            default:
                message = context.getString(R.string.errorWhenGetInfo);
                break;
        }
        return message;
    }

    private static void markDeviceBlocked(BaseActivity activity) {
        BackupPreferences.getInstance(activity).setDeviceBlock(true);
    }

    /**
     * With the no button hidden and cancelling off, the dialog can only be left through yes, and
     * both listener paths finish the activity.
     */
    private static Dialog blockedUserDialog(final Activity activity) {
        final MessageYesNoDialog dialog = new MessageYesNoDialog(activity, activity.getString(R.string.userIsBlock));
        dialog.setNoButtonVisibility(View.INVISIBLE);
        dialog.setCancelable(false);
        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void onNo() {
                activity.finish();
            }

        });
        return dialog;
    }

    /**
     * Message is the update text, a line separator, then the download link for this version code.
     * With forceFinish, declining or cancelling also closes the activity.
     */
    private static Dialog updateAppDialog(final Activity activity, final boolean forceFinish) {

        // The version code is turned into a string to choose the download link that matches the
        // installed build.
        final MessageYesNoDialog dialog = new MessageYesNoDialog(
                activity,
                BackupPreferences.getInstance(activity).getUpdateMessage(forceFinish) + System.getProperty("line.separator") + BackupPreferences.getInstance(activity).getDownloadLink("" + DeviceIdProvider.getVersionCode(activity)),
                R.string.updateApp,
                R.string.cancel);

        dialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                // The link is read again here rather than taken from the message, since the
                // message also holds the update text.
                String url = BackupPreferences.getInstance(activity).getDownloadLink("" + DeviceIdProvider.getVersionCode(activity));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
                dialog.dismiss();
                // The activity is finished after the browser intent starts, so the user leaves
                // this screen once the download page opens.
                activity.finish();
            }

            @Override
            public void onNo() {
                dialog.dismiss();
                if (forceFinish)
                    activity.finish();
            }
        });

        // Cancelling, for example with back, follows the same rule as no: the activity closes only
        // when forceFinish is set.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (forceFinish) activity.finish();
            }
        });

        return dialog;
    }
}
