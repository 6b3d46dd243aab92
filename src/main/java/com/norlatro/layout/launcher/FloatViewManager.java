/*
 * Shows and removes SDK overlay windows: a draggable logo ball and a top banner for messages. Both
 * use a WindowManager taken from the application context and are tracked in floatViews, so hide,
 * show and removeAllFloatViews act on them together. The static status becomes 1 once
 * showLogoFloatView runs, and checkFloatView uses it to restore the ball. On Android 6.0 and
 * later, when overlay permission is missing, the player is sent to the settings page at most once
 * per install, as recorded in preferences.
 */
package com.norlatro.layout.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pudding.log.Logger;
import com.norlatro.layout.base.BaseFloatView;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.floatview.LogoFloatView;
import com.norlatro.layout.floatview.TopWarnFloatView;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.PermissionRequester;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.util.KeyboardUtils;
import com.norlatro.layout.util.notch.CutoutUtils;
import com.norlatro.layout.util.notch.NotchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗管理类
 */
public class FloatViewManager {

    /**
     * Starts at -1 and becomes 1 when showLogoFloatView runs; setStatus can change it.
     */
    public static int status;

    static {
        status = -1;
    }

    private static FloatViewManager instance;
    /**
     * Every overlay currently added by this manager; removeAllFloatViews empties it.
     */
    private List<BaseFloatView> floatViews;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams logoParams;
    private WindowManager.LayoutParams topWarnParams;
    private LogoFloatView logoFloatView;
    private TopWarnFloatView topWarnFloatView;

    /**
     * The top banner params stay null here when nobody is logged in, and showTopWarnView builds
     * them later.
     */
    private FloatViewManager() {
        floatViews = new ArrayList<BaseFloatView>();
        initLogoParams();
        initTopWarnParams();
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    /**
     * 初始化 logo 悬浮窗参数
     */
    private void initLogoParams() {
        // Not focusable, so the ball does not take key input away from the game.
        logoParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases keep TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            logoParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            logoParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // x 从屏幕左边量起（拖动与贴边都按屏幕横坐标算），初始贴右边
        logoParams.gravity = Gravity.TOP | Gravity.START;
        logoParams.x = Resources.getSystem().getDisplayMetrics().widthPixels;

    }

    /**
     * 初始化顶部跑马灯悬浮框参数
     */
    private void initTopWarnParams() {
        // Returns without building when nobody is logged in or the params already exist, so the
        // first successful call fixes the banner position for the life of the manager.
        if (!MixSDK.isLogin() || topWarnParams != null) {
            return;
        }
        // A finishing or destroyed login activity is dropped, and the offset then comes only from
        // the notch check below.
        Activity loginActivity = MixSDK.getLoginActivity();
        if (loginActivity != null && loginActivity.isFinishing()) {
            loginActivity = null;
        }
        if (loginActivity != null && loginActivity.isDestroyed()) {
            loginActivity = null;
        }

        int statusHeight = 0;
        if (loginActivity != null) {
            try {
                // The screen Y of the decor view's first child is the space above the content,
                // taken as the status bar height; any failure keeps it at 0.
                ViewGroup decorView = (ViewGroup) loginActivity.getWindow().getDecorView();
                View rootChild = decorView.getChildAt(0);
                int[] location = new int[2];
                rootChild.getLocationOnScreen(location);
                statusHeight = location[1];
            } catch (Exception e) {
                Logger.w("顶部跑马灯消息计算刘海屏高度失败：" + e.getMessage());
            }
        }

        // 判断刘海屏
        if (NotchUtils.hasNotch(MixSDK.getApplicationContext()) && GlobalConfig.screenType == ScreenType.SCREEN_PORT && statusHeight == 0) {
            // The notch height is used only in portrait and only when the measurement above gave
            // 0.
            if (MixSDK.getApplicationContext() != null) {
                statusHeight = NotchUtils.getNotchHeight(MixSDK.getApplicationContext());
            }
        }
        // 判断全面屏
        if (CutoutUtils.hasCutout(MixSDK.getApplicationContext()) && GlobalConfig.screenType == ScreenType.SCREEN_PORT && statusHeight == 0) {
            if (MixSDK.getApplicationContext() != null) {
                // 返回值未使用
                CutoutUtils.getCutoutHeight(MixSDK.getApplicationContext());
            }
        }
        // Full width and 35 dp tall at the top centre, with y set to the measured offset; a 60 px
        // status area puts the banner's top edge at y = 60.
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = ScreenUtils2.dip2px(MixSDK.getApplicationContext(), 35.0F);
        topWarnParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        topWarnParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        topWarnParams.x = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            topWarnParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            topWarnParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        topWarnParams.y = statusHeight;

    }

    /**
     * Does nothing when the ball was already shown and overlays exist; for a logged-in player it
     * shows the ball again only if showLogoFloatView has run before.
     */
    public void checkFloatView(Context context) {
        if (status == 1 && floatViews != null && floatViews.size() > 0) {
            return;
        }
        if (!MixSDK.isLogin()) {
            return;
        }
        if (status == 1) {
            showLogoFloatView(context);
        }
    }

    /**
     * Adds the top banner once. If overlay permission is missing, it may ask for it but returns
     * without showing the banner.
     */
    public void showTopWarnView(final Context context, TopContentInfo info) {
        // 6.0以上需要悬浮窗权限，先判断浮窗权限
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                boolean result = Settings.canDrawOverlays(context);
                // no permission
                if (!result) {
                    // 6.0及以上才请求权限
                    if (!MixSDK.isIsRequestFloatPermission() && !PreferenceHelper.getInstance(context).loadBooleanKey(PreferenceHelper.FLOAT_PERMISSION_REQUESTED, false)) {
                        // The flag is saved before asking, so the request is made at most once
                        // even if the player declines.
                        PreferenceHelper.getInstance(context).saveBooleanKey(PreferenceHelper.FLOAT_PERMISSION_REQUESTED, true);
                        MixSDK.setIsRequestFloatPermission(true);
                        // The cast means the context must be an Activity to reach this request.
                        PermissionRequester.request((Activity) context, new String[]{"ACTION_MANAGE_OVERLAY_PERMISSION"}, new ActionCallBack() {
                            @Override
                            public void onActionResult(int resultCode, Object data) {
                                DialogManager.getInstance().dismissDialog();
                                // Result code 1 opens the system overlay settings page for this
                                // package; with a context that is not an Activity, the page starts
                                // as a new task.
                                if (resultCode == 1) {
                                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    if (context instanceof Activity) {
                                        ((Activity) context).startActivityForResult(permissionIntent, 1895);
                                    } else {
                                        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(permissionIntent);
                                    }
                                }
                            }
                        });
                    }

                    return;
                }
            } catch (Exception e) {
                // If the permission check throws, the error is printed and the banner is shown
                // anyway.
                e.printStackTrace();
            }

        }

