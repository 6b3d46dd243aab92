package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Finds the SDK's resources by name: layouts, ids and drawables in the app's resources, images in
 * the assets folder yhsdk/images/; dp to pixels.
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Null when the image is missing. */
    public static Drawable getDrawableImg(Context context, String fileName) {
        try (InputStream in = context.getAssets().open("yhsdk/images/" + fileName)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, fileName);
        } catch (Exception e) {
            Log.e("image not found: " + fileName);
            return null;
        }
    }
}
