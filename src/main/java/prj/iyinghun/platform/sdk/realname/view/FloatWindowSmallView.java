/*
 * Shows the dialog's content view as a small centred window added straight to the activity's
 * WindowManager, instead of inside the dialog's own window. The constructor takes the view from
 * the given HintDialog and builds the window params once, in floatInit. After that, show adds the
 * view to the window manager and hide removes it.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.common.UIManager;

public class FloatWindowSmallView extends LinearLayout {

    /**
     * Replacing this through setHintDialog only swaps the reference. The view and window params
     * captured in floatInit still belong to the dialog passed to the constructor.
     */
    public HintDialog hintDialog;
    private WindowManager.LayoutParams smallWindowParams;

    private WindowManager windowManager;
    private Activity mActivity;
    private View view;


    public void setHintDialog(HintDialog hintDialog) {
        this.hintDialog = hintDialog;
    }
    /**
     * floatInit runs only here, so the size it reads is fixed at construction time.
     */
    public FloatWindowSmallView(Activity activity, HintDialog hintDialog) {
        super(activity);
        this.mActivity = activity;
        this.hintDialog = hintDialog;
        windowManager = activity
                .getWindowManager();
        this.setClipChildren(false);
        floatInit();
    }

    private void floatInit() {
        try {
            view = hintDialog.view;
            // The layout params exist only after HintDialog.initUpdateView has set them
            // (350x300dp). Without them this throws, the catch swallows it, and smallWindowParams
            // stays null. The height is cut to 250dp before being copied into the window params.
            hintDialog.view.getLayoutParams().height = UIManager.dip2px(mActivity,250.0f);
            // 获取WindowManager.LayoutParams对象的引用
            smallWindowParams = new WindowManager.LayoutParams();
            smallWindowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            smallWindowParams.format = PixelFormat.RGBA_8888;
            // Together these flags keep key input with the activity and pass touches outside the
            // window to the windows behind it.
            smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            smallWindowParams.gravity = Gravity.CENTER;
            smallWindowParams.width = view.getLayoutParams().width ;
            smallWindowParams.height = view.getLayoutParams().height ;
            smallWindowParams.x = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding a view that is already attached throws. The catch only logs it, so calling show twice
     * leaves one window.
     */
    public void show(){
        try {
            if (windowManager != null && view != null) {
                windowManager.addView(view,smallWindowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fails inside the catch if the view is not currently added.
     */
    public void hide(){
        try {
            if (windowManager != null) {
                windowManager.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
