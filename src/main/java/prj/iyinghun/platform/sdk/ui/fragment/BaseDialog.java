package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import prj.iyinghun.platform.sdk.iapi.ICallback;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Base of the YH web panels and the native input bar: a DialogFragment whose window is set up in
 * onStart from what the owner set before show(): the view type (the window's title), size or full
 * screen, gravity, background colour, whether the back key and a touch outside close it, and the
 * soft keyboard.
 */
public abstract class BaseDialog extends DialogFragment {

    private String viewType = "";
    private boolean enableTouchCancel;
    private boolean disableBackPress;
    private boolean showEditText;
    private boolean fullScreen;
    private Integer backgroundColor;
    private int dialogWidth;
    private int dialogHeight;
    private int gravity = Gravity.CENTER;
    private ICallback touchCancelCallBack;

    /** 布局; 0: the views are built in code. */
    protected abstract int getLayoutResId();

    /** The text of the native input bar, handed back when the bar closes. */
    public void setInputText(String inputText) {
    }

    public Bundle getBundleInfo() {
        return getArguments();
    }

    public void setBundleInfo(Bundle bundle) {
        setArguments(bundle);
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setEnableTouchCancel(boolean enable) {
        enableTouchCancel = enable;
    }

    public void disableBackPress(boolean disable) {
        disableBackPress = disable;
    }

    /** true: the soft keyboard shows with the dialog. */
    public void setShowEditText(boolean show) {
        showEditText = show;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDialogBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** In pixels; width 0: the screen's width. */
    public void setDialogWidth(int width, int height) {
        dialogWidth = width;
        dialogHeight = height;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Hears (0, null) when a touch outside closed the dialog. */
    public void setTouchCancelCallBack(ICallback callBack) {
        touchCancelCallBack = callBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setTitle(viewType);
        dialog.setCanceledOnTouchOutside(enableTouchCancel);
        dialog.setOnKeyListener((d, keyCode, event) -> disableBackPress && keyCode == KeyEvent.KEYCODE_BACK);
        if (backgroundColor != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        if (fullScreen) {
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (dialogHeight != 0) {
            window.setLayout(dialogWidth == 0 ? MATCH_PARENT : dialogWidth, dialogHeight);
        }
        window.setGravity(gravity);
        if (showEditText) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /** The back key is consumed when disabled, so only a touch outside cancels. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (touchCancelCallBack != null) {
            touchCancelCallBack.onFinished(0, null);
        }
    }
}
