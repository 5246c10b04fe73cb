/*
 * Fills one backup row in a RecyclerView. bind shows the backup's title, or, when it has none, its
 * creation timestamp rewritten as a Persian calendar date plus a zero-padded time. It then
 * rebuilds the row's icon strip with one icon for each data type the backup holds.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;

public class BackupItemHolder extends RecyclerView.ViewHolder {

    private CustomTextView dateText;

    private LinearLayout typeIcons;
    private LinearLayout root;

    public BackupItemHolder(View itemView) {
        super(itemView);
        dateText = (CustomTextView) itemView.findViewById(R.id.txtBackupdate);
        typeIcons = (LinearLayout) itemView.findViewById(R.id.linBackupItemType);
        root = (LinearLayout) itemView.findViewById(R.id.linRoot);
    }

    public void bind(Context context, Backup backup) {
        // Both null and zero-length titles count as missing.
        if (backup.getTitle()!=null && backup.getTitle().length()!=0){
            dateText.setText(backup.getTitle());
        }else {
            // The pattern expects year-month-day, then a 24-hour time, separated by a space; it is
            // parsed in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            try {
                // If parsing fails, the exception is only printed and the calendar keeps the
                // current time from getInstance, so the row shows the present moment rather than
                // the creation date.
                calendar.setTime(sdf.parse(backup.getCreateDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Persian calendar date followed by the time
            PersianDate persianDate = CalendarConverter.toPersian(new CalendarWrapper(calendar));
            StringBuilder createDate = new StringBuilder();
            createDate.append(persianDate.getYear() + "." + persianDate.getMonth() + "." + persianDate.getDay() + " - ");
            // Hours, minutes and seconds under 10 get a leading zero, so 7:04:09 is shown as
            // 07:04:09.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                createDate.append("0" + (calendar.get(Calendar.HOUR_OF_DAY)) + ":");
            } else
                createDate.append(calendar.get(Calendar.HOUR_OF_DAY) + ":");
            if (calendar.get(Calendar.MINUTE) < 10) {
                createDate.append("0" + calendar.get(Calendar.MINUTE) + ":");
            } else
                createDate.append(calendar.get(Calendar.MINUTE) + ":");
            if (calendar.get(Calendar.SECOND) < 10) {
                createDate.append("0" + calendar.get(Calendar.SECOND));
            } else
                createDate.append(calendar.get(Calendar.SECOND) + "");
            dateText.setText(createDate.toString());
        }
        // Holders are reused for other backups, so old icons are removed first; otherwise they
        // would pile up across binds.
        typeIcons.removeAllViews();
        // Icons appear in a fixed order: contacts, call log, messages, calendar, settings. A type
        // whose count is zero or negative adds nothing, so a backup with no items shows an empty
        // strip.
        if (backup.getContactCount() > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_contacts_black);
            typeIcons.addView(image);
        }
        if (backup.getCallLogCount() > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_backup_phonebook);
            typeIcons.addView(image);
        }
        if (backup.getSmsCount() > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_backup_message);
            typeIcons.addView(image);
        }
        if (backup.getCalenderCount() > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_backup_event);
            typeIcons.addView(image);
        }
        if (backup.getSettingCount() > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_backup_settings);
            typeIcons.addView(image);
        }
    }

}
