// Small stand-in for the pickwheel library, written for this project.
// Year, month and day wheels kept inside the [start, end] range.
package com.yzleru.pickwheellibrary.pickview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.yzleru.pickwheellibrary.pickview.listener.CustomListener;
import com.yzleru.pickwheellibrary.pickview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(Context context, int layoutRes, CustomListener customListener,
                          OnTimeSelectListener listener, Calendar date, Calendar start,
                          Calendar end, boolean[] type) {
        super(context, layoutRes, customListener);
        this.listener = listener;
        this.start = start != null ? start : dateOf(1900, Calendar.JANUARY, 1);
        this.end = end != null ? end : dateOf(2100, Calendar.DECEMBER, 31);
        year = addWheel();
        month = addWheel();
        day = addWheel();
        NumberPicker[] wheels = {year, month, day};
        for (int i = 0; i < wheels.length; i++) {
            boolean shown = type == null || i >= type.length || type[i];
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        Calendar initial = date != null ? date : Calendar.getInstance();
        if (initial.before(this.start)) {
            initial = this.start;
        } else if (initial.after(this.end)) {
            initial = this.end;
        }
        setRange(year, this.start.get(Calendar.YEAR), this.end.get(Calendar.YEAR));
        year.setValue(initial.get(Calendar.YEAR));
        updateMonths();
        month.setValue(initial.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(initial.get(Calendar.DAY_OF_MONTH));
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonths();
                updateDays();
            }
        });
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        });
    }

    public void returnData() {
        if (listener != null) {
            listener.onTimeSelect(dateOf(year.getValue(), month.getValue() - 1, day.getValue()).getTime(),
                    rootView);
        }
    }

    private void updateMonths() {
        int y = year.getValue();
        setRange(month, y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1,
                y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
    }

    private void updateDays() {
        int y = year.getValue();
        int m = month.getValue() - 1;
        int min = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH)
                ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int max = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH)
                ? end.get(Calendar.DAY_OF_MONTH)
                : dateOf(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(day, min, max);
    }

    // Orders the two calls so min never exceeds max; the wheel clamps its value into the range.
    private static void setRange(NumberPicker wheel, int min, int max) {
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
    }

    private static Calendar dateOf(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }
}
