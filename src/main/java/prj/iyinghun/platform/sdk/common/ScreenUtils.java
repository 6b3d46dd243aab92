/*
 * Reads the orientation and the pixel width and height from the context's resources at the time of
 * each call; nothing is cached.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's orientation and size in pixels.
 */
public class ScreenUtils {

    public static boolean isLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts as landscape; every other configuration value gives
        // false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
