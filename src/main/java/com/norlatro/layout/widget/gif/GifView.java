/*
 * ImageView that shows an image decoded from a file path, or a given fallback drawable when
 * decoding fails.
 */
package com.norlatro.layout.widget.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// 显示本地图片（静态图或 GIF 的首帧）
public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setGifImageByPath(String path, int loop, Drawable fallback) {
        // Returns null when the file is missing or cannot be decoded, which selects the fallback.
        Drawable drawable = Drawable.createFromPath(path);
        setImageDrawable(drawable != null ? drawable : fallback);
    }
}
