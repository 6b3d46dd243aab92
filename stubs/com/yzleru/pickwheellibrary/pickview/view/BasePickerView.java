// Small stand-in for the pickwheel library, written for this project.
// Shared part of the pickers: a Dialog holding a FrameLayout container with the caller's layout,
// to whose root a row of NumberPicker wheels is appended.
package com.yzleru.pickwheellibrary.pickview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.yzleru.pickwheellibrary.pickview.listener.CustomListener;

abstract class BasePickerView {
    final View rootView;
    private final LinearLayout wheels;
    private final FrameLayout container;
    private final Dialog dialog;

    BasePickerView(Context context, int layoutRes, CustomListener customListener) {
        container = new FrameLayout(context);
        rootView = layoutRes != 0
                ? LayoutInflater.from(context).inflate(layoutRes, container, false)
                : new LinearLayout(context);
        container.addView(rootView);
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(wheels, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (customListener != null) {
            customListener.customLayout(rootView);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(rootView.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
