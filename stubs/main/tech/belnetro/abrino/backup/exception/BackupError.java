// Stand-in for the store's billing service (Cafe Bazaar in-app billing): the result of a billing call.
package tech.belnetro.abrino.backup.exception;

public class BackupError {

    private final int response;
    private final String message;

    public BackupError(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Zero is the store's "OK" response code; every other code is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
