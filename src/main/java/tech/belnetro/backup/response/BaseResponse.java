/*
 * Gson model for a server reply holding a result code and a "data" object with a device list,
 * update message and download link.
 */
package tech.belnetro.backup.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tech.belnetro.backup.generals.models.Device;

public class BaseResponse {
    @SerializedName("data")
    DeviceData data;
    @SerializedName("resultcode")
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }


    public DeviceData getData() {
        return data;
    }

    /**
     * Payload under the "data" key; Gson leaves any field null whose JSON key is absent.
     */
    public static class DeviceData {
        @SerializedName("devices")
        List<Device> devices;
        @SerializedName("UpdateMessage")
        String updateMessage;
        @SerializedName("DownloadLink")
        String downloadLink;


        public List<Device> getDevices() {
            return devices;
        }

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }

}
