/*
 * Shows a long toast by posting to the activity's UI thread, so it can be called from any thread.
 */
package com.dranolix.gamesdk.utils;

import android.app.Activity;
import android.widget.Toast;

public class OUniToastUtil {

    public static void showToast(final String msg, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
