// Small stand-in for the pickwheel library, written for this project.
package com.yzleru.pickwheellibrary.pickview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
