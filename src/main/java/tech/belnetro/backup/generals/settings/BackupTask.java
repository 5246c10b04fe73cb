package tech.belnetro.backup.generals.settings;

/**
 * Value holder filled once by the constructor. There are no setters, and key and schedule have no
 * getters.
 */
public class BackupTask {

    private String key;
    private String path;
    private String label;
    private boolean enabled;
    private int retries;
    private String schedule;

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRetries() {
        return retries;
    }

    public BackupTask(String key, String path, String label, boolean enabled, int retries, String schedule) {
        this.key = key;
        this.path = path;
        this.label = label;
        this.enabled = enabled;
        this.retries = retries;
        this.schedule = schedule;
    }
}
