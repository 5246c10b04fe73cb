/*
 * Restores one backed-up call-log entry by putting its number, date, duration, type, cached name
 * and new flag into a ContentValues and inserting it into CallLog.Calls. The result goes once to
 * the ResultCallback given at construction, tagged with the caller's request code. On API 23 and
 * later the insert runs only with WRITE_CALL_LOG granted at run time; older releases skip the
 * check.
 */
package tech.belnetro.backup.backupRestore.writers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import tech.belnetro.backup.backupRestore.models.CallLog;

public class CallLogWriter {
    Context context;
    ResultCallback listener;
    public CallLogWriter(Context context,ResultCallback listener){
        this.context = context;
        this.listener = listener;
    }
    /**
     * Reports RESULT_OK with the given requestCode when the row was inserted or skipped for lack of
     * permission, and RESULT_CANCELED when the insert threw. The provider gives the row a new id.
     */
    public void insertCallLog(int requestCode,CallLog call_log){

        try {

            // The check is limited to API 23 and later, where checkSelfPermission exists and
            // call-log access is granted at run time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(context.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED){
                    ContentValues cv = new ContentValues();

                    cv.put(android.provider.CallLog.Calls.NUMBER, call_log.getNumber());
                    cv.put(android.provider.CallLog.Calls.DATE, call_log.getDate());
                    cv.put(android.provider.CallLog.Calls.DURATION, call_log.getDuration());
                    cv.put(android.provider.CallLog.Calls.TYPE, call_log.getType());
                    cv.put(android.provider.CallLog.Calls.CACHED_NAME, call_log.getName());

                    cv.put(android.provider.CallLog.Calls.NEW,call_log.getNew());

                    // The backed-up id is only logged, never put into cv; the two different
                    // suffixes tell which branch ran.
                    Log.i("IDIDIDIDIDIDIDI",call_log.getId()+"&&&&&&&&&&&&&7");
                    // The returned URI is ignored, so a null result from the provider with no
                    // exception still ends in RESULT_OK.
                    context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, cv);
                }
            }else{
                // Mirrors the permitted branch column for column; keep both in step when adding a
                // column.
                ContentValues cv = new ContentValues();

                cv.put(android.provider.CallLog.Calls.NUMBER, call_log.getNumber());
                cv.put(android.provider.CallLog.Calls.DATE, call_log.getDate());
                cv.put(android.provider.CallLog.Calls.DURATION, call_log.getDuration());
                cv.put(android.provider.CallLog.Calls.TYPE, call_log.getType());
                cv.put(android.provider.CallLog.Calls.CACHED_NAME, call_log.getName());

                cv.put(android.provider.CallLog.Calls.NEW,call_log.getNew());

                Log.i("IDIDIDIDIDIDIDI",call_log.getId()+"*********************");
                context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete(requestCode, Activity.RESULT_CANCELED);
            return;
        }
        listener.onComplete(requestCode, Activity.RESULT_OK);
    }
}
