/*
 * Holds the views of one device or session row without extending a RecyclerView holder. The
 * constructor finds the views once. bind fills in the IP, the device name and the last action
 * time, reformatting that time as a Persian date with hours and minutes. It also wires the block
 * button to report the row's position to a SessionAdapter.SessionClickListener.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.adapter.SessionAdapter;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.settings.DeviceStatus;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;

public class DeviceHolder {
    CustomTextView deviceState;

    CustomTextView ip;

    CustomTextView lastActionDate;

    CustomTextView deviceName;

    CustomTextView blockButton;

    LinearLayout root;

    public DeviceHolder(View itemView) {
        deviceState = (CustomTextView) itemView.findViewById(R.id.txtDeviceState);
        ip = (CustomTextView) itemView.findViewById(R.id.txtIp);
        lastActionDate = (CustomTextView) itemView.findViewById(R.id.txtLastActionDate);
        deviceName = (CustomTextView) itemView.findViewById(R.id.txtDeviceName);
        lastActionDate = (CustomTextView) itemView.findViewById(R.id.txtLastActionDate);
        blockButton = (CustomTextView) itemView.findViewById(R.id.txtDeviceBlockUnBlock);
        root = (LinearLayout) itemView.findViewById(R.id.linRoot);

    }

    public void bind(final DeviceStatus deviceStatus, final SessionAdapter.SessionClickListener listener, final int position) {
        ip.setText(deviceStatus.getIp());
        // An empty IP hides the field entirely; the else branch is needed to show it again when
        // the same views are bound for a row that has one.
        if (deviceStatus.getIp().length()==0)
            ip.setVisibility(View.GONE);
        else
            ip.setVisibility(View.VISIBLE);
        deviceName.setText(deviceStatus.getDeviceName());
        // The raw last-action string is shown first and then replaced by the formatted value
        // below.
        lastActionDate.setText(deviceStatus.getLastAction());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure the calendar still holds the current time, so the row shows the
            // present moment.
            calendar.setTime(sdf.parse(deviceStatus.getLastAction()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Persian calendar date followed by the time
        PersianDate persianDate = CalendarConverter.toPersian(new CalendarWrapper(calendar));
        StringBuilder createDate = new StringBuilder();
        createDate.append(persianDate.getYear() + "." + persianDate.getMonth() + "." + persianDate.getDay() + " - ");
        // Only hours and minutes are shown, each padded to two digits, so 9:05 becomes 09:05.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            createDate.append("0" + (calendar.get(Calendar.HOUR_OF_DAY)) + ":");
        } else
            createDate.append(calendar.get(Calendar.HOUR_OF_DAY) + ":");
        if (calendar.get(Calendar.MINUTE) < 10) {
            createDate.append("0" + calendar.get(Calendar.MINUTE));
        } else
            createDate.append(calendar.get(Calendar.MINUTE) + "");
        lastActionDate.setText(createDate.toString());
        // A new listener is set on every bind, so the position captured here matches the row now
        // shown; a null listener makes the button do nothing.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onSessionClick(position);
            }
        });
    }
}
