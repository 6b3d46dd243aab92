/*
 * Real-name verification dialog that collects a name and an ID number. show() inflates an XML
 * layout into a new AlertDialog, applies any cancel text and prompt stored earlier, and wires the
 * confirm and skip buttons. finishWithResult closes the dialog and passes a status to the optional
 * OnResultListener. The skip path additionally reports a cancellation through the ICallback given
 * to the constructor. buildLayout is a code-built version of the same form with its own button
 * wiring.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

public final class RealNameView extends android.widget.LinearLayout {

    Context context;
    private AlertDialog dialog;
    private LinearLayout root;
    private TextView promptView;
    private Button confirmButton;
    private Button skipButton;
    /**
     * Optional. finishWithResult checks it for null before notifying.
     */
    private OnResultListener listener;
    ICallback callback;
    private int mode;
    EditText nameInput;
    EditText idInput;
    ProgressDialog progressDialog;

    /**
     * Only stores references. No views exist until show() inflates them or buildLayout builds
     * them.
     */
    public RealNameView(Context context, ICallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.root = this;
    }

    /**
     * Kept so that show() can apply it to a skip button that does not exist yet when setCancelText
     * is called.
     */
    private String cancelText = "";

    public final void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the form in code. The title, name and ID rows are 400dp by 50dp, and the inputs
     * inside them are 340dp wide.
     */
    private void buildLayout() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(dpToPx(this.context, 400.0f), dpToPx(this.context, 50.0f));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(dpToPx(this.context, 340.0f), dpToPx(this.context, 50.0f));
        rowParams.bottomMargin = dpToPx(this.context, 10.0f);

        LinearLayout titleRow = new LinearLayout(this.context);
        titleRow.setLayoutParams(rowParams);
        TextView titleView = new TextView(this.context);
        titleView.setTextColor(Color.parseColor("#3E3E3E"));
        titleView.setText("实名认证");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        titleRow.setGravity(Gravity.CENTER);
        titleRow.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleRow.addView(titleView);

        LinearLayout nameRow = new LinearLayout(this.context);
        nameRow.setLayoutParams(rowParams);
        nameInput = new EditText(this.context);
        nameInput.setHint("请输入姓名");
        nameInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nameInput.setLayoutParams(inputParams);
        nameRow.setGravity(Gravity.CENTER);
        nameRow.addView(nameInput);

        LinearLayout idRow = new LinearLayout(this.context);
        idRow.setLayoutParams(rowParams);
        idInput = new EditText(this.context);
        idInput.setHint("请输入身份证号码");
        idInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        idInput.setLayoutParams(inputParams);
        idRow.setGravity(Gravity.CENTER);
        idRow.addView(idInput);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(dpToPx(this.context, 340.0f), dpToPx(this.context, 50.0f));
        buttonRowParams.bottomMargin = dpToPx(this.context, 10.0f);
        // With a weight sum of 2, each button has weight 1, so the two buttons split the 340dp row
        // evenly apart from the 10dp gap on each side between them.
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        confirmParams.rightMargin = dpToPx(this.context, 10.0f);
        LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        skipParams.leftMargin = dpToPx(this.context, 10.0f);
        LinearLayout buttonRow = new LinearLayout(this.context);
        buttonRow.setWeightSum(2.0f);
        Button confirmButton = new Button(this.context);
        Button skipButton = new Button(this.context);
        confirmButton.setText("立即认证");
        skipButton.setText("下次再说");
        confirmButton.setLayoutParams(confirmParams);

        skipButton.setLayoutParams(skipParams);
        buttonRow.setLayoutParams(buttonRowParams);
        buttonRow.addView(confirmButton);
        buttonRow.addView(skipButton);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dpToPx(this.context, 400.0f), dpToPx(this.context, 300.0f));
        root.setLayoutParams(rootParams);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleRow);
        root.addView(nameRow);
        root.addView(idRow);
        root.addView(buttonRow);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        // In this layout, skipping only closes the dialog and reports status 2 to the listener. It
        // does not call the ICallback.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finishWithResult(2);
            }
        });

    }

    /**
     * Empty text is ignored and the previous value is kept. The text applies at once only if
     * show() has already created the skip button.
     */
    public final void setCancelText(String cancelText) {
        if (TextUtils.isEmpty(cancelText)) return;
        this.cancelText = cancelText;
        if (skipButton != null) {
            skipButton.setText(cancelText);
        }
    }

    private CharSequence prompt = "";

    /**
     * Empty prompts are ignored. A stored prompt replaces the default notice that show() would
     * otherwise build.
     */
    public final void setPrompt(CharSequence prompt) {
        if (TextUtils.isEmpty(prompt) || this.prompt == null) return;
        this.prompt = prompt;
        if (promptView != null) {
            promptView.setText(this.prompt);
        }
    }


    /**
     * Builds a new translucent dialog on every call rather than reusing one. Views are looked up
     * by resource name through UIManager.
     */
    @SuppressWarnings("deprecation")
    public final void show() {
        dialog = new AlertDialog.Builder(context, android.R.style.Theme_Translucent).create();
        dialog.setOnKeyListener(keyListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(dpToPx(context, 350.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(
                UIManager.getLayout(context, "iyh_fx_real_name"), null
        );
        dialog.setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // These fields are replaced with the inflated views, so later reads refer to the dialog's
        // own inputs.
        nameInput = (EditText) view.findViewById(UIManager.getID(context, "iyh_real_etx_name"));
        idInput = (EditText) view.findViewById(UIManager.getID(context, "iyh_real_etx_idc"));
        promptView = (TextView) view.findViewById(UIManager.getID(context, "iyh_tv_real_name_prompt"));
        confirmButton = (Button) view.findViewById(UIManager.getID(context, "iyh_real_btn_ok"));
        skipButton = (Button) view.findViewById(UIManager.getID(context, "iyh_real_btn_close"));
        if (!TextUtils.isEmpty(cancelText)) {
            skipButton.setText(cancelText);
        }
        if (prompt != null && !TextUtils.isEmpty(prompt)) {
            promptView.setText(prompt);
        } else {
            // Wording for the time limit in the default notice. Values over 1 are shown in hours,
            // for example 2.5 becomes "2.5小时". Values in (0, 1] are shown in whole minutes, for
            // example 0.5 becomes 30. Values of 0 or less leave it empty. A non-numeric value
            // makes parseDouble throw NumberFormatException.
            String limitHours = "";
            if (UserInfo.getInstance().getInfoVerify_v3() != null && !TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour()))
            {
                double hours = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour());
                if (hours >1.0){
                    limitHours = hours + "小时";
                }else if(hours <=1.0 && hours >0.0){
                    limitHours = Double.valueOf(hours*60).intValue() + "分钟";
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行实名认证，未实名验证的用户会受到充值功能和"+limitHours+"游戏时长限制。");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            // The red span covers the full length of the text, so the whole default notice is red.
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(builder);
        }
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The dialog is closed and the listener receives 2 before the ICallback gets
                // status 0 with a cancellation message.
                finishWithResult(2);
                callback.onFinished(0, MyCommon.jsonMsg("实名取消"));
            }
        });

    }

    /**
     * Consumes back key events with a repeat count of 0, both press and release, so the back key
     * cannot close the dialog.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        private RealNameView realNameView;

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
        }
    };

    /**
     * Returns null before the first show().
     */
    public final AlertDialog getDialog() {
        return dialog;
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Dismisses only a dialog that is currently showing. The listener is notified even if nothing
     * was dismissed.
     */
    public final void finishWithResult(int status) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onResult(status);
        }
    }

    private void reserved(int value) {
    }

    public interface OnResultListener {
        void onResult(int status);
    }

    /**
     * Same conversion as AnnouncementView. For example, 10dp at density 3.0 gives 30.5, which
     * rounds to 30.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * A no-op while progressDialog is null or not showing.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 立即认证: with both fields filled, the logged-in user's name and ID number go to the server. On
     * success the dialog closes with status 1 and the callback hears 1; a refusal shows the server's
     * message and keeps the form open.
     */
    static final class ConfirmClickListener implements View.OnClickListener {
        private final RealNameView view;

        ConfirmClickListener(RealNameView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            String name = view.nameInput.getText().toString().trim();
            String idCard = view.idInput.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                MyCommon.showText(view.context, "请输入姓名和身份证号码");
                return;
            }
            view.progressDialog = ProgressDialog.show(view.context, null, "正在认证...");
            HashMap<String, Object> params = new HashMap<>();
            params.put("appId", ChannelManager.getInstance().getAppID());
            params.put("uid", UserInfo.getInstance().getUid());
            params.put("token", UserInfo.getInstance().getToken());
            params.put("name", name);
            params.put("idCard", idCard);
            params.put("sign", MyCommon.getSign(params));
            OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REAL_NAME_URL, params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String body) {
                    view.dismissProgress();
                    String msg = "数据异常";
                    try {
                        JSONObject json = new JSONObject(body);
                        msg = json.optString("msg");
                        if (json.optInt("ret", 1) == 0) {
                            view.finishWithResult(1);
                            view.callback.onFinished(1, MyCommon.jsonMsg("实名认证成功"));
                            return;
                        }
                    } catch (JSONException ignored) {
                    }
                    MyCommon.showText(view.context, msg);
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    view.dismissProgress();
                    MyCommon.showText(view.context, "网络异常, 请稍后再试");
                }
            });
        }
    }
}
