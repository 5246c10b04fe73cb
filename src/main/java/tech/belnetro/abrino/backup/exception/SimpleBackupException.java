package tech.belnetro.abrino.backup.exception;

/**
 * Checked exception that holds at most a message, with no cause or code.
 */
public class SimpleBackupException extends Exception {
    public SimpleBackupException() {
    }//Default constructor

    public SimpleBackupException(String message) {
        super(message);
    }//Constructor that accepts a message
}
