package tech.belnetro.backup.generals.sync.calendar;

/**
 * The type Abstract calendar.
 */
public abstract class AbstractCalendar {
    /**
     * Must return an independent instance, because clone() hands it out directly.
     */
    public abstract AbstractCalendar copy();

    /**
     * Clones this calendar through {@link #copy()}.
     *
     * @throws CloneNotSupportedException the exception
     */
    public Object clone() throws CloneNotSupportedException {
        // Forwards to copy() without calling Object.clone, so Cloneable is not needed.
        return this.copy();
    }
}
