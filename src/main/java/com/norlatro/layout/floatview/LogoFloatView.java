/*
 * Runs an edge-docked floating ball that loads its menu data and opens a menu activity when
 * tapped. On creation it shows a loading hint and requests float data, retrying up to five times.
 * Once that data and the service info are ready, initFloatViewMsg sets the ball icon and red dot
 * and clears the hint. Three int flags hold the side, the tucked/expanded state and the item-list
 * state, and the touch, click and timer code all read and write them. Each touch release re-arms a
 * timer that tucks the ball against its edge after showTime ms, and each press cancels it and
 * slides the ball back out.
 */
package com.norlatro.layout.floatview;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.imageloader.ImageRequestListener;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseFloatView;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.SessionManager;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.util.observer.ServiceDataNotifier;
import com.norlatro.layout.widget.gif.GifView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球
 */
public class LogoFloatView extends BaseFloatView {

    //悬浮位置位于屏幕左边
    public static final int FLOAT_LEFT = 1;
    //悬浮位置位于屏幕右边
    public static final int FLOAT_RIGHT = 2;
    //按钮列表展开状态
    public static final int FLOAT_ON = 2;
    //按钮列表关闭状态
    public static final int FLOAT_OFF = 1;

    /**
     * Bundle key under which toMainActivity hands the item list to the menu activity.
     */
    public static final String MENU_ITEM_LISTS = "menu_item_lists";

    private GifView mImgLogo;
    private ImageView mImgPointLeft, mImgPointRight;

    private TextView mTvCenterHint;
    private LinearLayout mLlayItemBodyL, mLlayItemBodyR;
    private FloatInfoResponse mDatas;
    private ArrayList<FloatItemInfo> mItemLists;

    /**
     * logoStatusZK starts at FLOAT_RIGHT, which is 2 like FLOAT_ON, so a new ball counts as
     * expanded rather than tucked.
     */
    private int logoStatusFX = FLOAT_RIGHT;//logo的左右位置状态
    private int logoStatusZK = FLOAT_RIGHT;//logo的展开
    /**
     * Item-list state; while FLOAT_OFF, dragging moves the ball and a tap on an expanded ball
     * opens the menu.
     */
    private int logoStatusZKL = FLOAT_OFF;
    private int mScreenWidth;
    /*隐藏悬浮球*/
    public Timer timer;
    /**
     * Milliseconds before the auto-tuck fires; onCreateView sets it to 5000.
     */
    public long showTime;

    private View contentView;
    private RelativeLayout layoutView;
    private ImageLoader mImageLoader;

    /**
     * Retry counters for the float-data and service-data requests; each is capped at 5 and reset
     * on success and on detach.
     */
    private int mLogoFloatViewGetDataTimes = 0;
    private Observer mServiceDataObserver;
    private int mServiceDataTimes = 0;

