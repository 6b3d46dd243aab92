// Small stand-in for the pickwheel library, written for this project.
package com.yzleru.pickwheellibrary.pickview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
