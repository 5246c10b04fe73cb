/*
 * Sets when the periodic backup runs: the time of day, the day of week and the day of month, all
 * stored in BackupPreferences. Tapping a row uses reflection to call the method named by its view
 * tag. Changing the day of week or day of month compares today's Persian date, from
 * CalendarConverter, with the stored setting to decide whether a backup is still due this week or
 * month. Setting the time reschedules the alarm through PeriodicBackupAlarms. The stored day of
 * week is 1-based while dayNames is 0-based, so reads subtract one and writes add one.
 */
package tech.belnetro.abrino.backup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.PeriodicBackupTimeSettingView;
import tech.belnetro.abrino.backup.dialog.DayOfMonthDialog;
import tech.belnetro.abrino.backup.periodicbackup.PeriodicBackupAlarms;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.ToastUtils;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;

public class PeriodicBackupTimeSetting extends PeriodicBackupTimeSettingView
        implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Index 0 is the first day of the week. The stored day id is the index plus one, so the entry
     * at index 2 is stored as 3.
     */
    String[] dayNames = new String[7];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dayNames[0] = getString(R.string.sat);
        dayNames[1] = getString(R.string.sun);
        dayNames[2] = getString(R.string.mon);
        dayNames[3] = getString(R.string.thus);
        dayNames[4] = getString(R.string.wend);
        dayNames[5] = getString(R.string.tus);
        dayNames[6] = getString(R.string.fri);

        // The time comes back as a two-element array {hour, minute} and is joined with a colon
        // without zero padding, so 9:05 shows as 9:5.
        setHourMinuteText(BackupPreferences.getInstance(this).getPeriodicBackupTime()[0] + ":"
                + BackupPreferences.getInstance(this).getPeriodicBackupTime()[1]);
        setDayOfWeekText(dayNames[BackupPreferences
                .getInstance(this).getPeriodicBackupDayOfWeek() - 1]);
        setDayOfMonthText(""
                + BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth());

        setItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // the view's tag names the method to run
            this.getClass().getDeclaredMethod(v.getTag().toString())
                    .invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.errorWhenProcessAction));
        }
    }

    public void showDialogSetTime() {
        // The picker opens at the current time, not the stored one, in 24-hour mode. The chosen
        // time arrives in onTimeSet.
        Calendar now = Calendar.getInstance();
        TimePickerDialog dpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true);
        dpd.show(getFragmentManager(), "");
    }

    public void showDialogSetDayOfWeek() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(dayNames,
                        BackupPreferences.getInstance(this).getPeriodicBackupDayOfWeek() - 1, null)
                .setAdapter(
                        new ArrayAdapter<>(this, R.layout.dialog_select_single, dayNames),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Today is compared with the stored day before the new day is
                                // saved below, so this decision uses the previous setting. For
                                // example, if today is day 5 and the stored day is 3, that day has
                                // already passed and this week's backup is turned off.
                                PersianDate pd = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                                if (pd.dayOfWeek() > BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                        .getPeriodicBackupDayOfWeek()) {
                                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                            .setCreatePeriodicThisWeek(false);
                                } else if (pd.dayOfWeek() == BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                        .getPeriodicBackupDayOfWeek()) {
                                    int[] time = BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                            .getPeriodicBackupTime();

                                    // timePassed is true when the current time is later than the
                                    // stored time. With 14:30 stored, at 14:31 it is true, so no
                                    // backup is created this week; at 14:30 it is false, so one is.
                                    boolean timePassed = !(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= time[0] &&
                                            (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != time[0]
                                                    || Calendar.getInstance().get(Calendar.MINUTE) <= time[1]));

                                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                            .setCreatePeriodicThisWeek(!timePassed);
                                } else {
                                    // Today comes before the stored day, so this week's backup is
                                    // still to be created.
                                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                            .setCreatePeriodicThisWeek(true);
                                }

                                // Saved after the check above. The dialog position is 0-based, so
                                // which 0 is stored as 1.
                                BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                                        .setPeriodicBackupDayOfWeek(which + 1);
                                setDayOfWeekText(dayNames[which]);
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }


    public void showDialogSetDayOfMonth() {
        // The dialog opens on the stored day and uses the accept and cancel strings for its
        // buttons. Both listener callbacks close it.
        final DayOfMonthDialog dialog = new DayOfMonthDialog(
                PeriodicBackupTimeSetting.this,
                BackupPreferences.getInstance(this).getPeriodicBackupDayOfMonth(),
                R.string.accept,
                R.string.cancel);
        dialog.setListener(new DayOfMonthDialog.DayPickListener() {
            @Override
            public void onDaySelected(int day) {

                // Applies the day-of-week rule to the day of the month, again using the stored day
                // rather than the newly picked one. With day 20 stored: on the 25th this month's
                // backup is turned off, on the 20th the stored time decides, and before the 20th
                // it is turned on.
                PersianDate pd = CalendarConverter.toPersian(new CalendarWrapper(Calendar.getInstance()));
                if (pd.getDay() > BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                        .getPeriodicBackupDayOfMonth()) {
                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                            .setCreatePeriodicThisMonth(false);
                } else if (pd.getDay() == BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                        .getPeriodicBackupDayOfMonth()) {
                    int[] time = BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                            .getPeriodicBackupTime();

                    // Same test as in the day-of-week dialog: true only once the current hour and
                    // minute are later than the stored ones.
                    boolean timePassed = !(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= time[0] &&
                            (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != time[0]
                                    || Calendar.getInstance().get(Calendar.MINUTE) <= time[1]));

                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                            .setCreatePeriodicThisMonth(!timePassed);
                } else {
                    BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                            .setCreatePeriodicThisMonth(true);
                }

                BackupPreferences.getInstance(PeriodicBackupTimeSetting.this)
                        .setPeriodicBackupDayOfMonth(day);
                // The text is updated before dismiss, and dismiss is reached only if the
                // preference calls above return normally.
                setDayOfMonthText("" + day);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // the next backup moves to tomorrow when the chosen time has already passed today
        Calendar calendar = Calendar.getInstance();
        // The condition is true when the current time is at or after the chosen time. At 10:15,
        // choosing 10:15 or 09:00 moves the date to tomorrow, while choosing 10:20 keeps today.
        if (!(calendar.get(Calendar.HOUR_OF_DAY) <= hourOfDay
                && (calendar.get(Calendar.HOUR_OF_DAY) != hourOfDay
                || calendar.get(Calendar.MINUTE) < minute))) {
            // Adding one to DATE relies on Calendar normalizing the fields, so the last day of a
            // month rolls into the first of the next.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        } else {
            if (hourOfDay < calendar.get(Calendar.HOUR_OF_DAY) ||
                    (hourOfDay == calendar.get(Calendar.HOUR_OF_DAY)
                            && minute < calendar.get(Calendar.MINUTE))) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            }
        }

        // Hour and minute are set after the day is chosen. Seconds and milliseconds keep the
        // values they had when the Calendar was created.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // Saves the time and marks it as set by the user before the alarm is rescheduled.
        BackupPreferences.getInstance(this).setPeriodicBackupTime(hourOfDay, minute);
        BackupPreferences.getInstance(this).setManualUserSetAutoBackupTime(true);

        // reschedule the backup alarm
        PeriodicBackupAlarms.cancelBackupAlarm(this);
        // The alarm receives the calendar's epoch milliseconds, either today or tomorrow at the
        // chosen time. For example, at 21:00, choosing 22:00 schedules 22:00 today.
        PeriodicBackupAlarms.scheduleBackupAlarm(this, calendar.getTimeInMillis());

        setHourMinuteText(hourOfDay + ":" + minute);
    }
}
