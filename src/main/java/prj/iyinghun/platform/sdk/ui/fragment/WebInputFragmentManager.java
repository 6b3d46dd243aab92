/*
 * Shows a bottom-anchored, 40 dp high input bar with a single-line text field and a confirm
 * button, used to enter text for a web page. setGameSpiritFragment should be called before show,
 * so that the prefilled text and the owner exist when initView builds the row. initData raises the
 * keyboard after 100 ms and wires the button and outside touches to hide it. When the bar is
 * destroyed, onDestroy sends getContent back to the owner's setInputText.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.common.UIManager;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class WebInputFragmentManager extends BaseDialog {

    private View rootView;
    private FrameLayout frameLayout;
    private EditText edtSoftInput;
    private Button button;
    private InputMethodManager imm;
    /**
     * Prefill for the field; it stays empty unless setGameSpiritFragment ran before the view was
     * built.
     */
    private String text = "";
    /**
     * Any BaseDialog that overrides setInputText can receive the result.
     */
    private BaseDialog gameSpiritFragmentManager;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    public void initView() {
        int width = 0;
        // The bar is 40 dp high and placed at the bottom of the screen.
        int height = UIManager.dip2px(getActivity(), 40);
        setDialogWidth(width, height);
        setGravity(Gravity.BOTTOM);
        frameLayout = (FrameLayout) rootView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setLayoutParams(params);

        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1);
        edtSoftInput = new EditText(getActivity());
        edtSoftInput.setTextColor(Color.BLACK);
        edtSoftInput.setText(text);
        edtSoftInput.setMaxLines(1);
        edtSoftInput.setLines(1);
        edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Places the cursor after any prefilled text.
        edtSoftInput.setSelection(edtSoftInput.getText().length());
        edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edtSoftInput.setBackgroundColor(Color.WHITE);
        edtSoftInput.setPadding(UIManager.dip2px(getActivity(), 10), 0, UIManager.dip2px(getActivity(), 10), 0);
        edtSoftInput.setLayoutParams(weightParams);
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(), 150), MATCH_PARENT, 1);
        button = new Button(getActivity());
        button.setText("确定");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3091C2"));
        button.setLayoutParams(buttonparams);
        linearLayout.addView(edtSoftInput);
        linearLayout.addView(button);
        frameLayout.addView(linearLayout);

        // This resize mode is set on the host activity's window, not only on this dialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initData();
    }

    public void initData() {
        // The 100 ms delay gives the dialog time to attach its window before focus and the
        // keyboard are requested.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            input();
        }, 100);
        button.setOnClickListener((v) -> {
            // Hides the keyboard before dismissing; the dismissal then leads to onDestroy, which
            // sends the text back.
            hideInput();
            dismiss();
        });
        // An outside touch only hides the keyboard here; any dismissal comes from BaseDialog's
        // touch-cancel handling.
        setTouchCancelCallBack((code, msg) -> {
            hideInput();
        });
    }

    /**
     * 自动弹出软键盘
     */
    public void input() {
        // Uses the application context to get the input method service.
        imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 设置可获得焦点
            edtSoftInput.requestFocus();
            edtSoftInput.requestFocusFromTouch();
            // 无显示隐藏
            imm.showSoftInput(edtSoftInput, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(edtSoftInput.getWindowToken(), 0);
    }

    public String getContent() {
        // Returns an empty string if the view was never built.
        if (edtSoftInput != null) {
            return edtSoftInput.getText().toString();
        }
        return "";
    }

    public void setGameSpiritFragment(BaseDialog gameSpiritFragment, String text) {
        this.gameSpiritFragmentManager = gameSpiritFragment;
        this.text = text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every way of closing sends the current text back, even if unchanged. A bar the system
        // restored has no owner to send it to.
        if (gameSpiritFragmentManager != null) {
            gameSpiritFragmentManager.setInputText(getContent());
        }
    }
}
