/*
 * Keeps at most one live instance of each SDK dialog and loads server data that other code reads
 * back from UserManager and SessionManager. Each show method releases the dialog held in its field
 * before building a new one, and cancelAll releases every one. The request methods post through
 * BaseRequest or a task, and when the result code is 1 they store the reply before passing it on
 * to the caller's callback.
 */
package com.norlatro.layout.launcher;

import android.content.Context;

import com.norlatro.layout.bean.LoginConfigInfo;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.AccountDialog;
import com.norlatro.layout.dialog.AgreementDialog;
import com.norlatro.layout.dialog.ProtocolDialog;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.dialog.quit.QuitDialog;
import com.norlatro.layout.dialog.afterlogin.RealNameDialog;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.SessionManager;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.request.NoticeRequest;
import com.norlatro.layout.request.common.BaseRequest;
import com.norlatro.layout.task.ConfigTask;
import com.norlatro.layout.task.TokenLoginTask;
import com.norlatro.layout.util.observer.ServiceDataNotifier;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.HashMap;
import java.util.TreeMap;


public class CacheManager {

    private static CacheManager instance;

    /**
     * One field per dialog type; a null field means no dialog of that type is live.
     */
    private AgreementDialog agreementDialog;
    private AccountDialog accountDialog;
    private RealNameDialog realNameDialog;
    private ProtocolDialog protocolDialog;
    private QuitDialog quitDialog;
    private TipDialog tipDialog;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The tip dialog is built with no callback, so its result is reported to no caller.
     */
    public void showTipDialog(Context context) {
        if (tipDialog != null) {
            releaseTipDialog();
        }
        tipDialog = new TipDialog(context);
        tipDialog.setCallback(null);
    }

    public void showAgreementDialog(Context context, ActionCallBack callback) {
        if (agreementDialog != null) {
            releaseAgreementDialog();
        }
        agreementDialog = new AgreementDialog(context);
        agreementDialog.setCallback(callback);
    }

    /**
     * showQuitDialog and showExitDialog share the quitDialog field, so opening one releases the
     * other.
     */
    public void showQuitDialog(Context context, ActionCallBack callback, String title, String content) {
        if (quitDialog != null) {
            releaseQuitDialog();
        }
        quitDialog = new QuitDialog(context);
        quitDialog.show(title, content, callback);
    }

    public void showAccountDialog(Context context, ActionCallBack callback) {
        if (accountDialog != null) {
            releaseAccountDialog();
        }
        accountDialog = new AccountDialog(context);
        accountDialog.setCallback(callback);
    }

    public void showExitDialog(Context context, ActionCallBack callback, String title, String content) {
        if (quitDialog != null) {
            releaseQuitDialog();
        }
        quitDialog = new QuitDialog(context);
        quitDialog.showExit(title, content, callback);
    }

    /**
     * Each release method checks for null and always leaves its field null, so a second call does
     * nothing.
     */
    public void releaseProtocolDialog() {
        if (protocolDialog != null) {
            protocolDialog.release();
        }
        protocolDialog = null;
    }

    public void releaseQuitDialog() {
        if (quitDialog != null) {
            quitDialog.release();
        }
        quitDialog = null;
    }

    public void releaseTipDialog() {
        if (tipDialog != null) {
            tipDialog.release();
        }
        tipDialog = null;
    }

