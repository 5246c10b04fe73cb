package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Day out of range exception.
 */
public class DayOutOfRangeException extends RuntimeException {
    /**
     * Instantiates a new Day out of range exception.
     */
    public DayOutOfRangeException() {
        // Unchecked, so setDay can throw it without declaring it.
        super();
    }

    /**
     * Instantiates a new Day out of range exception.
     *
     * @param message the message
     */
    public DayOutOfRangeException(String message) {
        super(message);
    }

}
