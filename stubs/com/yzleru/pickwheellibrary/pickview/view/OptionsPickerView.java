// Small stand-in for the pickwheel library, written for this project.
// Three linked wheels: the second lists the entry of the first's choice, the third that of both.
package com.yzleru.pickwheellibrary.pickview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.yzleru.pickwheellibrary.pickview.IPickerViewData;
import com.yzleru.pickwheellibrary.pickview.listener.CustomListener;
import com.yzleru.pickwheellibrary.pickview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker first;
    private final NumberPicker second;
    private final NumberPicker third;
    private List<?> items2;
    private List<?> items3;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener listener) {
        super(context, layoutRes, customListener);
        this.listener = listener;
        first = addWheel();
        second = addWheel();
        third = addWheel();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh(picker == first);
            }
        };
        first.setOnValueChangedListener(onChange);
        second.setOnValueChangedListener(onChange);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        items2 = options2;
        items3 = options3;
        setItems(first, options1);
        second.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        third.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        refresh(true);
    }

    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(first.getValue(), second.getValue(), third.getValue(), rootView);
        }
    }

    private void refresh(boolean firstChanged) {
        int i = first.getValue();
        if (firstChanged) {
            setItems(second, child(items2, i));
        }
        setItems(third, child(child(items3, i), second.getValue()));
    }

    private static List<?> child(List<?> list, int index) {
        return list != null && index < list.size() ? (List<?>) list.get(index) : null;
    }

    // Empty lists get one blank entry; the value is kept when still in range.
    private static void setItems(NumberPicker wheel, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int k = 0; k < n; k++) {
            Object item = items.get(k);
            names[k] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }
}
