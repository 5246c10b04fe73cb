/*
 * Gson model of a device record. Its JSON keys are the upper-case names in the SerializedName
 * annotations, such as DEVICE_ID and BLOCKED. Only blocked has a setter, which lets the app change
 * the flag after parsing.
 */
package tech.belnetro.backup.generals.settings;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus {


    @SerializedName("DEVICE_ID")
    String deviceId;


    @SerializedName("DEVICE_NAME")
    String deviceName;


    @SerializedName("IP")
    String ip;


    @SerializedName("LAST_ACTION")
    String lastAction;

    /**
     * If the JSON has no BLOCKED key, Gson leaves this at its default, false.
     */
    @SerializedName("BLOCKED")
    boolean blocked;


    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getLastAction() {
        return lastAction;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