        // Retried here because the params stay null if nobody was logged in when the manager was
        // created.
        if (null == topWarnParams) {
            initTopWarnParams();
        }
        // An existing banner view is reused, so info only takes effect when the view is first
        // built after removeTopWarnView or removeAllFloatViews.
        if (null == topWarnFloatView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            topWarnFloatView = new TopWarnFloatView(context, info);
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Adding only when the view has no parent prevents a second addView of the same view.
        if (null == topWarnFloatView.getParent()) {
            topWarnFloatView.setParams(topWarnParams);
            mWindowManager.addView(topWarnFloatView, topWarnParams);
            floatViews.add(topWarnFloatView);
        }

    }

    /**
     * 移除一个悬浮窗
     */
    public void removeFloatView(BaseFloatView floatView) {
        // Relies on mWindowManager having been set when a view was first created.
        if (floatView.getParent() != null) {
            mWindowManager.removeView(floatView);
        }
    }

    /**
     * 移除所有悬浮窗
     */
    public void removeAllFloatViews() {
        // Views are removed from the window and the references dropped, so the next show builds
        // fresh views.
        for (BaseFloatView floatView : floatViews) {
            if (floatView != null) {
                removeFloatView(floatView);
            }
        }
        floatViews.clear();
        logoFloatView = null;
        topWarnFloatView = null;
    }

    /**
     * 隐藏所有悬浮窗（游戏暂停时）：只隐藏不移除，悬浮球的数据留给菜单页面
     */
    public void hide() {
        for (BaseFloatView floatView : floatViews) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示悬浮窗（游戏恢复时）：该界面在窗口上隐藏着的悬浮窗重新显示，否则为已登录的玩家新建悬浮球
     */
    public void show(Context context) {
        // The ball is reused only when it is still attached and was created with this same
        // context; otherwise, for a logged-in player, showLogoFloatView rebuilds it.
        if (logoFloatView != null && logoFloatView.getParent() != null && logoFloatView.getContext() == context) {
            for (BaseFloatView floatView : floatViews) {
                floatView.setVisibility(View.VISIBLE);
            }
        } else if (MixSDK.isLogin()) {
            showLogoFloatView(context);
        }
    }

    public void removeTopWarnView() {
        if (topWarnFloatView == null) {
            return;
        }
        removeFloatView(topWarnFloatView);
        floatViews.remove(topWarnFloatView);
        topWarnFloatView = null;
    }

    /**
     * Writes the static field, so the value is shared by every caller.
     */
    public void setStatus(int status) {
        FloatViewManager.status = status;
    }

    public void showLogoFloatView(final Context context) {
        // Set before any early return, so later checkFloatView calls try again even while the
        // float view is switched off in config.
        status = 1;
        if (GlobalConfig.CLOSE_FLOAT_VIEW) {
            return;
        }
        // 6.0以上需要悬浮窗权限，先判断浮窗权限
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                boolean result = Settings.canDrawOverlays(context);
                // no permission
                if (!result) {
                    // 6.0及以上才请求权限
                    if (!MixSDK.isIsRequestFloatPermission() && !PreferenceHelper.getInstance(context).loadBooleanKey(PreferenceHelper.FLOAT_PERMISSION_REQUESTED, false)) {
                        PreferenceHelper.getInstance(context).saveBooleanKey(PreferenceHelper.FLOAT_PERMISSION_REQUESTED, true);
                        MixSDK.setIsRequestFloatPermission(true);
                        PermissionRequester.request((Activity) context, new String[]{"ACTION_MANAGE_OVERLAY_PERMISSION"}, new ActionCallBack() {
                            @Override
                            public void onActionResult(int resultCode, Object data) {
                                DialogManager.getInstance().dismissDialog();
                                if (resultCode == 1) {
                                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    if (context instanceof Activity) {
                                        ((Activity) context).startActivityForResult(permissionIntent, 1895);
                                    } else {
                                        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(permissionIntent);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            // Existing overlays, including the top banner, are removed first, so the ball is built
            // from scratch and the banner must be shown again separately.
            removeAllFloatViews();
            if (UserManager.getUserInfo() == null) {
                return;
            }

            // No ball is added while the app is in the background.
            if (KeyboardUtils.isBackground(context)) {
                return;
            }
            if (logoFloatView == null) {
                logoFloatView = new LogoFloatView(context);
                mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }
            if (logoFloatView.getParent() == null) {
                logoFloatView.setParams(logoParams);
                mWindowManager.addView(logoFloatView, logoParams);
                floatViews.add(logoFloatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
