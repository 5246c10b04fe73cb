/*
 * Appends timestamped entries to periodicBackup.txt in a log folder on external storage, and
 * creates the folder when it is missing.
 */
package tech.belnetro.backup.backupRestore;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class BackupLogger {

    public static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/exampleBackup/log/";

    public static void appendLog(String text) {
        File logFolder = new File(logDirectory);
        File logFile = new File(logDirectory, "periodicBackup.txt");
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        try {
            FileWriter writer = new FileWriter(logFile, true);
            try {
                // Each entry starts with "</br>" instead of a newline, followed by the current
                // time and a colon with two spaces.
                writer.append("</br>" + Calendar.getInstance().getTime().toString() + ":  " + text);
                writer.flush();
            } finally {
                writer.close();
            }

        } catch (Exception e) {
            // Failures while writing are logged here, not rethrown.
            Log.i("TAG", e.getMessage());
        }
    }
}
