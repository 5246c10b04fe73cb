/*
 * Turns a server result code into text for the user, taking most strings from the app's resources
 * through AppConstants.context, which must already be set when this is called.
 */
package tech.belnetro.backup.api;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.R;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class ResultMessages {
    public static String messageForCode(int code) {
        String message;
        // Codes -1 and -5 share one message, and 1 returns the untranslated literal ok. Code -8
        // returns the update message kept in preferences. Any code not listed, such as 0 or -4,
        // yields an empty string.
        switch (code) {
            case 1:
                message = "ok";
                break;
            case -1:
                message = AppConstants.context.getString(R.string.token_expir_login_again);
                break;
            case -2:
                message = AppConstants.context.getString(R.string.server_not_response);
                break;
            case -3:
                message = AppConstants.context.getString(R.string.invalid_parameter);
                break;
            case -5:
                message = AppConstants.context.getString(R.string.token_expir_login_again);
                break;
            case -6:
                message = AppConstants.context.getString(R.string.userIsBlock);
                break;
            case -7:
                message = AppConstants.context.getString(R.string.error);
                break;
            case -8:
                message = BackupPreferences.getInstance(AppConstants.context).getUpdateMessage(true);
                break;
            case -9:
                message = AppConstants.context.getString(R.string.permissionError);
                break;
            default:
                message = "";
                break;
        }

        return message;
    }
}
