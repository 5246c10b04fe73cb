/*
 * Exercises the app's local storage and date code under Robolectric. It checks that saved
 * preferences come back through a new instance and are not kept as plain text, and that devices,
 * backups and notification items survive closing and reopening the database. It also converts
 * dates from the Gregorian to the Persian calendar and checks that an impossible day is refused.
 * setUp must put the test application into AppConstants.context before any of this runs.
 */
package tech.belnetro.backup.generals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.database.DatabaseHelper;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.models.Device;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.DayOutOfRangeException;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;
import tech.belnetro.backup.notification.NotificationItem;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    Application app;

    @Before
    public void setUp() {
        // Robolectric supplies a fresh Application for each test, so whatever the previous test
        // wrote to preferences or the database does not carry over.
        app = RuntimeEnvironment.getApplication();
        // The app's own classes read this static context, so it has to be set before any
        // preferences or database helper is created.
        AppConstants.context = app;
    }

    @Test
    public void preferencesKeepEncryptedValuesAcrossInstances() {
        // Each value is saved through a separate getInstance call, so the reads below only pass if
        // all three calls write to the same store.
        BackupPreferences.getInstance(app).savePasscode(true, "1234");
        BackupPreferences.getInstance(app).setDeviceId("a1b2c3d4");
        BackupPreferences.getInstance(app).setAesCode("q83vEjRWeJq83vEjRWeJqw==");

        // The read goes through a different Context object that points at the same application, so
        // the values must come from storage rather than from one Context.
        BackupPreferences again = BackupPreferences.getInstance(app.getApplicationContext());
        assertEquals("1234", again.getPasscode());
        assertEquals("a1b2c3d4", again.getDeviceId());
        assertEquals("q83vEjRWeJq83vEjRWeJqw==", again.getAesCode());
        // This reads the raw "data" preferences file directly. The passcode saved there must not
        // equal the plain "1234", so it is kept in some other form.
        assertFalse("1234".equals(app.getSharedPreferences("data", 0).getString("passcode", "")));
    }

    @Test
    public void databaseFromAssetKeepsDevicesWithBackupsAndNotifications() throws Exception {
        // Gson fills only the fields named in the JSON. The first backup's contactCount and the
        // second's smsCount keep their default values.
        Device device = new Gson().fromJson("{\"deviceId\":\"d1\",\"deviceName\":\"Pixel\",\"backups\":["
                + "{\"id\":3,\"title\":\"first\",\"filePath\":\"/mobile/1.db\",\"smsCount\":4},"
                + "{\"id\":9,\"title\":\"second\",\"filePath\":\"/mobile/2.db\",\"contactCount\":2}]}", Device.class);
        DatabaseHelper helper = new DatabaseHelper(app);
        // The device row is written first, so the backups saved next have a device to refer to.
        helper.getDeviceDao().createOrUpdate(device);
        for (Backup backup : device.getBackupArrayList()) {
            // The JSON has no link from a backup back to its device, so each backup is given that
            // link before it is saved.
            backup.setDevice(device);
            helper.getBackupDao().createOrUpdate(backup);
        }
        helper.getMessageDao().create(new NotificationItem(1, "Update", "A new version is out"));
        // Closing and then opening a new helper makes the checks below read from the database
        // file, not from objects held in memory.
        helper.close();

        DatabaseHelper reopened = new DatabaseHelper(app);
        List<Backup> backups = reopened.getDeviceDao().queryForId("d1").getBackupArrayList();
        assertEquals(2, backups.size());
        // The backup with id 9 is expected ahead of the one with id 3, and it keeps its
        // contactCount of 2.
        assertEquals("second", backups.get(0).getTitle());
        assertEquals(2, backups.get(0).getContactCount());
        assertEquals(4, backups.get(1).getSmsCount());
        assertEquals("A new version is out", reopened.getMessageDao().queryForAll().get(0).getMessage());
    }

    private static PersianDate persian(int year, int month, int day) {
        // GregorianCalendar counts months from zero, so month 3 is passed in as 2.
        return CalendarConverter.toPersian(new CalendarWrapper(new GregorianCalendar(year, month - 1, day)));
    }

    @Test
    public void gregorianDatesTurnPersianAcrossNewYear() {
        PersianDate lastDay = persian(2024, 3, 19);
        assertEquals(1402, lastDay.getYear());
        assertEquals(12, lastDay.getMonth());
        assertEquals(29, lastDay.getDay());
        PersianDate newYear = persian(2024, 3, 20);
        assertEquals(1403, newYear.getYear());
        assertEquals(1, newYear.getMonth());
        assertEquals(1, newYear.getDay());
        PersianDate autumn = persian(2024, 10, 21);
        assertEquals(1403, autumn.getYear());
        assertEquals(7, autumn.getMonth());
        assertEquals(30, autumn.getDay());

        // This Calendar is built from a zero-based month constant, the same day the helper gets
        // with month 3 and day 20.
        Calendar calendar = new GregorianCalendar(2024, Calendar.MARCH, 20);
        // The conversion has to agree in both directions: the Gregorian day and the first day of
        // the Persian year give the same Julian day number.
        assertEquals(CalendarConverter.toJulianDay(new CalendarWrapper(calendar)), CalendarConverter.persianToJulianDay(1403, 1, 1));
        // The last day of the previous Persian year is exactly one Julian day earlier, so there is
        // no gap or overlap at the year boundary.
        assertEquals(CalendarConverter.toJulianDay(new CalendarWrapper(calendar)) - 1, CalendarConverter.persianToJulianDay(1402, 12, 29));
    }

    @Test
    public void aMonthWithoutTheDayIsRefused() {
        // Day 31 is valid for month 1, but the seventh month has only 30 days.
        PersianDate date = new PersianDate(1399, 1, 31);
        try {
            // Moving to month 7 while the day stays at 31 must throw DayOutOfRangeException.
            date.setMonth(7);
            fail();
        } catch (DayOutOfRangeException expected) {
        }
        // After the refusal, a copy of the date still shows month 1, so the failed setMonth
        // changed nothing.
        assertEquals(1, date.duplicate().getMonth());
    }

}
