/*
 * Starts the SDK's plugin activities for the pay center, web pay, QR web page, H5 page and float
 * menu, packing each screen's arguments into the Intent under fixed keys. Each launcher looks up
 * the platform's slide_in_left and slide_out_left animations by name from system resources.
 * Launchers that take a plain Context set FLAG_ACTIVITY_NEW_TASK so they can start from a
 * non-Activity context, and apply the transition only when the context is an Activity.
 */
package com.norlatro.layout.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.activity.H5Activity$TransPluginActivity;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.QRWebActivity$TransPluginActivity;
import com.norlatro.layout.activity.WebPayActivity$TransPluginActivity;
import com.norlatro.layout.bean.PreOrderInfo;

public class MenuActivityLauncher {

    public MenuActivityLauncher() {
    }

    /**
     * The pre-order travels as a Serializable under "pre_order_info". An Activity is required
     * because the transition is applied unconditionally.
     */
    public static void startPayCenterActivity(Activity activity, PreOrderInfo preOrderInfo){
        Intent intent = new Intent(activity, PayCenter$TransPluginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pre_order_info",preOrderInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // getIdentifier resolves the animation ids by name in the android package; a name that is
        // not found yields 0, which overridePendingTransition treats as no animation.
        activity.overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
    }

    public static void startWebPayActivity(Context activity,String title,String url,boolean fullScreen,String orderNo){
        Intent intent = new Intent(activity, WebPayActivity$TransPluginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        // The fullScreen flag travels under KEY_PORT; the same key is used by the H5 launcher
        // below.
        intent.putExtra("KEY_PORT", fullScreen);
        intent.putExtra("KEY_ORDER",orderNo);
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                    Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
        }
    }

    public static void startQRWebActivity(Context activity, String title, String url, String orderNo) {
        Intent intent = new Intent(activity, QRWebActivity$TransPluginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_ORDER", orderNo);
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                    Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
        }
    }

    public static void startH5Activity(Context activity, String title, String url, boolean showCloseCenter, int postId, boolean fullScreen) {
        Intent intent = new Intent(activity, H5Activity$TransPluginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        // postId goes under KEY_FROM_WHERE and showCloseCenter under KEY_SHOW_CLOSE_ALL, keys that
        // do not follow the parameter names.
        intent.putExtra("KEY_FROM_WHERE",postId);
        intent.putExtra("KEY_SHOW_CLOSE_ALL",showCloseCenter);
        intent.putExtra("KEY_PORT",fullScreen);
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                    Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
        }
    }

    /**
     * A null bundle starts the float activity with no extras; otherwise all of the bundle's
     * entries are copied into the Intent.
     */
    public static void startFloatActivity(Activity activity, Bundle bundle) {
        Intent helpIntent = new Intent(activity, Float$TransPluginActivity.class);
        if (bundle != null) {
            helpIntent.putExtras(bundle);
        }
        activity.startActivity(helpIntent);
        activity.overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
    }
}
