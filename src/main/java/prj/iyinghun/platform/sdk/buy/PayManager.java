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

/**
 * Process-wide singleton, created eagerly. It holds the caller's callback and the payment handler
 * in use.
 */
public final class PayManager
{
  private static PayManager instance = new PayManager();
  private static String encodedData = "d2VpeGluOi8vd2FwL3BheT8=";
  public static String decodedData = "";
  private ICallback callback;
  private BaseBuy productPayment;
  private boolean started = false;
  
  private PayManager() {}
  
  public static PayManager getInstance()
  {
    return instance;
  }
  
  /**
   * Each call replaces the stored callback, so results from an earlier purchase that arrive later
   * go to the newest caller.
   */
  public final void startBuy(Activity paramActivity, HashMap<String, Object> paramHashMap, ICallback paramICallback)
  {
    this.callback = paramICallback;
    ChannelManager.getInstance().init(paramActivity);
    // Recomputed on every call.
    decodedData = new String(Base64.decode(encodedData, Base64.DEFAULT));
    Log.i("buy params: " + paramHashMap);
    JavaInterface.setPayParams(HttpParam.map2JsonString(paramHashMap));
    String url = COMMON_URL.URL.BUY_URL + "?total_fee=" + paramHashMap.get("amount") + "&product=" + Uri.encode(String.valueOf(paramHashMap.get("product_name")));
    if (ChannelManager.getInstance().isBuyActivity())
    {
      Intent buyIntent = new Intent(paramActivity, BuyActivity.class);
      // The key must match BuyActivity.orderInfoKey, or loadOrder finds no order and reports
      // failure.
      buyIntent.putExtra("order_info", HttpParam.map2JsonString(paramHashMap));
      paramActivity.startActivity(buyIntent);
      return;
    }
    Intent intent = new Intent(paramActivity, WebViewActivity.class);
    Log.i("buy url: " + url);
    Log.i("启动 WebViewActivity..................................................");
    intent.putExtra("PARAM_URL", url);
    intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(paramHashMap));
    paramActivity.startActivity(intent);
  }
  
  private static void applyParams(HashMap<String, Object> paramHashMap)
  {
    Log.i("buy params: " + paramHashMap);
    JavaInterface.setPayParams(HttpParam.map2JsonString(paramHashMap));
  }
  
  public final ICallback getCallback()
  {
    return this.callback;
  }
  
  /**
   * Replaces productPayment on every call; notifyResume forwards to whichever handler was created
   * last.
   */
  public final void invokePay2(Activity paramActivity, BuyFactory.BuyType paramBuyType, JSONObject paramJSONObject, ICallback paramICallback)
  {
    Log.i(getClass().getSimpleName() + ", invokePay2(context, buyType, params), buyType: " + paramBuyType + ", params: "
        + paramJSONObject);
    BuyFactory.init();
    this.productPayment = BuyFactory.create(paramBuyType);
    if (this.productPayment != null)
    {
      if (ChannelManager.getInstance().isBuyActivity())
      {
        Log.d(paramJSONObject.toString());
        this.productPayment.startBuy(paramActivity, HttpParam.jsonToMap(paramJSONObject), paramICallback);
        return;
      }
      // On this path the activity must be a WebViewActivity, or the cast throws
      // ClassCastException.
      this.productPayment.startBuy(paramActivity, ((WebViewActivity)paramActivity).getBasicParams(), paramICallback);
      return;
    }
    // paramICallback is not called on this path.
    Toast.makeText(paramActivity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
    Log.e("invalid buy type");
    StatisticsReporter.getInstance().reportError("支付-不支持的支付类型", "不支持的支付类型", true);
  }
  
  /**
   * Does nothing until invokePay2 has created a handler. paramContext is not used.
   */
  public final void notifyResume(Context paramContext)
  {
    if (this.productPayment != null) {
      this.productPayment.checkBuyResult();
    }
  }
  
  /**
   * Asks whether to leave the web cashier (buyUrl); on yes the game gets 34 and the page closes.
   */
  public final void onPayQuit(Context paramContext, String buyUrl, final PayQuitCallback paramPayQuitCallback)
  {
    Log.i("pay quit asked on " + buyUrl);
    new AlertDialog.Builder(paramContext).setMessage("确定放弃本次支付吗？")
        .setPositiveButton("放弃支付", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            PayManager.this.callback.onFinished(34, MyCommon.jsonMsg("支付取消"));
            paramPayQuitCallback.onPayQuit();
          }
        })
        .setNegativeButton("继续支付", null).show();
  }
  
  private void handleActivityResult(Activity paramActivity, int paramInt1, int paramInt2, Intent paramIntent) {}
}
