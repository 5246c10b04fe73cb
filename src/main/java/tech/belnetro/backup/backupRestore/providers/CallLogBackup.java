/*
 * Reads the device call log through the call log provider and passes each entry to a BackupCreator
 * listener, in batches of up to 100 on new background threads. readCallLogs maps each row into the
 * app's CallLog model and starts a CallLogWorker for each full batch and for any remainder. An
 * empty log is signalled instead by a single addCallLog call with count 0 and a null entry. The
 * static count and cancelled fields are shared between the reader and the workers, which deliver
 * independently of each other.
 */
package tech.belnetro.backup.backupRestore.providers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.backupRestore.BackupCreator;

public class CallLogBackup {
    Cursor cursor;
    Context context;
    /**
     * Static stop flag shared by all instances. It is read before the query, before each row and
     * before each record a worker delivers.
     */
    static boolean cancelled;
    ContentResolver resolver;
    /**
     * Expected total sent with each record: the cursor's row count, capped at 100 for a limited
     * read. Because it is static, the workers read the value set by the latest read.
     */
    private static int count;
    private static List<CallLog> callLogs;
    BackupCreator listener;

    public CallLogBackup(Context context, BackupCreator listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Any exception during the read, and a call log permission that is not granted, are reported
     * to the listener, and the static callLogs list is returned as last assigned.
     */
    public List<CallLog> readCallLogs(boolean oneHundred) {
        try {
            Log.i("PHONEPHONNE","Backup callLog****************************");
            // Columns are read below by name through getColumnIndex, so their order in this array
            // does not matter.
            String[] strFields = {
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.NEW
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                    if (!cancelled) {
                        resolver = context.getContentResolver();
                        // DEFAULT_SORT_ORDER lists the newest calls first, so a limited read keeps
                        // the 100 most recent entries.
                        cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    }
                    callLogs = new ArrayList<>();
                    List<tech.belnetro.backup.backupRestore.models.CallLog> cals = new ArrayList<>();
                    // Example: 340 rows with oneHundred true give count 100 and max 100, so the
                    // loop stops at position 100. Without the limit both stay 340, and workers get
                    // batches of 100, 100, 100 and 40.
                    count = cursor.getCount();
                    int max = count;
                    if (oneHundred) {
                        if (count > 100) {
                            count = 100;
                            max = 100;
                        }
                    }
                    if (cursor.getCount() > 0) {
                        while (!cancelled && cursor.moveToNext()) {
                            if (cursor.getPosition() <= max - 1) {
                                tech.belnetro.backup.backupRestore.models.CallLog callLog = new tech.belnetro.backup.backupRestore.models.CallLog();
                                callLog.setId(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)));
                                callLog.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                                callLog.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                                callLog.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
                                callLog.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                                // The numeric call type is stored as text, so a type of 2 becomes
                                // the string "2".
                                callLog.setType("" + type);
                                callLog.setNew(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW)));
                                cals.add(callLog);
                                if (cals.size() >= 100) {
                                    // The worker copies the batch in its constructor, which is why
                                    // the list can be cleared and refilled right after the thread
                                    // starts.
                                    Thread t = new Thread(new CallLogWorker(resolver, cals));
                                    t.start();
                                    cals.clear();
                                }
                            } else {
                                break;
                            }
                        }
                        if (cals.size() > 0) {
                            Thread t = new Thread(new CallLogWorker(resolver, cals));
                            t.start();
                        }
                    } else if (listener != null) {
                        try {
                            listener.addCallLog(0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.reportError(e);
                        }
                    }
                    // Closing here does not affect running workers, since they hold only copied
                    // model objects.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    // A denied permission is reported as a SecurityException naming the
                    // permission, and no query or worker runs.
                    listener.reportError(new SecurityException(Manifest.permission.READ_CALL_LOG));
                }
            } else {
                // Same steps as the API 23 branch without the permission check, except that the
                // NEW column is not copied. Changes to the mapping, the cap or the batching need
                // to go into both branches.
                if (!cancelled) {
                    resolver = context.getContentResolver();
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                }
                callLogs = new ArrayList<>();
                List<tech.belnetro.backup.backupRestore.models.CallLog> cals = new ArrayList<>();
                count = cursor.getCount();
                int max = count;
                if (oneHundred) {
                    if (count > 100) {
                        count = 100;
                        max = 100;
                    }
                }
                if (cursor.getCount() > 0) {
                    while (!cancelled && cursor.moveToNext()) {
                        if (cursor.getPosition() <= max - 1) {
                            tech.belnetro.backup.backupRestore.models.CallLog callLog = new tech.belnetro.backup.backupRestore.models.CallLog();
                            callLog.setId(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)));
                            callLog.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                            callLog.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                            callLog.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
                            callLog.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                            callLog.setType("" + type);
                            cals.add(callLog);
                            if (cals.size() >= 100) {
                                Thread t = new Thread(new CallLogWorker(resolver, cals));
                                t.start();
                                cals.clear();
                            }
                        } else {
                            break;
                        }
                    }
                    if (cals.size() > 0) {
                        Thread t = new Thread(new CallLogWorker(resolver, cals));
                        t.start();
                    }
                } else if (listener != null) {
                    try {
                        listener.addCallLog(0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.reportError(e);
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e){
            listener.reportError(e);
        }
        return callLogs;
    }

    /**
     * Runs one batch on its own thread, delivering records in order until cancelled is set or the
     * listener throws.
     */
    private class CallLogWorker implements Runnable {
        ContentResolver resolver;
        List<tech.belnetro.backup.backupRestore.models.CallLog> logs;

        public CallLogWorker(ContentResolver resolver, List<tech.belnetro.backup.backupRestore.models.CallLog> batch) {
            Log.i(CallLogBackup.class.getName(),"" + batch.size());
            logs = new ArrayList<>();
            logs.addAll(batch);
            this.resolver = resolver;
        }

        @Override
        public void run() {
            for (tech.belnetro.backup.backupRestore.models.CallLog log : logs) {
                if (!cancelled) {
                    try {
                        // An exception from the listener is reported and ends only this worker;
                        // batches on other threads keep going.
                        listener.addCallLog(count, log);
                    } catch (Exception e) {
                        listener.reportError(e);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }
}
