/*
 * Reads calendar events from the Android calendar provider and hands them to a BackupCreator
 * listener, in batches of up to 100 on new background threads. readCalendars queries the event
 * rows and maps each row's columns into a Calender model object. It starts a CalendarWorker
 * whenever a batch fills and once more for any leftover rows, or sends a single placeholder record
 * when there are no events. Each worker copies its batch and passes records to the listener one at
 * a time, together with the static count, so the listener gets the expected total with each
 * record. The static cancelled flag is read by both the reading loop and the workers, so setting
 * it stops both.
 */
package tech.belnetro.backup.backupRestore.providers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.backupRestore.BackupCreator;
import tech.belnetro.backup.backupRestore.models.Calender;

public class CalendarBackup {

    /**
     * Total number of records the listener should expect. It is set once per read from the
     * cursor's row count and capped at 100 when a limited read is requested. Because it is static,
     * workers read whatever value the latest read stored.
     */
    private static int count;
    private static List<Calender> calendars;
    /**
     * Holds the cursor from the latest events query; readCalendars closes it once batching is
     * done.
     */
    Cursor cursor;
    Context context;
    /**
     * Static stop flag, shared by all CalendarBackup instances. It is checked before the query,
     * before each row is read and before each record a worker delivers.
     */
    static boolean cancelled;

    ContentResolver resolver;
    BackupCreator listener;

