/*
 * Stores the app's backup options, schedules, account state, update details and cached user
 * profile in the private preference file "data", with one getter and setter per key. Each getter
 * supplies its own default for keys that were never written, so callers never see a missing value.
 * The device id, passcode and AES code go through EncryptionHelper on every write and read, so
 * only their encrypted form is stored. Most setters write asynchronously through one shared editor
 * with apply, while the profile, first-start and flag setters use a fresh editor with commit,
 * which blocks until the write is on disk. getUpdateMessage reads the static appContext, which
 * only getInstance assigns, so getInstance must run before it.
 */
package tech.belnetro.backup.generals.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import tech.belnetro.backup.R;
import tech.belnetro.backup.generals.sync.EncryptionHelper;
import tech.belnetro.scs_sdk.network.model.UserProfile;

public class BackupPreferences {

    /**
     * Returned by getInstance when it is non-null.
     */
    static BackupPreferences instance;
    /**
     * Replaced with the caller's context on every getInstance call; getUpdateMessage uses it to
     * load string resources.
     */
    static Context appContext;

    /**
     * Records the context first, then returns the held instance if there is one, otherwise a new
     * object; every object reads and writes the same preference file, so they all see the same
     * stored values.
     */
    public static BackupPreferences getInstance(Context context) {
        appContext = context;
        if (instance != null)
            return instance;
        else
            return new BackupPreferences(context);
    }

    private SharedPreferences preferences;
    /**
     * One editor shared by the apply-based setters; each apply writes the changes queued on it so
     * far.
     */
    private SharedPreferences.Editor editor;


