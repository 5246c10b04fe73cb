/*
 * Checked exception that carries a BackupError; every constructor funnels into the (error, cause)
 * one, which uses the error's message as the exception message.
 */
package tech.belnetro.abrino.backup.exception;

public class BackupException extends Exception {

    /**
     * Package-private and set only in the constructor.
     */
    BackupError error;

    public BackupException(BackupError error) {
        this(error, null);
    }

    public BackupException(int code, String message) {
        this(new BackupError(code, message));
    }

    public BackupException(BackupError error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public BackupException(int code, String message, Exception e) {
        this(new BackupError(code, message), e);
    }

    public BackupError getError() {
        return error;
    }
}