    public void releaseAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.release();
        }
        agreementDialog = null;
    }

    public void releaseAccountDialog() {
        if (accountDialog != null) {
            accountDialog.release();
        }
        accountDialog = null;
    }

    public void releaseRealNameDialog() {
        if (realNameDialog != null) {
            realNameDialog.release();
        }
        realNameDialog = null;
    }

    public void showRealNameDialog(Context context, ActionCallBack callback) {
        if (realNameDialog != null) {
            releaseRealNameDialog();
        }
        realNameDialog = new RealNameDialog(context);
        realNameDialog.setCallback(callback);
    }

    /**
     * Releases all six dialog fields; the cached float and service data are left as they are.
     */
    public void cancelAll() {
        releaseAgreementDialog();
        releaseAccountDialog();
        releaseRealNameDialog();
        releaseProtocolDialog();
        releaseQuitDialog();
        releaseTipDialog();
    }

    public void showProtocolDialog(Context context, ActionCallBack callback) {
        if (protocolDialog != null) {
            releaseProtocolDialog();
        }
        protocolDialog = new ProtocolDialog(context);
        protocolDialog.setCallback(callback);
    }

    // 悬浮球数据：成功时缓存（菜单与平台配置），客服数据未就绪时随之加载
    public void requestFloatData(final Context context, final ActionCallBack callback) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        new BaseRequest(context).post("mix/float/info", params, FloatInfoResponse.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only a result code of 1 counts as success. The float info and its platform
                // config are stored together, and the service data is fetched if it has not been
                // loaded yet.
                if (code == 1) {
                    UserManager.setFloatInfo((FloatInfoResponse) data);
                    UserManager.setPlatformConfig(((FloatInfoResponse) data).getPlatformConfig());
                    if (!SessionManager.getInstance().isServiceDataReady()) {
                        requestServiceData(context, null);
                    }
                }
                // Invoked for every result, success or not, so the callback must not be null here,
                // unlike in requestServiceData.
                callback.onActionResult(code, data);
            }
        });
    }

    // 客服数据：结果回调（callback 可为 null）并通知 ServiceDataNotifier（"success" / "fail"）
    public void requestServiceData(Context context, final ActionCallBack callback) {
        // Posts with an empty parameter map.
        new BaseRequest(context).post("mix/float/service", new TreeMap<String, String>(), ServiceCenterBean.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // On success the info is stored and the service center is switched on; on failure
                // nothing cached changes.
                if (code == 1) {
                    SessionManager.getInstance().setServiceCenterInfo((ServiceCenterBean) data);
                    SessionManager.getInstance().setServiceCenterEnabled(true);
                }
                if (callback != null) {
                    callback.onActionResult(code, data);
                }
                // Listeners are notified after the callback, whatever the result code.
                ServiceDataNotifier.getInstance().notifyResult(code == 1 ? "success" : "fail");
            }
        });
    }

    public void clearFloatData() {
        UserManager.setFloatInfo(null);
    }

    /**
     * Only the info is cleared; the enabled flag set in requestServiceData keeps its value.
     */
    public void clearServiceData() {
        SessionManager.getInstance().setServiceCenterInfo(null);
    }

    // 加载框打开时调用：无需准备
    public void init(Context context) {
    }

    // 登录配置（实名、安全验证开关）
    public void refreshConfigCache(Context context, final ActionCallBack callback) {
        new ConfigTask(context).request(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    UserManager.setConfig((LoginConfigInfo) data);
                }
                if (callback != null) {
                    callback.onActionResult(resultCode, data);
                }
            }
        });
    }

    // 用当前 token 取回服务器上的用户信息
    public void refreshUserCache(Context context, final ActionCallBack callback) {
        // Requires a logged-in user, since getToken is called on the current UserInfo straight
        // away.
        final UserInfo current = UserManager.getUserInfo();
        new TokenLoginTask(context, current.getToken(), current.getUserName()).request(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // The reply is applied only if the same UserInfo object is still current, so a
                // logout or account switch during the request is not overwritten by data for the
                // old user.
                if (resultCode == 1 && UserManager.getUserInfo() == current) {
                    // The new UserInfo is built from the "KEY_CHANNEL" entry of the reply map, and
                    // the account is copied over from the old object so the local account value
                    // survives the refresh.
                    UserInfo userInfo = new UserInfo(((HashMap<String, UserInfo>) data).get("KEY_CHANNEL"), false);
                    userInfo.setAccount(current.getAccount());
                    UserManager.setUserInfo(userInfo);
                }
                if (callback != null) {
                    callback.onActionResult(resultCode, data);
                }
            }
        }, null, null);
    }

    // 登录后的公告与顶部消息：有公告时打开公告列表，有顶部消息时显示顶部横幅；callback 收到公告的结果
    public void refreshMessageCache(final Context context, final ActionCallBack callback) {
        NoticeRequest request = new NoticeRequest(context);
        request.requestNotices(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // An empty notice array opens no dialog, yet the callback still receives code 1.
                if (resultCode == 1 && ((NoticeInfo[]) data).length > 0) {
                    DialogManager.getInstance().showNoticeDialog(context, new ArrayList<NoticeInfo>(Arrays.asList((NoticeInfo[]) data)));
                }
                if (callback != null) {
                    callback.onActionResult(resultCode, data);
                }
            }
        });
        // The top message request runs on its own, apart from the notice request, and reports to
        // no caller; a failure simply shows no banner.
        request.requestTopMessage(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    FloatViewManager.getInstance().showTopWarnView(context, (TopContentInfo) data);
                }
            }
        });
    }

    // 登录后的数据同步：客服数据（悬浮球数据在显示悬浮球时请求）
    public void startSync(Context context) {
        // Skipped when service data is already loaded, so repeated syncs do not fetch it again.
        if (!SessionManager.getInstance().isServiceDataReady()) {
            requestServiceData(context, null);
        }
    }
}
