/*
 * Gson model extending ApiResponse whose "data" object carries an update message, a download link
 * and a list of device session statuses.
 */
package tech.belnetro.backup.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tech.belnetro.backup.api.ApiResponse;
import tech.belnetro.backup.generals.settings.DeviceStatus;

public class SessionResponse extends ApiResponse {


    @SerializedName("data")
    private SessionData data;


    public SessionData getData() {
        return data;
    }


    /**
     * Bound by the JSON keys in the annotations; Gson leaves a field null when its key is missing.
     */
    public static class SessionData {
        @SerializedName("UpdateMessage")
        String updateMessage;
        @SerializedName("DownloadLink")
        String downloadLink;
        @SerializedName("sessions")
        private List<DeviceStatus> sessions;


        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getDownloadLink() {
            return downloadLink;
        }


        public List<DeviceStatus> getSessions() {
            return sessions;
        }
    }
}
