/*
 * Treats the device as notched only when it has both a positive status bar height and a display
 * cutout; the notch height is the status bar height.
 */
package com.norlatro.layout.util.notch;

import android.content.Context;

/*
 *  刘海屏：高度按状态栏高度算
 */
public class NotchUtils {

    public static boolean hasNotch(Context context) {
        // The null check must come first; getNotchHeight and CutoutUtils both dereference the
        // context.
        return context != null && getNotchHeight(context) > 0 && CutoutUtils.hasCutout(context);
    }

    public static int getNotchHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimen by name; identifier 0 means it was not
        // found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
