// A small stand-in for the com.pudding library, written for this project: shows system toasts on the main thread.
package com.pudding.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pudding.toast.style.ToastBlackStyle;

public final class ToastUtils {

    private static Application sApplication;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /** The style is accepted for the callers; the standard system toast look is used. */
    public static void init(Application application, ToastBlackStyle style) {
        sApplication = application;
    }

    public static void show(final CharSequence text) {
        final Application app = sApplication;
        if (app == null || text == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
