/*
 * Plain holder filled by setters. Until set, success reads false, the body null and the code 0, so
 * an unset response counts as failed.
 */
package tech.belnetro.scs_sdk.network.task;

/**
 * What a task's request gave: success, the body on success, or the error code otherwise.
 */
public class TaskResponse {

    private boolean success;
    private byte[] body;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
