// Small stand-in for the pickwheel library, written for this project.
package com.yzleru.pickwheellibrary.pickview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
