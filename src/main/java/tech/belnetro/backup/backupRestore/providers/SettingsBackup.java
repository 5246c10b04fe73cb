/*
 * Reads a fixed list of system settings through Settings.System.getString into a single Setting
 * object and passes it to the callback's addSetting with the value 100. The keys are read one
 * after another in one pass on the calling thread. A key with no stored value gives null, which
 * the setter receives unchanged. Whether every read succeeds or one throws, the Setting built so
 * far is handed to addSetting.
 */
package tech.belnetro.backup.backupRestore.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.backupRestore.BackupCreator;
import tech.belnetro.backup.backupRestore.models.Setting;

public class SettingsBackup {
    /**
     * Static and replaced with an empty list on each call; the Setting goes to the callback
     * directly and is not added to this list.
     */
    private static List<Setting> settings;
    /**
     * Set from the context only when stopped is false; otherwise it keeps its earlier value, which
     * is null before the first assignment.
     */
    ContentResolver resolver;
    Context context;
    /**
     * Must be non-null: the normal path and the catch block both call addSetting on it.
     */
    BackupCreator callback;
    /**
     * Stop flag shared by every instance. Here it only decides whether the resolver is fetched;
     * the reads and the callback run either way.
     */
    static boolean stopped = false;

    /**
     * Only stores its arguments; nothing is read until backupSettings is called.
     */
    public SettingsBackup(Context context, BackupCreator callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Builds the Setting on the calling thread and returns after the callback has been given it.
     */
    public void backupSettings() {
        settings = new ArrayList<Setting>();
        // Created before the try so the catch block can still send it with the fields filled
        // before the failure.
        Setting setting = new Setting();
        try {
            Log.i("PHONEPHONNE", "Backup Setting****************************");
            // This assignment is the only step that depends on the stop flag.
            if (!stopped)
                resolver = context.getContentResolver();
            // Each getString returns the stored value as text, or null when the key has none, so
            // numeric settings such as brightness, timeouts and scales arrive as strings and are
            // stored without conversion.
            setting.setScreen_Brightness(Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS));
            setting.setBluetooth_Discoverability(Settings.System.getString(resolver, Settings.System.BLUETOOTH_DISCOVERABILITY));
            setting.setDate_Format(Settings.System.getString(resolver, Settings.System.DATE_FORMAT));
            setting.setRingTone(Settings.System.getString(resolver, Settings.System.RINGTONE));
            setting.setName(Settings.System.getString(resolver, Settings.System.NAME));
            setting.setAlarm_Alert(Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
            setting.setBluetooth_Discoverability_Timeout(Settings.System.getString(resolver, Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT));
            setting.setFont_Scale(Settings.System.getString(resolver, Settings.System.FONT_SCALE));
            setting.setTime_12_24(Settings.System.getString(resolver, Settings.System.TIME_12_24));
            setting.setWifi_On(Settings.System.getString(resolver, Settings.System.WIFI_ON));
            setting.setNotification_Sound(Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
            setting.setVibrate_On(Settings.System.getString(resolver, Settings.System.VIBRATE_ON));
            setting.setVibrate_When_Ringing(Settings.System.getString(resolver, Settings.System.VIBRATE_WHEN_RINGING));
            setting.setWallpaper_Activity(Settings.System.getString(resolver, Settings.System.WALLPAPER_ACTIVITY));
            setting.setAccelerometer_Rotation(Settings.System.getString(resolver, Settings.System.ACCELEROMETER_ROTATION));
            setting.setMute_Streams_Affected(Settings.System.getString(resolver, Settings.System.MUTE_STREAMS_AFFECTED));
            setting.setScreeen_Off_Timeout(Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
            setting.setSound_Effects_Enabled(Settings.System.getString(resolver, Settings.System.SOUND_EFFECTS_ENABLED));
            setting.setDtmf_Tone_Type_When_Dialing(Settings.System.getString(resolver, Settings.System.DTMF_TONE_TYPE_WHEN_DIALING));
            setting.setAdb_Enabled(Settings.System.getString(resolver, Settings.System.ADB_ENABLED));
            setting.setAirplane_Mode_On(Settings.System.getString(resolver, Settings.System.AIRPLANE_MODE_ON));
            setting.setAirplane_Mode_Radios(Settings.System.getString(resolver, Settings.System.AIRPLANE_MODE_RADIOS));
            setting.setAndroid_Id(Settings.System.getString(resolver, Settings.System.ANDROID_ID));
            setting.setAnimator_Duration_Scale(Settings.System.getString(resolver, Settings.System.ANIMATOR_DURATION_SCALE));
            setting.setBluetooth_On(Settings.System.getString(resolver, Settings.System.BLUETOOTH_ON));
            setting.setNetwork_Preferene(Settings.System.getString(resolver, Settings.System.NETWORK_PREFERENCE));
            setting.setAuto_Time(Settings.System.getString(resolver, Settings.System.AUTO_TIME));
            setting.setAuto_Time_Zone(Settings.System.getString(resolver, Settings.System.AUTO_TIME_ZONE));
            setting.setDebug_App(Settings.System.getString(resolver, Settings.System.DEBUG_APP));
            setting.setData_Roaming(Settings.System.getString(resolver, Settings.System.DATA_ROAMING));
            setting.setDevice_Provisioned(Settings.System.getString(resolver, Settings.System.DEVICE_PROVISIONED));
            setting.setDim_Screen(Settings.System.getString(resolver, Settings.System.DIM_SCREEN));
            setting.setHttp_Proxy(Settings.System.getString(resolver, Settings.System.HTTP_PROXY));
            setting.setInstall_Non_Market_App(Settings.System.getString(resolver, Settings.System.INSTALL_NON_MARKET_APPS));
            setting.setLocation_Providers_Allowed(Settings.System.getString(resolver, Settings.System.LOCATION_PROVIDERS_ALLOWED));
            setting.setSetup_Wizard_Has_Run(Settings.System.getString(resolver, Settings.System.SETUP_WIZARD_HAS_RUN));
            setting.setHaptic_Feedback_Enabled(Settings.System.getString(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
            // A literal key rather than a Settings.System constant; the value is looked up by
            // exactly this string.
            setting.setShow_Gtalk_Service_Status(Settings.System.getString(resolver, "SHOW_GTALK_SERVICE_STATUS"));
            setting.setNext_Alarm_Formatted(Settings.System.getString(resolver, Settings.System.NEXT_ALARM_FORMATTED));
            setting.setParental_Control_Enabled(Settings.System.getString(resolver, Settings.System.PARENTAL_CONTROL_ENABLED));
            setting.setParental_Control_Last_Update(Settings.System.getString(resolver, Settings.System.PARENTAL_CONTROL_LAST_UPDATE));
            setting.setParental_Control_Redirect_Url(Settings.System.getString(resolver, Settings.System.PARENTAL_CONTROL_REDIRECT_URL));
            setting.setRadio_Bluetooth(Settings.System.getString(resolver, Settings.System.RADIO_BLUETOOTH));
            setting.setRadio_Cell(Settings.System.getString(resolver, Settings.System.RADIO_CELL));
            setting.setRadio_Nfc(Settings.System.getString(resolver, Settings.System.RADIO_NFC));
            setting.setRadio_Wifi(Settings.System.getString(resolver, Settings.System.RADIO_WIFI));
            setting.setSetting_ClassName(Settings.System.getString(resolver, Settings.System.SETTINGS_CLASSNAME));
            setting.setShow_Processes(Settings.System.getString(resolver, Settings.System.SHOW_PROCESSES));
            setting.setShow_Web_Suggestion(Settings.System.getString(resolver, Settings.System.SHOW_WEB_SUGGESTIONS));
            setting.setStay_On_While_Plugged_In(Settings.System.getString(resolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN));
            setting.setTransition_Animation_Scale(Settings.System.getString(resolver, Settings.System.TRANSITION_ANIMATION_SCALE));
            setting.setUsb_Mass_Storage_Enabled(Settings.System.getString(resolver, Settings.System.USB_MASS_STORAGE_ENABLED));
            setting.setUse_Google_Mail(Settings.System.getString(resolver, Settings.System.USE_GOOGLE_MAIL));
            setting.setWait_For_Debugger(Settings.System.getString(resolver, Settings.System.WAIT_FOR_DEBUGGER));
            setting.setWifi_Max_Dhcp_Retry_Count(Settings.System.getString(resolver, Settings.System.WIFI_MAX_DHCP_RETRY_COUNT));
            setting.setWifi_Mobile_Data_Transition_Wakelock_Timeout_Ms(Settings.System.getString(resolver, Settings.System.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS));
            setting.setWifi_Networks_Availabe_Notification_On(Settings.System.getString(resolver, Settings.System.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON));
            setting.setWifi_Networks_Availabe_Reoeat_Delay(Settings.System.getString(resolver, Settings.System.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY));
            setting.setWifi_Num_Open_Networks_Kept(Settings.System.getString(resolver, Settings.System.WIFI_NUM_OPEN_NETWORKS_KEPT));
            setting.setWifi_Sleep_Policy(Settings.System.getString(resolver, Settings.System.WIFI_SLEEP_POLICY));
            // The static Wi-Fi address fields are separate keys, so each may be null or set
            // independently of the others and of WIFI_USE_STATIC_IP read below.
            setting.setWifi_Static_Dns1(Settings.System.getString(resolver, Settings.System.WIFI_STATIC_DNS1));
            setting.setWifi_Static_Dns2(Settings.System.getString(resolver, Settings.System.WIFI_STATIC_DNS2));
            setting.setWifi_Static_Gateway(Settings.System.getString(resolver, Settings.System.WIFI_STATIC_GATEWAY));
            setting.setWifi_Static_Netmask(Settings.System.getString(resolver, Settings.System.WIFI_STATIC_NETMASK));
            setting.setWifi_Static_Ip(Settings.System.getString(resolver, Settings.System.WIFI_STATIC_IP));
            setting.setWifi_Use_Static_Ip(Settings.System.getString(resolver, Settings.System.WIFI_USE_STATIC_IP));
            setting.setWindow_Animation_Scale(Settings.System.getString(resolver, Settings.System.WINDOW_ANIMATION_SCALE));
            // The watchdog keys are read one by one like the rest; a key missing on the device
            // leaves only its own field null and does not stop the following reads.
            setting.setWifi_Watchdog_Acceptable_Packet_Loss_Percentage(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_ACCEPTABLE_PACKET_LOSS_PERCENTAGE));
            setting.setWifi_Watchdog_Ap_Count(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_AP_COUNT));
            setting.setWifi_Watchdog_On(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_ON));
            setting.setWifi_Watchdog_Background_Check_Delay_Ms(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_BACKGROUND_CHECK_DELAY_MS));
            setting.setWifi_Watchdog_Background_Check_Enabled(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_BACKGROUND_CHECK_ENABLED));
            setting.setWifi_Watchdog_Background_Check_Timeout(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_BACKGROUND_CHECK_TIMEOUT_MS));
            setting.setWifi_Watchdog_Inirial_Ignored_Ping_Count(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_INITIAL_IGNORED_PING_COUNT));
            setting.setWifi_Watchdog_Max_Ap_Checks(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_MAX_AP_CHECKS));
            setting.setWifi_Watchdog_Ping_Count(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_PING_COUNT));
            setting.setWifi_Watchdog_Ping_Delay_Ms(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_PING_DELAY_MS));
            setting.setWifi_Watchdog_Ping_Timeout_Ms(Settings.System.getString(resolver, Settings.System.WIFI_WATCHDOG_PING_TIMEOUT_MS));
            setting.setDtmf_Tone_When_Dialing(Settings.System.getString(resolver, Settings.System.DTMF_TONE_WHEN_DIALING));
            setting.setMode_Ringer_Streams_Affected(Settings.System.getString(resolver, Settings.System.MODE_RINGER_STREAMS_AFFECTED));
            setting.setMode_Ringer(Settings.System.getString(resolver, Settings.System.MODE_RINGER));
            // Another literal key, looked up by exactly this lower-case string.
            setting.setEnd_Button_Behavior(Settings.System.getString(resolver, "end_button_behavior"));
            // The key here is the text of the default alarm Uri, produced by appending an empty
            // string; the notification and ringtone lines below use their default Uris the same
            // way.
            setting.setDefault_Alarm_Alert_URI(Settings.System.getString(resolver, Settings.System.DEFAULT_ALARM_ALERT_URI + ""));
            setting.setDefault_Notification_URI(Settings.System.getString(resolver, Settings.System.DEFAULT_NOTIFICATION_URI + ""));
            setting.setDefault_Ringtone_URI(Settings.System.getString(resolver, Settings.System.DEFAULT_RINGTONE_URI + ""));
            // These two lines store the platform's constant values for the automatic and manual
            // brightness modes, not values read from the device. SCREEN_BRIGHTNESS_MODE, read on
            // the next line, holds one of these two values when the device stores it.
            setting.setScreen_Brightness_Mode_Automatic(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC + "");
            setting.setScreen_Brightness_Mode_Manual(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL + "");
            setting.setScreen_Brightness_Mode(Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
            setting.setText_Auto_Caps(Settings.System.getString(resolver, Settings.System.TEXT_AUTO_CAPS));
            setting.setText_Auto_Punctate(Settings.System.getString(resolver, Settings.System.TEXT_AUTO_PUNCTUATE));
            setting.setText_Auto_Replace(Settings.System.getString(resolver, Settings.System.TEXT_AUTO_REPLACE));
            setting.setText_Show_Password(Settings.System.getString(resolver, Settings.System.TEXT_SHOW_PASSWORD));
            setting.setUser_rotation(Settings.System.getString(resolver, Settings.System.USER_ROTATION));


            // The same fixed value 100 is passed here and in the catch block; unlike
            // ContactBackup, it is not a count of items read.
            callback.addSetting(100, setting);


        } catch (Exception e) {
            // Report whatever was read before the failure
            callback.addSetting(100, setting);
        }
    }

}
