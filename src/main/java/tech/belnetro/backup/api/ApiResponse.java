package tech.belnetro.backup.api;

/**
 * A backup service answer: its result code, message and status (the result code).
 */
public class ApiResponse extends BaseResponse {

    public int getStatus() {
        return getResultCode();
    }
}
