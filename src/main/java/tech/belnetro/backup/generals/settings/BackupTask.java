/*
 * Holds what is shown for one backup task: a key, a title, last-backup date text, an enabled flag,
 * an icon resource and schedule text. All six values are set once in the constructor and never
 * changed. Only the title, date, enabled state and icon have getters; the key and schedule have
 * none in this class.
 */
package tech.belnetro.backup.generals.settings;

public class BackupTask {

    private String key;
    private String title;
    private String lastBackupDate;
    private boolean enabled;
    private int iconRes;
    private String schedule;

    public String getTitle() {
        return title;
    }

    public String getLastBackupDate() {
        return lastBackupDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public BackupTask(String key, String title, String lastBackupDate, boolean enabled, int iconRes, String schedule) {
        this.key = key;
        this.title = title;
        this.lastBackupDate = lastBackupDate;
        this.enabled = enabled;
        this.iconRes = iconRes;
        this.schedule = schedule;
    }
}
