/*
 * Fetches the account profile from the backup service, stores its user state in BackupPreferences,
 * and reports back through BackupCallback whether the stored state now marks a gold account.
 * isBackupDue reads the same stored state and its fetch date, so it reflects the most recent
 * successful startBackup.
 */
package tech.belnetro.abrino.backup;

import android.content.Context;

import java.util.Calendar;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.scs_sdk.network.ApiClient;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class BackupManager {

    /**
     * Shared by every call and created on the first startBackup from the ApiConfig that
     * MyApplication.onCreate puts in AppConstants.
     */
    static ApiClient client;

    public interface BackupCallback {

        void onFinished(boolean isGold);

        void onError(int code);
    }

    public static void startBackup(final Context context, final BackupCallback callback) {
        if (client == null)
            client = ApiClient.getInstance(AppConstants.apiConfig);
        // Asynchronous: startBackup returns at once, and exactly one of the two handlers below
        // later reports the result.
        client.getAccountInfo(new RequestCallback() {
            @Override
            public void onSuccess(RequestResult<?> result) {
                UserProfile profile = (UserProfile) result.getResult();
                // The gold flag passed to the callback is read back from preferences after this
                // write, not from the profile directly.
                BackupPreferences.getInstance(context).setUserState(profile.getUserState());
                if (callback != null)
                    callback.onFinished(BackupPreferences.getInstance(context).isUserAccountGold());
            }

            @Override
            public void onError(int code) {
                if (callback != null)
                    callback.onError(code);
            }
        });
    }

    // True when the stored user state was fetched in another month or the account is not gold.
    public static boolean isBackupDue(Context context) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(BackupPreferences.getInstance(context).getLastGetUserStateDate());
        // Only the month field is compared, e.g. a stored date in March (2) checked in April (3)
        // gives true.
        return cal1.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH) ||
                !BackupPreferences.getInstance(context).isUserAccountGold();
    }
}
