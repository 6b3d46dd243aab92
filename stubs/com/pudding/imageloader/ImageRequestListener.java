// A small stand-in for the com.pudding library, written for this project.
// Returning true from a method means the listener handled the result and the loader sets nothing.
package com.pudding.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageRequestListener {

    boolean onLoadFailed(Drawable placeholder);

    boolean onResourceReady(String path, Bitmap bitmap);
}
