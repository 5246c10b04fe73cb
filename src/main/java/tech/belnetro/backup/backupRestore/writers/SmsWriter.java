package tech.belnetro.backup.backupRestore.writers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import tech.belnetro.backup.backupRestore.models.Sms;

public class SmsWriter {
    Context context;
    ResultCallback listener;
    ContentResolver resolver;
    public SmsWriter(Context context,ResultCallback listener){
        this.context = context;
        this.listener = listener;
        resolver = context.getContentResolver();
    }
    public void insertSms(int requestCode,Sms sms){

        ContentValues values = new ContentValues();
        if (sms != null && !(sms.getAddress() == null)) {
            // The lookup runs before the empty-address check, so an empty address still queries
            // the provider.
            Long thread_id= getThreadId(context, sms.getAddress());
            if(!sms.getAddress().equals("")){
                // A failed lookup leaves 0 here, which is inserted as the thread id.
                values.put("thread_id", thread_id);
                values.put("address", sms.getAddress());
                values.put("person", sms.getPerson());
                values.put("date", sms.getDate());
                values.put("body", sms.getBody());
                values.put("type", sms.getType());
                values.put("read", sms.getRead());
                values.put("seen", sms.getSeen());
                resolver.insert(Uri.parse("content://sms"), values);
            }
        }
        listener.onComplete(requestCode, Activity.RESULT_OK);

    }

    /**
     * Returns the first _id the provider gives for the recipient, or 0 when the recipient is null
     * or the cursor is null or empty.
     */
    public static long getThreadId(Context context, String recipient) {

        if (recipient != null) {
            Uri.Builder builder =
                    Uri.parse("content://mms-sms/threadID").buildUpon();
            builder.appendQueryParameter("recipient", recipient);
            Uri uri = builder.build();

            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"_id"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                } finally {
                    // The finally closes the cursor even when the id is returned from inside the
                    // try.
                    cursor.close();
                }
            }
        }
        return 0;
    }
}