    private BackupPreferences(Context context) {
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setUserSeeHelpPage(boolean seeHelpPage) {
        editor.putBoolean("userSeeHelpPage", seeHelpPage).apply();
    }

    public boolean isUserSeeHelpPage() {
        return preferences.getBoolean("userSeeHelpPage", false);
    }

    public void setMessageBackup(boolean doSmsBackup) {
        editor.putBoolean("messageBackup", doSmsBackup).apply();
    }

    public boolean isMessageBackup() {
        // Message, contact, call-log, calendar and setting backups are all enabled by default.
        return preferences.getBoolean("messageBackup", true);
    }

    public void setContactBackup(boolean doContactBackup) {
        editor.putBoolean("contactBackup", doContactBackup).apply();
    }

    public boolean isContactBackup() {
        return preferences.getBoolean("contactBackup", true);
    }

    public String getLastContactBackup() {
        // "-" is returned when no last-backup text was ever stored; this class has no setter for
        // these keys.
        return preferences.getString("lastContactBackup", "-");
    }

    public String getLastMessageBackup() {
        return preferences.getString("lastMessageBackup", "-");
    }


    public void setPeriodicContactsBackupTimeId(int periodicContactsBackupTimeId) {
        editor.putInt("periodicContactsBackupTimeId", periodicContactsBackupTimeId).apply();
    }


    public void setPeriodicSmsBackupTimeId(int periodicSmsBackupTimeId) {
        editor.putInt("periodicSmsBackupTimeId", periodicSmsBackupTimeId).apply();
    }


    public int getPeriodicSmsBackupTimeId() {
        // Every periodic time id defaults to 1 when unset.
        return preferences.getInt("periodicSmsBackupTimeId", 1);
    }

    public int getPeriodicContactsBackupTimeId() {
        return preferences.getInt("periodicContactsBackupTimeId", 1);
    }

    public void setPeriodicCalenderBackupTimeId(int periodicCalenderBackupTimeId) {
        editor.putInt("periodicCalenderBackupTimeId", periodicCalenderBackupTimeId).apply();
    }

    public int getPeriodicCalenderBackupTimeId() {
        return preferences.getInt("periodicCalenderBackupTimeId", 1);
    }

    public void setPeriodicSettingBackupTimeId(int periodicSettingBackupTimeId) {
        editor.putInt("periodicSettingBackupTimeId", periodicSettingBackupTimeId).apply();
    }

    public int getPeriodicSettingBackupTimeId() {
        return preferences.getInt("periodicSettingBackupTimeId", 1);
    }

    public void setLastBackupDate(Long lastBackupDate) {
        editor.putLong("lastBackupDate", lastBackupDate).apply();
    }

    public Long getLastBackupDate() {
        // -1 means no backup date was ever stored; a stored date is a long value.
        return preferences.getLong("lastBackupDate", -1);
    }

    public void setDeviceId(String deviceId) {
        // The plain device id never reaches the preference file; getDeviceId reverses this with
        // decrypt.
        editor.putString("deviceId", EncryptionHelper.encrypt(deviceId)).apply();
    }

    public String getDeviceId() {
        // An empty string, the default when no id was saved, is still passed through decrypt.
        String local = preferences.getString("deviceId", "");
        return EncryptionHelper.decrypt(local);
    }

    // Every state other than BASIC counts as a gold account.
    public void setUserState(String state) {
        // The fetch time is recorded before the state itself, so getLastGetUserStateDate changes
        // on every call.
        editor.putLong("LastGetUserStateDate", Calendar.getInstance().getTimeInMillis()).apply();
        // state must not be null, since equals is called on it. For example, "BASIC" stores false
        // and any other value, such as "GOLD", stores true.
        if (state.equals("BASIC"))
            editor.putBoolean("isUserAccountGold", false).apply();
        else
            editor.putBoolean("isUserAccountGold", true).apply();

        editor.putString("state", state).apply();
    }

    public boolean isUserAccountGold() {
        return preferences.getBoolean("isUserAccountGold", false);
    }

    public boolean isUserChangePeriodicBackupSetting() {
        // The key string must stay exactly as written here and in
        // markUserChangedPeriodicBackupSetting, or values saved earlier are no longer found.
        return preferences.getBoolean("userChangePriodicBackupSetting", false);
    }

    public void markUserChangedPeriodicBackupSetting() {
        editor.putBoolean("userChangePriodicBackupSetting", true).apply();
    }


    public long getLastGetUserStateDate() {
        // 0 means setUserState has never run.
        return preferences.getLong("LastGetUserStateDate", 0);
    }

    public String getState() {
        return preferences.getString("state", "");
    }

    public void setConfirmationBeforeBackup(boolean confirmationBeforeBackup) {
        editor.putBoolean("confirmationbeforebackup", confirmationBeforeBackup).apply();
    }

    public boolean isConfirmationBeforeBackup() {
        return preferences.getBoolean("confirmationbeforebackup", true);
    }

    public void setDoBackupBeforeRestore(boolean doBackupBeforeRestore) {
        editor.putBoolean("doBackupBeforeRestore", doBackupBeforeRestore).apply();
    }

    public boolean isDoBackupBeforeRestore() {
        return preferences.getBoolean("doBackupBeforeRestore", true);
    }

    public void setUploadAfterFailure(int uploadAfterFailure) {
        // The setter and getter share this exact key spelling; renaming it in only one place would
        // make the getter always return its default of 1.
        editor.putInt("uplaodAfterFailure", uploadAfterFailure).apply();
    }

    public int getUploadAfterFailure() {
        return preferences.getInt("uplaodAfterFailure", 1);
    }

    public void setUploadNetworkMode(int uploadNetworkMode) {
        editor.putInt("uplaodNertworkMode", uploadNetworkMode).apply();
    }

    public int getUploadNetworkMode() {
        // Defaults to mode 2 when unset, like getDownloadWhen.
        return preferences.getInt("uplaodNertworkMode", 2);
    }

    public void setAutoBackup(boolean autoBackup) {
        editor.putBoolean("autoBackup", autoBackup).apply();
    }

    public boolean isAutoBackup() {
        return preferences.getBoolean("autoBackup", true);
    }

    public void setKeepFileTime(int keepFileTime) {
        editor.putInt("keepFileTime", keepFileTime).apply();
    }

    public int getKeepFileTime() {
        // Defaults to 0 when unset.
        return preferences.getInt("keepFileTime", 0);
    }


    public void setNotificationMode(int notificationMode) {
        editor.putInt("notificationMode", notificationMode).apply();
    }

    public int getNotificationMode() {
        return preferences.getInt("notificationMode", 1);
    }

    public void setDownloadWhen(int downloadWhen) {
        editor.putInt("downloadWhen", downloadWhen).apply();
    }

    public int getDownloadWhen() {
        return preferences.getInt("downloadWhen", 2);
    }

    /**
     * The on/off flag and the encrypted passcode are written as two separate applies on the shared
     * editor.
     */
    public void savePasscode(boolean status, String passcode) {
        editor.putBoolean("passcodOn", status).apply();
        editor.putString("passcode", EncryptionHelper.encrypt(passcode)).apply();
    }

    public boolean isPasscodeOn() {
        return preferences.getBoolean("passcodOn", false);
    }

    public String getPasscode() {
        // Returns the decrypted passcode, or whatever decrypt makes of the empty default when none
        // was saved.
        return EncryptionHelper.decrypt(preferences.getString("passcode", ""));
    }

    public void setRegisterToken(boolean registerToken) {
        editor.putBoolean("registerToken", registerToken).apply();
    }

    public boolean isRegisterToken() {
        return preferences.getBoolean("registerToken", false);
    }

    // A new version invalidates the previously stored download link.
    public void saveForceUpdate(boolean force, String version) {
        editor.putBoolean("forceUpdate", force).apply();
        // Only a version different from the stored one replaces it. For example, stored "2.1" and
        // incoming "2.2" saves "2.2" and clears the link, so getDownloadLink returns null until
        // saveDownloadInfo stores a link for the new version.
        if (!preferences.getString("appVersion", "").equals(version)) {
            editor.putString("appVersion", version.trim()).apply();
            // Committed synchronously so the old link is removed from disk before the method
            // returns.
            editor.putString("downloadLink", null).commit();
        }
    }

    /**
     * Forcing applies only to the version last saved by saveForceUpdate or saveDownloadInfo. With
     * the force flag true and stored "2.2", a server version of "2.2" gives true and "2.3" gives
     * false.
     */
    public boolean isForceUpdateForVersion(String serverVersion) {
        boolean isForce = preferences.getBoolean("forceUpdate", false);
        String downloadedApkVersion = preferences.getString("appVersion", "");

        return isForce && downloadedApkVersion.equals(serverVersion);
    }

    public void setUpdateMessage(String message) {
        editor.putString("updateMessage", message).apply();
    }

    /**
     * Falls back to one of two string resources when no message is stored or the stored message is
     * empty; forceUpdate chooses which one.
     */
    public String getUpdateMessage(boolean forceUpdate) {
        String defaultMessage;
        if (forceUpdate) {
            defaultMessage = appContext.getString(R.string.updateAppMessage);
        } else {
            defaultMessage = appContext.getString(R.string.newVersionExsist);
        }

        return preferences.getString("updateMessage", "").length() == 0 ? defaultMessage : preferences.getString("updateMessage", "");
    }

    /**
     * Stores the link together with its version so that getDownloadLink can tell whether the link
     * belongs to the current server version.
     */
    public void saveDownloadInfo(String link, String version) {
        editor.putString("downloadLink", link).apply();
        editor.putString("appVersion", version).apply();
    }

    public String getDownloadLink(String serverVersion) {
        String downloadedApkVersion = preferences.getString("appVersion", "");

        // Returns null both when the versions differ and when no link is stored.
        return downloadedApkVersion.equals(serverVersion) ? preferences.getString("downloadLink", null) : null;
    }

    public void setPeriodicBackupTime(int hour, int minute) {
        editor.putInt("periodicBackupHour", hour).apply();
        editor.putInt("periodicBackupMinute", minute).apply();
    }

    public int[] getPeriodicBackupTime() {

        // Returns a two-element array {hour, minute}, with {24, 0} when nothing has been set.
        return new int[]{preferences.getInt("periodicBackupHour", 24), preferences.getInt("periodicBackupMinute", 0)};
    }


    public void setPeriodicBackupDayOfWeek(int dayOfWeek) {
        editor.putInt("priodicBackupDayOfWeek", dayOfWeek).apply();
    }

    public int getPeriodicBackupDayOfWeek() {
        // Defaults to 7 for the day of week and 30 for the day of month when unset.
        return preferences.getInt("priodicBackupDayOfWeek", 7);
    }

    public int getPeriodicBackupDayOfMonth() {
        return preferences.getInt("priodicBackupDayOfMonth", 30);
    }

    public void setPeriodicBackupDayOfMonth(int periodicBackupDayOfMonth) {
        editor.putInt("priodicBackupDayOfMonth", periodicBackupDayOfMonth).apply();
    }

    public void setAesCode(String key) {
        // commit writes the encrypted key to disk before returning, unlike the apply-based
        // setters.
        editor.putString("aesCode", EncryptionHelper.encrypt(key)).commit();
    }

    public String getAesCode() {
        String local = preferences.getString("aesCode", "");
        return EncryptionHelper.decrypt(local);
    }

    public String getLastCalllogBackup() {
        return preferences.getString("lastCalllogBackup", "-");
    }

    public String getLastCalenderBackup() {
        return preferences.getString("lastCalenderBackup", "-");
    }

    public String getLastSettingBackup() {
        return preferences.getString("lastSettingBackup", "-");
    }

    public void setCallLogBackup(boolean enabled) {
        editor.putBoolean("callLogBackup", enabled).apply();
    }

    public boolean isCallLogBackup() {
        return preferences.getBoolean("callLogBackup", true);
    }

    public void setCalenderBackup(boolean enabled) {
        editor.putBoolean("calenderBackup", enabled).apply();
    }

    public boolean isCalenderBackup() {
        return preferences.getBoolean("calenderBackup", true);
    }

    public boolean isSettingBackup() {
        return preferences.getBoolean("settingBackup", true);
    }

    public void setSettingBackup(boolean enabled) {
        editor.putBoolean("settingBackup", enabled).apply();
    }

    public void setPeriodicCallLogBackupTimeId(int periodicCallLogBackupTimeId) {
        editor.putInt("periodicCallLogBackupTimeId", periodicCallLogBackupTimeId).apply();
    }

    public int getPeriodicCallLogBackupTimeId() {
        return preferences.getInt("periodicCallLogBackupTimeId", 1);
    }

    public boolean isAutoBackupServiceSetForFirstTime() {
        return preferences.getBoolean("autoBackupServiceSetForFirstTime", false);
    }

    public void markAutoBackupServiceSetForFirstTime() {
        // Uses its own editor and commit, so the flag is on disk when the call returns,
        // independently of the shared editor.
        preferences.edit().putBoolean("autoBackupServiceSetForFirstTime", true).commit();
    }

    public void setFirstStart(boolean firstStart) {
        preferences.edit().putBoolean("firstStart", firstStart).commit();
    }

    public boolean isFirstStart() {
        // The first-start flag, the FCM-token flag and the this-week and this-month creation flags
        // are all true until they are explicitly set.
        return preferences.getBoolean("firstStart", true);
    }

    public boolean isSendFcmTokenToServer() {
        return preferences.getBoolean("sendFcmTokenToServer", true);
    }

    public void setSendFcmTokenToServer(boolean sendFcmTokenToServer) {
        preferences.edit().putBoolean("sendFcmTokenToServer", sendFcmTokenToServer).commit();
    }

    public void setFcmToken(String fcmToken) {
        preferences.edit().putString("fcmToken", fcmToken).commit();
    }

    public String getFcmToken() {
        // An empty string means no FCM token was saved.
        return preferences.getString("fcmToken", "");
    }

    public boolean isFirstTimeCalllogBackupSetting() {
        // Each per-type first-time flag starts true and stays true until its setter stores false.
        return preferences.getBoolean("isFirstTimeCalllogBackupSetting", true);
    }

    public void setFirstTimeCalllogBackupSetting(boolean isFirstTimeCalllogBackupSetting) {
        editor.putBoolean("isFirstTimeCalllogBackupSetting", isFirstTimeCalllogBackupSetting).apply();
    }

    public boolean isFirstTimeCalenderBackupSetting() {
        return preferences.getBoolean("isFirstTimeCalenderBackupSetting", true);
    }

    public void setFirstTimeCalenderBackupSetting(boolean isFirstTimeCalenderBackupSetting) {
        editor.putBoolean("isFirstTimeCalenderBackupSetting", isFirstTimeCalenderBackupSetting).apply();
    }

    public boolean isFirstTimeSettingBackupSetting() {
        return preferences.getBoolean("isFirstTimeSettingBackupSetting", true);
    }

    public void setFirstTimeSettingBackupSetting(boolean isFirstTimeSettingBackupSetting) {
        editor.putBoolean("isFirstTimeSettingBackupSetting", isFirstTimeSettingBackupSetting).apply();
    }

    public boolean isFirstTimeSmsBackupSetting() {
        return preferences.getBoolean("isFirstTimeSmsBackupSetting", true);
    }

    public void setFirstTimeSmsBackupSetting(boolean isFirstTimeSmsBackupSetting) {
        editor.putBoolean("isFirstTimeSmsBackupSetting", isFirstTimeSmsBackupSetting).apply();
    }

    public void setCreatePeriodicThisWeek(boolean created) {
        preferences.edit().putBoolean("createPeriodicThisWeek", created).commit();

    }

    public boolean isCreatePeriodicThisWeek() {
        return preferences.getBoolean("createPeriodicThisWeek", true);
    }

    public void setCreatePeriodicThisMonth(boolean created) {
        preferences.edit().putBoolean("createPeriodicThisMonth", created).commit();

    }

    public boolean isCreatePeriodicThisMonth() {
        return preferences.getBoolean("createPeriodicThisMonth", true);

    }

    public void setManualUserSetAutoBackupTime(boolean manual) {
        preferences.edit().putBoolean("manualUserSetAutoBackupTime", manual).commit();
    }

    public boolean isManualUserSetAutoBackupTime() {
        return preferences.getBoolean("manualUserSetAutoBackupTime", false);

    }

    /**
     * Each field is committed separately, so a failure partway through can leave only some fields
     * updated. The phone number is stored under the "username" key that getUsername reads.
     */
    public void saveProfile(UserProfile userProfile) {
        preferences.edit().putString("firstName", userProfile.getFirstName()).commit();
        preferences.edit().putString("lastName", userProfile.getLastName()).commit();
        preferences.edit().putString("username", userProfile.getPhone()).commit();
        preferences.edit().putString("email", userProfile.getEmail()).commit();
        preferences.edit().putString("accountLevel", userProfile.getAccountLevel()).commit();
        preferences.edit().putLong("startTime", userProfile.getStartTime()).commit();
        preferences.edit().putLong("endTime", userProfile.getEndTime()).commit();
        preferences.edit().putString("planDescription", userProfile.getPlanDescription()).commit();
        preferences.edit().putLong("totalSpace", userProfile.getTotalSpace()).commit();
        preferences.edit().putLong("usedSpace", userProfile.getUsedSpace()).commit();
        preferences.edit().putLong("usedSpace", userProfile.getUsedSpace()).commit();
        preferences.edit().putLong("freeSpace", userProfile.getFreeSpace()).commit();
        preferences.edit().putFloat("usedSpacePrecent", userProfile.getUsedSpacePercent()).commit();
        // Copies the account level into "userAccountLevel", the key getProfile reads; the
        // "accountLevel" key above is not read back in this class.
        setUserAccountLevel(userProfile.getAccountLevel());
        // getGender must not be null; any gender other than FEMALE is stored as "MALE".
        String sex = userProfile.getGender().equals(UserProfile.Gender.FEMALE) ? "FEMALE" : "MALE";
        preferences.edit().putString("sex", sex).commit();
    }

    public String getUsername() {
        return preferences.getString("username", "");
    }

    public void setUserAccountLevel(String level) {
        preferences.edit().putString("userAccountLevel", level).commit();
    }

    /**
     * Rebuilds a UserProfile from the stored keys, using 0, "" and MALE when a field is missing.
     * The constructor arguments must stay in this order to match the UserProfile constructor.
     */
    public UserProfile getProfile() {
        long totalSpace = preferences.getLong("totalSpace", 0);
        long freeSpace = preferences.getLong("freeSpace", 0);
        long usedSpace = preferences.getLong("usedSpace", 0);
        long startTime = preferences.getLong("startTime", 0);
        long endTime = preferences.getLong("endTime", 0);
        String firstName = preferences.getString("firstName", "");
        String lastName = preferences.getString("lastName", "");
        String planDescription = preferences.getString("planDescription", "");
        String username = getUsername();
        UserProfile.Gender gender = preferences.getString("sex", "").equals("FEMALE") ? UserProfile.Gender.FEMALE : UserProfile.Gender.MALE;
        // This key spelling matches the one written in saveProfile.
        float usedSpacePercent = preferences.getFloat("usedSpacePrecent", 0);
        String email = preferences.getString("email", "");
        String userAccountLevel = preferences.getString("userAccountLevel", "");

        return new UserProfile(totalSpace, freeSpace, usedSpace, startTime, endTime, firstName, lastName, planDescription, username, gender, usedSpacePercent, email, userAccountLevel);
    }

    public boolean isGetProfile() {
        // False until setGetProfile(true) has been committed.
        return preferences.getBoolean("isGetProfile", false);
    }

    public void setGetProfile(boolean getProfile) {
        preferences.edit().putBoolean("isGetProfile", getProfile).commit();
    }

    public void setDeviceBlock(boolean deviceBlock) {
        // Only written here; this class has no getter for the flag.
        preferences.edit().putBoolean("deviceBlock", deviceBlock).commit();
    }
}
