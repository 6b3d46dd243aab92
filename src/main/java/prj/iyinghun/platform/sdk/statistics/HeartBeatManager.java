/*
 * Keeps a logged-in session checked by a repeating server heartbeat. init stores the activity,
 * sets up ChannelManager and creates a 5-minute CountDownTimer. startKickTimer must come after
 * init, because the timer is null before it. Each time the timer finishes it sends a heartbeat and
 * restarts itself until stopKickTimer cancels it. A 403 from the heartbeat request logs the user
 * out and reports the kick through the YH_Common callback.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

public final class HeartBeatManager {

    /**
     * Created eagerly and shared by all callers through getInstance.
     */
    private final static HeartBeatManager instance = new HeartBeatManager();

    /**
     * Gates sendHeartBeat. It is set by init and cleared by kickLogout.
     */
    private boolean started = false;

    private Activity activity;

    public static HeartBeatManager getInstance() {
        return instance;
    }

    private CountDownTimer timer;

    public void init(Activity activity) {
        this.activity = activity;
        ChannelManager.getInstance().init(activity);
        this.started = true;
        final HeartBeatManager manager = this;
        // Sends a heartbeat every 5 minutes and restarts itself
        timer = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Restarting the same timer from onFinish gives a loop of roughly 5 minutes plus
                // request scheduling time.
                manager.sendHeartBeat();
                manager.startKickTimer();
            }
        };
    }

    public final void startKickTimer() {
        Log.d("startKickTimer");
        if (timer != null)
            timer.start();

    }

    public final void stopKickTimer() {
        Log.d("stopKickTimer");
        if (timer != null)
            timer.cancel();
    }

    /**
     * Returns without a request when init has not run or no uid is set. The request carries
     * app_id, uid and type 2, and adds role_id and server only when role info holds rid and sid.
     */
    public final void sendHeartBeat() {
        Log.d("YingHun heartBeat Start");
        if (!started) {
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.d("YingHun heartBeat Fail , UserID is Null");
            return;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("app_id", ChannelManager.getInstance().getAppID());
        param.put("uid", UserInfo.getInstance().getUid());
        param.put("type", 2);
        HashMap<String, Object> roleInfo = ChannelManager.getInstance().getRole_info();
        if (roleInfo != null && roleInfo.containsKey("rid")) {
            param.put("role_id", roleInfo.get("rid"));
        }
        if (roleInfo != null && roleInfo.containsKey("sid")) {
            param.put("server", roleInfo.get("sid"));
        }
        final HeartBeatManager manager = this;
        OkHttpClientInstance.getInstance().get(COMMON_URL.URL.KICK_URL, param, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String data) {
                Log.d("HeartBeat Success , Code : " + code);
                // A 403 is treated as a kick on both the success and failure paths.
                if (code == 403) {
                    manager.kickLogout();
                }
            }

            @Override
            public void onFailure(int code, Call call, String message) {
                Log.d(message);
                if (code == 403) {
                    manager.kickLogout();
                }
            }
        });
    }

    /**
     * The user is always logged out. The toast, the callback with code 6, and stopping the
     * heartbeat happen only when a YH_Common callback is registered. Any Throwable is logged and
     * sent to StatisticsReporter instead of propagating.
     */
    private void kickLogout() {
        try{
            UserInfo.getInstance().Logout();
            if (YH_Common.getInstance().getCallBack() != null) {
                MyCommon.showText(activity, "用户信息异常, 请尝试重新登陆");
                YH_Common.getInstance().getCallBack().onFinished(6, MyCommon.jsonMsg("用户信息异常, 请尝试重新登陆"));
                this.started = false;
                this.stopKickTimer();
            }
            Log.d("kick Logout Success");
        }catch (Throwable e){
            Log.d("kick Logout Fail");
            e.printStackTrace();
            StatisticsReporter.getInstance().report("踢下线-踢下线注销账号异常", e);
        }

    }

}
