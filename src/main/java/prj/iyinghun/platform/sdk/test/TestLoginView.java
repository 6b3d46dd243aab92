/*
 * Builds a login form entirely in code and shows it as the content of an AlertDialog: a title row,
 * a user-name field, a password field, and a row with a login button and a register button. show()
 * stores the caller's ICallback in a static field and also passes it to YH_Common. It then fills
 * both fields from the private "userInfo" preferences and creates or reuses one static dialog that
 * all instances share. The login button hands the typed pair to TestLoginManager and reports code
 * 0 with the role or code 1 with null, saving the pair on success. The back key reports code 2,
 * and the register button hides this dialog and opens TestRegView.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 登陆视图-单机
 */
public class TestLoginView extends LinearLayout {

    /**
     * 输入用户民
     */
    EditText userNameInput;
    /**
     * 输入密码
     */
    EditText passwordInput;

    /**
     * Loading弹窗
     */
    static ProgressDialog progressDialog;

    /**
     * 登陆弹窗
     */
    private static AlertDialog loginDialog;
    /**
     * 上下文
     */
    Context context;

    /**
     * 标题行宽
     */
    private int titleRowWidth = 350;
    /**
     * 输入框宽度
     */
    private int inputWidth = 290;
    /**
     * 输入框行宽
     */
    private int inputRowWidth = 294;

    /**
     * 整体布局容器
     */
    private LinearLayout rootLayout;

    /**
     * 回调
     */
    static ICallback callback;

