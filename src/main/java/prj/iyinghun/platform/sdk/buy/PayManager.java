/*
 * Singleton that starts a purchase and passes its result on. startBuy stores the caller's
 * callback, publishes the params to JavaInterface and opens either BuyActivity or a
 * WebViewActivity page, as ChannelManager.isBuyActivity decides. invokePay2 later creates a
 * handler through BuyFactory and starts it. notifyResume, onPayQuit and getCallback depend on the
 * state those two calls store, so startBuy must run before a result is reported.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;
import prj.iyinghun.platform.sdk.buy.product.BaseBuy;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public final class PayManager
{
  /**
   * Created eagerly when the class loads, so getInstance needs no locking.
   */
  private static PayManager instance = new PayManager();
  private static String encodedData = "d2VpeGluOi8vd2FwL3BheT8=";
  public static String decodedData = "";
  /**
   * Set by startBuy and read by BuyActivity and onPayQuit to report results. It is null before the
   * first startBuy.
   */
  private ICallback callback;
  /**
   * Replaced on each invokePay2 by BuyFactory.create, and null when the type is unsupported.
   */
  private BaseBuy productPayment;
  private boolean started = false;
  
  private PayManager() {}
  
  public static PayManager getInstance()
  {
    return instance;
  }
  
  public final void startBuy(Activity activity, HashMap<String, Object> params, ICallback callback)
  {
    this.callback = callback;
    ChannelManager.getInstance().init(activity);
    // Recomputed on every call.
    decodedData = new String(Base64.decode(encodedData, Base64.DEFAULT));
    Log.i("buy params: " + params);
    JavaInterface.setPayParams(HttpParam.map2JsonString(params));
    // Used only on the web path. amount is appended as given and product_name is URI-encoded; for
    // example 600 and "Gold Pack" give "?total_fee=600&product=Gold%20Pack".
    String url = COMMON_URL.URL.BUY_URL + "?total_fee=" + params.get("amount") + "&product=" + Uri.encode(String.valueOf(params.get("product_name")));
    if (ChannelManager.getInstance().isBuyActivity())
    {
      // The native screen receives the params as the "order_info" JSON that BuyActivity.loadOrder
      // parses.
      Intent buyIntent = new Intent(activity, BuyActivity.class);
      buyIntent.putExtra("order_info", HttpParam.map2JsonString(params));
      activity.startActivity(buyIntent);
      return;
    }
    Intent intent = new Intent(activity, WebViewActivity.class);
    Log.i("buy url: " + url);
    Log.i("启动 WebViewActivity..................................................");
    intent.putExtra("PARAM_URL", url);
    intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
    activity.startActivity(intent);
  }
  
  private static void applyParams(HashMap<String, Object> params)
  {
    Log.i("buy params: " + params);
    JavaInterface.setPayParams(HttpParam.map2JsonString(params));
  }
  
  public final ICallback getCallback()
  {
    return this.callback;
  }
  
  public final void invokePay2(Activity activity, BuyFactory.BuyType buyType, JSONObject params, ICallback callback)
  {
    Log.i(getClass().getSimpleName() + ", invokePay2(context, buyType, params), buyType: " + buyType + ", params: "
        + params);
    BuyFactory.init();
    this.productPayment = BuyFactory.create(buyType);
    if (this.productPayment != null)
    {
      // With the native screen the order comes from params. Otherwise activity must be a
      // WebViewActivity, because its basic params are read through a cast that would throw
      // ClassCastException.
      if (ChannelManager.getInstance().isBuyActivity())
      {
        Log.d(params.toString());
        this.productPayment.startBuy(activity, HttpParam.jsonToMap(params), callback);
        return;
      }
      this.productPayment.startBuy(activity, ((WebViewActivity)activity).getBasicParams(), callback);
      return;
    }
    // The callback passed in is not called on this path.
    Toast.makeText(activity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
    Log.e("invalid buy type");
    StatisticsReporter.getInstance().reportError("支付-不支持的支付类型", "不支持的支付类型", true);
  }
  
  /**
   * Does nothing until invokePay2 has created a handler. context is not used.
   */
  public final void notifyResume(Context context)
  {
    if (this.productPayment != null) {
      this.productPayment.checkBuyResult();
    }
  }
  
  /**
   * Asks whether to leave the web cashier (buyUrl); on yes the game gets 34 and the page closes.
   */
  public final void onPayQuit(Context context, String buyUrl, final PayQuitCallback quitCallback)
  {
    Log.i("pay quit asked on " + buyUrl);
    new AlertDialog.Builder(context).setMessage("确定放弃本次支付吗？")
        .setPositiveButton("放弃支付", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // Reports the cancel, 34, through the stored callback before the page-specific
            // quitCallback runs.
            PayManager.this.callback.onFinished(34, MyCommon.jsonMsg("支付取消"));
            quitCallback.onPayQuit();
          }
        })
        .setNegativeButton("继续支付", null).show();
  }
  
  private void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
