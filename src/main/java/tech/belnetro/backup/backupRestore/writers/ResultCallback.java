/*
 * Carries a writer's request code and its Activity result code back to the caller.
 */
package tech.belnetro.backup.backupRestore.writers;

public interface ResultCallback {
    void onComplete(int requestCode, int result);
}
