/*
 * Gson model with three string fields keyed AesCode, UpdateMessage and DownloadLink, read only
 * through getters. A key missing from the JSON leaves its field null.
 */
package tech.belnetro.backup.generals.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the device registration answer: the account's AES key (Base64) and the update
 * notice, when there is one.
 */
public class ServerData {

    @SerializedName("AesCode")
    private String aesCode;

    @SerializedName("UpdateMessage")
    private String updateMessage;

    @SerializedName("DownloadLink")
    private String downloadLink;

    public String getAesCode() {
        return aesCode;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
