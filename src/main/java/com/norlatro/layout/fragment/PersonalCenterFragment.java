/*
 * Builds the personal center screen, which shows the user's name, account, counts of gifts,
 * vouchers and coins, and the red-point markers, and routes taps to child screens. initFragment
 * first binds the views, then registers the click, observer and red-point listeners, then creates
 * the shared requestCallback, and finally runs any load that was deferred. That order matters,
 * because initData passes requestCallback without a null check. onShowLoad starts the user-info
 * request when the fragment is visible and needsReload is set. If the fragment is hidden, it only
 * sets pendingLoad. The callback fills the views from the returned UserInfo. An observer on
 * ReportHelper triggers a reload on a "success" notice. onDestroy cancels the request and removes
 * the observer and the red-point callback.
 */
package com.norlatro.layout.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.request.LoginFlow;
import com.norlatro.layout.callback.PointVisibilityCallBack;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.SessionManager;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.fragment2.MessageCenterFragment;
import com.norlatro.layout.fragment.gift.GiftFragment;
import com.norlatro.layout.fragment.setting.SettingFragment;
import com.norlatro.layout.launcher.ActionDialogManager;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.CallbackRegistry;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.ReportManager;
import com.norlatro.layout.util.event.ReportHelper;
import com.norlatro.layout.widget.CircleImageView;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the time the screen was shown, set in onShowLoad; reportOnlineTime then replaces it
     * with the elapsed milliseconds.
     */
    private long onLineTimes;
    CircleImageView avatarView;
    TextView nickNameText;
    TextView accountText;
    LinearLayout giftItem;
    LinearLayout voucherItem;
    LinearLayout exclusiveGoldItem;
    LinearLayout xGoldItem;
    TextView giftNumText;
    TextView voucherNumText;
    TextView exclusiveGoldNumText;
    TextView xGoldNumText;
    TextView giftNumNewText;
    TextView voucherNumNewText;
    TextView exclusiveGoldNumNewText;
    TextView xGoldNumNewText;
    RelativeLayout headLayout;
    TextView copyAccountText;
    RelativeLayout tradingCenterItem;
    RelativeLayout messageCenterItem;
    RelativeLayout serviceCenterItem;
    RelativeLayout settingItem;
    ImageView messageRedPoint;
    ImageView settingRedPoint;
    Button logoutButton;
    ImageView logoutShadow;
    /**
     * Kept in a field so onDestroy can remove this same instance from ReportHelper.
     */
    private Observer userObserver;
    /**
     * The single active user-info request; each new request cancels the previous one first.
     */
    LoginFlow userInfoRequest;
    ActionCallBack requestCallback;
    /**
     * Starts true so the first visible onShowLoad fetches data; the callback clears it and a tap
     * on the head area sets it again.
     */
    private boolean needsReload = true; // 重新拉取信息标志位
    /**
     * Set by onShowLoad while the fragment is hidden, so the fetch can run later from initData
     * instead.
     */
    private boolean pendingLoad = false;
    private ImageLoader mImageLoader;

    /**
     * Created once and reused by every request path, so all responses update the same views.
     */
    private void initCallback() {
        if (requestCallback == null) {
            requestCallback =
                    new ActionCallBack() {
                        @Override
                        public void onActionResult(int code, Object data) {
                            // Cleared on any result, success or failure, so a failed fetch is not
                            // retried automatically on the next show.
                            needsReload = false;
                            hideEmptyLayout();
                            // Code 1 is the only branch that reads data as UserInfo; on any other
                            // code only the loading state is dismissed.
                            if (code == 1) {
                                UserInfo userInfo = (UserInfo) data;
                                // Falls back to the user name when the nickname is empty.
                                nickNameText.setText(
                                        TextUtils.isEmpty(userInfo.getNikeName())
                                                ? userInfo.getUserName()
                                                : userInfo.getNikeName());
                                accountText.setText(String.valueOf(userInfo.getUserName()));
                                giftNumText.setText("礼包");
                                voucherNumText.setText("代金券");
                                exclusiveGoldNumText.setText("专属币");
                                // The label for this coin comes from the platform config instead
                                // of a fixed string.
                                xGoldNumText.setText(
                                        new StringBuffer(
                                                UserManager.getPlatformConfig().getPfmCoinName()));
                                giftNumNewText.setText(
                                        String.valueOf("0".equals(userInfo.getGiftNum()) ? "0" : userInfo.getGiftNum()));
                                voucherNumNewText.setText(
                                        String.valueOf(
                                                        "0".equals(userInfo.getVoucherNum())
                                                                ? "0"
                                                                : userInfo.getVoucherNum()));
                                exclusiveGoldNumNewText.setText(
                                        String.valueOf(
                                                        userInfo.getZSB().getZSBNum() == 0
                                                                ? "0"
                                                                : userInfo.getZSB().getZSBNum()));
                                xGoldNumNewText.setText(
                                        String.valueOf(
                                                        userInfo.getPTB().getPTBNum() == 0
                                                                ? "0"
                                                                : userInfo.getPTB().getPTBNum()));
                                // Banned status "1" shows the message-center red point and "0"
                                // hides it; any other value leaves the point as it was.
                                if ("0".equals(userInfo.getBannedStatus())) {
                                    messageRedPoint.setVisibility(View.GONE);
                                } else if ("1".equals(userInfo.getBannedStatus())) {
                                    messageRedPoint.setVisibility(View.VISIBLE);
                                }
                                if (userInfo.getAvatarPicture() != null) {
                                    if (userInfo.getAvatarPicture().startsWith("http://")
                                            || userInfo.getAvatarPicture().startsWith("https://")) {
                                        mImageLoader.loadImage(
                                                userInfo.getAvatarPicture(), avatarView, true);
                                    }
                                }
                            }
                        }
                    };
        }
    }

    private void registerObserver() {
        userObserver =
                new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        // Only the exact String "success" triggers a reload; other notices are
                        // ignored.
                        if (data instanceof String && "success".equals(data)) { // 收到成功通知后刷新信息
                            reloadUserInfo();
                        }
                    }
                };
        ReportHelper.getInstance().addObserver(userObserver);
    }

    /**
     * Acts only when a request has been made before; a notice that arrives before the first fetch
     * does nothing.
     */
    private void reloadUserInfo() {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            showLoading();
            userInfoRequest = new LoginFlow(getContext());
            if (requestCallback != null) {
                userInfoRequest.requestUserInfo(null, requestCallback);
            }
        }
    }

    private void initData() {
        // Runs the fetch that onShowLoad deferred while the fragment was hidden, and clears the
        // flag so it runs only once.
        if (pendingLoad) { // 如果fragment处于隐藏状态，恢复显示时延迟加载数据
            pendingLoad = false;
            if (userInfoRequest != null) {
                userInfoRequest.cancel();
            }
            showLoading();
            userInfoRequest = new LoginFlow(getContext());
            userInfoRequest.requestUserInfo(null, requestCallback);
        }
    }

    private void initListener() {
        headLayout.setOnClickListener(PersonalCenterFragment.this);
        giftItem.setOnClickListener(PersonalCenterFragment.this);
        voucherItem.setOnClickListener(PersonalCenterFragment.this);
        exclusiveGoldItem.setOnClickListener(PersonalCenterFragment.this);
        xGoldItem.setOnClickListener(PersonalCenterFragment.this);
        tradingCenterItem.setOnClickListener(PersonalCenterFragment.this);
        messageCenterItem.setOnClickListener(PersonalCenterFragment.this);
        serviceCenterItem.setOnClickListener(PersonalCenterFragment.this);
        settingItem.setOnClickListener(PersonalCenterFragment.this);
        logoutButton.setOnClickListener(PersonalCenterFragment.this);
        copyAccountText.setOnClickListener(PersonalCenterFragment.this);
        registerObserver();
        // The registry shows or hides the settings red point through this callback; onDestroy sets
        // it back to null.
        CallbackRegistry.getInstance()
                .setSecondPointVisibilityCallBack(
                        new PointVisibilityCallBack() {
                            @Override
                            public void onShow(int visibility) {
                                settingRedPoint.setVisibility(visibility);
                            }
                        });
    }

    private void initView() {
        headLayout =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_rlay_head_body");
        avatarView =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_iv_head");
        nickNameText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_nick_name");
        accountText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_account");
        giftItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_llay_item_gift");
        voucherItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_llay_item_voucher");
        exclusiveGoldItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_llay_item_exclusive_gold");
        xGoldItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_llay_item_x_gold");
        giftNumText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_gift_num");
        voucherNumText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_voucher_num");
        exclusiveGoldNumText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_exclusive_gold_num");
        xGoldNumText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_x_gold_num");
        giftNumNewText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_gift_num_new");
        voucherNumNewText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_voucher_num_new");
        exclusiveGoldNumNewText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_exclusive_gold_num_new");
        xGoldNumNewText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_x_gold_num_new");
        // The count views are always made visible, because the callback fills them on each
        // successful load.
        giftNumNewText.setVisibility(View.VISIBLE);
        voucherNumNewText.setVisibility(View.VISIBLE);
        exclusiveGoldNumNewText.setVisibility(View.VISIBLE);
        xGoldNumNewText.setVisibility(View.VISIBLE);
        tradingCenterItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_rlay_item_trading_center");
        messageCenterItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_rlay_item_message_center");
        serviceCenterItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_rlay_item_service_center");
        settingItem =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_rlay_item_setting");
        messageRedPoint =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_listitem_right_redpoint_xxzx");
        settingRedPoint =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_listitem_right_redpoint_sz");
        logoutButton =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_btn_logout");
        logoutShadow =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_btn_logout_shadow");

        copyAccountText =
                ReflectResource.getInstance(getContext())
                        .getWidgetView(mContentView, "mixsdk_tv_copy_account");
        this.setTitleText("个人中心");
        // When logout is disabled in GlobalConfig, the logout button and its shadow are hidden
        // together.
        if (!GlobalConfig.logoutEnabled) {
            logoutButton.setVisibility(View.GONE);
            logoutShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the stored start time into the elapsed time and reports it only while the fragment is
     * visible. The value must be below 500000000 ms and above minOnlineTime. It is sent in whole
     * seconds, so 65,400 ms is reported as "65".
     */
    @Override
    public void reportOnlineTime() {
        if (isFragmentVisible) {
            // After this line the field holds a duration, not a timestamp, until onShowLoad sets a
            // new start time.
            onLineTimes = System.currentTimeMillis() - onLineTimes;
            if (onLineTimes < 500000000 && onLineTimes > minOnlineTime) {
                if (getContext() != null) {
                    ReportManager.getInstance()
                            .report(
                                    getContext(),
                                    "4",
                                    String.valueOf(onLineTimes / 1000));
                }
            }
        }
    }

    /**
     * Chooses the landscape layout when GlobalConfig reports SCREEN_LAND, otherwise the portrait
     * layout.
     */
    @Override
    public View getContentView() {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext())
                    .getLayoutView("mixsdk_fragment_personal_center_land");
        } else {
            return ReflectResource.getInstance(getContext())
                    .getLayoutView("mixsdk_fragment_personal_center");
        }
    }

    @Override
    public void initFragment() {
        // The image loader is created before the views and the callback, which uses it for the
        // avatar.
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        initView();
        initListener();
        initCallback();
        initData();
    }

    /**
     * Maps the tapped view to a child fragment that the shared tail pushes. Branches that show a
     * dialog, copy text or open customer service return early, and unknown ids return without
     * navigating.
     */
    @Override
    public void onClick(View v) {
        BaseFragment2 fragment = null;
        int viewId = v.getId();
        if (headLayout.getId() == viewId) {
            // Marks the data as stale, because the profile screen may change it and the next
            // onShowLoad should fetch it again.
            needsReload = true;
            fragment = new PersonalMsgFragment();
        } else if (voucherItem.getId() == viewId) {
            fragment = new VoucherFragment();
        } else if (exclusiveGoldItem.getId() == viewId) {
            fragment = new ExclusiveCoinFragment();
        } else if (xGoldItem.getId() == viewId) {
            // The recharge page is pushed only after the dialog reports code 1, so this branch
            // returns without using the shared tail.
            DialogManager.getInstance()
                    .showRechargeDialog(
                            getActivity(),
                            new ActionCallBack() {
                                @Override
                                public void onActionResult(int code, Object data) {
                                    RechargeWebFragment fragment;
                                    DialogManager.getInstance().dismissRechargeDialog();
                                    if (code == 1) {
                                        // The pay URL is the "PAY" config value with the user name
                                        // and GlobalConfig.PID added as query parameters;
                                        // requireNonNull throws if no user info is stored.
                                        String payUrl =
                                                ConfigStore.getInstance().getString("PAY")
                                                        + "?username="
                                                        + Objects.requireNonNull(UserManager.getUserInfo())
                                                        .getUserName()
                                                        + "&pid="
                                                        + GlobalConfig.PID;
                                        // The title is the coin name followed by "充值"; if the coin
                                        // name is empty the URL itself is used as the title.
                                        String rechargeTitle =
                                                TextUtils.isEmpty(UserManager.getPlatformConfig().getPfmCoinName())
                                                        ? payUrl
                                                        : UserManager.getPlatformConfig().getPfmCoinName() + "充值";
                                        fragment = new RechargeWebFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("KEY_TITLE", rechargeTitle);
                                        bundle.putString("KEY_URL", payUrl);
                                        bundle.putBoolean("KEY_SHOW_CLOSE_ALL", false);
                                        fragment.setArguments(bundle);
                                        ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(fragment);
                                    }
                                }
                            });
            return;
        } else if (tradingCenterItem.getId() == viewId) {
            fragment = new TradingCenterFragment();
        } else if (logoutButton.getId() == viewId) {
            DialogManager.getInstance().logout(getContext());
            return;
        } else if (copyAccountText.getId() == viewId) {
            try {
                // Removes the "账号：" label so only the account name goes to the clipboard.
                String account =
                        accountText.getText().toString().replace("账号：", "").replace("账号：", "");
                ClipboardManager clipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", account);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.show("(MixSDK)账号复制成功！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (giftItem.getId() == viewId) {
            fragment = new GiftFragment();
        } else if (messageCenterItem.getId() == viewId) {
            ActionDialogManager.getInstance().showSimpleDialog(getContext(), "3", null);
            // Clears the dot tag on every float-ball entry with module type "5", and it stores a
            // banned status of "0". The callback maps "0" to a hidden message red point, so later
            // loads keep the point hidden until the server reports "1" again.
            for (FloatItemInfo floatItemInfo : UserManager.getFloatInfo().getFloatBallAnother()) {
                if ("5".equals(floatItemInfo.getModuleType())) {
                    floatItemInfo.setDotTag("0");
                }
            }
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo != null) {
                userInfo.setBannedStatus("0");
                UserManager.setUserInfo(userInfo);
            }

            messageRedPoint.setVisibility(View.GONE);

            fragment = new MessageCenterFragment();
        } else if (serviceCenterItem.getId() == viewId) { // 点击拉起客服
            Float$TransPluginActivity activity = (Float$TransPluginActivity) getActivity();
            // Customer service opens only when the activity accepts switching to main item page
            // "6".
            if (activity.selectMainItemPage("6")) {
                SessionManager.getInstance().openCustomerService(getActivity());
            }
            return;
        } else if (settingItem.getId() == viewId) {
            fragment = new SettingFragment();
        } else {
            return;
        }

        // The shared tail for every branch that chose a fragment: the fragment is pushed as a
        // child of the host activity.
        Float$TransPluginActivity activity = (Float$TransPluginActivity) getActivity();
        activity.goChildFragmentForword(fragment);
    }

    @Override
    public void onDestroy() {
        // Cancels a running fetch so its callback does not update views after destroy.
        super.onDestroy();
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        // Detaches the observer only when ReportHelper holds any observers.
        if (ReportHelper.getInstance().countObservers() > 0) {
            ReportHelper.getInstance().deleteObserver(userObserver);
        }
        // Clears the registry callback so it stops holding settingRedPoint after destroy.
        CallbackRegistry.getInstance().setSecondPointVisibilityCallBack(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The null checks are needed because this can be called before initView binds the views; when
     * the fragment becomes visible the texts are redrawn.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (nickNameText != null) {
                nickNameText.invalidate();
            }
            if (accountText != null) {
                accountText.invalidate();
            }
            if (giftNumText != null) {
                giftNumText.invalidate();
            }
            if (voucherNumText != null) {
                voucherNumText.invalidate();
            }
            if (exclusiveGoldNumText != null) {
                exclusiveGoldNumText.invalidate();
            }
            if (xGoldNumText != null) {
                xGoldNumText.invalidate();
            }
            if (giftNumNewText != null) {
                giftNumNewText.invalidate();
            }
            if (voucherNumNewText != null) {
                voucherNumNewText.invalidate();
            }
            if (exclusiveGoldNumNewText != null) {
                exclusiveGoldNumNewText.invalidate();
            }
            if (xGoldNumNewText != null) {
                xGoldNumNewText.invalidate();
            }
            if (copyAccountText != null) {
                copyAccountText.invalidate();
            }
            if (logoutButton != null) {
                logoutButton.invalidate();
            }
        }
    }

    /**
     * Records the start time first, so reportOnlineTime measures from this show.
     */
    @Override
    public void onShowLoad() {
        onLineTimes = System.currentTimeMillis();
        if (needsReload && this.isFragmentVisible) {
            needsReload = false;
            if (userInfoRequest != null) {
                userInfoRequest.cancel();
            }
            showLoading();
            initCallback();
            // If the fragment has no context yet, the request is built with the
            // Float$TransPluginActivity instance kept in ActivityStack.
            userInfoRequest =
                    new LoginFlow(
                            getContext() == null
                                    ? ActivityStack.getInstance()
                                    .getActivity(Float$TransPluginActivity.class.getName())
                                    : getContext());
            userInfoRequest.requestUserInfo(null, requestCallback);
        } else if (!this.isFragmentVisible) { // 当fragment不可见的时候会进入该分支，只记录状态不做网络请求
            pendingLoad = true;
        }
    }
}
