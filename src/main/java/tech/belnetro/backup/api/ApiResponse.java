package tech.belnetro.backup.api;

/**
 * A backup service answer: its result code and message.
 */
public class ApiResponse extends BaseResponse {
}