    public LogoFloatView(Context context) {
        super(context);
        if (context instanceof Application || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("LogoFloat iew of Context can't be ApplicationContext!!!");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes the red dot once attached so it sits on the side matching logoStatusFX.
        bigBallRedPointStatus();
    }

    @Override
    protected void doChildHandleDown() {
        super.doChildHandleDown();
        // Cancels any pending auto-tuck so it cannot fire while the finger is down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String anim;
        // A slide-out animation runs only when the ball is tucked; for a left-docked ball it uses
        // the "to_left_back" animation. An expanded ball returns without animating.
        if (logoStatusFX == FLOAT_LEFT && logoStatusZK == FLOAT_OFF) {//整体向右滑出动画
            anim = "mixsdk_anim_float_to_left_back";
        } else if (logoStatusFX == FLOAT_RIGHT && logoStatusZK == FLOAT_OFF) {//整体向左滑出动画
            anim = "mixsdk_anim_float_to_right_back";
        } else {
            return;
        }
        startLogoViewAnimation(anim);
    }

    private void startLogoViewAnimation(String animId) {
        // The red dot is updated before animating so the dot on the correct side moves with the
        // layout.
        bigBallRedPointStatus();
        Animation animation = ReflectResource.getInstance(mBaseContext).getAnim(mContext, animId);
        // Fill-after keeps the layout at the animation's end offset, so a tucked ball stays partly
        // off screen.
        animation.setFillAfter(true);
        layoutView.startAnimation(animation);
    }

    /**
     * 大球上面有分组小球时的红点
     */
    private void bigBallRedPointStatus() {
        boolean isRedPoint = false;
        // Any item whose dot tag is "1" turns the dot on, and a null list means no dot. The dot
        // goes on the side away from the edge, so a left-docked ball shows its right dot.
        for (int i = 0; mItemLists != null && i < mItemLists.size(); i++) {
            if ("1".equals(mItemLists.get(i).getDotTag())) {
                isRedPoint = true;
            }
        }
        if (isRedPoint) {
            if (logoStatusFX == FLOAT_LEFT) {
                mImgPointLeft.setVisibility(View.GONE);
                mImgPointRight.setVisibility(View.VISIBLE);
            } else if (logoStatusFX == FLOAT_RIGHT) {
                mImgPointLeft.setVisibility(View.VISIBLE);
                mImgPointRight.setVisibility(View.GONE);
            }
        } else {
            mImgPointLeft.setVisibility(View.GONE);
            mImgPointRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //隐藏的时候清除数据
        CacheManager.getInstance().clearFloatData();

        CacheManager.getInstance().clearServiceData();

        // Removes the observer only when some observer is registered, so a later attach does not
        // keep the old one.
        if (ServiceDataNotifier.getInstance().countObservers() > 0) {
            ServiceDataNotifier.getInstance().deleteObserver(mServiceDataObserver);
        }

        // Resets both counters so the next attach gets five fresh retries.
        mLogoFloatViewGetDataTimes = 0;
        mServiceDataTimes = 0;
    }

    @Override
    public View onCreateView() {
        showTime = 5000L;
        //获取屏幕宽度
        mScreenWidth = ScreenUtils2.getScreenWidth(mBaseContext);
        contentView = ReflectResource.getInstance(mBaseContext).getLayoutView("mixsdk_floatview_logo");
        // Loader in LIFO order, so the most recently queued image loads first.
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);//初始化ImageLoader
        initViews(contentView);
        initListener();
        return contentView;
    }

    @Override
    public void onAfterView() {
        super.onAfterView();
        /*自动隐藏*/
        timeHide();
    }

    private void initViews(View view) {
        mLlayItemBodyL = (LinearLayout) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_llay_item_body_left");
        mLlayItemBodyR = (LinearLayout) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_llay_item_body_right");

        mTvCenterHint = (TextView) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_tv_logo_center_hint");
        mImgPointLeft = (ImageView) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_logo_img_point_left");
        mImgPointRight = (ImageView) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_logo_img_point_right");

        mImgLogo = (GifView) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_logo_tv_float_view");
        mImgLogo.setVisibility(View.VISIBLE);

        layoutView = (RelativeLayout) ReflectResource.getInstance(mBaseContext).getWidgetView(view, "mixsdk_logo_layout_content");
        layoutView.setVisibility(View.VISIBLE);
        layoutView.setAlpha(1.0f);

        // 显示小球提示文字“加载中”
        mTvCenterHint.setText("加载中");
        // Cached float info is read first; if present, netGetFloatData skips the request and shows
        // the ball at once.
        mDatas = UserManager.getFloatInfo();
        mLogoFloatViewGetDataTimes = 0;
        netGetFloatData();
    }

    private void initListener() {
        this.onClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // While the loading hint shows, a tap opens nothing. It re-reads the cached info
                // and retries whichever fetch is missing: float data if none, otherwise service
                // info.
                if ("加载中".equals(mTvCenterHint.getText().toString())) {
                    ToastUtils.show("(MIXSDK)悬浮球信息加载中...");
                    mDatas = UserManager.getFloatInfo();
                    if (mDatas == null) {
                        netGetFloatData();
                    } else {
                        if (SessionManager.getInstance().getServiceInfo() == null) {
                            getServiceData();
                        }
                    }
                    return;
                }
                //列表收缩状态，点击悬浮球才展开列表
                if ((logoStatusFX == FLOAT_LEFT && logoStatusZK == FLOAT_OFF) || (logoStatusFX == FLOAT_RIGHT && logoStatusZK == FLOAT_OFF)) {
                    logoStatusZK = FLOAT_ON;
                } else if ((logoStatusFX == FLOAT_LEFT && logoStatusZK == FLOAT_ON && logoStatusZKL == FLOAT_OFF)
                        || (logoStatusFX == FLOAT_RIGHT && logoStatusZK == FLOAT_ON && logoStatusZKL == FLOAT_OFF)) {
                    toMainActivity();
                }
            }
        };
    }

    /**
     * 获取服务端请求后返回的数据
     */
    private void getServiceData() {
        // Drops the waiting observer before requesting directly, so a retry started from the
        // observer does not leave it registered.
        if (ServiceDataNotifier.getInstance().countObservers() > 0) {
            ServiceDataNotifier.getInstance().deleteObserver(mServiceDataObserver);
        }
        CacheManager.getInstance().requestServiceData(mBaseContext, new ActionCallBack() {

            @Override
            public void onActionResult(int code, Object obj) {
                // Code 1 is success and code 2 is failure, retried while the counter is below 5.
                // With the counter going 0 to 4, that is five retries, after which it stops
                // silently; other codes are ignored.
                if (code == 1) {
                    initFloatViewMsg();
                    mServiceDataTimes = 0;
                } else if (code == 2) {
                    if (mServiceDataTimes < 5) {
                        mServiceDataTimes++;
                        getServiceData();
                    }
                }
            }
        });
    }

    /**
     * 拿到数据后展示数据
     */
    private void initFloatViewMsg() {
        // Needs mDatas to be non-null; each caller reaches here only after mDatas has been set.
        mItemLists = mDatas.getFloatBallAnother();
        // to set big ball icon
        FloatItemInfo info = mDatas.getFloatBall();

        if (info != null && info.getIconUrl() != null && info.getIconUrl().startsWith("http") && info.getIconUrl().length() > 20) {
            mImageLoader.loadImage(new ImageRequestListener() {
                @Override
                public boolean onLoadFailed(Drawable drawable) {
                    mImgLogo.setDefaultDrawable(ReflectResource.getInstance(mBaseContext).getDrawable("mixsk_ic_logo_float_ball"));
                    return true;
                }

                @Override
                public boolean onResourceReady(String path, Bitmap bitmap) {
                    // Passes the loaded file path to the GifView so animated icons play.
                    mImgLogo.setGifImageByPath(path, 1, ReflectResource.getInstance(mBaseContext).getDrawable("mixsdk_ic_default"));
                    return true;
                }
            }, info.getIconUrl(), mImgLogo, true, ReflectResource.getInstance(mBaseContext).getDrawable("mixsk_ic_logo_float_ball"), 1);
        } else {
            mImgLogo.setDefaultDrawable(ReflectResource.getInstance(mBaseContext).getDrawable("mixsk_ic_logo_float_ball"));
        }
        bigBallRedPointStatus();
        // 清除“加载中”提示
        mTvCenterHint.setText("");
    }

    /**
     * 获取数据
     */
    private void netGetFloatData() {
        // Existing data skips the network and is shown directly.
        if (mDatas == null) {
            CacheManager.getInstance().requestFloatData(mBaseContext, new ActionCallBack() {

                @Override
                public void onActionResult(int code, Object obj) {
                    // On success the counter resets and the response is stored before waiting for
                    // service data; failures retry up to five times.
                    if (code == 1) {
                        mLogoFloatViewGetDataTimes = 0;
                        mDatas = (FloatInfoResponse) obj;
                        floatDataSuccessHandle();
                    } else if (code == 2 && mLogoFloatViewGetDataTimes < 5) {
                        mLogoFloatViewGetDataTimes++;
                        netGetFloatData();
                    }
                }
            });
        } else {
            initFloatViewMsg();
        }
    }

    private void floatDataSuccessHandle() {
        // If service data is already ready, the ball is shown now. Otherwise an observer waits for
        // a String status: "success" shows the ball, and any other string requests service data
        // directly.
        if (SessionManager.getInstance().isServiceDataReady()) {
            initFloatViewMsg();
        } else {
            mServiceDataObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    // Notifications whose argument is not a String are ignored.
                    if (arg instanceof String) {
                        String status = (String) arg;
                        if ("success".equals(status)) {
                            System.out.println("initFloatViewMsg");
                            initFloatViewMsg();
                        } else {
                            getServiceData();
                        }
                    }
                }
            };

            ServiceDataNotifier.getInstance().addObserver(mServiceDataObserver);
        }
    }

    @Override
    public void doChildHandleUp() {
        super.doChildHandleUp();
        //拖动后更新位置到最近的左或右
        if (logoStatusZKL == FLOAT_OFF) {//更新位置到最近的左右
            // Snaps by the left x on screen. With a width of 1080, x = 600 is over 540 and docks
            // right, while x = 540 docks left.
            int[] location = {0, 0};
            getLocationOnScreen(location);
            if (location[0] > mScreenWidth / 2) {
                updateViewPositionX(mScreenWidth);
                logoStatusFX = FLOAT_RIGHT;
            } else {
                updateViewPositionX(0);
                logoStatusFX = FLOAT_LEFT;
            }
            bigBallRedPointStatus();
        }
    }

    @Override
    public void doOnTouchUp() {
        super.doOnTouchUp();
        // Every release restarts the auto-tuck countdown.
        timeHide();
    }

    @Override
    protected void updateViewPosition() {
        // The view follows the drag only while the list is closed. Any drag of a tucked ball marks
        // it expanded.
        if (logoStatusZKL == FLOAT_OFF) {
            super.updateViewPosition();
        }
        //整体现在是展开状态，滑动不做处理
        if ((logoStatusFX == FLOAT_LEFT && logoStatusZK == FLOAT_OFF)
                || (logoStatusFX == FLOAT_RIGHT && logoStatusZK == FLOAT_OFF)) {
            logoStatusZK = FLOAT_ON;
        }
    }

    //--------------------------------隐藏控件相关-------------------------------------------------------------------------------------------

    private void timeHide() {
        // Handler on the main looper, because the TimerTask runs on the Timer's own thread and
        // views may only be changed on the UI thread.
        Handler hideHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int[] location = {0, 0};
                getLocationOnScreen(location);
                // An open list is closed first and the timer re-armed, so the next tick can tuck
                // the ball.
                if (logoStatusFX == FLOAT_RIGHT && logoStatusZK == FLOAT_ON && logoStatusZKL == FLOAT_ON) {
                    mLlayItemBodyL.setVisibility(View.GONE);
                    logoStatusZKL = FLOAT_OFF;
                    timeHide();
                } else if (logoStatusFX == FLOAT_LEFT && logoStatusZK == FLOAT_ON && logoStatusZKL == FLOAT_ON) {
                    mLlayItemBodyR.setVisibility(View.GONE);
                    logoStatusZKL = FLOAT_OFF;
                    timeHide();
                } else if (logoStatusZK == FLOAT_ON && logoStatusZKL == FLOAT_OFF) {
                    //完全收缩到边缘状态
                    if (location[0] <= mNotchLocationX + 10) {//顶格状态下可能点击无效，因为判断的是屏幕有效让可宽度，需要细化需要删除刘海/水滴的影响
                        mLlayItemBodyL.setVisibility(View.GONE);
                        mLlayItemBodyR.setVisibility(View.GONE);
                        logoStatusZKL = FLOAT_OFF;
                        logoStatusZK = FLOAT_OFF;
                        startLogoViewAnimation("mixsdk_anim_float_to_left");
                        mLlayItemBodyR.setVisibility(View.GONE);
                    } else if (location[0] > mScreenWidth / 2) {
                        mLlayItemBodyL.setVisibility(View.GONE);
                        mLlayItemBodyR.setVisibility(View.GONE);
                        logoStatusZKL = FLOAT_OFF;
                        logoStatusZK = FLOAT_OFF;
                        startLogoViewAnimation("mixsdk_anim_float_to_right");
                    }
                }
            }
        };
        //如果计时器正在运行，先取消
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                hideHandler.sendEmptyMessage(0);
            }
        };

        timer = new Timer();
        // One-shot: fires once after showTime ms.
        timer.schedule(task, showTime);
    }

    //start-----------onclick and btn-------------------------------------------
    private void toMainActivity() {
        if (mDatas != null && mDatas.getFloatBallAnother() != null
                && mDatas.getFloatBallAnother().size() > 0) {


            // Without service info, the first item whose module type is "6" is removed from
            // mDatas' list in place. The break stops after one match, and the removal persists for
            // later taps.
            if (SessionManager.getInstance().getServiceInfo() == null) {
                for (int i = 0; i < mDatas.getFloatBallAnother().size(); i++) {
                    if ("6".equals(mDatas.getFloatBallAnother().get(i).getModuleType())) {
                        mDatas.getFloatBallAnother().remove(i);
                        break;
                    }
                }
            }

            Bundle args = new Bundle();
            args.putSerializable(MENU_ITEM_LISTS, mDatas.getFloatBallAnother());

            // Starting the menu needs an Activity context; otherwise an error toast is shown.
            if (mBaseContext instanceof android.app.Activity) {
                // Open dialogs are dismissed before the menu activity starts.
                DialogManager.getInstance().dismissAllDialogs();
                MenuActivityLauncher.startFloatActivity((android.app.Activity) mBaseContext, args);
            } else {
                ToastUtils.show("(MIXSDK)上下文对象错误！");
            }

        } else {
            ToastUtils.show("(MIXSDK)无页面内容");
        }
    }

}
