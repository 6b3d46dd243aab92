/*
 * Keeps a WebView's focused input visible when the soft keyboard opens, by watching global layouts
 * of the activity's content child. assistActivity stores the WebView and activity in static fields
 * and creates an instance. That instance registers a layout listener and a touch listener that
 * records the last touch Y. On each layout where the visible-frame bottom changed, the keyboard
 * counts as shown when the hidden part exceeds a quarter of the root height, and the WebView is
 * shifted according to mode. Call assistActivity once, after setContentView, so the content child
 * exists.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    /**
     * Selects the adjustment: 1 resizes and scrolls, 2 translates by the full keyboard height, and
     * 3 translates only as far as needed to uncover the last touch point.
     */
    private int mode = 3;

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static boolean isKeyBoard = false;
    public static WebView webView;
    private View mChildOfContent;

    public static Activity mActivity;
    /**
     * Last visible-frame bottom that was handled; it starts at 0, so the first layout always runs
     * the check.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Y of the last touch on the WebView, in its own coordinates; mode 3 uses it as the position
     * of the field being typed into.
     */
    public static float yDownInScreen;

    public static void assistActivity(Activity activity, WebView gameWebView) {
        webView = gameWebView;
        mActivity = activity;
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch for the WebView to handle normally; the
                // listener only records where it happened.
                yDownInScreen = event.getY();
                Log.d("当前按下的Y轴坐标 : " + yDownInScreen + ", WebView高度 : " + webView.getHeight());
                return false;
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Acts only when the visible bottom moved, so repeated layouts at the same height do
        // nothing.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            float fix = 0;

            // Example: a root of 2000 px and a visible bottom of 1200 px give a difference of 800,
            // which is over the 500 threshold, so the keyboard counts as shown.
            if (heightDifference > (rootViewHeight / 4)) {
                if (mode == 1) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = rootViewHeight - heightDifference;
                    webView.scrollTo(0, heightDifference);
                } else if (mode == 2) {
                    webView.setTranslationY(-heightDifference);
                } else if (mode == 3) {
                    // isKeyBoard stops a second shift on later layouts while the keyboard stays
                    // open.
                    if (!isKeyBoard) {
                        isKeyBoard = true;

                        int webViewHeight = webView.getHeight();
                        float distanceFromView = webViewHeight - yDownInScreen;
                        // Continuing the example with a 2000 px WebView touched at y 1500: the
                        // touch is 500 px above the bottom, so fix is 800 - 500 = 300 and the
                        // WebView moves up 300 px. A touch 900 px above the bottom gives a
                        // negative fix, which is clamped to 0.
                        fix = heightDifference - distanceFromView;
                        if (fix <= 0)
                            fix = 0;

                        webView.setTranslationY(-fix);

                        Log.d("WebView高度 : " + webViewHeight + " , 相对WebView底部的高度 : " + distanceFromView);
                        Log.d("键盘高度 : " + heightDifference + " , 偏移 : " + fix);
                    }
                }
            } else {
                if (mode == 1) {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = rootViewHeight;
                    webView.scrollTo(0, 0);
                } else {
                    webView.setTranslationY(0);
                    if (isKeyBoard) {
                        // isKeyBoard is cleared only after a 300 ms delay on the main looper, so a
                        // shown-keyboard layout arriving within that window still sees it true and
                        // does not translate.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isKeyBoard = false;
                            }
                        }, 300);
                    }
                }
            }

            mChildOfContent.requestLayout();
            // Recorded after acting, so the next layout compares against this height.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible window frame serves as the usable height, so a keyboard
        // covering the lower part of the screen reduces it.
        return (r.bottom);
    }

}