    /**
     * The constructor builds the whole view tree at once. userNameInput and passwordInput must be
     * assigned here because show() writes the stored credentials into them straight away. Every
     * size is given in dp and converted through dp2px, so the 350 by 300 dp form keeps the same
     * physical size on screens of any density.
     */
    public TestLoginView(Context context) {
        super(context);
        this.context = context;
        // The view itself is the root container. Every row below is added to it, and show() later
        // hands this same object to the dialog as its content.
        rootLayout = this;

        // 定义标题行
        LinearLayout.LayoutParams titleRow_Params = new LinearLayout.LayoutParams(dp2px(this.context, titleRowWidth), dp2px(this.context, 50));
        // 定义输入框
        LinearLayout.LayoutParams input_Params = new LinearLayout.LayoutParams(dp2px(this.context, inputWidth), dp2px(this.context, 45));
        // 定义输入框行
        LinearLayout.LayoutParams inputRow_Params = new LinearLayout.LayoutParams(dp2px(this.context, inputRowWidth), dp2px(this.context, 49));
        // 设置下边距
        titleRow_Params.bottomMargin = dp2px(this.context, 10);
        // 设置下边距
        inputRow_Params.bottomMargin = dp2px(this.context, 10);

        // 创建标题行布局容器
        LinearLayout title_Layout = new LinearLayout(this.context);
        // 添加布局属性
        title_Layout.setLayoutParams(titleRow_Params);

        // 创建标题行文本视图
        TextView title_text = new TextView(this.context);
        // 设置文本颜色
        title_text.setTextColor(Color.parseColor("#3E3E3E"));
        // 设置文本内容
        title_text.setText("账号登陆");
        // 设置文字大小
        title_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        // 标题行内容居中
        title_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        title_Layout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        // 标题行添加标题行文本
        title_Layout.addView(title_text);

        // 创建用户名输入框行
        LinearLayout userName_Layout = new LinearLayout(this.context);
        // 添加布局属性
        userName_Layout.setLayoutParams(inputRow_Params);
        // 创建用户名输入框
        userNameInput = new EditText(this.context);
        // 设置提示
        userNameInput.setHint("请输入用户名");
        // 设置提示颜色
        userNameInput.setHintTextColor(Color.parseColor("#CCCCCC"));
        // 设置输入框背景色
        userNameInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 设置文本颜色
        userNameInput.setTextColor(Color.parseColor("#000000"));
        // 添加布局属性
        userNameInput.setLayoutParams(input_Params);
        // 设置用户民行
        userName_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        userName_Layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // 用户名行添加用户民输入框
        userName_Layout.addView(userNameInput);

        // 创建密码输入框行
        LinearLayout password_Layout = new LinearLayout(this.context);
        // 添加布局属性
        password_Layout.setLayoutParams(inputRow_Params);
        // 创建密码输入框
        passwordInput = new EditText(this.context);
        // 设置提示
        passwordInput.setHint("请输入密码");
        // 设置提示颜色
        passwordInput.setHintTextColor(Color.parseColor("#CCCCCC"));
        // 设置输入框背景色
        passwordInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 设置文本颜色
        passwordInput.setTextColor(Color.parseColor("#000000"));
        // 添加布局属性
        passwordInput.setLayoutParams(input_Params);
        // 设置输入类型
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 设置内容行
        password_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        password_Layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // 内容背景添加内容背景输入框
        password_Layout.addView(passwordInput);

        // 定义按钮行
        LinearLayout.LayoutParams buttonRow_Params = new LinearLayout.LayoutParams(dp2px(this.context, 300), dp2px(this.context, 50));
        // 设置下边距
        buttonRow_Params.bottomMargin = dp2px(this.context, 10);

        // 定义按钮
        LinearLayout.LayoutParams button_Params_Left = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // 设置右侧边距
        button_Params_Left.rightMargin = dp2px(this.context, 10);
        //定义右边的按钮
        LinearLayout.LayoutParams button_Params_Right = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // 设置左侧边距
        button_Params_Right.leftMargin = dp2px(this.context, 10);

        // 定义按钮行容器
        LinearLayout buttonRow = new LinearLayout(this.context);
        // Each button below has weight 1 out of this sum of 2, so the login and register buttons
        // split the 300 dp row equally. The 20 dp gap between them comes from the left button's
        // right margin plus the right button's left margin.
        buttonRow.setWeightSum(2);
        // 创建登录按钮
        Button loginConfirm_button = new Button(this.context);
        // 创建注册按钮
        Button loginRegister_button = new Button(this.context);
        // 设置按钮文本
        loginConfirm_button.setText("立即登录");
        loginRegister_button.setText("一键注册");
        // 添加布局属性
        loginConfirm_button.setLayoutParams(button_Params_Left);
        loginRegister_button.setLayoutParams(button_Params_Right);
        buttonRow.setLayoutParams(buttonRow_Params);
        // 按钮行添加登录按钮和注册按钮
        buttonRow.addView(loginConfirm_button);
        // The button row keeps LinearLayout's default horizontal orientation, so the order of
        // addView calls puts login on the left and register on the right.
        buttonRow.addView(loginRegister_button);

        // 设置整体布局容器
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dp2px(this.context, 350), dp2px(this.context, 300)));
        // Centering places the narrower input rows (294 dp) and button row (300 dp) in the middle
        // of the 350 dp root.
        rootLayout.setGravity(Gravity.CENTER);
        // Vertical orientation stacks the four rows from top to bottom in the order they are added
        // below.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 整体布局容器添加标题行
        rootLayout.addView(title_Layout);
        // 整体布局添加账户行
        rootLayout.addView(userName_Layout);
        // 整体布局添加密码行
        rootLayout.addView(password_Layout);
        // 整体布局添加按钮组
        rootLayout.addView(buttonRow);
        // 设置容器背景色
        rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // 登陆按钮事件
        loginConfirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are read at click time, so text that show() prefilled from
                // preferences counts as input just like typed text.
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length. A name or password made
                // only of spaces passes this check and goes to the manager unchanged.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

                    // The manager decides success or failure, and this view only relays the
                    // outcome. callback is set only in show(), so show() has to run before this
                    // button can report anything.
                    TestLoginManager.getInstance().login(context, userName, password, new OnLoginCallback() {
                        @Override
                        public void onSuccess(IRole role) {

                            // On success the role is reported with code 0 first, and the
                            // credentials are stored after that.
                            callback.onFinished(0, role);

                            // The fields are read again here instead of reusing the values checked
                            // before the call. Whatever the fields hold when the manager answers
                            // is what gets saved.
                            String username = userNameInput.getText().toString();
                            String password = passwordInput.getText().toString();

                            // 保存用户名密码
                            SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            // The pair is written under the keys "name" and "pass" in the private
                            // "userInfo" file, the same keys show() reads to prefill the form next
                            // time.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("name", username);
                            editor.putString("pass", password);
                            // apply() updates the in-memory preferences at once and writes them to
                            // disk in the background, so this callback does not wait on storage.
                            editor.apply();
                        }

                        @Override
                        public void onFailed(ResultMsg msg) {
                            // Failure reports code 1 with no role. Nothing is written, so any pair
                            // saved earlier stays in place.
                            callback.onFinished(1, null);
                        }
                    });

                } else {
                    // Empty input never reaches the manager and produces no callback; the user
                    // only sees this toast.
                    Toast.makeText(context, "请先输入用户名和密码", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 一键注册按钮事件
        loginRegister_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隐藏登陆弹窗
                if (null != loginDialog && loginDialog.isShowing()) {
                    // hide() keeps the static dialog object instead of dismissing it. When
                    // TestRegView's back button later creates a new TestLoginView, its show()
                    // finds loginDialog non-null and reuses it with the new view.
                    loginDialog.hide();
                }

                // The register form receives the same static callback, so a registration reports
                // to the same listener a login would.
                TestRegView regView = new TestRegView(context);
                regView.show(callback);
            }
        });
    }

    /**
     * 创建视图
     */
    private void buildViews() {
        // 定义标题行
        LinearLayout.LayoutParams titleRow_Params = new LinearLayout.LayoutParams(dp2px(context, titleRowWidth), dp2px(context, 50));
        // 定义输入框
        LinearLayout.LayoutParams input_Params = new LinearLayout.LayoutParams(dp2px(context, inputWidth), dp2px(context, 45));
        // 定义输入框行
        LinearLayout.LayoutParams inputRow_Params = new LinearLayout.LayoutParams(dp2px(context, inputRowWidth), dp2px(context, 49));
        // 设置下边距
        titleRow_Params.bottomMargin = dp2px(context, 10);
        // 设置下边距
        inputRow_Params.bottomMargin = dp2px(context, 10);

        // 创建标题行布局容器
        LinearLayout title_Layout = new LinearLayout(context);
        // 添加布局属性
        title_Layout.setLayoutParams(titleRow_Params);

        // 创建标题行文本视图
        TextView title_text = new TextView(context);
        // 设置文本颜色
        title_text.setTextColor(Color.parseColor("#3E3E3E"));
        // 设置文本内容
        title_text.setText("账号登陆");
        // 设置文字大小
        title_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        // 标题行内容居中
        title_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        title_Layout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        // 标题行添加标题行文本
        title_Layout.addView(title_text);

        // 创建用户名输入框行
        LinearLayout userName_Layout = new LinearLayout(context);
        // 添加布局属性
        userName_Layout.setLayoutParams(inputRow_Params);
        // 创建用户名输入框
        userNameInput = new EditText(context);
        // 设置提示
        userNameInput.setHint("请输入用户名");
        // 设置提示颜色
        userNameInput.setHintTextColor(Color.parseColor("#CCCCCC"));
        // 设置输入框背景色
        userNameInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 设置文本颜色
        userNameInput.setTextColor(Color.parseColor("#000000"));
        // 添加布局属性
        userNameInput.setLayoutParams(input_Params);
        // 设置用户民行
        userName_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        userName_Layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // 用户名行添加用户民输入框
        userName_Layout.addView(userNameInput);

        // 创建密码输入框行
        LinearLayout password_Layout = new LinearLayout(context);
        // 添加布局属性
        password_Layout.setLayoutParams(inputRow_Params);
        // 创建密码输入框
        passwordInput = new EditText(context);
        // 设置提示
        passwordInput.setHint("请输入密码");
        // 设置提示颜色
        passwordInput.setHintTextColor(Color.parseColor("#CCCCCC"));
        // 设置输入框背景色
        passwordInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 设置文本颜色
        passwordInput.setTextColor(Color.parseColor("#000000"));
        // 添加布局属性
        passwordInput.setLayoutParams(input_Params);
        // 设置输入类型
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 设置内容行
        password_Layout.setGravity(Gravity.CENTER);
        // 设置背景色
        password_Layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // 内容背景添加内容背景输入框
        password_Layout.addView(passwordInput);

        // 定义账户按钮行
        LinearLayout.LayoutParams buttonRow_Params = new LinearLayout.LayoutParams(dp2px(context, 300), dp2px(context, 50));
        // 设置下边距
        buttonRow_Params.bottomMargin = dp2px(context, 10);

        // 定义账户按钮
        LinearLayout.LayoutParams button_Params_Left = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // 设置右侧边距
        button_Params_Left.rightMargin = dp2px(context, 10);
        //定义右边的按钮
        LinearLayout.LayoutParams button_Params_Right = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // 设置左侧边距
        button_Params_Right.leftMargin = dp2px(context, 10);

        // 定义账户按钮行容器
        LinearLayout buttonRow = new LinearLayout(context);
        // buildViews builds the same tree as the constructor, adding every row to rootLayout,
        // which the constructor sets to this view. The two buttons again share a weight sum of 2,
        // so each takes half the row.
        buttonRow.setWeightSum(2);
        // 创建登录按钮
        Button loginConfirm_button = new Button(context);
        // 创建注册按钮
        Button loginRegister_button = new Button(context);
        // 设置按钮文本
        loginConfirm_button.setText("立即登录");
        loginRegister_button.setText("一键注册");
        // 添加布局属性
        loginConfirm_button.setLayoutParams(button_Params_Left);
        loginRegister_button.setLayoutParams(button_Params_Right);
        buttonRow.setLayoutParams(buttonRow_Params);
        // 按钮行添加登录按钮和注册按钮
        buttonRow.addView(loginConfirm_button);
        buttonRow.addView(loginRegister_button);

        // 设置整体布局容器
        LinearLayout.LayoutParams root_Params = new LinearLayout.LayoutParams(dp2px(context, 350), dp2px(context, 300));
        // The root is kept at 350 by 300 dp, matching the window width show() gives the dialog.
        rootLayout.setLayoutParams(root_Params);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 整体布局容器添加标题行
        rootLayout.addView(title_Layout);
        // 整体布局添加账户行
        rootLayout.addView(userName_Layout);
        // 整体布局添加密码行
        rootLayout.addView(password_Layout);
        // 整体布局添加按钮组
        rootLayout.addView(buttonRow);
        // 设置容器背景色
        rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // 登陆按钮事件
        loginConfirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // This follows the same flow as the constructor's login listener: both fields must
                // be non-empty before TestLoginManager is called.
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

                    TestLoginManager.getInstance().login(context, userName, password, new OnLoginCallback() {
                        @Override
                        public void onSuccess(IRole role) {

                            // Code 0 with the role goes through the static callback, so the
                            // listener most recently passed to any show() receives it.
                            callback.onFinished(0, role);

                            String username = userNameInput.getText().toString();
                            String password = passwordInput.getText().toString();

                            // 保存用户名密码
                            SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("name", username);
                            editor.putString("pass", password);
                            // The pair is stored under the same keys show() reads for prefilling,
                            // and it is written before any later show() on the next form.
                            editor.apply();
                        }

                        @Override
                        public void onFailed(ResultMsg msg) {
                            // Failure reports code 1 with a null role and stores nothing.
                            callback.onFinished(1, null);
                        }
                    });

                } else {
                    // For empty input there is no manager call and no callback, only the toast.
                    Toast.makeText(context, "请先输入用户名和密码", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 一键注册按钮事件
        loginRegister_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隐藏登陆弹窗
                if (null != loginDialog && loginDialog.isShowing()) {
                    // Hiding rather than dismissing keeps loginDialog set, so a later show()
                    // reuses the same window.
                    loginDialog.hide();
                }

                TestRegView regView = new TestRegView(context);
                // The shared static callback is passed on to the register form.
                regView.show(callback);
            }
        });
    }

    /**
     * 显示登陆视图
     */
    public final void show(ICallback callback) {

        // 设置回调对象
        this.callback = callback;
        // The line above writes the static field, so it replaces the callback for every instance
        // and for the back-key listener. YH_Common receives the same listener.
        YH_Common.getInstance().setCallBack(callback);

        // show() reads the pair that a successful login or registration saved. When nothing has
        // been stored, the defaults leave both fields empty and their hints visible.
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = preferences.getString("name", "");
        String password = preferences.getString("pass", "");
        userNameInput.setText(userName);
        passwordInput.setText(password);

        // loginDialog is static, so every instance shares one dialog. It is null on first use and
        // after dismiss().
        if (null == loginDialog) {

            // No title or buttons are set on the builder, so the dialog's visible content comes
            // only from the setContentView call below.
            loginDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            // The listener belongs to the instance that created the dialog. It still works when a
            // later instance reuses the dialog, because it reads the static callback and calls the
            // static dismiss().
            loginDialog.setOnKeyListener(keyListener);
            // Touching outside does not close the dialog. It closes only through dismiss(), hide()
            // or the back-key listener.
            loginDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before its window is sized and its content set. AlertDialog
            // installs its own layout the first time it is shown, which would replace a content
            // view set earlier.
            loginDialog.show();

            // The window is fixed to the form's 350 dp width, and its height follows the content.
            loginDialog.getWindow().setLayout(dp2px(context, 350), ViewGroup.LayoutParams.WRAP_CONTENT);
            loginDialog.setContentView(rootLayout);
            // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own layout has no text field.
            // Clearing the flag lets the soft keyboard open for the two input fields placed above.
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            // When the dialog is reused, whether it was hidden by the register button or is still
            // showing, it is shown again and its content is swapped for this instance's
            // rootLayout. This instance's fields and button listeners then take effect, while the
            // window width stays as set when the dialog was first created.
            loginDialog.show();
            loginDialog.setContentView(rootLayout);
        }
    }

    /**
     * 关闭弹窗
     */
    public static void dismiss() {
        // The checks let this be called when no dialog exists or when it is already closed.
        if (null != loginDialog && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        // 下次显示时在当时的界面上新建弹窗
        loginDialog = null;
    }

    /**
     * 关闭进度条弹窗
     */
    public static void dismissProgress() {
        // The static progress dialog is closed only when one is assigned and currently showing;
        // otherwise nothing happens.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Converts dp to whole pixels using the screen density, adding 0.5 before the cast so positive
     * values round to the nearest pixel. For example, 45 dp at density 1.5 gives 67.5 + 0.5 = 68
     * px, and 350 dp at density 2.0 gives 700.5, which truncates to 700 px.
     */
    private static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 按键事件
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // Only the back key with a repeat count of 0 is handled, so holding the key down does
            // not repeat the cancel.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // 返回取消
                TestLoginView.dismiss();
                // After the dialog is closed and cleared, code 2 is reported with no role.
                callback.onFinished(2, null);
                // Returning true consumes the key, so the dialog's own back handling does not also
                // run.
                return true;
            } else {
                // Every other key falls through to the dialog's default handling.
                return false;
            }
        }
    };

}
