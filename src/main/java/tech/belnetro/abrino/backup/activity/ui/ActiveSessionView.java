/*
 * Shows a swipe-to-refresh list of active sessions and the details of one chosen session. onCreate
 * binds every widget and hides the whole content block until showDevices first runs. showDevices
 * fills the list through SessionAdapter, passing on the caller's click listener, and then sizes
 * the list so it fits every row. showSession fills the detail fields, converts the last-action
 * timestamp to a Persian date, and marks whether the session belongs to this device. Callers drive
 * refreshing through setRefreshListener and showRefreshing.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.adapter.SessionAdapter;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.settings.DeviceStatus;
import tech.belnetro.backup.generals.sync.calendar.CalendarConverter;
import tech.belnetro.backup.generals.sync.calendar.CalendarWrapper;
import tech.belnetro.backup.generals.sync.calendar.PersianDate;

public class ActiveSessionView extends BaseActivity {
    ListView deviceListView;
    SwipeRefreshLayout refreshLayout;
    CustomTextView deviceStateText;
    CustomTextView deviceNameText;
    CustomTextView ipText;
    CustomTextView lastActionDateText;
    CustomTextView noDeviceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_session);
        initViews();
        deviceListView = (ListView)findViewById(R.id.rclActiveSession);
        setTitle(R.string.activeSession);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        deviceStateText = (CustomTextView)findViewById(R.id.txtDeviceState);
        ipText = (CustomTextView)findViewById(R.id.txtIp);
        lastActionDateText = (CustomTextView)findViewById(R.id.txtLastActionDate);
        deviceNameText = (CustomTextView)findViewById(R.id.txtDeviceName);
        noDeviceText = (CustomTextView)findViewById(R.id.txtNoDeviceExsist);

        devicesLayout = (LinearLayout)findViewById(R.id.linDevices);
        rootLayout = (LinearLayout)findViewById(R.id.linRoot);

        //initially hidden
        rootLayout.setVisibility(View.GONE);


    }
    protected void showRefreshing(boolean isRefreshing)
    {
        refreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * A non-empty list gets a new adapter and the device block. An empty list builds no adapter
     * and swaps the device block for the no-device message instead.
     */
    protected void showDevices(List<DeviceStatus> deviceList,SessionAdapter.SessionClickListener listener)
    {
        rootLayout.setVisibility(View.VISIBLE);
        if(deviceList.size()>0)
        {
            deviceListView.setAdapter(new SessionAdapter(deviceList,listener));
            devicesLayout.setVisibility(View.VISIBLE);
            noDeviceText.setVisibility(View.GONE);
        }
        else
        {
            devicesLayout.setVisibility(View.GONE);
            noDeviceText.setVisibility(View.VISIBLE);
        }
           // Runs in both branches; with an empty list and no earlier adapter, setListViewHeight
           // returns at once.
           setListViewHeight(deviceListView);
    }
    protected void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener)
    {
        refreshLayout.setOnRefreshListener(listener);
    }
    LinearLayout devicesLayout;
    LinearLayout rootLayout;
    /**
     * Sets the list's height to the sum of its rows' measured heights plus a fixed 10-pixel gap
     * between rows, so the ListView shows every row without scrolling itself. Example: three rows
     * measured at 50 px give 150 + 10 × 2 = 170.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }
        int totalHeight =0;
        int adapterCount = adapter.getCount();
        int dividerHeight = 10;
        // Built in UNSPECIFIED mode, so rows are measured with no width bound; getWidth() is 0 if
        // the list has not been laid out yet.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View listItem = null;

        for (int i = 0; i < adapterCount; i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse a
            // single view for every measurement.
            listItem = adapter.getView(i, listItem, listView);
            if (i == 0) {
                // To break constraint and let measure height as needed
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (dividerHeight * (adapterCount - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Fills the detail block for one device; IP and name come straight from DeviceStatus, while
     * the last action time is reformatted below.
     */
    public void showSession(DeviceStatus selectedDevice){
        ipText.setText(selectedDevice.getIp());
        deviceNameText.setText(selectedDevice.getDeviceName());
        lastActionDateText.setText(selectedDevice.getLastAction());

        // The text must match yyyy-MM-dd HH:mm:ss and is read in the device's default time zone;
        // if parsing fails, the stack trace is printed and myCal keeps the current time, so the
        // current moment is shown.
        String myDate = selectedDevice.getLastAction();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar myCal =  Calendar.getInstance();
        try {
            myCal.setTime(sdf.parse(myDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        CalendarWrapper cal=new CalendarWrapper(myCal);
        PersianDate dt= CalendarConverter.toPersian(cal);
        StringBuilder pt =new StringBuilder();
        // Persian year, month and day are joined with dots and no padding, followed by " - " and
        // the time.
        pt.append(dt.getYear()+"."+dt.getMonth()+"."+dt.getDay()+" - ");
        // Hour and minute get a leading zero below 10: hour 7 and minute 5 give "07:05". Seconds
        // are dropped.
        if (myCal.get(Calendar.HOUR_OF_DAY)<10){
            pt.append("0"+myCal.get(Calendar.HOUR_OF_DAY)+":");
        }else{
            pt.append(myCal.get(Calendar.HOUR_OF_DAY)+":");
        }

        if (myCal.get(Calendar.MINUTE)<10)
        {pt.append("0"+myCal.get(Calendar.MINUTE));}else{pt.append(""+myCal.get(Calendar.MINUTE));}



        lastActionDateText.setText(pt.toString());
        String deviceId=selectedDevice.getDeviceId();
        // Compared with the id stored in BackupPreferences for this install; a match labels the
        // session as the current device, and anything else as active.
        String currentDeviceId = BackupPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).getDeviceId();

        if (deviceId.equals( currentDeviceId)){
            deviceStateText.setText(R.string.currentDevice);
        }else {
            deviceStateText.setText(R.string.active);

        }
    }
}
