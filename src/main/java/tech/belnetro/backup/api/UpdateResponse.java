/*
 * Extends the common result fields with an optional data object, whose capitalised UpdateMessage
 * and DownloadLink keys Gson maps into UpdateData.
 */
package tech.belnetro.backup.api;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse extends BaseResponse {
    @SerializedName("data")
    private UpdateData data;

    /**
     * Returns null when the reply has no data key.
     */
    public UpdateData getData() {
        return data;
    }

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
