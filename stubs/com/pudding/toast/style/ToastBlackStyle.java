// A small stand-in for the com.pudding library, written for this project: a plain toast style marker.
package com.pudding.toast.style;

import android.content.Context;

public class ToastBlackStyle {

    public ToastBlackStyle(Context context) {
    }
}
