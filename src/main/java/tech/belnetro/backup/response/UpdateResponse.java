/*
 * Gson model extending ApiResponse whose "data" object carries only an update message and a
 * download link.
 */
package tech.belnetro.backup.response;

import com.google.gson.annotations.SerializedName;

import tech.belnetro.backup.api.ApiResponse;

public class UpdateResponse extends ApiResponse {
    @SerializedName("data")
    private UpdateData data;

    public UpdateData getData() {
        return data;
    }

    /**
     * Fields bind to the "UpdateMessage" and "DownloadLink" keys and stay null when absent.
     */
    public static class UpdateData {
        @SerializedName("UpdateMessage")
        String updateMessage;
        @SerializedName("DownloadLink")
        String downloadLink;

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }
}
