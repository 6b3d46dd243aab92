/*
 * Keeps one real-name reporting timer per session in static state shared by all callers.
 * startRealNameMonitor cancels any earlier timer, clears the expired flag and schedules a task
 * that sends a login report at once and then an online report every interval. A reply whose code
 * is not 1 stops the task and, on the main thread, marks the session expired, shows the server's
 * message and logs the account out. Exceptions are only logged, so reporting goes on at the next
 * interval.
 */
package com.norlatro.layout.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.http.RealNameAuth;
import com.norlatro.layout.main.MixSDK;
import com.pudding.log.Logger;
import com.pudding.toast.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/*
 *  实名监控：登录后向实名认证中心上报登录（authLogin），之后每 5 分钟上报在线（authOnline）；
 *  中心拒绝时会话过期：提示并登出
 */
public class AccountHelper {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static final long REPORT_INTERVAL = 5 * 60 * 1000;
    private static Timer monitor;
    private static boolean sessionExpired;

    // 登录前、登出时：停止上一会话的监控
    public static synchronized void clearCache(Context context) {
        if (monitor != null) {
            monitor.cancel();
            monitor = null;
        }
    }

    public static boolean isRunning() {
        return monitor != null;
    }

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    // 实名通过后恢复监控
    public static void restoreSession(Context context) {
        // A timer is created only when none is stored; a stored one is left as it is.
        if (monitor == null) {
            startRealNameMonitor(context);
        }
    }

    public static void clearSession(Context context) {
        MixSDK.logoutAccount();
    }

    public static synchronized void startRealNameMonitor(final Context context) {
        clearCache(context);
        sessionExpired = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        monitor = new Timer();
        monitor.schedule(new TimerTask() {
            private boolean online;

            @Override
            public void run() {
                try {
                    final ResultWrapper result = online ? RealNameAuth.authOnline(ResultWrapper.class, null, null)
                            : RealNameAuth.authLogin(ResultWrapper.class, null, null);
                    // Set only after the call returns, so if authLogin throws, the next run sends
                    // the login report again rather than an online one.
                    online = true;
                    if (result.getCode() != 1) {
                        // TimerTask.cancel stops only this task; the Timer object stays in monitor
                        // until clearCache runs.
                        cancel();
                        // The toast and the logout are posted to the main looper because the task
                        // runs on the Timer's own background thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionExpired = true;
                                ToastUtils.show(result.getMsg());
                                clearSession(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.e("(MixSDK)实名认证中心: " + e.getMessage());
                }
            }
        }, 0, REPORT_INTERVAL);
    }
}
