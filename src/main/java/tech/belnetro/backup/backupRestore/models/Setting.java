/*
 * Keeps one saved set of setting values as a single ORMLite-mapped row in the table named Setting.
 * Every value is a nullable String with its own getter and setter. The database assigns the
 * integer key on insert. All other columns take their names from the Java field names, because
 * none of those annotations sets columnName. No method converts, validates or links one value to
 * another, so callers write raw text and parse what they read back. The one exception is the
 * automatic-brightness getter, which turns a null into "0" on read.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite builds instances by reflection and needs a no-argument constructor. The class declares
 * none, so the implicit one serves; adding a constructor with parameters would also require
 * declaring an empty one. The table name is fixed here, so renaming the class leaves the table
 * name unchanged. Renaming any field, however, renames its column, and values already stored under
 * the old column name would no longer load into it.
 */
@DatabaseTable(tableName = "Setting")
public class Setting {
    /**
     * Boxed Integer, so an object that has not been inserted can carry null. generatedId makes the
     * database choose the value on insert, and ORMLite writes it back into this field after
     * create. Later update and delete calls then locate the row by this value. No accessor in this
     * class exposes it.
     */
    @DatabaseField(generatedId = true, columnName = "id", canBeNull = false)
    private Integer id;
    @DatabaseField
    private String setting_ClassName;
    //Window manager settings
    //Rotation settings ---------------------------------------------------------------------------------------------------
    @DatabaseField
    private String accelerometer_Rotation;
    /**
     * The column name is copied verbatim from this field, including its lowercase "rotation". Any
     * raw SQL or column-based query must use this exact spelling rather than the capitalisation
     * pattern of its neighbours.
     */
    @DatabaseField
    private String user_rotation;
    //Screen brightness mode---------------------------------------------------------------------------------------------------
    @DatabaseField
    private String screen_Brightness_Mode;
    /**
     * Stored independently of screen_Brightness_Mode and the manual value below. Nothing here
     * keeps the three brightness-mode columns consistent with each other, so a caller that changes
     * one must update the others itself.
     */
    @DatabaseField
    private String screen_Brightness_Mode_Automatic;
    @DatabaseField
    private String screen_Brightness_Mode_Manual;
    //Screen brigtness level(value)---------------------------------------------------------------------------------------------------
    @DatabaseField
    private String screen_Brightness;
    //Volume mode----------------------------------------------------------------------------------------------------------
    @DatabaseField
    private String Mode_Ringer;
    @DatabaseField
    private String mode_Ringer_Streams_Affected;
    //Sound mode----------------------------------------------------------------------------------------------------------
    @DatabaseField
    private String mute_Streams_Affected;
    @DatabaseField
    private String notification_Sound;
    @DatabaseField
    private String vibrate_On;
    @DatabaseField
    private String vibrate_When_Ringing;
    //Dialpad Feedback
    @DatabaseField
    private String dtmf_Tone_When_Dialing;
    @DatabaseField
    private String dtmf_Tone_Type_When_Dialing;
    //Touch Feedback
    @DatabaseField
    private String haptic_Feedback_Enabled;
    @DatabaseField
    private String sound_Effects_Enabled;
    //Input settings
    //Text Preferences
    @DatabaseField
    private String text_Auto_Replace;
    @DatabaseField
    private String text_Auto_Caps;
    @DatabaseField
    private String text_Auto_Punctate;
    @DatabaseField
    private String text_Show_Password;
    @DatabaseField
    private String ringTone;
    @DatabaseField
    private String name;
    @DatabaseField
    private String alarm_Alert;
    /**
     * The capital letters carry straight into the column name End_Button_Behavior. A query written
     * against a differently cased name must match how the underlying database treats identifier
     * case.
     */
    @DatabaseField
    private String End_Button_Behavior;
    /**
     * Kept as a String rather than a float, so a value such as "1.15" is saved and read back as
     * exactly that text with no rounding in storage. Turning it into a number is left to whoever
     * reads it.
     */
    @DatabaseField
    private String font_Scale;
    @DatabaseField
    private String time_12_24;

    /**
     * Numeric values are text here. Comparing two stored numbers as Strings puts "60000" before
     * "9000", because "6" sorts before "9", so convert before comparing or ordering.
     */
    @DatabaseField
    private String screeen_Off_Timeout;
    @DatabaseField
    private String debug_App;
    @DatabaseField
    private String wait_For_Debugger;
    @DatabaseField
    private String show_Web_Suggestion;
    @DatabaseField
    private String install_Non_Market_App;

