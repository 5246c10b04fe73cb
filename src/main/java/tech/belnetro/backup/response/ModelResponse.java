/*
 * Gson model extending ApiResponse whose "data" key maps to a ServerData object returned by
 * getData.
 */
package tech.belnetro.backup.response;

import com.google.gson.annotations.SerializedName;

import tech.belnetro.backup.api.ApiResponse;
import tech.belnetro.backup.generals.settings.ServerData;

public class ModelResponse extends ApiResponse {


    @SerializedName("data")
    private ServerData data;


    public ServerData getData() {
        return data;
    }

}
