/*
 * Shows a native checkout screen for one order passed as JSON in the "order_info" extra, lets the
 * user choose between two payment rows, and hands the order to PayManager.invokePay2. onCreate
 * binds the views, then loadOrder parses the order, fills the labels and preselects type 1.
 * onClick keeps buyType in step with the highlighted row, and the OK button posts a PayTask. The
 * static isPaying flag and progressDialog are shared by startPay, PayTask and dismissProgress, so
 * a second tap is ignored until a result arrives or the task fails. Outcomes go to the callback
 * PayManager holds, with codes such as 32, 33, 34 and 37.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class BuyActivity
  extends Activity
  implements View.OnClickListener
{
  /**
   * Set to this in onCreate and used as the Context for resources, dialogs and toasts, including
   * from PayTask and its callback.
   */
  Activity activity;
  private TextView aliText;
  private ImageView aliIcon;
  private ImageView aliSelect;
  private RelativeLayout aliView;
  private Button closeButton;
  private TextView amountText;
  /**
   * Either 1 or 20, following the last payment row clicked. It defaults to 1 to match the
   * preselection in loadOrder.
   */
  private int buyType = 1;
  private Button okButton;
  private TextView productNameText;
  private HashMap<String, Object> orderParams;
  // Guards against starting a second payment while one is in progress
  private static boolean isPaying;
  private static String orderInfoKey = "order_info";
  private TextView titleText;
  private ImageView wxIcon;
  private ImageView wxSelect;
  private RelativeLayout wxView;
  private TextView wxText;
  /**
   * Order amount as read from the order, -1 until loadOrder parses it. It is shown divided by 100.
   */
  private int amount = -1;
  /**
   * Static so that the static dismissProgress can close it from the result callback. It holds only
   * the most recently shown dialog.
   */
  static ProgressDialog progressDialog;
  /**
   * Passed with the method name to MyCommon.jsonData when failure results are built.
   */
  private String tag = getClass().getSimpleName();
  
  static final class BuyActivityConstants
  {
    private static int ALI_TYPE = 1;
    private static int WX_TYPE = 20;
    private BuyActivity activity;
    
    private BuyActivityConstants() {}
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.activity = this;
    // initViews must run before loadOrder, because loadOrder writes into the bound views.
    setContentView(UIManager.getLayout(this, "iyh_activity_buy"));
    initViews();
    loadOrder();
  }
  
  /**
   * Binds each widget field by resource name through UIManager. It registers this activity as the
   * click listener for both payment rows and both buttons, and onClick tells them apart by ID.
   */
  private void initViews()
  {
    int i = UIManager.getID(this.activity, "iyh_tv_buy_head_title");
    this.titleText = ((TextView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_tv_ali_text");
    this.aliText = ((TextView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_tv_wx_text");
    this.wxText = ((TextView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_tv_product_name");
    this.productNameText = ((TextView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_tv_product_amount");
    this.amountText = ((TextView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_iv_ali_icon");
    this.aliIcon = ((ImageView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_iv_wx_icon");
    this.wxIcon = ((ImageView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_iv_ali_buyment_select");
    this.aliSelect = ((ImageView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_iv_wx_buyment_select");
    this.wxSelect = ((ImageView)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_ali_view");
    this.aliView = ((RelativeLayout)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_wx_view");
    this.wxView = ((RelativeLayout)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_btn_ok");
    this.okButton = ((Button)findViewById(i));
    
    i = UIManager.getID(this.activity, "iyh_btn_close");
    this.closeButton = ((Button)findViewById(i));
    
    this.aliView.setOnClickListener(this);
    this.wxView.setOnClickListener(this);
    this.okButton.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);
  }
  
  /**
   * Parses the extra into orderParams, which OK later re-serializes for payment, and fills the
   * screen. The order must carry product_name and amount. A null map finishes the activity and
   * reports 33; so does any throwable, which goes through the catch block.
   */
  private void loadOrder()
  {
    try
    {
      Bundle extras = getIntent().getExtras();
      String orderInfo = extras.getString(orderInfoKey);
      JSONObject json = new JSONObject(orderInfo);
      this.orderParams = HttpParam.jsonToMap(json);
      if (this.orderParams == null)
      {
        // finish only schedules the close, so the toast, the 33 result and the error report below
        // still run.
        finish();
        MyCommon.showText(this.activity, "订单数据为空");
        JSONObject result = MyCommon.jsonData("创建订单失败,订单数据为空", "", 33, this.tag + ",loadOrder()");
        PayManager.getInstance().getCallback().onFinished(33, result);
        StatisticsReporter.getInstance().reportError("原生支付-订单数据为空", "获取订单数据为空", true);
        return;
      }
      String productName = this.orderParams.get("product_name").toString();
      // amount must be an integer string. For example "600" gives 600 here and 6.0 on screen,
      // while "6.00" throws NumberFormatException and lands in the catch.
      this.amount = Integer.valueOf(this.orderParams.get("amount").toString()).intValue();
      double realAmount = this.amount / 100.0D;
      this.productNameText.setText(productName);
      this.amountText.setText(String.valueOf(realAmount));
      
      // URLDecoder.decode declares UnsupportedEncodingException, which is one more reason the
      // whole block sits inside the try.
      this.titleText.setText(URLDecoder.decode("%E5%85%85%E5%80%BC%E4%B8%AD%E5%BF%83", "UTF-8"));
      
      this.aliText.setText(URLDecoder.decode("%E6%94%AF%E4%BB%98%E5%AE%9D", "UTF-8"));
      
      this.wxText.setText(URLDecoder.decode("%E5%BE%AE%E4%BF%A1%E6%94%AF%E4%BB%98", "UTF-8"));
      
      this.okButton.setText(URLDecoder.decode("%E7%A1%AE%E5%AE%9A%E5%85%85%E5%80%BC", "UTF-8"));
      
      this.aliIcon.setImageDrawable(UIManager.getDrawableImg(this.activity, "iyh_buy_type_icon_01.png"));
      
      this.wxIcon.setImageDrawable(UIManager.getDrawableImg(this.activity, "iyh_buy_type_icon_02.png"));
      
      this.closeButton.setBackgroundDrawable(UIManager.getDrawableImg(this.activity, "iyh_btn_close.png"));
      
      // Agrees with the default buyType of 1, so the highlighted row and the value startPay uses
      // match.
      selectBuyType(1);
      return;
    }
    catch (Throwable e)
    {
      // Parse errors, a missing extra or key (toString on null) and number errors all end here,
      // with the exception itself reported.
      e.printStackTrace();
      finish();
      MyCommon.showText(this.activity, "订单数据异常");
      JSONObject result = MyCommon.jsonData("创建订单失败,订单数据异常", "", 33, this.tag + ",loadOrder()");
      PayManager.getInstance().getCallback().onFinished(33, result);
      StatisticsReporter.getInstance().reportException("原生支付-订单数据异常", e, true);
    }
  }
  
  /**
   * Compares the clicked ID with each bound view. A row click updates both buyType and the
   * highlight. OK pays with the current buyType and a fresh JSON string of orderParams. Close
   * finishes the activity and reports 34.
   */
  public void onClick(View view)
  {
    int clickedId = view.getId();
    if (clickedId == this.aliView.getId())
    {
      this.buyType = 1;
      selectBuyType(1);
    }
    if (clickedId == this.wxView.getId())
    {
      this.buyType = 20;
      selectBuyType(20);
    }
    if (clickedId == this.okButton.getId())
    {
      startPay(this.buyType, HttpParam.map2JsonString(this.orderParams));
    }
    if (clickedId == this.closeButton.getId())
    {
      finish();
      PayManager.getInstance().getCallback().onFinished(34, buildMsgJson("支付取消"));
    }
  }
  
  /**
   * Resets both check marks to the unselected image, then marks the row for 1 or 20. Any other
   * value leaves both rows unselected.
   */
  private void selectBuyType(int buyType)
  {
    this.aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(this.activity, "iyh_buyment_unselect.png"));
    
    this.wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(this.activity, "iyh_buyment_unselect.png"));
    
    if (buyType == 1)
    {
      this.aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(this.activity, "iyh_buyment_select.png"));
      return;
    }
    if (buyType == 20)
    {
      this.wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(this.activity, "iyh_buyment_select.png"));
    }
  }
  
  /**
   * Sets isPaying before posting the task, and only dismissProgress clears it. Because the flag is
   * static, it also blocks payment from a new BuyActivity until then.
   */
  private void startPay(int buyType, String params)
  {
    if (!isPaying)
    {
      isPaying = true;
      // runOnUiThread runs the task at once when already on the UI thread, which is the case from
      // onClick.
      runOnUiThread(new PayTask(buyType, params));
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    // Lets any payment handler created by invokePay2 check its result each time this screen
    // returns to the foreground.
    PayManager.getInstance().notifyResume(this.activity);
  }
  
  /**
   * Records the chosen method in JavaInterface: 1000 for 1 and 2000 for 20. Any other value sets
   * nothing.
   */
  private static BuyFactory.BuyType resolveBuyType(int buyType)
  {
    if (buyType == 1)
    {
      JavaInterface.setType(1000);
    }
    else if (buyType == 20)
    {
      JavaInterface.setType(2000);
    }
    return BuyFactory.BuyType.UNKNOWN;
  }
  
  /**
   * Runs on the UI thread because it shows a ProgressDialog. It turns params back into JSON and
   * starts payment through PayManager. Its callback maps each result code to a toast and to a code
   * for PayManager's callback.
   */
  private final class PayTask
    implements Runnable
  {
    private final int buyType;
    private final String params;
    
    PayTask(int buyType, String params)
    {
      this.buyType = buyType;
      this.params = params;
    }
    
    public final void run()
    {
      Log.d("BuyActivity, invokePay");
      try
      {
        // The dialog is indeterminate and not cancelable. It stays up until dismissProgress runs,
        // either from the result callback or from the catch below.
        BuyActivity.progressDialog = ProgressDialog.show(BuyActivity.this.activity, null, "努力加载中，请稍候……", true, false);
        BuyFactory.BuyType type = BuyActivity.resolveBuyType(this.buyType);
        JSONObject orderJson = new JSONObject(this.params);
        ICallback payCallback = new ICallback()
        {
          public final void onFinished(int retCode, JSONObject data)
          {
            Log.i("BuyActivity, buy finished. retCode: " + retCode + ", data: " + data);
            // 32 is reported as 32 with a fresh msg object, 34 as 34 and 37 as 37. 33 is reported
            // as 33. 36 and any unlisted code are reported as 33. Only 36 leaves the activity
            // open, so the user can tap OK again.
            switch (retCode)
            {
            default: 
              PayManager.getInstance().getCallback().onFinished(33, data);
              BuyActivity.this.activity.finish();
              break;
            case 37: 
              MyCommon.showText(BuyActivity.this.activity, "支付关闭,结果请以游戏币到账为准");
              PayManager.getInstance().getCallback().onFinished(37, data);
              BuyActivity.this.activity.finish();
              break;
            case 36: 
              MyCommon.showText(BuyActivity.this.activity, "网络异常~");
              PayManager.getInstance().getCallback().onFinished(33, data);
              break;
            case 34: 
              MyCommon.showText(BuyActivity.this.activity, "支付取消");
              PayManager.getInstance().getCallback().onFinished(34, data);
              BuyActivity.this.activity.finish();
              break;
            case 33: 
              // Shows the handler's own msg when it is present and non-empty, otherwise a generic
              // failure text. data must not be null here, or has() throws.
              if (data.has("msg") && !TextUtils.isEmpty(data.optString("msg")))
              {
                MyCommon.showText(BuyActivity.this.activity, data.optString("msg"));
              }
              else
              {
                MyCommon.showText(BuyActivity.this.activity, "支付失败");
              }
              PayManager.getInstance().getCallback().onFinished(33, data);
              BuyActivity.this.activity.finish();
              break;
            case 32: 
              MyCommon.showText(BuyActivity.this.activity, "支付成功");
              PayManager.getInstance().getCallback().onFinished(32, BuyActivity.buildMsgJson("支付成功"));
              BuyActivity.this.activity.finish();
            }
            // Runs after every branch and clears isPaying, which matters for 36, where the screen
            // stays open.
            BuyActivity.dismissProgress();
          }
        };
        // When isBuyActivity is true, invokePay2 converts orderJson back into a map for the
        // handler.
        PayManager.getInstance().invokePay2(BuyActivity.this.activity, type, orderJson, payCallback);
        return;
      }
      catch (Throwable e)
      {
        // PayManager's callback is not called on this path. The screen stays open, and
        // dismissProgress clears isPaying so payment can be retried.
        MyCommon.showText(BuyActivity.this.activity, "获取订单参数出错");
        e.printStackTrace();
        Log.e("BuyActivity, invokePay error: " + e.getMessage());
        BuyActivity.dismissProgress();
        StatisticsReporter.getInstance().reportException("原生支付-获取订单参数出错", e, true);
      }
    }
  }
  
  /**
   * Clears isPaying, and dismisses the dialog when it is showing. Exceptions from dismiss are
   * printed and swallowed, so callers never fail here.
   */
  public static void dismissProgress()
  {
    isPaying = false;
    try
    {
      if (progressDialog != null)
      {
        if (progressDialog.isShowing())
        {
          progressDialog.dismiss();
        }
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * super finishes the activity, and the back key is then reported as a cancel, 34, like the close
   * button.
   */
  public void onBackPressed()
  {
    super.onBackPressed();
    JSONObject json = MyCommon.jsonData("支付取消", "", 34, this.tag + ",onBackPressed()");
    PayManager.getInstance().getCallback().onFinished(34, json);
  }
  
  /**
   * Always returns an object with a msg key holding the given text, or "" for null or empty input.
   * put cannot fail with a literal key, so the empty catch only absorbs the checked JSONException.
   */
  public static JSONObject buildMsgJson(String msg)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("msg", "");
      if (!TextUtils.isEmpty(msg))
      {
        json.put("msg", msg);
      }
    }
    catch (Exception ignored) {}
    return json;
  }
}
