package tech.belnetro.backup.backupRestore.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.backupRestore.BackupCreator;
import tech.belnetro.backup.backupRestore.models.Sms;

public class SmsBackupReader {
	/**
	 * List returned by {@link #loadSms(boolean)}.
	 */
	static List<Sms> smsList;
	static int totalCount;
	static boolean stopped;
	/**
	 * Columns read from the SMS content provider.
	 */
	static String[] smsColumns = { BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID,
			Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.PERSON,
			Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.TYPE,
			Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN };
	BackupCreator listener;
	Cursor cursor;
	Context context;

	public SmsBackupReader(Context context, BackupCreator listener) {
		this.context = context;
		this.listener = listener;
	}

	public List<Sms> loadSms(boolean islimit) {
		Log.i("PHONEPHONNE", "Backup sms****************************");
		smsList = new ArrayList<Sms>();
		// Get SMS cursor
		if (cursor == null) {
			Uri uriSMS = Uri.parse("content://sms");
			cursor = context.getContentResolver().query(uriSMS, smsColumns, null, null, null);
		}

		// Example: 250 messages with islimit give totalCount 100 and one page 0..99; 2500 messages
		// without the limit give pages 0..999, 1000..1999 and 2000..2499.
		totalCount = cursor.getCount();
		int limit = totalCount;
		if (islimit && totalCount > 100) {
			totalCount = 100;
			limit = 100;
		}

		if (cursor.getCount() > 0) {

			int begin = 0, end = 0;
			// A freshly queried cursor sits at position -1, so the position check passes whenever
			// limit is at least zero; only stopped can skip the loop.
			if(!stopped)
				if(cursor.getPosition()<=limit-1){
			
			// start one loader thread per page of 1000 messages
			for (int i = 0; !stopped && (end < totalCount); i++) {
				begin = i * 1000;
				if ((i * 1000 + 1000) < totalCount) {
					end = i * 1000 + 1000;
				} else {

					end = totalCount;
				}
				// end is exclusive here, so end - 1 becomes the loader's inclusive last index.
				SmsPageLoader loader = new SmsPageLoader(begin, end - 1);
				new Thread(loader).start();
				Log.i("SMS", begin + "****" + end + "****" + totalCount+"*****"+end);

			}
			}
		} else {
			// An empty provider is reported as a single addSms call with a total of 0 and a null
			// message.
			if (listener != null) {
				try {
					listener.addSms(0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only the counting cursor is closed here; each loader opened its own cursor in its
		// constructor, so the threads already started are unaffected.
		cursor.close();
		cursor = null;
		return smsList;
	}

	private class SmsPageLoader implements Runnable {
		int startIndex;
		int endIndex;
		Cursor pageCursor;
		List<Sms> loadedSms;

		public SmsPageLoader(int startIndex, int endIndex) {
			this.endIndex = endIndex;
			this.startIndex = startIndex;

			Uri uriSMS = Uri.parse("content://sms");
			pageCursor = context.getContentResolver().query(uriSMS, smsColumns, null, null, null);

			loadedSms = new ArrayList<Sms>();
		}

		@Override
		public void run() {
			Log.i("SMS", startIndex + " ***** " + endIndex);
			try {

				if (stopped)
					return;
				if (pageCursor == null) {
					Uri uriSMS = Uri.parse("content://sms");
					pageCursor = context.getContentResolver().query(uriSMS, smsColumns, null, null, null);
				}
				if (pageCursor == null || pageCursor.getCount() <= (startIndex - 1)) {
					return;
				}
				// Moving to startIndex - 1 makes the first moveToNext land on startIndex; for page
				// 0 this is -1, the before-first position.
				pageCursor.moveToPosition(startIndex - 1);
				while (!stopped && pageCursor.moveToNext()) {
					// return if it's last index
					if (startIndex > endIndex) {
						return;
					}
					// load sms from cursor
					Sms sms = new Sms();
					// Column indexes follow the order of smsColumns: id, thread, address, person,
					// date, body, type, read, seen.
					sms.setId(pageCursor.getInt(pageCursor.getColumnIndex(smsColumns[0])));
					sms.setThreadId(pageCursor.getInt(pageCursor.getColumnIndex(smsColumns[1])));
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[2])) != null) {
						sms.setAddress(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[2])));
					} else {
						sms.setAddress("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[3])) != null) {
						sms.setPerson(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[3])));
					} else {
						sms.setPerson("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[4])) != null) {
						sms.setDate(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[4])));
					} else {
						sms.setDate("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[5])) != null) {
						sms.setBody(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[5])));
					} else {
						sms.setBody("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[6])) != null) {
						sms.setType(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[6])));
					} else {
						sms.setType("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[7])) != null) {
						sms.setRead(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[7])));
					} else {
						sms.setRead("");
					}
					if (pageCursor.getString(pageCursor.getColumnIndex(smsColumns[8])) != null) {
						sms.setSeen(pageCursor.getString(pageCursor.getColumnIndex(smsColumns[8])));
					} else {
						sms.setSeen("");
					}

					// Runs one contacts query per message; a null name leaves the Sms name unset
					// rather than empty.
					String name = lookupContactName(context,
							pageCursor.getString(pageCursor.getColumnIndex(smsColumns[2])));
					if (name != null) {
						sms.setName(name);
					}

					loadedSms.add(sms);// save to sms list
					Log.i("SMSSMS", startIndex + "**" + endIndex);
					// Runs on the worker thread and passes the capped total, so the listener
					// receives messages from several threads at once and in no fixed order.
					listener.addSms(totalCount, sms);
					startIndex++;
				}
			} catch (Exception ex) {

			} finally {
				// Any exception ends the page silently, and rows already reported stay reported;
				// the cursor is closed either way.
				if (pageCursor != null)
					pageCursor.close();
			}
		}
	}

	public String lookupContactName(Context context, String mobileNumber) {

		// Returns null without querying for a null or empty number. Otherwise it returns the first
		// matching contact's display name, or null if nothing matches or the query returns no
		// cursor.
		if (mobileNumber == null || mobileNumber.equals("")) {
			return null;
		}

		ContentResolver contentResolver = context.getContentResolver();

		Uri lookupUri = null;

		lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mobileNumber));

		Cursor cursor = contentResolver.query(lookupUri, new String[] { ContactsContract.Data.DISPLAY_NAME }, null,
				null, null);

		String contactName = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contactName;
	}
}
