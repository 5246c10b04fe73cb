/*
 * Restores device settings from a Setting model in two phases: writeSettings first gathers every
 * getter's value into one ContentValues, then hands it to writeRows, which pushes each key into
 * Settings.System separately. The listener is called with the fixed codes 50, part way through
 * gathering and before any row is written, and 100 once writeRows returns. Because writeRows
 * swallows failures per key, reaching 100 does not mean every key was stored.
 */
package tech.belnetro.backup.backupRestore.writers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import tech.belnetro.backup.backupRestore.models.Setting;

/**
 * Writes a backed-up Setting by collecting every value under its key in one ContentValues and
 * writing each key as its own name/value row of Settings.System.
 */
public class SettingsWriter {
    /**
     * Source of the ContentResolver used for each putString call.
     */
    Context context;
    /**
     * Receives both progress reports of writeSettings.
     */
    ResultCallback listener;
    /**
     * Filled at the start of each writeSettings call.
     */
    ContentResolver resolver;
    public SettingsWriter(Context context,ResultCallback listener){
        this.context = context;
        this.listener = listener;
    }
    /**
     * Getters are read in the order below; an exception from any of them stops gathering at that
     * key and sends control to the catch.
     */
    public void writeSettings(int requestCode, Setting setting){

        // Declared outside the try so the catch can still write whatever was gathered before a
        // failure.
        ContentValues values = new ContentValues();
        // Only the gathering and the final writeRows call sit in this try; per-key write errors
        // never reach the catch below.
        try {
            resolver = context.getContentResolver();



            // Keys from Settings.System and Settings.Global are mixed in one ContentValues. Each
            // key is written to Settings.System below; keys it refuses are skipped.
            values.put(Settings.System.ALARM_ALERT,setting.getAlarm_Alert());
            // ContentValues.put picks its overload from the getter's return type; writeRows later
            // reads every entry back as a string, so an Integer 1 is stored as "1".
            values.put(Settings.System.ACCELEROMETER_ROTATION,setting.getAccelerometer_Rotation());
            values.put(Settings.System.ADB_ENABLED,setting.getAdb_Enabled());
            values.put(Settings.System.AIRPLANE_MODE_ON,setting.getAirplane_Mode_On());
            values.put(Settings.System.AIRPLANE_MODE_RADIOS,setting.getAirplane_Mode_Radios());
            values.put(Settings.System.ANDROID_ID,setting.getAndroid_Id());
            values.put(Settings.System.ANIMATOR_DURATION_SCALE,setting.getAnimator_Duration_Scale());
            // Settings.Global names are still written through Settings.System below, so whether
            // they are stored depends on how that provider handles a Global name.
            values.put(Settings.Global.AUTO_TIME,setting.getAuto_Time());
            values.put(Settings.Global.AUTO_TIME_ZONE,setting.getAuto_Time_Zone());
            values.put(Settings.System.BLUETOOTH_DISCOVERABILITY,setting.getBluetooth_Discoverability());
            values.put(Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT,setting.getBluetooth_Discoverability_Timeout());
            values.put(Settings.System.BLUETOOTH_ON,setting.getBluetooth_On());
            values.put(Settings.System.DATE_FORMAT,setting.getDate_Format());
            values.put(Settings.System.DTMF_TONE_TYPE_WHEN_DIALING,setting.getDtmf_Tone_Type_When_Dialing());
            values.put(Settings.System.DTMF_TONE_WHEN_DIALING,setting.getDtmf_Tone_When_Dialing());
            values.put(Settings.System.DATA_ROAMING,setting.getData_Roaming());
            values.put(Settings.Global.DEBUG_APP,setting.getDebug_App());
            values.put(Settings.Global.DEVICE_PROVISIONED,setting.getDevice_Provisioned());
            // Literal keys are passed to Settings.System unchanged, so their spelling and case
            // must match the provider's names exactly.
            values.put("dim_screen",setting.getDim_Screen());
            values.put(Settings.System.FONT_SCALE,setting.getFont_Scale());
            values.put(Settings.System.HAPTIC_FEEDBACK_ENABLED,setting.getHaptic_Feedback_Enabled());
            values.put(Settings.Global.HTTP_PROXY,setting.getHttp_Proxy());
            values.put(Settings.Global.INSTALL_NON_MARKET_APPS,setting.getInstall_Non_Market_App());
            values.put("location_providers_allowed",setting.getLocation_Providers_Allowed());
            values.put(Settings.System.MUTE_STREAMS_AFFECTED,setting.getMute_Streams_Affected());
            values.put(Settings.System.MODE_RINGER_STREAMS_AFFECTED,setting.getMode_Ringer_Streams_Affected());
            values.put(Settings.Global.MODE_RINGER,setting.getMode_Ringer());
            values.put(Settings.System.NAME,setting.getName());
            values.put(Settings.System.NOTIFICATION_SOUND,setting.getNotification_Sound());
            // The key here is the URI's full string form, not a bare setting name, so the row is
            // written under that whole text.
            values.put(Settings.System.DEFAULT_ALARM_ALERT_URI.toString(),setting.getDefault_Alarm_Alert_URI());
            values.put(Settings.System.DEFAULT_NOTIFICATION_URI.toString(),setting.getDefault_Notification_URI());
            values.put(Settings.System.DEFAULT_RINGTONE_URI.toString(),setting.getDefault_Ringtone_URI());
            values.put("end_button_behavior",setting.getEnd_Button_Behavior());
            values.put(Settings.Global.NETWORK_PREFERENCE,setting.getNetwork_Preferene());
            values.put(Settings.System.NEXT_ALARM_FORMATTED,setting.getNext_Alarm_Formatted());
            values.put("parental_control_enabled",setting.getParental_Control_Enabled());
            values.put("parental_control_last_update",setting.getParental_Control_Last_Update());
            values.put("parental_control_redirect_url",setting.getParental_Control_Redirect_Url());
            values.put(Settings.System.RINGTONE,setting.getRingTone());
            values.put(Settings.Global.RADIO_BLUETOOTH,setting.getRadio_Bluetooth());
            values.put(Settings.Global.RADIO_CELL,setting.getRadio_Cell());
            values.put(Settings.Global.RADIO_WIFI,setting.getRadio_Wifi());
            values.put("nfc",setting.getRadio_Nfc());
            values.put(Settings.System.SCREEN_BRIGHTNESS,setting.getScreen_Brightness());
            values.put(Settings.System.SCREEN_BRIGHTNESS_MODE,setting.getScreen_Brightness_Mode());
            // This progress report happens before the remaining keys are gathered and before
            // anything is written, so a listener reacting to 50 sees no restored settings yet.
            listener.onComplete(50, Activity.RESULT_OK);
            // String.valueOf turns the int constant into digits, so the key is "1" for
            // SCREEN_BRIGHTNESS_MODE_AUTOMATIC and "0" for SCREEN_BRIGHTNESS_MODE_MANUAL below,
            // not a setting name.
            values.put(String.valueOf(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC),setting.getScreen_Brightness_Mode_Automatic());

            values.put(String.valueOf(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL), setting.getScreen_Brightness_Mode_Manual());
            values.put(Settings.System.SCREEN_OFF_TIMEOUT,setting.getScreeen_Off_Timeout());
            values.put("setup_wizard_has_run",setting.getSetup_Wizard_Has_Run());
            // This literal is upper case, unlike the other literal keys, and is written exactly as
            // spelled.
            values.put("SHOW_GTALK_SERVICE_STATUS",setting.getShow_Gtalk_Service_Status());
            values.put(Settings.System.SOUND_EFFECTS_ENABLED,setting.getSound_Effects_Enabled());
            values.put("settings_classname",setting.getSetting_ClassName());
            values.put("show_processes",setting.getShow_Processes());
            values.put("show_web_suggestions",setting.getShow_Web_Suggestion());
            values.put(Settings.Global.STAY_ON_WHILE_PLUGGED_IN,setting.getStay_On_While_Plugged_In());
            values.put(Settings.System.TEXT_AUTO_CAPS,setting.getText_Auto_Caps());
            values.put(Settings.System.TEXT_AUTO_PUNCTUATE,setting.getText_Auto_Punctate());
            values.put(Settings.System.TEXT_SHOW_PASSWORD,setting.getText_Show_Password());
            values.put(Settings.System.TEXT_AUTO_REPLACE,setting.getText_Auto_Replace());
            values.put(Settings.System.TIME_12_24,setting.getTime_12_24());
            values.put(Settings.Global.TRANSITION_ANIMATION_SCALE,setting.getTransition_Animation_Scale());
            values.put(Settings.System.USER_ROTATION,setting.getUser_rotation());
            values.put(Settings.Global.USB_MASS_STORAGE_ENABLED,setting.getUsb_Mass_Storage_Enabled());
            values.put(Settings.Global.USE_GOOGLE_MAIL,setting.getUse_Google_Mail());
            values.put(Settings.System.VIBRATE_ON,setting.getVibrate_On());
            values.put(Settings.System.VIBRATE_WHEN_RINGING,setting.getVibrate_When_Ringing());
            values.put(Settings.Global.WAIT_FOR_DEBUGGER,setting.getWait_For_Debugger());
            values.put(Settings.System.WALLPAPER_ACTIVITY,setting.getWallpaper_Activity());
            values.put(Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT,setting.getWifi_Max_Dhcp_Retry_Count());
            values.put(Settings.Global.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS,setting.getWifi_Mobile_Data_Transition_Wakelock_Timeout_Ms());
            values.put("wifi_networks_available_notification_on",setting.getWifi_Networks_Availabe_Notification_On());
            values.put("wifi_networks_available_repeat_delay",setting.getWifi_Networks_Availabe_Reoeat_Delay());
            values.put("wifi_num_open_networks_kept",setting.getWifi_Num_Open_Networks_Kept());
            values.put("wifi_on",setting.getWifi_On());
            values.put(Settings.Global.WIFI_SLEEP_POLICY,setting.getWifi_Sleep_Policy());
            values.put(Settings.System.WIFI_STATIC_DNS1,setting.getWifi_Static_Dns1());
            values.put(Settings.System.WIFI_STATIC_DNS2,setting.getWifi_Static_Dns2());
            values.put(Settings.System.WIFI_STATIC_GATEWAY,setting.getWifi_Static_Gateway());
            values.put(Settings.System.WIFI_STATIC_IP,setting.getWifi_Static_Ip());
            values.put(Settings.System.WIFI_STATIC_NETMASK,setting.getWifi_Static_Netmask());
            values.put("wifi_watchdog_acceptable_packet_loss_percentage",setting.getWifi_Watchdog_Acceptable_Packet_Loss_Percentage());
            values.put("wifi_watchdog_ap_count",setting.getWifi_Watchdog_Ap_Count());
            values.put("wifi_watchdog_background_check_delay_ms",setting.getWifi_Watchdog_Background_Check_Delay_Ms());
            values.put("wifi_watchdog_background_check_enabled",setting.getWifi_Watchdog_Background_Check_Enabled());
            values.put("wifi_watchdog_background_check_timeout_ms",setting.getWifi_Watchdog_Background_Check_Timeout());
            values.put("wifi_watchdog_initial_ignored_ping_count",setting.getWifi_Watchdog_Inirial_Ignored_Ping_Count());
            values.put("wifi_watchdog_on",setting.getWifi_Watchdog_On());
            values.put("wifi_watchdog_ping_delay_ms",setting.getWifi_Watchdog_Ping_Delay_Ms());
            values.put("wifi_watchdog_ping_timeout_ms",setting.getWifi_Watchdog_Ping_Timeout_Ms());



            // WIFI_SLEEP_POLICY_DEFAULT is 0 and WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED is 1,
            // giving the same keys "0" and "1" as the brightness-mode entries; ContentValues keeps
            // one value per key, so these later puts replace those values.
            values.put(String.valueOf(Settings.Global.WIFI_SLEEP_POLICY_DEFAULT),setting.getWifi_Sleep_Policy());
            values.put(String.valueOf(Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED),setting.getText_Auto_Punctate());

            // All keys are written only after gathering finishes; the write order follows the
            // ContentValues key set, not the order of the puts above.
            writeRows(values);
            // Reached only when gathering finished without an exception; keys refused inside
            // writeRows do not prevent it.
            listener.onComplete(100, Activity.RESULT_OK);

        }
        catch(Exception e){
            // Writes the values collected up to the failure; no completion is reported.
            writeRows(values);
            // writeRows catches its own per-key errors, so the trace printed here is the one that
            // stopped gathering.
            e.printStackTrace();
        }

    }

    /**
     * Settings.System holds one name/value row per setting, so each key is written on its own. A
     * key the provider refuses (not public, moved to Global, or no WRITE_SETTINGS) is skipped.
     */
    private void writeRows(ContentValues values){
        // Iterating keySet visits each distinct key once, so a key put twice is written with its
        // last value only.
        for(String key : values.keySet()){
            try {
                // getAsString converts a non-string value to its text form, e.g. Boolean true
                // becomes "true"; catching per key lets one refused key leave the others
                // unaffected.
                Settings.System.putString(context.getContentResolver(), key, values.getAsString(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