    @DatabaseField
    private String date_Format;
    /**
     * These three columns are separate from ringTone, notification_Sound and alarm_Alert above. No
     * code here derives one from another, so each must be set through its own setter.
     */
    @DatabaseField
    private String Default_Alarm_Alert_URI;
    @DatabaseField
    private String Default_Notification_URI;
    @DatabaseField
    private String Default_Ringtone_URI;
    //Native Development:
    @DatabaseField
    private String show_Processes;
    @DatabaseField
    private String stay_On_While_Plugged_In;

    //Flight Mode mode----------------------------------------------------------------------------------------------------------
    @DatabaseField
    private String airplane_Mode_On;
    /**
     * Stored apart from the radio_* columns further down; nothing in this class keeps the two in
     * step.
     */
    @DatabaseField
    private String airplane_Mode_Radios;
    //wifi mode----------------------------------------------------------------------------------------------------------
    @DatabaseField
    private String wifi_On;
    //bluttooth mode mode----------------------------------------------------------------------------------------------------------
    @DatabaseField
    private String bluetooth_On;
    @DatabaseField
    private String bluetooth_Discoverability;
    @DatabaseField
    private String bluetooth_Discoverability_Timeout;
    //Cellular Networks
    @DatabaseField
    private String data_Roaming;
    @DatabaseField
    private String network_Preferene;
    @DatabaseField
    private String auto_Time;
    @DatabaseField
    private String auto_Time_Zone;
    //Location Access-----------------------------------------------------------------------------------------------------
    @DatabaseField
    private String location_Providers_Allowed;


    /**
     * Each radio_* column is independent of wifi_On and bluetooth_On above; setting one through
     * its setter leaves the others as they were.
     */
    @DatabaseField
    private String radio_Bluetooth;
    @DatabaseField
    private String radio_Cell;
    @DatabaseField
    private String radio_Nfc;
    @DatabaseField
    private String radio_Wifi;

    /**
     * Address-like values are plain text. No format check happens on set, so whatever string a
     * caller passes is saved as given and must be parsed by the reader.
     */
    @DatabaseField
    private String wifi_Static_Dns1;
    @DatabaseField
    private String wifi_Static_Dns2;
    @DatabaseField
    private String wifi_Static_Gateway;
    @DatabaseField
    private String wifi_Static_Ip;
    @DatabaseField
    private String wifi_Static_Netmask;
    /**
     * Nothing ties this flag to the four static address columns above. The addresses stay stored
     * whether this flag is set, cleared or null.
     */
    @DatabaseField
    private String wifi_Use_Static_Ip;
    @DatabaseField
    private String wifi_Sleep_Policy;
    @DatabaseField
    private String wifi_Num_Open_Networks_Kept;
    /**
     * These two fields start with a capital letter, and their setters further down assign them
     * without "this."; their column names keep that capital W.
     */
    @DatabaseField
    private String Wifi_Networks_Availabe_Notification_On;
    @DatabaseField
    private String Wifi_Networks_Availabe_Reoeat_Delay;
    @DatabaseField
    private String wifi_Mobile_Data_Transition_Wakelock_Timeout_Ms;
    @DatabaseField
    private String wifi_Max_Dhcp_Retry_Count;
    @DatabaseField
    private String use_Google_Mail;
    @DatabaseField
    private String http_Proxy;
    @DatabaseField
    private String parental_Control_Enabled;
    @DatabaseField
    private String parental_Control_Redirect_Url;
    @DatabaseField
    private String parental_Control_Last_Update;
    @DatabaseField
    private String show_Gtalk_Service_Status;
    @DatabaseField
    private String usb_Mass_Storage_Enabled;
    /**
     * Percentages, counts and millisecond values in this group all pass through as text. A caller
     * wanting 20 percent must pass "20", and the getter hands back that same "20" for the caller
     * to parse.
     */
    @DatabaseField
    private String wifi_Watchdog_Acceptable_Packet_Loss_Percentage;
    @DatabaseField
    private String wifi_Watchdog_Ap_Count;
    @DatabaseField
    private String wifi_Watchdog_On;
    @DatabaseField
    private String wifi_Watchdog_Background_Check_Delay_Ms;
    @DatabaseField
    private String wifi_Watchdog_Background_Check_Enabled;
    @DatabaseField
    private String wifi_Watchdog_Background_Check_Timeout;
    @DatabaseField
    private String wifi_Watchdog_Inirial_Ignored_Ping_Count;
    @DatabaseField
    private String wifi_Watchdog_Max_Ap_Checks;
    @DatabaseField
    private String wifi_Watchdog_Ping_Count;
    @DatabaseField
    private String wifi_Watchdog_Ping_Delay_Ms;
    @DatabaseField
    private String wifi_Watchdog_Ping_Timeout_Ms;
    @DatabaseField
    private String adb_Enabled;
    @DatabaseField
    private String android_Id;
    @DatabaseField
    private String wallpaper_Activity;

