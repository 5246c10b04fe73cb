/*
 * Holds the result code and message that the server's replies carry.
 */
package tech.belnetro.backup.api;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    /**
     * A reply without resultcode leaves this at 0, which ResultMessages maps to an empty string.
     */
    @SerializedName("resultcode")
    private int resultCode;

    @SerializedName("message")
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
