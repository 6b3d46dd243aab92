/*
 * Measures the display cutout at the top of an Activity's window from its root window insets.
 * getCutoutHeight returns 0 before API 28, for non-Activity contexts, or when no insets or cutout
 * are available; hasCutout is true when that height is positive.
 */
package com.norlatro.layout.util.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;

/*
 *  全面屏挖孔（Android 9 起的 DisplayCutout）
 */
public class CutoutUtils {

    public static boolean hasCutout(Context context) {
        return getCutoutHeight(context) > 0;
    }

    public static int getCutoutHeight(Context context) {
        if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) {
            return 0;
        }
        // getRootWindowInsets returns null until the decor view is attached, so early calls, such
        // as in onCreate, report 0.
        android.view.WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
