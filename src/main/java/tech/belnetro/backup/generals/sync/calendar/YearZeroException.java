package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Year zero exception.
 */
public class YearZeroException extends RuntimeException {
    /**
     * Instantiates a new Year zero exception.
     */
    public YearZeroException() {
        // Unchecked, so setYear can throw it without declaring it.
        super();
    }

    /**
     * Instantiates a new Year zero exception.
     *
     * @param message the message
     */
    public YearZeroException(String message) {
        super(message);
    }

}