    /**
     * Only stores the context and listener; no query runs until readCalendars is called.
     */
    public CalendarBackup(Context context, BackupCreator listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Queries all events and feeds them to the listener. When oneHundred is true, at most the
     * first 100 rows are read. Any exception is reported to the listener, and the static calendars
     * list is returned as last assigned.
     */
    public List<Calender> readCalendars(boolean oneHundred) {
        try {
            Log.i("PHONEPHONNE","Backup Calender****************************");
            // Runtime permission checks exist from API 23. Below that, READ_CALENDAR is granted at
            // install, so the else branch queries without a check. If the permission is denied on
            // API 23 or later, nothing is read and the listener gets an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    if (!cancelled) {
                        // The column order here fixes the indexes used below: 0 is _ID, 1
                        // ORIGINAL_ID, 2 CALENDAR_ID, and so on up to 18 for
                        // GUESTS_CAN_SEE_GUESTS. Inserting or reordering a column means
                        // renumbering every getString call that follows.
                        String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events.CALENDAR_ID,
                                CalendarContract.Events.ORGANIZER, CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION,
                                CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                                CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.EVENT_END_TIMEZONE, CalendarContract.Events.DURATION,
                                CalendarContract.Events.ALL_DAY, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.AVAILABILITY,
                                CalendarContract.Events.GUESTS_CAN_MODIFY, CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                                CalendarContract.Events.GUESTS_CAN_SEE_GUESTS
                        };
                        resolver = context.getContentResolver();
                        // No selection or sort order is passed, so every event row is returned in
                        // whatever order the provider chooses. A limited read keeps the first 100
                        // rows of that order.
                        cursor = resolver.query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
                    }
                    calendars = new ArrayList<>();
                    List<Calender> cals = new ArrayList<>();
                    // count is the total the workers report, and max bounds the loop. Example: 250
                    // rows with oneHundred true give count 100 and max 100; with oneHundred false
                    // both stay 250.
                    count = cursor.getCount();
                    int max = count;
                    if (oneHundred) {
                        if (count > 100) {
                            count = 100;
                            max = 100;
                        }
                    }
                    if (cursor.getCount() > 0) {
                        // The first moveToNext puts the cursor at position 0. cancelled is checked
                        // before each row, so a cancel stops reading mid-batch. Rows already
                        // batched are still handed to the leftover worker below, which then stops
                        // at its own cancelled check.
                        while (!cancelled && cursor.moveToNext()) {
                            // Only positions 0 to max-1 are kept. With max 100, the row at
                            // position 100 reaches the else branch and ends the loop, so rows from
                            // 100 on are never read.
                            if (cursor.getPosition() <= max - 1) {
                                Calender calendar = new Calender();
                                calendar.setEvnt_id(cursor.getString(0));
                                // Nulls in original id, title, location, description, both time
                                // zones, duration, rrule and rdate become empty strings. The other
                                // columns are passed on as getString returns them, which can be
                                // null.
                                if (cursor.getString(1) == null) {
                                    calendar.setOriginal_id("");
                                } else {
                                    calendar.setOriginal_id(cursor.getString(1));
                                }
                                calendar.setCal_id(cursor.getString(2));
                                calendar.setOrganizer(cursor.getString(3));
                                if (cursor.getString(4) == null) {
                                    calendar.setTitle("");
                                } else {
                                    calendar.setTitle(cursor.getString(4));
                                }
                                if (cursor.getString(5) == null) {
                                    calendar.setEventLocation("");
                                } else {
                                    calendar.setEventLocation(cursor.getString(5));
                                }
                                if (cursor.getString(6) == null) {
                                    calendar.setDescription("");
                                } else {
                                    calendar.setDescription(cursor.getString(6));
                                }
                                calendar.setDtstart(cursor.getString(7));
                                calendar.setDtEnd(cursor.getString(8));
                                if (cursor.getString(9) == null) {
                                    calendar.setEvent_TimeZone("");
                                } else {
                                    calendar.setEvent_TimeZone(cursor.getString(9));
                                }
                                if (cursor.getString(10) == null) {
                                    calendar.setEvent_End_Timezone("");
                                } else {
                                    calendar.setEvent_End_Timezone(cursor.getString(10));
                                }
                                if (cursor.getString(11) == null) {
                                    calendar.setDuration("");
                                } else {
                                    calendar.setDuration(cursor.getString(11));
                                }
                                calendar.setAll_Day(cursor.getString(12));
                                if (cursor.getString(13) == null) {
                                    calendar.setrRule("");
                                } else {
                                    calendar.setrRule(cursor.getString(13));
                                }
                                if (cursor.getString(14) == null) {
                                    calendar.setrDate("");
                                } else {
                                    calendar.setrDate(cursor.getString(14));
                                }
                                calendar.setAvailability(cursor.getString(15));
                                calendar.setGuests_Can_Modify(cursor.getString(16));
                                calendar.setGuests_Can_Invite_Others(cursor.getString(17));
                                calendar.setGuests_Can_See_Guests(cursor.getString(18));
                                cals.add(calendar);
                                // When the batch reaches 100 it goes to a new thread, and the list
                                // is cleared for reuse; the worker constructor copies the records
                                // first, so clearing does not empty the worker's batch. Example:
                                // 250 rows without a limit start workers after rows 100 and 200,
                                // and the remaining 50 go to the leftover worker below.
                                if (cals.size() >= 100) {
                                    // Each batch runs on its own thread and is never joined.
                                    // Records from different batches may reach the listener
                                    // interleaved or out of cursor order, and readCalendars can
                                    // return before delivery ends.
                                    Thread t = new Thread(new CalendarWorker(cals));
                                    t.start();
                                    cals.clear();
                                }
                            } else {
                                break;
                            }
                        }
                        // Sends the final partial batch. With exactly 100 or 200 rows the list is
                        // already empty here, so no extra worker starts.
                        if(cals.size() >0) {
                            Thread t = new Thread(new CalendarWorker(cals));
                            t.start();
                        }
                    }
                    // With no events, one record with event id "12" and every other field empty
                    // is sent with a count of 0, so the step still finishes. Workers hold their
                    // own copies, so closing the cursor does not affect them.
                    if (cursor.getCount() == 0) {
                        Calender calendar = new Calender();
                        // Every field of the placeholder is set to an empty string, so none of its
                        // values is null when it reaches the listener.
                        calendar.setEvnt_id("12");
                        calendar.setOriginal_id("");
                        calendar.setCal_id("");
                        calendar.setOrganizer("");
                        calendar.setTitle("");
                        calendar.setEventLocation("");
                        calendar.setDescription("");
                        calendar.setDtstart("");
                        calendar.setDtEnd("");
                        calendar.setEvent_TimeZone("");
                        calendar.setEvent_End_Timezone("");
                        calendar.setDuration("");
                        calendar.setAll_Day("");
                        calendar.setrRule("");
                        calendar.setrDate("");
                        calendar.setAvailability("");
                        calendar.setGuests_Can_Modify("");
                        calendar.setGuests_Can_Invite_Others("");
                        calendar.setGuests_Can_See_Guests("");
                        cals.add(calendar);
                        Thread t = new Thread(new CalendarWorker(cals));
                        t.start();
                    }
                    // Reached on both the empty and non-empty paths; an exception thrown earlier
                    // skips it and goes straight to the catch.
                    cursor.close();
                } else {
                    // A denied permission is reported as a SecurityException carrying the
                    // permission name. The method then returns the static list without starting
                    // any worker.
                    listener.reportError(new SecurityException(Manifest.permission.READ_CALENDAR));
                }
            }else {
                // Repeats the API 23 branch step for step, without the permission check. Any
                // change to the mapping, the cap or the batching has to be made in both branches.
                if (!cancelled) {
                    String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events.CALENDAR_ID,
                            CalendarContract.Events.ORGANIZER, CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION,
                            CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                            CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.EVENT_END_TIMEZONE, CalendarContract.Events.DURATION,
                            CalendarContract.Events.ALL_DAY, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.AVAILABILITY,
                            CalendarContract.Events.GUESTS_CAN_MODIFY, CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                            CalendarContract.Events.GUESTS_CAN_SEE_GUESTS
                    };
                    resolver = context.getContentResolver();
                    cursor = resolver.query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
                }
                calendars = new ArrayList<>();
                List<Calender> cals = new ArrayList<>();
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
                            Calender calendar = new Calender();
                            calendar.setEvnt_id(cursor.getString(0));
                            if (cursor.getString(1) == null) {
                                calendar.setOriginal_id("");
                            } else {
                                calendar.setOriginal_id(cursor.getString(1));
                            }
                            calendar.setCal_id(cursor.getString(2));
                            calendar.setOrganizer(cursor.getString(3));
                            if (cursor.getString(4) == null) {
                                calendar.setTitle("");
                            } else {
                                calendar.setTitle(cursor.getString(4));
                            }
                            if (cursor.getString(5) == null) {
                                calendar.setEventLocation("");
                            } else {
                                calendar.setEventLocation(cursor.getString(5));
                            }
                            if (cursor.getString(6) == null) {
                                calendar.setDescription("");
                            } else {
                                calendar.setDescription(cursor.getString(6));
                            }
                            calendar.setDtstart(cursor.getString(7));
                            calendar.setDtEnd(cursor.getString(8));
                            if (cursor.getString(9) == null) {
                                calendar.setEvent_TimeZone("");
                            } else {
                                calendar.setEvent_TimeZone(cursor.getString(9));
                            }
                            if (cursor.getString(10) == null) {
                                calendar.setEvent_End_Timezone("");
                            } else {
                                calendar.setEvent_End_Timezone(cursor.getString(10));
                            }
                            if (cursor.getString(11) == null) {
                                calendar.setDuration("");
                            } else {
                                calendar.setDuration(cursor.getString(11));
                            }
                            calendar.setAll_Day(cursor.getString(12));
                            if (cursor.getString(13) == null) {
                                calendar.setrRule("");
                            } else {
                                calendar.setrRule(cursor.getString(13));
                            }
                            if (cursor.getString(14) == null) {
                                calendar.setrDate("");
                            } else {
                                calendar.setrDate(cursor.getString(14));
                            }
                            calendar.setAvailability(cursor.getString(15));
                            calendar.setGuests_Can_Modify(cursor.getString(16));
                            calendar.setGuests_Can_Invite_Others(cursor.getString(17));
                            calendar.setGuests_Can_See_Guests(cursor.getString(18));
                            cals.add(calendar);
                            if (cals.size() >= 100) {
                                Thread t = new Thread(new CalendarWorker(cals));
                                t.start();
                                cals.clear();
                            }
                        } else {
                            break;
                        }
                    }
                    if(cals.size() >0) {
                        Thread t = new Thread(new CalendarWorker(cals));
                        t.start();
                    }
                }
                if (cursor.getCount() == 0) {
                    Calender calendar = new Calender();
                    calendar.setEvnt_id("12");
                    calendar.setOriginal_id("");
                    calendar.setCal_id("");
                    calendar.setOrganizer("");
                    calendar.setTitle("");
                    calendar.setEventLocation("");
                    calendar.setDescription("");
                    calendar.setDtstart("");
                    calendar.setDtEnd("");
                    calendar.setEvent_TimeZone("");
                    calendar.setEvent_End_Timezone("");
                    calendar.setDuration("");
                    calendar.setAll_Day("");
                    calendar.setrRule("");
                    calendar.setrDate("");
                    calendar.setAvailability("");
                    calendar.setGuests_Can_Modify("");
                    calendar.setGuests_Can_Invite_Others("");
                    calendar.setGuests_Can_See_Guests("");
                    cals.add(calendar);
                    Thread t = new Thread(new CalendarWorker(cals));
                    t.start();
                }
                cursor.close();
            }
        } catch (Exception e){
            // Exceptions from the query, the cursor or the mapping are reported here. Exceptions
            // thrown later inside worker threads never reach this catch.
            listener.reportError(e);
        }
        return calendars;
    }

    /**
     * Delivers one batch of records to the listener on its own thread, stopping early once
     * cancelled is set.
     */
    private class CalendarWorker implements Runnable {
        List<Calender> items;

        public CalendarWorker(List<Calender> batch) {
            Log.i(CalendarBackup.class.getName(),"" + batch.size());
            // The copy is needed because the reader clears and refills the same list right after
            // starting this worker's thread.
            items = new ArrayList<>();
            items.addAll(batch);
        }

        @Override
        public void run() {
            // Any exception from logging or from the listener ends this batch without a report.
            // Unlike the call log worker, this one does not call reportError.
            try {
                for (Calender event : items) {
                    if (!cancelled) {
                        // Titles are non-null here: the reader replaces a null title with an empty
                        // string, and the placeholder sets an empty one.
                        Log.d("calendar", event.getTitle());
                        // Each record carries the static count, not this batch's size. A read of
                        // 250 rows sends 250 with each of its records, and the empty-calendar
                        // placeholder goes out with 0.
                        listener.addCalender(count, event);
                    } else {
                        break;
                    }
                }
            }
            catch(Exception e){
            }
        }
    }

}
