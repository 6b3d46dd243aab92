/*
 * Builds a fixed "警告" warning panel in code and shows it inside an AlertDialog that the back key
 * and outside touches cannot close. The constructor assembles a title bar, a scrollable-link
 * message area and a button bar into this LinearLayout. Callers then use setMessage to fill the
 * text, show to display it, and dismiss to hide it. The dialog is created on the first show and
 * reused afterwards, so the same view and message stay attached between shows.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 带退出游戏按钮的警告弹窗
 */
public final class ExitWarningView extends LinearLayout {

    private ICallback callback;
    private JSONObject jsonData;
    private LinearLayout root;

    private Context context;

    private int dialogWidth = 350;
    private int contentWidth = 290;
    /**
     * Holds 0 or 1: the 1 selects the button-bar layout and the landscape height cap in
     * buildLayout; with any other value the close button in the title bar is shown instead.
     */
    private int mode = 1;

    private AlertDialog dialog;

    private TextView messageView;
    private static ProgressDialog progressDialog;

    // 拦截返回键
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                return true;
            }
            return false;
        }
    };

    public ExitWarningView(Context context) {
        super(context);
        this.context = context;
        // buildLayout adds the child views to root, so root must point at this instance before
        // buildLayout is called.
        root = this;
        buildLayout();
    }

    public final void setMessage(String message) {
        // The fallback text covers null and empty input. Any other message is parsed as HTML, and
        // any links in it become clickable through the movement method set in buildLayout.
        messageView.setText("游戏异常 , 请联系客服");
        if (!TextUtils.isEmpty(message))
            messageView.setText(Html.fromHtml(message));
    }

    private void buildLayout() {

        // In landscape with mode 1, the content area is capped at 170dp so the dialog fits the
        // shorter screen. In any other case it wraps its content, which lets the message view's
        // 200dp minimum apply.
        int height = ScreenUtils.isLandscape(context) && mode == 1 ? dpToPx(context, 170) : ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams titlebar_layoutparam = new RelativeLayout.LayoutParams(dpToPx(context, dialogWidth), dpToPx(context, 50));
        LayoutParams content_layoutparam = new LayoutParams(dpToPx(context, contentWidth), height);
        RelativeLayout.LayoutParams title_layoutparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams close_layoutparam = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 30));

        titlebar_layoutparam.bottomMargin = dpToPx(context, 10);
        content_layoutparam.bottomMargin = dpToPx(context, 10);
        RelativeLayout titlebar = new RelativeLayout(context);
        titlebar.setLayoutParams(titlebar_layoutparam);
        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#3E3E3E"));
        title.setText("警告");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title_layoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title_layoutparam.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(title_layoutparam);
        Button closeButton = new Button(context);
        closeButton.setBackgroundDrawable(UIManager.getDrawableImg(context, "iyh_btn_close.png"));

        close_layoutparam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The close button is pinned to the end edge of the title bar and sits 20dp in from the
        // right.
        close_layoutparam.addRule(RelativeLayout.ALIGN_PARENT_END);
        close_layoutparam.rightMargin = dpToPx(context, 20);

        closeButton.setLayoutParams(close_layoutparam);

        titlebar.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titlebar.addView(title);
        titlebar.addView(closeButton);

        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(content_layoutparam);
        messageView = new TextView(context);
        messageView.setMinHeight(dpToPx(context, 200));
        messageView.setMaxHeight(dpToPx(context, 400));
        messageView.setTextColor(Color.BLACK);
        messageView.setText(Html.fromHtml(""));
        messageView.setTextIsSelectable(true);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        content.addView(messageView);
        // The bar is 300dp wide and 40dp tall; button_lp makes the exit button fill all of it.
        LinearLayout.LayoutParams buttonbar_lp = new LinearLayout.LayoutParams(dpToPx(context, 300), dpToPx(context, 40));

        buttonbar_lp.bottomMargin = dpToPx(context, 10);

        LinearLayout.LayoutParams button_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout buttonbar = new LinearLayout(context);

        // 退出游戏按钮
        Button exitButton = new Button(context);
        exitButton.setText("退出游戏");
        exitButton.setTextColor(Color.WHITE);
        exitButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_blue"));
        exitButton.setLayoutParams(button_lp);

        buttonbar.setLayoutParams(buttonbar_lp);
        buttonbar.addView(exitButton);

        root.setLayoutParams(new LayoutParams(dpToPx(context, 350), dpToPx(context, 300)));
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titlebar);
        root.addView(content);
        root.addView(buttonbar);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // With mode 1, the exit button bar is used and the title-bar close button is hidden. With
        // any other mode, the close button is shown and the button bar is hidden.
        if (mode == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            buttonbar.setVisibility(View.GONE);
        }

        // The exit button closes the dialog and quits the game; the close button only dismisses
        // the dialog.
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                ((Activity) context).finish();
                Process.killProcess(Process.myPid());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void show() {
        // The window size and content are set after dialog.show(), because the AlertDialog
        // installs its own window attributes and default content when it is first shown. Setting
        // them earlier would let that setup override them.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog = builder.create();
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            // 点击空白区域 是否关闭弹窗
            dialog.show();
            dialog.getWindow().setLayout(dpToPx(context, 350), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(root);
            // AlertDialog sets this flag when its default content has no input-capable view;
            // clearing it lets this window take input-method focus.
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else
            dialog.show();
    }

    public final void dismiss() {
        // The check skips the call when show was never invoked or the dialog is already hidden.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @SuppressWarnings("unused")
    private void bindCallback(ICallback callback, JSONObject data) {
    }

    private static void recycle() {
    }

    public static void prepare() {
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values. For example,
     * 30dp at density 1.33 gives 39.9 + 0.5 = 40.4, which becomes 40px.
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