    @DatabaseField
    private String setup_Wizard_Has_Run;
    @DatabaseField
    private String device_Provisioned;
    @DatabaseField
    private String next_Alarm_Formatted;
    /**
     * The three animation-scale columns are separate and all text. Setting one to "0.5" leaves the
     * other two unchanged or null.
     */
    @DatabaseField
    private String animator_Duration_Scale;
    @DatabaseField
    private String dim_Screen;
    @DatabaseField
    private String transition_Animation_Scale;

    @DatabaseField
    private String window_Animation_Scale;
    /**
     * Stored like any other value. Nothing in this class reads it to decide which other columns
     * are filled or how to interpret them.
     */
    @DatabaseField
    private String sys_Prop_Setting_Version;

    /**
     * Every accessor below follows this pattern except the automatic-brightness getter. The getter
     * returns the field exactly as stored, null included, and the setter overwrites it without
     * checks. Changes reach the database only when the object is later saved through an ORMLite
     * Dao.
     */
    public String getUser_rotation() {
        return user_rotation;
    }

    public void setUser_rotation(String user_rotation) {
        this.user_rotation = user_rotation;
    }

    public String getScreen_Brightness_Mode() {
        return screen_Brightness_Mode;
    }

    public void setScreen_Brightness_Mode(String screen_Brightness_Mode) {
        this.screen_Brightness_Mode = screen_Brightness_Mode;
    }

    public String getScreen_Brightness_Mode_Manual() {
        return screen_Brightness_Mode_Manual;
    }

    public void setScreen_Brightness_Mode_Manual(String screen_Brightness_Mode_Manual) {
        this.screen_Brightness_Mode_Manual = screen_Brightness_Mode_Manual;
    }

    public String getMode_Ringer_Streams_Affected() {
        return mode_Ringer_Streams_Affected;
    }

    public void setMode_Ringer_Streams_Affected(String mode_Ringer_Streams_Affected) {
        this.mode_Ringer_Streams_Affected = mode_Ringer_Streams_Affected;
    }

    /**
     * This getter and its setter are not adjacent: setMode_Ringer appears after the
     * text-preference accessors.
     */
    public String getMode_Ringer() {
        return Mode_Ringer;
    }

    public String getText_Auto_Caps() {
        return text_Auto_Caps;
    }

    public void setText_Auto_Caps(String text_Auto_Caps) {
        this.text_Auto_Caps = text_Auto_Caps;
    }

    public String getText_Auto_Punctate() {
        return text_Auto_Punctate;
    }

    public void setText_Auto_Punctate(String text_Auto_Punctate) {
        this.text_Auto_Punctate = text_Auto_Punctate;
    }

    public String getText_Auto_Replace() {
        return text_Auto_Replace;
    }

    public void setText_Auto_Replace(String text_Auto_Replace) {
        this.text_Auto_Replace = text_Auto_Replace;
    }

    public String getText_Show_Password() {
        return text_Show_Password;
    }

    public void setText_Show_Password(String text_Show_Password) {
        this.text_Show_Password = text_Show_Password;
    }

    /**
     * The parameter differs from the field Mode_Ringer only in the case of its first letter, so
     * the bare name on the left resolves to the field. If the parameter were renamed to match the
     * field exactly, this line would assign the parameter to itself and the field would never
     * change.
     */
    public void setMode_Ringer(String mode_Ringer) {
        Mode_Ringer = mode_Ringer;
    }

    public String getEnd_Button_Behavior() {
        return End_Button_Behavior;
    }

    /**
     * Same unqualified assignment as setMode_Ringer; it works only because the parameter's
     * lowercase "e" keeps it distinct from the field End_Button_Behavior.
     */
    public void setEnd_Button_Behavior(String end_Button_Behavior) {
        End_Button_Behavior = end_Button_Behavior;
    }

    public String getDefault_Alarm_Alert_URI() {
        return Default_Alarm_Alert_URI;
    }

    /**
     * The parameter default_alarm_alert_URI differs in case from the field
     * Default_Alarm_Alert_URI, which lets the bare field name on the left refer to the field.
     */
    public void setDefault_Alarm_Alert_URI(String default_alarm_alert_URI) {
        Default_Alarm_Alert_URI = default_alarm_alert_URI;
    }

