/*
 * Restores one backed-up calendar event by copying the Calender model's fields into a
 * ContentValues and inserting it into CalendarContract.Events through the app's ContentResolver.
 * The caller supplies a Context and a ResultCallback, and insertEvent reports to that callback
 * once per call, tagged with the caller's request code. On API 23 and later the insert runs only
 * when WRITE_CALENDAR is granted at run time; below that the permission check is skipped.
 */
package tech.belnetro.backup.backupRestore.writers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import tech.belnetro.backup.backupRestore.models.Calender;

public class CalendarWriter {
    /**
     * Used for the permission check and to reach the ContentResolver.
     */
    Context context;
    /**
     * Receives the single result of each insertEvent call.
     */
    ResultCallback listener;
    public CalendarWriter(Context context,ResultCallback listener){
        this.context = context;
        this.listener = listener;
    }
    /**
     * Reports RESULT_OK with the given requestCode when the event is inserted or the insert is
     * skipped for lack of permission, and RESULT_CANCELED when the insert throws or returns no
     * row. The provider gives the event a new id.
     */
    public void insertEvent(int requestCode,Calender cal_eve){
        try {

            // checkSelfPermission exists only from API 23; before that, permissions are granted at
            // install, so the else branch inserts without checking.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED){
                    ContentValues event = new ContentValues();
                    // String keys such as "calendar_id" and "dtstart" are the raw Events column
                    // names, so their spelling must match the provider exactly.
                    event.put("calendar_id", cal_eve.getCal_id());
                    event.put("organizer", cal_eve.getOrganizer());
                    event.put("title", cal_eve.getTitle());
                    event.put("eventLocation", cal_eve.getEventLocation());
                    event.put("description", cal_eve.getDescription());
                    event.put("dtstart", cal_eve.getDtstart());
                    event.put("dtend", cal_eve.getDtEnd());
                    event.put("eventTimezone", cal_eve.getEvent_TimeZone());
                    event.put("duration", cal_eve.getDuration());
                    event.put("allDay", cal_eve.getAll_Day());
                    event.put(CalendarContract.Events.RRULE, cal_eve.getrRule());
                    event.put(CalendarContract.Events.AVAILABILITY, cal_eve.getAvailability());
                    event.put(CalendarContract.Events.GUESTS_CAN_MODIFY, cal_eve.getGuests_Can_Modify());
                    event.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, cal_eve.getGuests_Can_Invite_Others());
                    event.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, cal_eve.getGuests_Can_See_Guests());

                    Uri eventsUri = CalendarContract.Events.CONTENT_URI;
                    Uri eventUri = context.getContentResolver().insert(eventsUri, event);
                    // The new row id is parsed from the last segment of the returned URI, e.g. a
                    // URI ending in /events/42 gives 42; a non-numeric segment throws
                    // NumberFormatException, which the catch reports like any other failure.
                    long eventId = new Long(eventUri.getLastPathSegment()).longValue();
                }
            }else{
                // Same field mapping as the permitted branch above; the two lists must be changed
                // together or restores would differ by API level.
                ContentValues event = new ContentValues();
                event.put("calendar_id", cal_eve.getCal_id());
                event.put("organizer", cal_eve.getOrganizer());
                event.put("title", cal_eve.getTitle());
                event.put("eventLocation", cal_eve.getEventLocation());
                event.put("description", cal_eve.getDescription());
                event.put("dtstart", cal_eve.getDtstart());
                event.put("dtend", cal_eve.getDtEnd());
                event.put("eventTimezone", cal_eve.getEvent_TimeZone());
                event.put("duration", cal_eve.getDuration());
                event.put("allDay", cal_eve.getAll_Day());
                event.put(CalendarContract.Events.RRULE, cal_eve.getrRule());
                event.put(CalendarContract.Events.AVAILABILITY, cal_eve.getAvailability());
                event.put(CalendarContract.Events.GUESTS_CAN_MODIFY, cal_eve.getGuests_Can_Modify());
                event.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, cal_eve.getGuests_Can_Invite_Others());
                event.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, cal_eve.getGuests_Can_See_Guests());

                Uri eventsUri = CalendarContract.Events.CONTENT_URI;
                Uri eventUri = context.getContentResolver().insert(eventsUri, event);
                long eventId = new Long(eventUri.getLastPathSegment()).longValue();
            }

        } catch (Exception e) {
            // Only the stack trace is kept; the listener learns nothing of the cause beyond
            // RESULT_CANCELED.
            e.printStackTrace();
            listener.onComplete(requestCode, Activity.RESULT_CANCELED);
            return;
        }
        listener.onComplete(requestCode, Activity.RESULT_OK);
    }
}
