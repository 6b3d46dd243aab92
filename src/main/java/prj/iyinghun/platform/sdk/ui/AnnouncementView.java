/*
 * Builds an announcement panel in code and shows it inside an AlertDialog. The constructor
 * assembles this LinearLayout from a title bar, an HTML text area with clickable links and an
 * exit-button row, and the mode decides whether the close button or the exit row is visible.
 * setContentHtml fills the text. show() wraps the view in a dialog that is created once and then
 * reused, and dismiss() hides that dialog. setCallback stores a callback and a JSON payload, which
 * checkUpdate reads to report whether an update URL is present.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public final class AnnouncementView extends android.widget.LinearLayout {
    private Context context;
    private LinearLayout root;
    /**
     * Null until the first show(), which creates it. After that it is kept, so later show() and
     * dismiss() calls act on the same dialog and content.
     */
    private AlertDialog dialog;
    /**
     * This is where setContentHtml writes. rebuildLayout assigns a new TextView here, so later
     * text goes to whichever view was built last.
     */
    private TextView contentText;
    private static ProgressDialog progressDialog;
    /**
     * Set together with data by setCallback. checkUpdate dereferences both, so setCallback must be
     * called before checkUpdate.
     */
    private ICallback callback;
    private JSONObject data;

    @SuppressWarnings("deprecation")
    public AnnouncementView(Context context, int mode) {
        super(context);
        // Widths are in dp and are converted with dpToPx when the layout params are built. mode is
        // set to 1 here and then reassigned from the constructor argument a few lines on.
        this.dialogWidth = 350;
        this.contentWidth = 290;
        this.mode = 1;
        this.keyListener = new DialogInterface.OnKeyListener() {
            private AnnouncementView announcementView;

            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener consumes back events with a repeat count of 0, which covers the
                // press and the release, so back does not cancel the dialog. Returning false for
                // other keys leaves them to the dialog's normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        };
        this.context = context;
        this.root = this;
        this.mode = mode;
        // Only in landscape with mode 1 is the content area fixed at 170dp, for example 340px at
        // density 2.0.
        int contentHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (ScreenUtils.isLandscape(this.context)) {
            if (this.mode == 1) {
                contentHeight = dpToPx(this.context, 170.0f);
            }
        }
        // The title bar spans the full 350dp dialog width and is 50dp tall. The content and button
        // rows below each get a 10dp bottom margin.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(dpToPx(this.context, this.dialogWidth), dpToPx(this.context, 50.0f));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, this.contentWidth), contentHeight);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, 300.0f), dpToPx(this.context, 40.0f));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
        titleLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        contentLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        buttonLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        RelativeLayout titleBar = new RelativeLayout(this.context);
        titleBar.setLayoutParams(titleLayoutParams);
        TextView titleText = new TextView(this.context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("\u516c\u544a");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        // The title is centered both horizontally and vertically inside the RelativeLayout title
        // bar.
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(textLayoutParams);
        Button closeButton = new Button(this.context);
        closeButton.setBackgroundDrawable(UIManager.getDrawableImg(this.context, "iyh_btn_close.png"));
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 30dp close button is aligned to the parent's end edge, inset 20dp by the right
        // margin and vertically centered.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeButtonLayoutParams.rightMargin = dpToPx(context, 20.0f);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        titleBar.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleBar.addView(titleText);
        titleBar.addView(closeButton);
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setLayoutParams(contentLayoutParams);
        this.contentText = new TextView(this.context);
        // The text view is clamped between 200dp and 400dp tall, regardless of the height chosen
        // for its container above.
        this.contentText.setMinHeight(dpToPx(this.context, 200.0f));
        this.contentText.setMaxHeight(dpToPx(this.context, 400.0f));
        this.contentText.setTextColor(Color.BLACK);
        this.contentText.setText(Html.fromHtml(""));
        // Selectable text together with LinkMovementMethod makes links inside the HTML from
        // setContentHtml respond to taps.
        this.contentText.setTextIsSelectable(true);
        this.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(this.contentText);
        // The exit button fills its row of 300dp by 40dp.
        LinearLayout.LayoutParams exitButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout buttonRow = new LinearLayout(this.context);
        Button btnExit = new Button(this.context);
        btnExit.setText("\u9000\u51fa\u6e38\u620f");
        btnExit.setTextColor(Color.WHITE);
        btnExit.setBackgroundResource(UIManager.getDrawable(this.context, "iyh_button_blue"));
        btnExit.setLayoutParams(exitButtonLayoutParams);
        buttonRow.setLayoutParams(buttonLayoutParams);
        buttonRow.addView(btnExit);
        // The root is fixed at 350dp by 300dp. It centers its children and stacks them vertically
        // in the order title, content, buttons.
        this.root.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this.context, 350.0f), dpToPx(this.context, 300.0f)));
        this.root.setGravity(Gravity.CENTER);
        this.root.setOrientation(LinearLayout.VERTICAL);
        this.root.addView(titleBar);
        this.root.addView(contentLayout);
        this.root.addView(buttonRow);
        this.root.setBackgroundColor(Color.parseColor("#FCFCFC"));
        // GONE also removes the view from layout. In mode 1 only the exit row is offered; in
        // every other mode only the close button is.
        if (this.mode == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            buttonRow.setVisibility(View.GONE);
        }
        // Both handlers are separate classes that receive this view.
        btnExit.setOnClickListener(new ExitClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    private int dialogWidth;
    private int contentWidth;
    private int mode;

    /**
     * Replaces whatever text the current contentText holds. It can be called before or after
     * show(), because the dialog displays this same view.
     */
    public final void setContentHtml(String content) {
        this.contentText.setText(Html.fromHtml(content));
    }

    @SuppressWarnings("deprecation")
    public final void show() {
        if (this.dialog == null) {
            // The dialog is built only on the first call, and later calls just show it again.
            this.dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            this.dialog.setOnKeyListener(keyListener);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            // The window is sized to 350dp wide with wrapped height, and the content view is
            // attached only after show() has set up the window.
            this.dialog.getWindow().setLayout(dpToPx(this.context, 350.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
            this.dialog.setContentView(this.root);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the soft keyboard.
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            this.dialog.show();
        }
    }

    private static void reserved() {
    }

    public final void setCallback(ICallback callback, JSONObject data) {
        this.callback = callback;
        this.data = data;
    }

    /**
     * Reports 0 with null when content.updateUrl is missing or empty, since optString yields ""
     * for an absent key. Otherwise it reports 2 with the whole stored payload. If data has no
     * "content" object, optJSONObject returns null and the next line throws a
     * NullPointerException.
     */
    public final void checkUpdate() {
        JSONObject content = this.data.optJSONObject("content");
        if (TextUtils.isEmpty(content.optString("updateUrl"))) {
            callback.onFinished(0, null);
        } else {
            callback.onFinished(2, data);
        }
    }

    /**
     * Repeats the constructor's build using the current mode and size fields, including the
     * landscape height rule. It also assigns a fresh contentText.
     */
    @SuppressWarnings("deprecation")
    private void rebuildLayout() {
        int contentHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (ScreenUtils.isLandscape(this.context)) {
            if (this.mode == 1) {
                contentHeight = dpToPx(this.context, 170.0f);
            }
        }
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(dpToPx(this.context, this.dialogWidth), dpToPx(this.context, 50.0f));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, this.contentWidth), contentHeight);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, 300.0f), dpToPx(this.context, 40.0f));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
        titleLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        contentLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        buttonLayoutParams.bottomMargin = dpToPx(this.context, 10.0f);
        RelativeLayout titleBar = new RelativeLayout(this.context);
        titleBar.setLayoutParams(titleLayoutParams);
        TextView titleText = new TextView(this.context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("\u516c\u544a");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(textLayoutParams);
        Button closeButton = new Button(this.context);
        closeButton.setBackgroundDrawable(UIManager.getDrawableImg(this.context, "iyh_btn_close.png"));
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeButtonLayoutParams.rightMargin = dpToPx(context, 20.0f);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        titleBar.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleBar.addView(titleText);
        titleBar.addView(closeButton);
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setLayoutParams(contentLayoutParams);
        this.contentText = new TextView(this.context);
        this.contentText.setMinHeight(dpToPx(this.context, 200.0f));
        this.contentText.setMaxHeight(dpToPx(this.context, 400.0f));
        this.contentText.setTextColor(Color.BLACK);
        this.contentText.setText(Html.fromHtml(""));
        this.contentText.setTextIsSelectable(true);
        this.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(this.contentText);
        LinearLayout.LayoutParams exitButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout buttonRow = new LinearLayout(this.context);
        Button btnExit = new Button(this.context);
        btnExit.setText("\u9000\u51fa\u6e38\u620f");
        btnExit.setTextColor(Color.WHITE);
        btnExit.setBackgroundResource(UIManager.getDrawable(this.context, "iyh_button_blue"));
        btnExit.setLayoutParams(exitButtonLayoutParams);
        buttonRow.setLayoutParams(buttonLayoutParams);
        buttonRow.addView(btnExit);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, 350.0f), dpToPx(this.context, 300.0f));
        this.root.setLayoutParams(rootLayoutParams);
        this.root.setGravity(Gravity.CENTER);
        this.root.setOrientation(LinearLayout.VERTICAL);
        this.root.addView(titleBar);
        this.root.addView(contentLayout);
        this.root.addView(buttonRow);
        this.root.setBackgroundColor(Color.parseColor("#FCFCFC"));
        if (this.mode == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            buttonRow.setVisibility(View.GONE);
        }
        btnExit.setOnClickListener(new ExitClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Converts dp to pixels and rounds half up. For example, 350dp at density 1.5 gives 525.5,
     * which becomes 525.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private DialogInterface.OnKeyListener keyListener;

    /**
     * Does nothing if show() was never called or the dialog is already hidden. The dialog object
     * is kept so a later show() reuses it.
     */
    public final void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /** 退出游戏 */
    static final class ExitClickListener implements View.OnClickListener {
        private final AnnouncementView view;

        ExitClickListener(AnnouncementView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.dismiss();
            ((Activity) view.context).finish();
            Process.killProcess(Process.myPid());
        }
    }

    /** 关闭公告, 然后检查更新 */
    static final class CloseClickListener implements View.OnClickListener {
        private final AnnouncementView view;

        CloseClickListener(AnnouncementView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.dismiss();
            view.checkUpdate();
        }
    }
}
