package tech.belnetro.backup.api;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.AppResources;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class ResultMessages {
    public static String messageForCode(int code) {
        String message;
        switch (code) {
            case 1:
                message = "ok";
                break;
            case -1:
                message = AppConstants.context.getString(AppResources.ErrorStrings.token_expir_login_again);
                break;
            case -2:
                message = AppConstants.context.getString(AppResources.ErrorStrings.server_not_response);
                break;
            case -3:
                message = AppConstants.context.getString(AppResources.ErrorStrings.invalid_parameter);
                break;
            case -5:
                message = AppConstants.context.getString(AppResources.ErrorStrings.token_expir_login_again);
                break;
            case -6:
                message = AppConstants.context.getString(AppResources.ErrorStrings.userIsBlock);
                break;
            case -7:
                message = AppConstants.context.getString(AppResources.ErrorStrings.error);
                break;
            case -8:
                message = BackupPreferences.getInstance(AppConstants.context).getUpdateMessage(true);
                break;
            case -9:
                message = AppConstants.context.getString(AppResources.ErrorStrings.permissionError);
                break;
            default:
                message = "";
                break;
        }

        return message;
    }
}
