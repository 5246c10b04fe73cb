/*
 * Pairs a string value with a timestamp. toString returns only the value, so the timestamp never
 * appears when the key is printed or displayed.
 */
package tech.belnetro.backup.generals.settings;

public class FieldKey {
    private String value;
    private long timestamp;

    public FieldKey(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