    public String getDefault_Notification_URI() {
        return Default_Notification_URI;
    }

    public void setDefault_Notification_URI(String default_Notification_URI) {
        Default_Notification_URI = default_Notification_URI;
    }

    public String getDefault_Ringtone_URI() {
        return Default_Ringtone_URI;
    }

    public void setDefault_Ringtone_URI(String default_Ringtone_URI) {
        Default_Ringtone_URI = default_Ringtone_URI;
    }

    /**
     * Substitutes "0" for null. A fresh Setting, or a row loaded with NULL in this column, reads
     * as "0"; after setScreen_Brightness_Mode_Automatic("1") it reads "1", and any other non-null
     * value passes through unchanged. ORMLite persists the field itself, not this getter's result,
     * so saving while the field is null still writes NULL to the column.
     */
    public String getScreen_Brightness_Mode_Automatic() {
        return screen_Brightness_Mode_Automatic == null ? "0" : screen_Brightness_Mode_Automatic;
    }

    /**
     * Passing null is allowed and makes the getter fall back to "0". This is the only field whose
     * null is hidden from callers, so code that must tell "unset" from "0" has to query the column
     * rather than call the getter.
     */
    public void setScreen_Brightness_Mode_Automatic(String screen_Brightness_Mode_Automatic) {
        this.screen_Brightness_Mode_Automatic = screen_Brightness_Mode_Automatic;
    }

    public String getScreen_Brightness() {
        return screen_Brightness;
    }

    public void setScreen_Brightness(String screen_Brightness) {
        this.screen_Brightness = screen_Brightness;
    }

    public String getBluetooth_Discoverability() {
        return bluetooth_Discoverability;
    }

    public void setBluetooth_Discoverability(String bluetooth_Discoverability) {
        this.bluetooth_Discoverability = bluetooth_Discoverability;
    }

    public String getDate_Format() {
        return date_Format;
    }

    public void setDate_Format(String date_Format) {
        this.date_Format = date_Format;
    }

    public String getRingTone() {
        return ringTone;
    }

