package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * The "android" object of the pay page (BuyWebViewActivity). The page reports its result with
 * buyCallBack(1 success, 2 fail, 3 cancel); H5Buy reads buyCode when the game's activity resumes.
 */
public class BuyJSInterface {

    /** -1: no result from the page. */
    public static int buyCode = -1;

    private QuitListener quitListener;

    public interface QuitListener {

        void onClose();

        void onBack2Game();

        void backToLastPage();
    }

    public void setQuitInterface(QuitListener listener) {
        this.quitListener = listener;
    }

    @JavascriptInterface
    public void buyCallBack(int code) {
        Log.i("pay page buyCallBack: " + code);
        buyCode = code;
    }

    @JavascriptInterface
    public void onQuit() {
        quitListener.onClose();
    }

    @JavascriptInterface
    public void back2Game() {
        quitListener.onBack2Game();
    }

    @JavascriptInterface
    public void back2LastPage() {
        quitListener.backToLastPage();
    }
}
