/*
 * Builds a modal hint panel with an optional title, a scrollable content text and up to two
 * buttons, and shows it inside an AlertDialog. setData, setOnClick and isHtmlText store values in
 * fields. initUpdateView rebuilds every child view from those fields each time showDialog runs.
 * setData and setOnClick also patch the views already built, so changes show without a rebuild.
 * Button clicks go to an optional OnClickListener. The back key is swallowed, so the dialog only
 * closes through dismiss.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;

public class HintDialog extends LinearLayout {

	private Context mContext;
	/**
	 * Always this panel. It is public so FloatWindowSmallView can put the same view into its own
	 * window.
	 */
	public LinearLayout view;
	private LinearLayout l_title;
	private LinearLayout btn_layout;
	private TextView tv_title;
	private TextView tv_content;
	private Button btn_left;
	private Button btn_right;
	private AlertDialog dialog;
	/**
	 * These stored values are the source initUpdateView rebuilds from. Empty strings mean no title
	 * and no button.
	 */
	private String title = "";
	private CharSequence text = "";
	private String leftText = "";
	private String rightText = "";
	private boolean isHtmlText = false;

	public HintDialog(Context context) {
		super(context);
		mContext = context;
		view = this;
	}

	/**
	 * The button row has weight sum 2 when both texts are set and 1 when either is empty, so a
	 * lone button fills the row. For example, ("", "OK") adds only the right button with weight 1
	 * of 1. Before the first build the views are null, and only the texts are stored.
	 */
	public void setOnClick(String p_leftText,String p_rightText){

		leftText = p_leftText;
		rightText = p_rightText;
		if(btn_layout!=null){
			btn_layout.removeAllViews();
			btn_layout.setWeightSum(2);
		}
		if(btn_left!=null && !TextUtils.isEmpty(leftText)){
			btn_left.setText(leftText);
			btn_layout.addView(btn_left);
		}
		if(btn_right!=null && !TextUtils.isEmpty(rightText)){
			btn_right.setText(rightText);
			btn_layout.addView(btn_right);
		}

		if(btn_layout!=null && (TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText))){
			btn_layout.setWeightSum(1);
		}
	}


	/**
	 * The title is re-inserted at index 0 when it was left out of the first build because the
	 * title was empty then. An empty p_text leaves the shown content unchanged. The text is set as
	 * given, without HTML conversion.
	 */
	public void setData(String p_title,CharSequence p_text){
		title = p_title;
		text = p_text;
		if(l_title != null) {
			l_title.removeAllViews();
		}
		if(tv_title != null && !TextUtils.isEmpty(p_title)) {
			tv_title.setText(p_title);
			l_title.addView(tv_title);
			if(l_title.getParent() == null) {
				view.addView(l_title, 0);
			}
		}
		if(tv_content != null && !TextUtils.isEmpty(p_text)){
			tv_content.setText(p_text);
		}

	}

	/**
	 * Read only by initUpdateView, so it must be set before showDialog to take effect.
	 */
	public void isHtmlText(boolean isHtmlText ){

		this.isHtmlText = isHtmlText;
	}

	private HintDialog.OnClickListener onClickListener;

	public void setOnClickListener(HintDialog.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Rebuilds the views first, so each show reflects the latest setData and setOnClick values.
	 */
	public void showDialog(){
		initUpdateView();

		if(dialog == null){
           dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
           dialog.setOnKeyListener(keylistener);
           dialog.setCanceledOnTouchOutside(false);
	       dialog.show();
		   // Width is set only after show() so the window's default layout does not override it.
		   // The result is 350dp wide, with height following content.
		   dialog.getWindow().setLayout(UIManager.dip2px(mContext,350), ViewGroup.LayoutParams.WRAP_CONTENT);
           dialog.setContentView(view);



		   // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the input method.
		   dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}else{
			// The existing dialog is reused, and the freshly rebuilt panel is set again as its
			// content.
			dialog.show();
			dialog.setContentView(view);
		}

	}

	/**
	 * All dimensions are in dp through dip2px: the panel is 350x300, the title 350x50, the content
	 * 290 wide, and the button row 300x40. The content height is wrap in portrait and 130 in
	 * landscape.
	 */
	public void initUpdateView() {

		// In landscape the content area is fixed at 130dp high.
		int contentH = LinearLayout.LayoutParams.WRAP_CONTENT;
		if(ScreenUtils.isLandscape(mContext)){
			contentH  = UIManager.dip2px(mContext,130);
		}
		LinearLayout.LayoutParams standardParams = new LinearLayout.LayoutParams(
				UIManager.dip2px(mContext,350),
				UIManager.dip2px(mContext,50));

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				UIManager.dip2px(mContext,290),
				contentH);
		contentParams.topMargin = UIManager.dip2px(mContext,10);
		contentParams.bottomMargin = UIManager.dip2px(mContext,10);

		l_title = new LinearLayout(mContext);
		l_title.setLayoutParams(standardParams);

		tv_title = new TextView(mContext);
		tv_title.setText(title);
		tv_title.setTextColor(Color.parseColor("#3E3E3E"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
		l_title.setGravity(Gravity.CENTER);
		l_title.setBackgroundColor(Color.parseColor("#F1F1F1"));

		if(!TextUtils.isEmpty(title)){
			l_title.addView( tv_title);
		}

		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(contentParams);

		tv_content = new TextView(mContext);
		tv_content.setMinHeight(UIManager.dip2px(mContext,100));
		tv_content.setMaxHeight(UIManager.dip2px(mContext,300));
		tv_content.setTextColor(Color.parseColor("#000000"));
		tv_content.setGravity(Gravity.CENTER_VERTICAL);
		tv_content.setText(text);
		// Replaces the plain text set just above with parsed HTML. LinkMovementMethod below makes
		// its links clickable.
		if(isHtmlText){
			tv_content.setText(Html.fromHtml(text.toString()));
		}
		tv_content.setTextIsSelectable(true);
		tv_content.setTextColor(Color.BLACK);
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		tv_content.setMovementMethod(LinkMovementMethod.getInstance());

		layout.addView(tv_content);

		LinearLayout.LayoutParams btn_layoutParams = new LinearLayout.LayoutParams(
				UIManager.dip2px(mContext,300),
				UIManager.dip2px(mContext,40));
		btn_layoutParams.bottomMargin = UIManager.dip2px(mContext,10);

		LinearLayout.LayoutParams btn_leftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		btn_leftParams.weight = 1f;
		btn_left = new Button(mContext);
		btn_left.setText(leftText);
		btn_left.setTextColor(Color.BLACK);
		btn_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btn_left.setBackgroundResource(UIManager.getDrawable(mContext,"iyh_button_gray"));
		btn_leftParams.rightMargin = UIManager.dip2px(mContext,5);
		btn_left.setLayoutParams(btn_leftParams);


		LinearLayout.LayoutParams btn_rightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		btn_rightParams.weight = 1f;
		btn_right = new Button(mContext);
		btn_right.setTextColor(Color.WHITE);
		btn_right.setText(rightText);
		btn_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btn_right.setBackgroundResource(UIManager.getDrawable(mContext,"iyh_button_blue"));
		btn_rightParams.leftMargin = UIManager.dip2px(mContext,5);
		btn_right.setLayoutParams(btn_rightParams);

		btn_layout = new LinearLayout(mContext);
		btn_layout.setWeightSum(2);
		if(TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText)){
			btn_layout.setWeightSum(1);
		}
		btn_layout.setLayoutParams(btn_layoutParams);
		if(!TextUtils.isEmpty(leftText)) {
			btn_layout.addView(btn_left);
		}
		if(!TextUtils.isEmpty(rightText)) {
			btn_layout.addView(btn_right);
		}

		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				UIManager.dip2px(mContext,350),
				UIManager.dip2px(mContext,300));
		view.setLayoutParams(viewParams);
		view.setGravity(Gravity.CENTER);
		view.setOrientation(LinearLayout.VERTICAL);
		// Clears the previous build's children, so repeated calls do not stack duplicate rows.
		view.removeAllViews();
		if(!TextUtils.isEmpty(title)) {
			view.addView(l_title);
		}
		view.addView(layout);
		view.addView(btn_layout);

		view.setBackgroundColor(Color.parseColor("#FCFCFC"));
		// The listener is looked up at click time, so setOnClickListener may be called after the
		// views are built. With no listener, clicks do nothing.
		HintDialog hintDialog = this;
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hintDialog.onClickListener != null) {
					hintDialog.onClickListener.clickLeft();
				}
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hintDialog.onClickListener != null) {
					hintDialog.onClickListener.clickRight();
				}
			}
		});

	}

	private void openBrowser(String url){
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		mContext.startActivity(Intent.createChooser(intent,"请选择浏览器"));

	}
	// Swallows the back key so the dialog cannot be closed with it
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){

		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
			// Only the first back event is consumed. Repeat events return false and go to default
			// handling.
			if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0){

				return true;
			}
			return false;
		}
	};

	/**
	 * 监听左右按钮的点击事件
	 */
	public interface OnClickListener {
		/**
		 * Neither callback dismisses the dialog, so the listener must call dismiss itself.
		 */
		void clickLeft();

		void clickRight();
	}

	/**
	 * Does nothing if the dialog was never shown or is already hidden. The dialog object is kept
	 * so showDialog can reuse it.
	 */
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();	
		}	
	}
}