    public void setRingTone(String ringTone) {
        this.ringTone = ringTone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlarm_Alert() {
        return alarm_Alert;
    }

    public void setAlarm_Alert(String alarm_Alert) {
        this.alarm_Alert = alarm_Alert;
    }

    /**
     * Returns the stored text. A timeout saved as "120" comes back as "120", not as a number, and
     * a never-set timeout comes back as null, with no default as the brightness getter has.
     */
    public String getBluetooth_Discoverability_Timeout() {
        return bluetooth_Discoverability_Timeout;
    }

    public void setBluetooth_Discoverability_Timeout(String bluetooth_Discoverability_Timeout) {
        this.bluetooth_Discoverability_Timeout = bluetooth_Discoverability_Timeout;
    }

    public String getFont_Scale() {
        return font_Scale;
    }

    public void setFont_Scale(String font_Scale) {
        this.font_Scale = font_Scale;
    }

    public String getTime_12_24() {
        return time_12_24;
    }

    public void setTime_12_24(String time_12_24) {
        this.time_12_24 = time_12_24;
    }

    public String getWifi_On() {
        return wifi_On;
    }

    public void setWifi_On(String wifi_On) {
        this.wifi_On = wifi_On;
    }

    public String getNotification_Sound() {
        return notification_Sound;
    }

    public void setNotification_Sound(String notification_Sound) {
        this.notification_Sound = notification_Sound;
    }

    public String getDtmf_Tone_When_Dialing() {
        return dtmf_Tone_When_Dialing;
    }

    public void setDtmf_Tone_When_Dialing(String dtmf_Tone_When_Dialing) {
        this.dtmf_Tone_When_Dialing = dtmf_Tone_When_Dialing;
    }

    public String getVibrate_On() {
        return vibrate_On;
    }

    public void setVibrate_On(String vibrate_On) {
        this.vibrate_On = vibrate_On;
    }

    public String getVibrate_When_Ringing() {
        return vibrate_When_Ringing;
    }

    public void setVibrate_When_Ringing(String vibrate_When_Ringing) {
        this.vibrate_When_Ringing = vibrate_When_Ringing;
    }

    public String getWallpaper_Activity() {
        return wallpaper_Activity;
    }

    public void setWallpaper_Activity(String wallpaper_Activity) {
        this.wallpaper_Activity = wallpaper_Activity;
    }

    public String getAccelerometer_Rotation() {
        return accelerometer_Rotation;
    }

    public void setAccelerometer_Rotation(String accelerometer_Rotation) {
        this.accelerometer_Rotation = accelerometer_Rotation;
    }

    public String getMute_Streams_Affected() {
        return mute_Streams_Affected;
    }

    public void setMute_Streams_Affected(String mute_Streams_Affected) {
        this.mute_Streams_Affected = mute_Streams_Affected;
    }

    public String getScreeen_Off_Timeout() {
        return screeen_Off_Timeout;
    }

    public void setScreeen_Off_Timeout(String screeen_Off_Timeout) {
        this.screeen_Off_Timeout = screeen_Off_Timeout;
    }

    public String getSound_Effects_Enabled() {
        return sound_Effects_Enabled;
    }

    public void setSound_Effects_Enabled(String sound_Effects_Enabled) {
        this.sound_Effects_Enabled = sound_Effects_Enabled;
    }

    public String getDtmf_Tone_Type_When_Dialing() {
        return dtmf_Tone_Type_When_Dialing;
    }

    public void setDtmf_Tone_Type_When_Dialing(String dtmf_Tone_Type_When_Dialing) {
        this.dtmf_Tone_Type_When_Dialing = dtmf_Tone_Type_When_Dialing;
    }

    public String getAdb_Enabled() {
        return adb_Enabled;
    }

    public void setAdb_Enabled(String adb_Enabled) {
        this.adb_Enabled = adb_Enabled;
    }

    public String getAirplane_Mode_On() {
        return airplane_Mode_On;
    }

    public void setAirplane_Mode_On(String airplane_Mode_On) {
        this.airplane_Mode_On = airplane_Mode_On;
    }

    public String getAirplane_Mode_Radios() {
        return airplane_Mode_Radios;
    }

    public void setAirplane_Mode_Radios(String airplane_Mode_Radios) {
        this.airplane_Mode_Radios = airplane_Mode_Radios;
    }

    public String getAndroid_Id() {
        return android_Id;
    }

    public void setAndroid_Id(String android_Id) {
        this.android_Id = android_Id;
    }

    public String getAnimator_Duration_Scale() {
        return animator_Duration_Scale;
    }

    public void setAnimator_Duration_Scale(String animator_Duration_Scale) {
        this.animator_Duration_Scale = animator_Duration_Scale;
    }

    public String getBluetooth_On() {
        return bluetooth_On;
    }

    public void setBluetooth_On(String bluetooth_On) {
        this.bluetooth_On = bluetooth_On;
    }

    public String getNetwork_Preferene() {
        return network_Preferene;
    }

    public void setNetwork_Preferene(String network_Preferene) {
        this.network_Preferene = network_Preferene;
    }

    public String getAuto_Time() {
        return auto_Time;
    }

    public void setAuto_Time(String auto_Time) {
        this.auto_Time = auto_Time;
    }

    public String getAuto_Time_Zone() {
        return auto_Time_Zone;
    }

    public void setAuto_Time_Zone(String auto_Time_Zone) {
        this.auto_Time_Zone = auto_Time_Zone;
    }

    public String getDebug_App() {
        return debug_App;
    }

    public void setDebug_App(String debug_App) {
        this.debug_App = debug_App;
    }

    public String getData_Roaming() {
        return data_Roaming;
    }

    public void setData_Roaming(String data_Roaming) {
        this.data_Roaming = data_Roaming;
    }

    public String getDim_Screen() {
        return dim_Screen;
    }

    public void setDim_Screen(String dim_Screen) {
        this.dim_Screen = dim_Screen;
    }

    public String getHttp_Proxy() {
        return http_Proxy;
    }

    public void setHttp_Proxy(String http_Proxy) {
        this.http_Proxy = http_Proxy;
    }

    public String getInstall_Non_Market_App() {
        return install_Non_Market_App;
    }

    public void setInstall_Non_Market_App(String install_Non_Market_App) {
        this.install_Non_Market_App = install_Non_Market_App;
    }

    public String getLocation_Providers_Allowed() {
        return location_Providers_Allowed;
    }

    public void setLocation_Providers_Allowed(String location_Providers_Allowed) {
        this.location_Providers_Allowed = location_Providers_Allowed;
    }

    public String getSetup_Wizard_Has_Run() {
        return setup_Wizard_Has_Run;
    }

    public void setSetup_Wizard_Has_Run(String setup_Wizard_Has_Run) {
        this.setup_Wizard_Has_Run = setup_Wizard_Has_Run;
    }

    public String getHaptic_Feedback_Enabled() {
        return haptic_Feedback_Enabled;
    }

    public void setHaptic_Feedback_Enabled(String haptic_Feedback_Enabled) {
        this.haptic_Feedback_Enabled = haptic_Feedback_Enabled;
    }

    public String getSys_Prop_Setting_Version() {
        return sys_Prop_Setting_Version;
    }

    public void setSys_Prop_Setting_Version(String sys_Prop_Setting_Version) {
        this.sys_Prop_Setting_Version = sys_Prop_Setting_Version;
    }

    public String getDevice_Provisioned() {
        return device_Provisioned;
    }

    public void setDevice_Provisioned(String device_Provisioned) {
        this.device_Provisioned = device_Provisioned;
    }

    public String getShow_Gtalk_Service_Status() {
        return show_Gtalk_Service_Status;
    }

    public void setShow_Gtalk_Service_Status(String show_Gtalk_Service_Status) {
        this.show_Gtalk_Service_Status = show_Gtalk_Service_Status;
    }

    public String getNext_Alarm_Formatted() {
        return next_Alarm_Formatted;
    }

    public void setNext_Alarm_Formatted(String next_Alarm_Formatted) {
        this.next_Alarm_Formatted = next_Alarm_Formatted;
    }

    public String getParental_Control_Enabled() {
        return parental_Control_Enabled;
    }

    public void setParental_Control_Enabled(String parental_Control_Enabled) {
        this.parental_Control_Enabled = parental_Control_Enabled;
    }

    public String getParental_Control_Last_Update() {
        return parental_Control_Last_Update;
    }

    public void setParental_Control_Last_Update(String parental_Control_Last_Update) {
        this.parental_Control_Last_Update = parental_Control_Last_Update;
    }

    public String getParental_Control_Redirect_Url() {
        return parental_Control_Redirect_Url;
    }

    public void setParental_Control_Redirect_Url(String parental_Control_Redirect_Url) {
        this.parental_Control_Redirect_Url = parental_Control_Redirect_Url;
    }

    public String getRadio_Bluetooth() {
        return radio_Bluetooth;
    }

    public void setRadio_Bluetooth(String radio_Bluetooth) {
        this.radio_Bluetooth = radio_Bluetooth;
    }

    public String getRadio_Cell() {
        return radio_Cell;
    }

    public void setRadio_Cell(String radio_Cell) {
        this.radio_Cell = radio_Cell;
    }

    public String getRadio_Nfc() {
        return radio_Nfc;
    }

    public void setRadio_Nfc(String radio_Nfc) {
        this.radio_Nfc = radio_Nfc;
    }

    public String getRadio_Wifi() {
        return radio_Wifi;
    }

    public void setRadio_Wifi(String radio_Wifi) {
        this.radio_Wifi = radio_Wifi;
    }

    /**
     * The class-name column is reached only through this pair. No code in this class fills it from
     * getClass() or checks it when a row is loaded.
     */
    public String getSetting_ClassName() {
        return setting_ClassName;
    }

    public void setSetting_ClassName(String setting_ClassName) {
        this.setting_ClassName = setting_ClassName;
    }

    public String getShow_Processes() {
        return show_Processes;
    }

    public void setShow_Processes(String show_Processes) {
        this.show_Processes = show_Processes;
    }

    public String getShow_Web_Suggestion() {
        return show_Web_Suggestion;
    }

    public void setShow_Web_Suggestion(String show_Web_Suggestion) {
        this.show_Web_Suggestion = show_Web_Suggestion;
    }

    public String getStay_On_While_Plugged_In() {
        return stay_On_While_Plugged_In;
    }

    public void setStay_On_While_Plugged_In(String stay_On_While_Plugged_In) {
        this.stay_On_While_Plugged_In = stay_On_While_Plugged_In;
    }

    public String getTransition_Animation_Scale() {
        return transition_Animation_Scale;
    }

    public void setTransition_Animation_Scale(String transition_Animation_Scale) {
        this.transition_Animation_Scale = transition_Animation_Scale;
    }

    public String getUsb_Mass_Storage_Enabled() {
        return usb_Mass_Storage_Enabled;
    }

    public void setUsb_Mass_Storage_Enabled(String usb_Mass_Storage_Enabled) {
        this.usb_Mass_Storage_Enabled = usb_Mass_Storage_Enabled;
    }

    public String getUse_Google_Mail() {
        return use_Google_Mail;
    }

    public void setUse_Google_Mail(String use_Google_Mail) {
        this.use_Google_Mail = use_Google_Mail;
    }

    public String getWait_For_Debugger() {
        return wait_For_Debugger;
    }

    public void setWait_For_Debugger(String wait_For_Debugger) {
        this.wait_For_Debugger = wait_For_Debugger;
    }

    public String getWifi_Max_Dhcp_Retry_Count() {
        return wifi_Max_Dhcp_Retry_Count;
    }

    public void setWifi_Max_Dhcp_Retry_Count(String wifi_Max_Dhcp_Retry_Count) {
        this.wifi_Max_Dhcp_Retry_Count = wifi_Max_Dhcp_Retry_Count;
    }

    public String getWifi_Mobile_Data_Transition_Wakelock_Timeout_Ms() {
        return wifi_Mobile_Data_Transition_Wakelock_Timeout_Ms;
    }

    public void setWifi_Mobile_Data_Transition_Wakelock_Timeout_Ms(String wifi_Mobile_Data_Transition_Wakelock_Timeout_Ms) {
        this.wifi_Mobile_Data_Transition_Wakelock_Timeout_Ms = wifi_Mobile_Data_Transition_Wakelock_Timeout_Ms;
    }

    public String getWifi_Networks_Availabe_Notification_On() {
        return Wifi_Networks_Availabe_Notification_On;
    }

    /**
     * The parameter's lowercase "w" is what keeps it distinct from the field
     * Wifi_Networks_Availabe_Notification_On, so the bare name on the left assigns the field.
     */
    public void setWifi_Networks_Availabe_Notification_On(String wifi_Networks_Availabe_Notification_On) {
        Wifi_Networks_Availabe_Notification_On = wifi_Networks_Availabe_Notification_On;
    }

    public String getWifi_Networks_Availabe_Reoeat_Delay() {
        return Wifi_Networks_Availabe_Reoeat_Delay;
    }

    /**
     * Relies on the same case difference as the setter above; renaming the parameter to the
     * field's exact name would turn this into a self-assignment.
     */
    public void setWifi_Networks_Availabe_Reoeat_Delay(String wifi_Networks_Availabe_Reoeat_Delay) {
        Wifi_Networks_Availabe_Reoeat_Delay = wifi_Networks_Availabe_Reoeat_Delay;
    }

    public String getWifi_Num_Open_Networks_Kept() {
        return wifi_Num_Open_Networks_Kept;
    }

    public void setWifi_Num_Open_Networks_Kept(String wifi_Num_Open_Networks_Kept) {
        this.wifi_Num_Open_Networks_Kept = wifi_Num_Open_Networks_Kept;
    }

    public String getWifi_Sleep_Policy() {
        return wifi_Sleep_Policy;
    }

    public void setWifi_Sleep_Policy(String wifi_Sleep_Policy) {
        this.wifi_Sleep_Policy = wifi_Sleep_Policy;
    }

    public String getWifi_Static_Dns1() {
        return wifi_Static_Dns1;
    }

    public void setWifi_Static_Dns1(String wifi_Static_Dns1) {
        this.wifi_Static_Dns1 = wifi_Static_Dns1;
    }

    public String getWifi_Static_Dns2() {
        return wifi_Static_Dns2;
    }

    public void setWifi_Static_Dns2(String wifi_Static_Dns2) {
        this.wifi_Static_Dns2 = wifi_Static_Dns2;
    }

    public String getWifi_Static_Gateway() {
        return wifi_Static_Gateway;
    }

    public void setWifi_Static_Gateway(String wifi_Static_Gateway) {
        this.wifi_Static_Gateway = wifi_Static_Gateway;
    }

    public String getWifi_Static_Netmask() {
        return wifi_Static_Netmask;
    }

    public void setWifi_Static_Netmask(String wifi_Static_Netmask) {
        this.wifi_Static_Netmask = wifi_Static_Netmask;
    }

    public String getWifi_Static_Ip() {
        return wifi_Static_Ip;
    }

    public void setWifi_Static_Ip(String wifi_Static_Ip) {
        this.wifi_Static_Ip = wifi_Static_Ip;
    }

    public String getWifi_Use_Static_Ip() {
        return wifi_Use_Static_Ip;
    }

    public void setWifi_Use_Static_Ip(String wifi_Use_Static_Ip) {
        this.wifi_Use_Static_Ip = wifi_Use_Static_Ip;
    }

    public String getWindow_Animation_Scale() {
        return window_Animation_Scale;
    }

    public void setWindow_Animation_Scale(String window_Animation_Scale) {
        this.window_Animation_Scale = window_Animation_Scale;
    }

    public String getWifi_Watchdog_Acceptable_Packet_Loss_Percentage() {
        return wifi_Watchdog_Acceptable_Packet_Loss_Percentage;
    }

    public void setWifi_Watchdog_Acceptable_Packet_Loss_Percentage(String wifi_Watchdog_Acceptable_Packet_Loss_Percentage) {
        this.wifi_Watchdog_Acceptable_Packet_Loss_Percentage = wifi_Watchdog_Acceptable_Packet_Loss_Percentage;
    }

    public String getWifi_Watchdog_Ap_Count() {
        return wifi_Watchdog_Ap_Count;
    }

    public void setWifi_Watchdog_Ap_Count(String wifi_Watchdog_Ap_Count) {
        this.wifi_Watchdog_Ap_Count = wifi_Watchdog_Ap_Count;
    }

    public String getWifi_Watchdog_On() {
        return wifi_Watchdog_On;
    }

    public void setWifi_Watchdog_On(String wifi_Watchdog_On) {
        this.wifi_Watchdog_On = wifi_Watchdog_On;
    }

    public String getWifi_Watchdog_Background_Check_Delay_Ms() {
        return wifi_Watchdog_Background_Check_Delay_Ms;
    }

    public void setWifi_Watchdog_Background_Check_Delay_Ms(String wifi_Watchdog_Background_Check_Delay_Ms) {
        this.wifi_Watchdog_Background_Check_Delay_Ms = wifi_Watchdog_Background_Check_Delay_Ms;
    }

    public String getWifi_Watchdog_Background_Check_Enabled() {
        return wifi_Watchdog_Background_Check_Enabled;
    }

    public void setWifi_Watchdog_Background_Check_Enabled(String wifi_Watchdog_Background_Check_Enabled) {
        this.wifi_Watchdog_Background_Check_Enabled = wifi_Watchdog_Background_Check_Enabled;
    }

    public String getWifi_Watchdog_Background_Check_Timeout() {
        return wifi_Watchdog_Background_Check_Timeout;
    }

    public void setWifi_Watchdog_Background_Check_Timeout(String wifi_Watchdog_Background_Check_Timeout) {
        this.wifi_Watchdog_Background_Check_Timeout = wifi_Watchdog_Background_Check_Timeout;
    }

    public String getWifi_Watchdog_Inirial_Ignored_Ping_Count() {
        return wifi_Watchdog_Inirial_Ignored_Ping_Count;
    }

    public void setWifi_Watchdog_Inirial_Ignored_Ping_Count(String wifi_Watchdog_Inirial_Ignored_Ping_Count) {
        this.wifi_Watchdog_Inirial_Ignored_Ping_Count = wifi_Watchdog_Inirial_Ignored_Ping_Count;
    }

    public String getWifi_Watchdog_Max_Ap_Checks() {
        return wifi_Watchdog_Max_Ap_Checks;
    }

    public void setWifi_Watchdog_Max_Ap_Checks(String wifi_Watchdog_Max_Ap_Checks) {
        this.wifi_Watchdog_Max_Ap_Checks = wifi_Watchdog_Max_Ap_Checks;
    }

    public String getWifi_Watchdog_Ping_Count() {
        return wifi_Watchdog_Ping_Count;
    }

    public void setWifi_Watchdog_Ping_Count(String wifi_Watchdog_Ping_Count) {
        this.wifi_Watchdog_Ping_Count = wifi_Watchdog_Ping_Count;
    }

    public String getWifi_Watchdog_Ping_Delay_Ms() {
        return wifi_Watchdog_Ping_Delay_Ms;
    }

    public void setWifi_Watchdog_Ping_Delay_Ms(String wifi_Watchdog_Ping_Delay_Ms) {
        this.wifi_Watchdog_Ping_Delay_Ms = wifi_Watchdog_Ping_Delay_Ms;
    }

    public String getWifi_Watchdog_Ping_Timeout_Ms() {
        return wifi_Watchdog_Ping_Timeout_Ms;
    }

    /**
     * Last accessor pair. Adding a new stored value means adding an annotated field and a pair
     * like this one. ORMLite will then expect a matching column in the Setting table, and a table
     * that already exists does not gain that column on its own.
     */
    public void setWifi_Watchdog_Ping_Timeout_Ms(String wifi_Watchdog_Ping_Timeout_Ms) {
        this.wifi_Watchdog_Ping_Timeout_Ms = wifi_Watchdog_Ping_Timeout_Ms;
    }
}
