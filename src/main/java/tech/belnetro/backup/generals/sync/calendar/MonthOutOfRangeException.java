package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Month out of range exception.
 */
public class MonthOutOfRangeException extends RuntimeException {
    /**
     * Instantiates a new Month out of range exception.
     */
    public MonthOutOfRangeException() {
        // Unchecked, so setMonth can throw it without declaring it.
        super();
    }

    /**
     * Instantiates a new Month out of range exception.
     *
     * @param message the message
     */
    public MonthOutOfRangeException(String message) {
        super(message);
    }

}
