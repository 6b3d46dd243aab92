/*
 * Public static entry point of a game SDK. auth prepares the resource package, reads channel and
 * config values, asks for permissions once, and runs an init request, an optional hot-update check
 * and a server-time fetch. Only a successful time fetch sets isInited and reports auth success.
 * login and pay are the next steps: login needs isInited and pay needs a logged-in user. The class
 * keeps static state: the activities it was handed, the clock offset, and an app-init status in
 * preferences. That status is shared with the background job started by onAppCreate, and the two
 * sides coordinate through ObserverHub.
 */
package com.norlatro.layout.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.pudding.PUDApi;
import com.pudding.log.Logger;
import com.pudding.resloader.ProxyContextImpl;
import com.pudding.toast.ToastUtils;
import com.pudding.toast.style.ToastBlackStyle;
import com.norlatro.hotupdata.FixSharedPreferences;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.exception.ResourceInitException;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.request.RoleReporter;
import com.norlatro.layout.request.account.RoleRequest;
import com.norlatro.layout.request.common.HotUpdateRequest;
import com.norlatro.layout.request.common.InitRequest;
import com.norlatro.layout.request.common.NowTimeRequest;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.ExitCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.LogoutAccountCallBack;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.FixVersionConstants;
import com.norlatro.layout.constant.FileNameConstants;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.init.SdkInitializer;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.SdkResourceInitializer;
import com.norlatro.layout.data.SessionManager;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.helper.HomeKeyReceiver;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.util.ValidationUtil;
import com.norlatro.layout.util.FileUtils;
import com.norlatro.layout.util.Md5Utils;
import com.norlatro.layout.util.PermissionRequester;
import com.norlatro.layout.util.KeyboardUtils;
import com.norlatro.layout.util.ArchiveUtils;
import com.norlatro.layout.util.observer.ObserverHub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class MixSDK {
    /**
     * Set only inside auth. It is the last fallback in getContext, after the three activities.
     */
    private static Context mApplicationContext;
    /**
     * Set by login and never cleared here. getLoginActivity returns it even when the activity is
     * finishing, and getContext tries it first.
     */
    private static Activity mLoginActivity;
    /**
     * Set by auth. getAuthActivity hides it once it is finishing.
     */
    private static Activity mAuthActivity;
    /**
     * Replaced only when exit receives an Activity, so a later exit called with a non-Activity
     * context reuses the last live one.
     */
    private static Activity mExitActivity;
    /**
     * Non-null only while an auth call waits on the onAppCreate job. The auth completion callback
     * removes it from ObserverHub so that later notifications cannot run that auth flow a second
     * time.
     */
    private static Observer applicationObserver;
    /**
     * Becomes true only in callAuthSuccess, after the server time has been read. internalLogin
     * refuses to run while it is false.
     */
    private static boolean isInited = false;
    /**
     * Only read and written through the accessors below. logoutAccount resets it to false.
     */
    private static boolean isRequestFloatPermission = false;

    /**
     * Set by getNowTime: 1 when the server clock is ahead of the device, 2 when the device is
     * ahead, 3 when they are equal. Until the first fetch it keeps the int default 0, which
     * getNewTime treats like 3.
     */
    private static int floatTimeType;//1正数 2负数 3正常
    /**
     * Absolute difference between the server and device clocks in milliseconds, so never negative.
     * The direction is carried by floatTimeType.
     */
    private static long floatTime;//毫秒

    /**
     * Plain accessor for the float-permission flag. Nothing else in this class reads the flag.
     */
    public static boolean isIsRequestFloatPermission() {
        return isRequestFloatPermission;
    }

    public static void setIsRequestFloatPermission(boolean isRequestFloatPermission) {
        MixSDK.isRequestFloatPermission = isRequestFloatPermission;
    }

    /**
     * First network step of auth, reached from initPermission. A successful init request leads to
     * the hot-update check or straight to the time fetch. Every path ends in callAuthSuccess or
     * callAuthFailed, through getNowTime or the else branch below.
     */
    private static void getAllInterface(final Activity activity) {
        InitRequest initRequest = new InitRequest(activity);
        initRequest.request(new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {
                // Any result other than 1 ends auth as a failure, without a time fetch.
                if (result == 1) {
                    // Stays true when the config asset can't be opened or read, so a missing file
                    // still leads to the hot-update check.
                    boolean isCheckFix = true;

                    try {
                        Properties properties = new Properties();
                        InputStream is = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                        properties.load(is);
                        is.close();
                        // A missing HotFix key gives String.valueOf(null), which is "null", and
                        // parseBoolean turns that into false. A present file without the key
                        // therefore skips the hot-update check.
                        isCheckFix = Boolean.parseBoolean(String.valueOf(properties.get("HotFix")));
                    } catch (Exception e) {

                    }

                    if (isCheckFix) {
                        // Both branches continue to getNowTime, so auth can only finish after the
                        // server time is known.
                        getHotUpdata(activity);
                    } else {
                        getNowTime(activity);
                    }

                } else {
                    callAuthFailed();
                }
            }
        });
    }

    //检查热更
    private static void getHotUpdata(final Activity activity) {
        // Its callback ignores the result and data, so a failed or empty hot-update check still
        // moves on to the time fetch. The "1.5" argument is the same literal that getSDKVersion
        // returns.
        HotUpdateRequest hotUpdateRequest = new HotUpdateRequest(activity);
        hotUpdateRequest.request(new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {

                getNowTime(activity);
            }
        }, "1.5", FixVersionConstants.SDK_VERSION, 1);

    }

    //获取服务器时间
    private static void getNowTime(final Activity activity) {
        NowTimeRequest nowTimeRequest = new NowTimeRequest(activity);

        // The callback turns the server time into the clock offset used by getNewTime. Any missing
        // or unparsable value reports auth failure instead.
        nowTimeRequest.request(new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {

                try {
                    if (result == 1) {
                        NowTimeInfo nowTimeInfo = (NowTimeInfo) data;
                        // Stored before the null check, so whatever data came back, null included,
                        // replaces the previous value in UserManager.
                        UserManager.setNowTimeInfo(nowTimeInfo);
                        if (nowTimeInfo != null && nowTimeInfo.getNowTime1() != null) {
                            // The pattern is parsed with the device default time zone, so the
                            // server string is read as local wall-clock time. A string that
                            // doesn't start with this format throws ParseException, which is
                            // caught at the end.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String dateString = nowTimeInfo.getNowTime1();
                            Date date = sdf.parse(dateString);
                            if (date == null) {
                                Logger.e("【error-1999】:获取服务器时间失败！");
                                callAuthFailed();
                                return;
                            }

                            long timestamp = date.getTime();
                            Logger.i("【00001】" + dateString + ":" + timestamp);

                            long today = System.currentTimeMillis();
                            Logger.i("【00002】" + today + ":" + sdf.format(new Date(today)));
                            // Example: server 1,000,000 ms and device 1,003,000 ms give type 2 and
                            // floatTime 3,000, so getNewTime later subtracts 3,000 from the device
                            // clock. With server 1,005,000 instead, the type is 1 and 5,000 is
                            // added.
                            if (today > timestamp) {
                                floatTimeType = 2;
                                floatTime = today - timestamp;
                            } else if (timestamp > today) {
                                floatTimeType = 1;
                                floatTime = timestamp - today;
                            } else {//正常
                                floatTimeType = 3;
                                floatTime = 0L;
                            }
                            Logger.i("【00003】" + floatTimeType + ":" + floatTime);
                            // The offset is fully stored before callAuthSuccess runs, so a
                            // callback that at once reads getNewTime gets corrected time.
                            callAuthSuccess();
                        } else {
                            Logger.e("【error-2000】:获取服务器时间失败！");
                            callAuthFailed();
                        }
                    } else {
                        Logger.e("【error-2001】:获取服务器时间失败！");
                        callAuthFailed();
                    }
                } catch (ParseException e) {
                    Logger.e("【error-2002】:获取服务器时间失败！" + e.getMessage());
                    callAuthFailed();
                }

            }
        });

    }

    /**
     * The only place that sets isInited to true. The auth callback is optional: when none is
     * registered, only the flag changes.
     */
    private static void callAuthSuccess() {
        isInited = true;
        if (CallbackManager.getInstance().getAuthCallBack() != null)
            CallbackManager.getInstance().getAuthCallBack().onAuthSuccess();
    }

    /**
     * Leaves isInited unchanged, so a failure reported on this path does not undo an earlier
     * success.
     */
    private static void callAuthFailed() {
        if (CallbackManager.getInstance().getAuthCallBack() != null)
            CallbackManager.getInstance().getAuthCallBack().onAuthFailed();
    }

    /**
     * Shows the exit dialog. The callback is stored before the dialog opens so the dialog's result
     * can reach it through CallbackManager. Any exception is swallowed and exit then shows
     * nothing.
     */
    public static void exit(Context context, ExitCallBack exitCallBack) {

        try {
            if (context instanceof Activity) {
                mExitActivity = (Activity) context;
            }
            CallbackManager.getInstance().setExitCallBack(exitCallBack);

            // With no live Activity, the dialog is shown with the passed context on the calling
            // thread.
            if (mExitActivity == null || mExitActivity.isFinishing() || mExitActivity.isDestroyed()) {
                DialogManager.getInstance().showExitDialog(context);
            } else {
                // A live Activity gets the dialog through its UI thread, so exit may be called
                // from any thread in that case.
                mExitActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showExitDialog(mExitActivity);
                    }
                });
            }
        } catch (Exception e) {

        }

    }


    /**
     * Returns the stored login activity as is, even when it is finishing or null.
     */
    public static Activity getLoginActivity() {
        try {
            return mLoginActivity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the stored exit activity only while it is not finishing; otherwise it returns null.
     */
    public static  Activity getExitActivity() {
        try {
            if (mExitActivity != null && !mExitActivity.isFinishing()){
                return mExitActivity;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns the stored auth activity only while it is not finishing; otherwise it returns null.
     */
    public static  Activity getAuthActivity() {
        try {
            if (mAuthActivity != null && !mAuthActivity.isFinishing()){
                return mAuthActivity;
            }
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Returns the application context stored by auth, or null before auth has run.
     */
    public static Context getApplicationContext() {
        try {
            return mApplicationContext;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the first non-null context in the order login activity, exit activity, auth activity,
     * application context. Only the exit and auth activities are filtered for finishing; the login
     * activity is returned even when it is finishing.
     */
    public static Context getContext() {
        try {
            Context context = null;
            if (getLoginActivity() != null) {
                context = getLoginActivity();
            }
            if (context == null) {
                context = getExitActivity();
            }
            if (context == null) {
                context = getAuthActivity();
            }
            if (context == null) {
                context = getApplicationContext();
            }
            return context;
        } catch (Exception e) {
            return null;
        }

    }

    public static void authWechatRestlt(String openId,String code,int type){

    }




    /**
     * Main init entry. The whole setup runs on the activity's UI thread. The map must hold the
     * keys read below, and Screentype must parse as an integer. A null or non-numeric value throws
     * into the outer catch, which reports auth failure. On success, control goes through resource
     * preparation, config reads and initPermission, and from there to getAllInterface.
     */
    public static void auth(final Activity context, final HashMap<String, String> data, final AuthCallBack mAuthCallBack) {

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Called before any other step, so SdkInitializer has run before the callback
                    // and paths are set up.
                    SdkInitializer.getInstance().init(context);

                    // Registered first so that every failure branch below, including the outer
                    // catch, can reach it.
                    CallbackManager.getInstance().setAuthCallBack(mAuthCallBack);
                    MixSDK.mAuthActivity = context;
                    MixSDK.mApplicationContext = context.getApplicationContext();
                    int screenType = Integer.parseInt(data.get("Screentype"));
                    // parseBoolean and Boolean.valueOf both return false for a missing key, so
                    // FullScreen and Switch default to off.
                    boolean isFull = Boolean.parseBoolean(data.get("FullScreen"));
                    boolean isAutoSwitch = Boolean.valueOf(data.get("Switch"));
                    final String pid = data.get("Pid");
                    final String pkey = data.get("PKey");
                    String introduction = data.get("Introduction");
                    String sourceid = data.get("SourceId");
                    String other = data.get("Other");

                    final String jhType = data.get("ChannelKey");
                    final String deepChannel = data.get("DeepChannel");//深渠道/子渠道值

                    // Each of these paths sits under the app's private files directory. The
                    // resource APK path is the same one initResourceApk writes when no hot-update
                    // file is used.
                    String resApkPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.RES_APK_FILE;

                    String resLibPath = GlobalConfig.RES_LOADER_LIB;

                    String dexDirPath = context.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.PLUGIN_DIR;

                    String dexCache = context.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.CACHE_DIR;

                    // The resource loader gets the same fixed hash string that initResourceApk
                    // compares against the copied resource file.
                    PUDApi.initResLoader(context.getApplicationContext(), resApkPath, resLibPath, "4008D363B0809340629691F57381B489", false, dexDirPath, dexCache);

                    // The callback can arrive on the UI thread, from the worker thread of
                    // initResourceApkAndInitAESParams. It can also arrive on the onAppCreate
                    // background thread, when this call had to wait for that job through
                    // ObserverHub.
                    initResourceApkAndInitAESParamsHandle(context, new ActionCallBack() {
                        @Override
                        public void onActionResult(int result, Object data) {
                            // Removing the observer here means a later "success" or "fail"
                            // notification cannot run this auth completion a second time.
                            if (applicationObserver != null) {
                                ObserverHub.getInstance().deleteObserver(applicationObserver);
                                applicationObserver = null;
                            }

                            if (result == 1) {
                                // Maps the channel key to a JH_TYPE number and marks an aggregated
                                // channel. The _SUPER keys and any unknown or null key only clear
                                // IS_JH_CHANNEL and leave JH_TYPE as it was. isV2JHState and
                                // isV2JHUrl read the number this sets.
                                if ("ylwl".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 1;
                                    SdkConstants.IS_JH_CHANNEL = true;
                                } else if ("yx116".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 6;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("xzgame".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 5;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("TMSDK".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 7;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("QiQuSDK".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 10;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("HXGameOS".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 4;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("hongxie".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 8;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("QPSDK".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 9;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("zzydgame".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 2;
                                    SdkConstants.IS_JH_CHANNEL = true;

                                } else if ("dinglian".equals(jhType)) {
                                    SdkConstants.JH_TYPE = 3;
                                    SdkConstants.IS_JH_CHANNEL = true;
                                } else if ("YL_SUPER".equals(jhType) || "XZ_SUPER".equals(jhType) || "XH_SUPER".equals(jhType) || "LBNET_SUPER".equals(jhType) || "LBCOM_SUPER".equals(jhType)) {
                                    SdkConstants.IS_JH_CHANNEL = false;
                                } else {
                                    SdkConstants.IS_JH_CHANNEL = false;
                                }

                                // Each of these three reads defaults its flag to false when the
                                // asset can't be read. A missing key also yields false, through
                                // the "null" string.
                                try {
                                    Properties properties = new Properties();
                                    properties.load(context.getResources().getAssets().open("NorlaTroConfig.ini"));
                                    SdkConstants.IS_ENFORCE_PLUGIN_CONTEXT = Boolean.parseBoolean(String.valueOf(properties.get("isEnforcePluginContext")));
                                } catch (Exception e) {
                                    SdkConstants.IS_ENFORCE_PLUGIN_CONTEXT = false;
                                }

                                try {
                                    Properties properties = new Properties();
                                    properties.load(context.getResources().getAssets().open("NorlaTroConfig.ini"));
                                    GlobalConfig.CLOSE_FLOAT_VIEW = Boolean.parseBoolean(String.valueOf(properties.get("CloseFloatView")));
                                } catch (Exception e) {
                                    Logger.e(e.getMessage());
                                    GlobalConfig.CLOSE_FLOAT_VIEW = false;
                                }

                                try {
                                    Properties properties = new Properties();
                                    properties.load(context.getResources().getAssets().open("NorlaTroConfig.ini"));
                                    GlobalConfig.PERMISSION_CONFIRM = Boolean.parseBoolean(String.valueOf(properties.get("PermissionConfirm")));
                                } catch (Exception e) {
                                    Logger.e(e.getMessage());
                                    GlobalConfig.PERMISSION_CONFIRM = false;
                                }

                                // Stays true only when the asset can't be read. A readable file
                                // without the key gives false.
                                boolean isDefaultChannel = true;
                                try {

                                    Properties properties = new Properties();
                                    InputStream is = context.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(is);
                                    isDefaultChannel = Boolean.parseBoolean(String.valueOf(properties.get("IsDefaultChannel")));
                                    is.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // On an aggregated channel, the game ids always come from the
                                // caller. The SDK ids also come from the caller in default mode;
                                // otherwise they come from the PID and PKEY entries of the config
                                // asset. String.valueOf turns a null pid into the string "null".
                                if (SdkConstants.IS_JH_CHANNEL) {
                                    if (isDefaultChannel) {
                                        GlobalConfig.GAME_PID = String.valueOf(pid);
                                        GlobalConfig.GAME_PKEY = String.valueOf(pkey);
                                        GlobalConfig.PID = String.valueOf(pid);
                                        GlobalConfig.PKEY = String.valueOf(pkey);
                                    } else {
                                        GlobalConfig.GAME_PID = pid;
                                        GlobalConfig.GAME_PKEY = pkey;

                                        try {
                                            Properties properties = new Properties();
                                            properties.load(context.getResources().getAssets().open("NorlaTroConfig.ini"));
                                            GlobalConfig.PID = String.valueOf(properties.get("PID"));
                                            GlobalConfig.PKEY = String.valueOf(properties.get("PKEY"));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            ToastUtils.show("(MixSDK)Failed to get SDK PID or PKEY");
                                            isInited = false;
                                            if (CallbackManager.getInstance().getAuthCallBack() != null) {
                                                CallbackManager.getInstance().getAuthCallBack().onAuthFailed();
                                            }
                                            return;
                                        }

                                    }
                                } else {
                                    // A non-aggregated channel sets only the SDK ids; GAME_PID and
                                    // GAME_PKEY keep whatever value they had.
                                    GlobalConfig.PID = pid;
                                    GlobalConfig.PKEY = pkey;
                                }

                                // An empty or missing DeepChannel leaves any earlier value in
                                // place.
                                if (!TextUtils.isEmpty(deepChannel)) {
                                    GlobalConfig.DEEP_CHANNEL = deepChannel;
                                }

                                //ChannelId
                                try {

                                    Properties properties = new Properties();
                                    InputStream is = context.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(is);
                                    // A missing ChannelId key does not fail; it stores the string
                                    // "null". Only a failed asset read aborts auth.
                                    GlobalConfig.CHANNEL_ID = String.valueOf(properties.get("ChannelId"));
                                    is.close();

                                } catch (Exception e) {
                                    ToastUtils.show("(MixSDK)Failed to get SDK channel ID");
                                    e.printStackTrace();
                                    isInited = false;
                                    if (CallbackManager.getInstance().getAuthCallBack() != null) {
                                        CallbackManager.getInstance().getAuthCallBack().onAuthFailed();
                                    }
                                    return;
                                }


                                GlobalConfig.FULL_SCREEN = isFull;
                                GlobalConfig.screenType = screenType;
                                GlobalConfig.IS_AUTO_SWITCH = isAutoSwitch;
                                GlobalConfig.PACKAGE_NAME = context.getPackageName();

                                String introduction_saved = PreferenceHelper.getInstance(context).loadKey("INTRODUCTION");
                                String other_saved = PreferenceHelper.getInstance(context).loadKey(PreferenceHelper.KEY_OTHER);
                                String sourceid_saved = PreferenceHelper.getInstance(context).loadKey("SOURCEID");
                                // A stored introduction wins when the new one is empty or "0" and
                                // the stored one is neither. Example: passed "0" with stored "abc"
                                // keeps "abc" together with its stored source id and other value.
                                // Any other case overwrites all three stored values with the
                                // passed ones, even empty ones.
                                if ((TextUtils.isEmpty(introduction) || introduction.equals("0")) && (!TextUtils.isEmpty(introduction_saved) && !introduction_saved.equals("0"))) {
                                    PreferenceHelper.getInstance(context).saveKey("SOURCEID", sourceid_saved);
                                    PreferenceHelper.getInstance(context).saveKey("INTRODUCTION", introduction_saved);
                                    PreferenceHelper.getInstance(context).saveKey(PreferenceHelper.KEY_OTHER, other_saved);
                                    GlobalConfig.INTRODUCTION = introduction_saved;
                                    GlobalConfig.SOURCE_ID = sourceid_saved;
                                    GlobalConfig.OTHER = other_saved;
                                } else {
                                    PreferenceHelper.getInstance(context).saveKey("SOURCEID", sourceid);
                                    PreferenceHelper.getInstance(context).saveKey("INTRODUCTION", introduction);
                                    PreferenceHelper.getInstance(context).saveKey(PreferenceHelper.KEY_OTHER, other);
                                    GlobalConfig.INTRODUCTION = introduction;
                                    GlobalConfig.SOURCE_ID = sourceid;
                                    GlobalConfig.OTHER = other;
                                }


                                // Registered before permissions are requested, so home-key
                                // handling is active while the rest of auth runs.
                                initHomeListener(context);

                                // Posted to the UI thread because this callback may be running on
                                // the onAppCreate background thread, and the permission request
                                // needs the activity's thread.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initPermission(context);
                                    }
                                });

                            } else {
                                // Result 2 means resource preparation threw ResourceInitException.
                                // Auth stops here and no network request is made.
                                isInited = false;
                                if (CallbackManager.getInstance().getAuthCallBack() != null) {
                                    CallbackManager.getInstance().getAuthCallBack().onAuthFailed();
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches anything thrown while setting up, such as a bad Screentype, and
                    // turns it into an auth failure with isInited cleared.
                    e.printStackTrace();
                    isInited = false;
                    if (CallbackManager.getInstance().getAuthCallBack() != null) {
                        CallbackManager.getInstance().getAuthCallBack().onAuthFailed();
                    }
                }

            }
        });

    }


    /**
     * Registers for ACTION_CLOSE_SYSTEM_DIALOGS on the application context, so the receiver lives
     * beyond the activity. It is skipped whenever HomeKeyReceiver.getInstance already returns
     * non-null.
     */
    private static void initHomeListener(Context context) {
        if (HomeKeyReceiver.getInstance() == null) {
            HomeKeyReceiver receiver = HomeKeyReceiver.create();
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * The requested flag is saved before the prompt, so across launches the permission prompt is
     * shown by this code at most once. Later auths read device values with whatever permissions
     * are granted. Both branches then run getAllInterface, and the request result is ignored, so a
     * denial doesn't stop auth.
     */
    private static void initPermission(final Activity context) {
        boolean isRequested = PreferenceHelper.getInstance(context.getBaseContext()).loadBooleanKey(PreferenceHelper.KEY_PERMISSION_REQUESTED, false);

        if (isRequested) {
            initDeviceConstants(context);
            GlobalConfig.DEVICE_SERIAL = KeyboardUtils.getDeviceSerial(context);
            GlobalConfig.ANDROID_ID = KeyboardUtils.getAndroidId(context);

            getAllInterface(context);
        } else {
            PreferenceHelper.getInstance(context.getBaseContext()).saveBooleanKey(PreferenceHelper.KEY_PERMISSION_REQUESTED, true);
            PermissionRequester.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActionCallBack() {
                @Override
                public void onActionResult(int result, Object data) {
                    initDeviceConstants(context);
                    GlobalConfig.DEVICE_SERIAL = KeyboardUtils.getDeviceSerial(context);
                    GlobalConfig.ANDROID_ID = KeyboardUtils.getAndroidId(context);

                    getAllInterface(context);

                }
            });
        }
    }

    /**
     * Fills device fields in GlobalConfig. Each read has its own fallback, so one failing lookup
     * does not stop the others.
     */
    private static void initDeviceConstants(Activity context) {
        // Without READ_PHONE_STATE, the device id falls back to the Android id.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            GlobalConfig.DEVICE_ID = KeyboardUtils.getIMEI(context);
        } else {
            GlobalConfig.DEVICE_ID = KeyboardUtils.getAndroidId(context);
        }

        try {
            GlobalConfig.IS_SIMULATOR = PUDApi.isSimulator(context.getBaseContext()) ? 1 : 0;
        } catch (Exception e) {
            GlobalConfig.IS_SIMULATOR = 0;
        }

        try {
            GlobalConfig.MODEL = KeyboardUtils.getModel();
        } catch (Exception e) {
            GlobalConfig.MODEL = "default";
        }

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                GlobalConfig.PHONE_NUMBER = KeyboardUtils.getPhoneNumber(context.getApplicationContext());
            } else {
                // Eleven zeros stand in for the phone number when the permission is missing or the
                // lookup throws.
                GlobalConfig.PHONE_NUMBER = "00000000000";
            }
        } catch (Exception e) {
            GlobalConfig.PHONE_NUMBER = "00000000000";
        }

        try {
            GlobalConfig.LANGUAGE = KeyboardUtils.getLanguage(context.getApplicationContext());
        } catch (Exception e) {
            GlobalConfig.LANGUAGE = "zh";
        }

    }


    // 保证 初始化resloader
    private static void initResourceApk(Context context, String fixDir) throws ResourceInitException {

        //热更资源文件
        try {
            // Set on every branch that reaches extraction, always to the temporary resource path.
            // Both early returns skip extraction.
            String targetPath;

            // With no hot-update file, the bundled asset is used. An existing copy whose MD5
            // equals the fixed hash is kept and not extracted again. Otherwise the copy is
            // deleted, copied fresh from the asset, and extracted.
            if (TextUtils.isEmpty(fixDir)) {
                // fixDir is reassigned here to the copy under the files dir, so the extraction
                // step below reads that copy and not the asset.
                fixDir = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.RES_APK_FILE;
                File resFile = new File(fixDir);
                if (resFile.exists()) {
                    String md5 = Md5Utils.getMd5ByFile(resFile);
                    if (md5.equals("4008D363B0809340629691F57381B489")) {
                        return;
                    } else {
                        resFile.delete();
                        FileUtils.copyAssetResource(context, FileNameConstants.ASSET_RES_NAME, fixDir);
                        targetPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.TEMP_RES_APK_FILE;
                    }

                } else {
                    FileUtils.copyAssetResource(context, FileNameConstants.ASSET_RES_NAME, fixDir);
                    targetPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.TEMP_RES_APK_FILE;
                }

            } else {
                // A hot-update path must name an existing regular file; otherwise resource
                // preparation fails.
                File sdFile = new File(fixDir);
                if (!sdFile.isFile() || !sdFile.exists()) {
                    throw new ResourceInitException(0, "(MixSDK)资源包初始化异常");
                }
                String sourcePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.RES_APK_FILE;
                File resFile = new File(sourcePath);
                if (resFile.exists()) {
                    // Here the hot-update file is compared with the installed copy, not with the
                    // fixed hash. Equal MD5 values mean the copy is current and nothing is done.
                    String md5 = Md5Utils.getMd5ByFile(sdFile);
                    if (md5.equals(Md5Utils.getMd5ByFile(resFile))) {
                        return;
                    } else {
                        resFile.delete();
                        FileUtils.copyFile(context, fixDir, sourcePath);
                        targetPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.TEMP_RES_APK_FILE;
                    }

                } else {
                    FileUtils.copyFile(context, fixDir, sourcePath);
                    targetPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FileNameConstants.TEMP_RES_APK_FILE;
                }


            }

            // Reads fixDir, which is either the fresh copy or the hot-update file, and writes into
            // targetPath.
            ArchiveUtils.extractArchive(fixDir, targetPath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResourceInitException(0, "(MixSDK)资源包初始化异常");
        }

    }

    /**
     * Returns the MixFixResApk.apk path in the stored patch directory, only when that file exists
     * and the stored update status is 3. Otherwise it returns null, and initResourceApk then falls
     * back to the bundled asset.
     */
    private static String getFixResDir(Context context) {
        Logger.i("-------------getFixResDir -------------");
        try {
            String dir = FixSharedPreferences.getInstance(context).loadKey("patch_path_now");
            if (TextUtils.isEmpty(dir)) {
                Logger.i("热更log：返回空address");
                return null;
            }
            // A missing or non-numeric status makes parseInt throw. The catch below then returns
            // null, the same as having no patch.
            int status = Integer.parseInt(FixSharedPreferences.getInstance(context).loadKey("patch_path_updata_status"));


            Logger.i("热更log：dir : " + dir);
            Logger.i("热更log：status : " + status);
            Logger.i("热更log：TextUtils.isEmpty(dir) : " + TextUtils.isEmpty(dir));
            // Debug logging only; the decision is made by the check below.
            Logger.i("热更log：!new File(dir + File.separator + MixFixContants.YD_RES_NAME).exists() : " + !new File(dir + File.separator + "MixFixResApk.apk").exists());
            Logger.i("热更log：status != ResponseConstants.STATUS_FIX_UPDATA_ALL : " + (status != 3));

            if (new File(dir + File.separator + "MixFixResApk.apk").exists() && status == 3) {
                String resPath = dir + File.separator + "MixFixResApk.apk";
                Logger.i("热更log：resPath : " + resPath);
                return resPath;
            } else {
                Logger.i("热更log：返回空地址");
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取fix版本
    public static String getFixSDKVersion() {
        // Returns the same constant that getHotUpdata sends as the fix version.
        try {
            return FixVersionConstants.SDK_VERSION;
        } catch (Exception e) {

        }
        return "";
    }

    //sdk版本

    public static String getSDKVersion() {
        // Kept equal to the literal sent with the hot-update request.
        return "1.5";
    }

    /**
     * Runs resource preparation on a new thread and records progress in KEY_APP_INIT_STATUS: 1 at
     * start, 2 on success, 3 on ResourceInitException. The callback is posted to the activity's UI
     * thread with result 1 or 2.
     */
    private static void initResourceApkAndInitAESParams(final Activity context, final ActionCallBack callBack) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferenceHelper.getInstance(context.getBaseContext()).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 1);
                    // Prefers a downloaded patch resource when getFixResDir returns a path;
                    // otherwise the bundled asset is used.
                    String fixResDir = getFixResDir(context);

                    initResourceApk(context, fixResDir);

                    // Runs only after initResourceApk has returned, so the resource files are in
                    // place first.
                    SdkResourceInitializer.initResources(context);
                    PreferenceHelper.getInstance(context.getBaseContext()).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 2);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onActionResult(1, "");
                        }
                    });
                } catch (ResourceInitException e) {
                    PreferenceHelper.getInstance(context.getBaseContext()).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 3);
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onActionResult(2, "");
                        }
                    });
                }

            }
        });
        thread.start();

    }

    /**
     * KEY_APP_INIT_STATUS is 0 before work starts, 1 while resources are being prepared, 2 on
     * success and 3 on failure. Status 1 means the job started in onAppCreate is still running, so
     * this waits for its ObserverHub result instead of starting a second copy. If that job reports
     * anything other than "success", the preparation is retried here. A stored value outside 0 to
     * 3 matches no case, and the callback is never called. The job stores its result and notifies
     * under the same lock, so the status read and the observer added here can't miss it.
     */
    private static synchronized void initResourceApkAndInitAESParamsHandle(final Activity context, final ActionCallBack callBack) {
        int status = PreferenceHelper.getInstance(context.getBaseContext()).loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0);
        switch (status) {
            case 1://正在处理
                // Acts only on String notifications. "success" finishes at once. Any other string,
                // such as "fail", starts a fresh preparation, which then reports on the UI thread.
                applicationObserver = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        if (arg instanceof String) {
                            String result = (String) arg;
                            if ("success".equals(result)) {
                                callBack.onActionResult(1, "");
                            } else {
                                initResourceApkAndInitAESParams(context, callBack);
                            }
                        }
                    }
                };

                // Added while still holding the class lock, so the onAppCreate job cannot store
                // its result and notify between the status read above and this registration.
                ObserverHub.getInstance().addObserver(applicationObserver);
                break;
            case 0://未初始化
            case 3://初始化失败
                // Status 0 and status 3 both start the preparation over.
                initResourceApkAndInitAESParams(context, callBack);
                break;
            case 2://初始化完成
                // Status 2 calls back at once on the calling thread, without touching the files
                // again.
                callBack.onActionResult(1, "");
                break;
        }


    }

    /**
     * Picks the context for views. With the enforce flag set, the context is returned unchanged.
     * Otherwise a ProxyContextImpl is unwrapped to its base context, and any other context is
     * returned as is.
     */
    public static Context getViewContext(Context context) {
        if (SdkConstants.IS_ENFORCE_PLUGIN_CONTEXT) {
            return context;
        } else {
            if (context instanceof ProxyContextImpl) {
                return ((ProxyContextImpl) context).getBaseContext();
            }
        }
        return context;
    }


    /**
     * Device time corrected by the offset from getNowTime. Example: type 1, floatTime 5,000 and
     * device 100,000 give 105,000. Type 2 with the same numbers gives 95,000. Any other type
     * returns the device time.
     */
    public static long getNewTime() {
        try {
            long nowTime = System.currentTimeMillis();
            long newTime;
            if (floatTimeType == 1) {
                newTime = nowTime + floatTime;
                Logger.i("【3001】:" + nowTime + ":" + floatTime + ":" + newTime);
                return newTime;
            } else if (floatTimeType == 2) {
                newTime = nowTime - floatTime;
                Logger.i("【3002】:" + nowTime + ":" + floatTime + ":" + newTime);
                return newTime;
            } else {
                Logger.i("【3003】:" + nowTime + ":" + floatTime + ":" + nowTime);
                return nowTime;
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }

    }

    /**
     * Needs a prior successful auth and a login callback already stored by login. The config asset
     * picks between dialog login and direct login, and whether an existing session is reused or a
     * duplicate login is blocked.
     */
    private static void internalLogin(Activity activity) {
        if (isInited()) {

            // A null activity skips the network check. The stored login callback is told of the
            // failure before returning.
            if (activity != null && !ValidationUtil.isNetworkAvailable(activity)) {
                ToastUtils.show("(MixSDK)您的网络未连接，请先连接网络");
                CallbackManager.getInstance().getLoginCallBack().onLoginFail();
                return;
            }

            int isLoginConfirm = 0;
            int isLoginRetry = 0;
            int isLoginDefault = 0;
            InputStream is = null;
            try {
                Properties properties = new Properties();
                // With no activity, the asset is not read: the confirm check is off and default
                // login is on.
                if (activity == null) {
                    isLoginConfirm = 0;
                    isLoginDefault = 1;
                } else {
                    is = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                    properties.load(is);
                    // Each flag counts only when its key is present and parses as true.
                    if (properties.get("isCheckLogin") != null
                            && Boolean.parseBoolean(String.valueOf(properties.get("isCheckLogin")))) {
                        isLoginConfirm = 1;
                    } else {
                        isLoginConfirm = 0;
                    }
                    if (properties.get("LoginRetry") != null
                            && Boolean.parseBoolean(String.valueOf(properties.get("LoginRetry")))) {
                        isLoginRetry = 1;
                    } else {
                        isLoginRetry = 0;
                    }
                    if (properties.get("isLoginDefault") != null
                            && Boolean.parseBoolean(String.valueOf(properties.get("isLoginDefault")))) {
                        isLoginDefault = 1;
                    } else {
                        isLoginDefault = 0;
                    }
                }

            } catch (Exception e) {
                Logger.e(e.getMessage());
                // A failed read forces default login on. Flags already read before the failure
                // keep their values.
                isLoginDefault = 1;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }
            }


            // With LoginRetry on and a user already logged in, the cached user is returned again
            // and no new login starts. If getUserInfo yields null, the method returns without
            // calling back.
            if ((isLoginRetry != 0) && isLogin()) {

                UserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    CallbackManager.getInstance().getLoginCallBack().onLoginSuccess(new UserInfo(userInfo.getUserName(), userInfo.getToken()));
                }
                return;
            }

            // The duplicate-login guard applies only when isCheckLogin is enabled.
            if (isLoginConfirm != 0 && DialogManager.getInstance().isLoginDialogShowing()) {
                ToastUtils.show("正在登录，请勿重复登录");
                return;
            }

            // Dialog login needs all three: auto switch from auth, default login, and the stored
            // confirm flag, which defaults to true. Every other combination logs in directly.
            if (GlobalConfig.IS_AUTO_SWITCH && isLoginDefault != 0 && PreferenceHelper.getInstance(activity).loadBooleanKey(PreferenceHelper.KEY_LOGIN_CONFIRM, true)) {
                UserManager.loginWithDialog(activity);
            } else {
                UserManager.loginDirect(activity);
            }
        } else {
            ToastUtils.show("(MixSDK)请先初始化SDK，取消登录操作！");
        }
    }


    /**
     * Runs on the activity's UI thread. The activity and callback are stored before internalLogin,
     * which reads the callback through CallbackManager. Exceptions are swallowed, so a failure
     * here gives no callback.
     */
    public static void login(final Activity activity, final LoginCallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkInitializer.getInstance().init(activity);
                    try {
                        if (activity != null) {
                            // The account cache is cleared before every login attempt. A failure
                            // while clearing does not stop the login.
                            AccountHelper.clearCache(activity.getApplicationContext());
                        }
                    } catch (Exception e) {

                    }

                    mLoginActivity = activity;
                    CallbackManager.getInstance().setLoginCallBack(callBack);
                    internalLogin(activity);
                } catch (Exception e) {

                }

            }
        });

    }


    /**
     * Result code 123004 is forwarded to the pay activity as a success, 123005 and 123006 as a
     * failure. If that activity is not on the stack, the call throws and the pay callback is told
     * directly instead.
     */
    public static void payResultFromWechat(int resultCode) {
        // Looks the pay activity up by class name in ActivityStack.
        PayCenter$TransPluginActivity activity = (PayCenter$TransPluginActivity) ActivityStack.getInstance().getActivity(PayCenter$TransPluginActivity.class.getName());
        System.out.println("Receive payment callback information forwarded by the aggregation layer :code=" + resultCode);

        // Codes other than these three are ignored, and no callback is made.
        if (resultCode == 123004) {
            try {
                activity.JumpToWXMiniProgramOverOrPayCallback("mini_program_normal_back_to_application_and_pay_success");
            } catch (Exception e) {
                e.printStackTrace();
                if (CallbackManager.getInstance().getPayCallBack() != null) {
                    CallbackManager.getInstance().getPayCallBack().onPaySuccess();
                }
            }
        } else if (resultCode == 123005 || resultCode == 123006) {
            try {
                activity.JumpToWXMiniProgramOverOrPayCallback("mini_program_normal_back_to_application_and_pay_failure");
            } catch (Exception e) {
                e.printStackTrace();
                if (CallbackManager.getInstance().getPayCallBack() != null) {
                    CallbackManager.getInstance().getPayCallBack().onPayFailed();
                }
            }
        }
    }

    public static void wechatShareResult(int resultCode) {

    }


    /**
     * Checks the login-user store on aggregated channels and the user store otherwise. Any
     * exception counts as not logged in.
     */
    public static boolean isLogin() {
        try {
            if (SdkConstants.IS_JH_CHANNEL) {
                return UserManager.getLoginUserInfo() != null;
            } else {
                return UserManager.getUserInfo() != null;
            }
        } catch (Exception e) {

        }
        return false;

    }

    public static boolean isInited() {
        try {
            return isInited;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for JH_TYPE 4 and 9, which auth assigns for the HXGameOS and QPSDK keys.
     */
    public static boolean isV2JHState() {
        try {

            if (SdkConstants.JH_TYPE == 4 ||
                    SdkConstants.JH_TYPE == 9) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;

    }

    public static boolean isV2JHUrl() {
        try {
            // Covers every JH_TYPE number that auth assigns except 1 and 2.
            if (SdkConstants.JH_TYPE == 4 ||
                    SdkConstants.JH_TYPE == 6 ||
                    SdkConstants.JH_TYPE == 7 ||
                    SdkConstants.JH_TYPE == 5 ||
                    SdkConstants.JH_TYPE == 10 ||
                    SdkConstants.JH_TYPE == 9 ||
                    SdkConstants.JH_TYPE == 8 ||
                    SdkConstants.JH_TYPE == 3) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

        }
        return false;

    }


    /**
     * Clears role, float, user and service-center state. It then removes float views, dismisses
     * dialogs and closes activities. The logout callback runs last, so it sees the cleared state.
     * An exception anywhere skips all later steps, the callback included.
     */
    public static void logoutAccount() {
        try {
            UserManager.setRoleInfo(null);
            UserManager.setFloatInfo(null);
            CacheManager.getInstance().cancelAll();
            setIsRequestFloatPermission(false);
            UserManager.setUserInfo(null);
            UserManager.setLastUserInfo(null);
            SessionManager.getInstance().setServiceCenterInfo(null);
            SessionManager.getInstance().setServiceCenterEnabled(false);
            FloatViewManager.getInstance().removeAllFloatViews();
            FloatViewManager.getInstance().setStatus(-1); // 重置悬浮球状态
            DialogManager.getInstance().dismissAllDialogs();
            ActivityStack.getInstance().closeAllActivity();


            if (MixSDK.getContext() != null) {
                // getContext may still return the login activity after closeAllActivity; only its
                // application context is used here.
                AccountHelper.clearCache(MixSDK.getContext().getApplicationContext());
            }


            if (CallbackManager.getInstance().getLogoutAccountCallBack() != null) {
                CallbackManager.getInstance().getLogoutAccountCallBack().onLogout();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Stores the role for later use. On aggregated channels it also sends a RoleRequest under the
     * login user's name, then always runs the generic report. With no login user, the exception
     * skips both requests, but the role stays stored.
     */
    public static void submitUserGameRole(Context context, RoleInfo roleInfo) {
        try {
            UserManager.setRoleInfo(roleInfo);
            if (SdkConstants.IS_JH_CHANNEL) {
                RoleRequest roleRequest = new RoleRequest(context);
                roleRequest.request(UserManager.getLoginUserInfo().getUserName(), String.valueOf(roleInfo.getLevel()), roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getServerId(), roleInfo.getServerName(), null);
            }
            RoleReporter reporter = new RoleReporter(context);
            reporter.report(null, roleInfo);

        } catch (Exception e) {

        }

    }


    /**
     * Runs on the activity's UI thread. With no login, only a toast is shown and no callback is
     * made. An order that fails validation gets onPayCancel.
     */
    public static void pay(final Activity activity, final PayOrderInfo payOrderInfo, final PayCallBack payCallBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    //判断是否登录
                    if (!isLogin()) {
                        ToastUtils.show("(MixSDK)请先登录，取消支付操作！");
                        return;
                    }
                    String check = ValidationUtil.checkPayOrder(payOrderInfo);
                    if (!TextUtils.isEmpty(check)) {
                        ToastUtils.show(check);
                        payCallBack.onPayCancel();
                        return;
                    }
                    // Stored before the dialog opens so that later results, such as those sent
                    // through payResultFromWechat, reach this callback.
                    CallbackManager.getInstance().setPayCallBack(payCallBack);
                    DialogManager.getInstance().showPayDialog(activity, payOrderInfo, new ActionCallBack() {
                        @Override
                        public void onActionResult(int result, Object data) {

                            // The dialog is dismissed for every result. Only a non-1 result is
                            // reported here, as a cancel. A result of 1 leaves reporting to the
                            // stored callback.
                            DialogManager.getInstance().dismissPayDialog();
                            if (result != 1) {
                                if (payCallBack != null) {
                                    payCallBack.onPayCancel();
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }


    /**
     * Sets the status to 1 and starts the resource preparation early. An auth call made while the
     * job is running sees status 1 and waits for the "success" or "fail" notification sent at the
     * end.
     */
    public static void onAppCreate(final Application application) {
        try {
            // Written before the thread starts, so an auth call made at any point during the job
            // finds status 1 and waits.
            PreferenceHelper.getInstance(application).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 1);
            // Logging and toasts are set up on the calling thread, before the background job
            // begins.
            PUDApi.initLog(application, false, SdkConstants.LOG_FLAG);
            ToastUtils.init(application, new ToastBlackStyle(application));

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fixResDir = getFixResDir(application);
                        initResourceApk(application, fixResDir);
                        SdkResourceInitializer.initResources(application);
                        // MixSDK.class is the same lock that static synchronized methods in this
                        // class use. The status write and the notification happen as one step
                        // relative to initResourceApkAndInitAESParamsHandle. Observers therefore
                        // run on this background thread, while the lock is held.
                        synchronized (MixSDK.class) {
                            PreferenceHelper.getInstance(application).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 2);
                            ObserverHub.getInstance().notifyResult("success");
                        }
                    } catch (ResourceInitException e) {
                        e.printStackTrace();
                        synchronized (MixSDK.class) {
                            PreferenceHelper.getInstance(application).saveIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 3);
                            ObserverHub.getInstance().notifyResult("fail");
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void onPause(Activity activity) {
        try {
            // Hides the float view while the app is paused; exceptions are ignored.
            FloatViewManager.getInstance().hide(); //暂停应用隐藏
        } catch (Exception e) {

        }

    }

    /**
     * Unless a dialog is showing, the activity stack is checked after 500 ms on the main thread.
     * The float view is shown only when isActivityExist is false and the stack is empty.
     */
    public static void onResume(final Activity activity) {
        try {
            if (!DialogManager.getInstance().isDialogShowing()) { //Dialog显示时不显示悬浮窗
                // Bound to the main looper because the Timer runs its task on its own thread, and
                // the float view must be shown on the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (!ActivityStack.getInstance().isActivityExist()) { //没有Activity
                            if (ActivityStack.getInstance().isEmpty()) {  // 且为空
                                FloatViewManager.getInstance().show(activity);
                            }
                        }
                    }

                };
                // A one-shot Timer; each resume creates its own, which ends after its task.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The check is handed to the main thread before the timer is cancelled;
                        // cancelling lets the timer thread finish.
                        handler.sendEmptyMessage(0);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 500);//延迟500ms去检查Activity栈
            }
        } catch (Exception e) {

        }

    }


    /**
     * Stores the callback that logoutAccount calls last. It may be replaced at any time.
     */
    public static void registerLogoutCallBack(LogoutAccountCallBack logoutAccountCallBack) {
        try {
            CallbackManager.getInstance().setLogoutAccountCallBack(logoutAccountCallBack);
        } catch (Exception e) {

        }

    }

    /**
     * 获取当前登录用户信息
     */
    public static UserInfo getUserInfo() {
        // Uses the same store choice as isLogin. Each call returns a new UserInfo built from the
        // stored one with false, or null when nothing is stored. Any exception also gives null.
        try {
            if (SdkConstants.IS_JH_CHANNEL) {
                if (UserManager.getLoginUserInfo() == null) {
                    return null;
                }
            } else {
                if (UserManager.getUserInfo() == null) {
                    return null;
                }
            }
            if (SdkConstants.IS_JH_CHANNEL) {
                if (UserManager.getLoginUserInfo() != null) {
                    return new UserInfo(UserManager.getLoginUserInfo(), false);
                } else {
                    return null;
                }
            } else {
                if (UserManager.getUserInfo() != null) {
                    return new UserInfo(UserManager.getUserInfo(), false);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {

        }


        return null;
    }


    public static String getWXAppId() {
        // Returns GlobalConfig.APP_ID, which nothing in this class sets.
        return GlobalConfig.APP_ID;
    }

}
