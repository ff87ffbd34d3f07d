/*
 * Wraps a platform DatePicker and TimePicker in one dialog. setTime loads both from a Date, and
 * confirm reads them back into a Calendar whose seconds and milliseconds are zero before passing
 * it on. Both buttons close the dialog, and cancel passes nothing.
 */
package com.fenrolin.locationguard.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenrolin.locationguard.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog picking a date and a time with the platform's DatePicker and TimePicker; confirm hands
 * the picked moment (seconds 0) to the listener.
 */
public class TimePickerView extends Dialog implements View.OnClickListener {

    /**
     * What is picked: ALL is the date with hour and minute.
     */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.pickerview_time);
        datePicker = findViewById(R.id.pickerview_date);
        timePicker = findViewById(R.id.pickerview_time);
        // setHour, setMinute, getHour and getMinute, used below, exist on TimePicker from API 23
        // on.
        timePicker.setIs24HourView(true);
        findViewById(R.id.pickerview_confirm).setOnClickListener(this);
        findViewById(R.id.pickerview_cancel).setOnClickListener(this);
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months and DatePicker months both count from 0, so the month passes through
        // unchanged.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickerview_confirm && listener != null) {
            Calendar c = Calendar.getInstance();
            // Clearing first zeroes the milliseconds that getInstance carries over from now. A
            // picked 14:05 becomes exactly 14:05:00.000 on the picked day, in the default time
            // zone.
            c.clear();
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            listener.onTimeSelect(c.getTime());
        }
        dismiss();
    }
}
