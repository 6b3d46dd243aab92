package com.example.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.main.MixSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.realname.view.FloatWindowSmallView;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.statistics.HeartBeatManager;
import prj.iyinghun.platform.sdk.test.TestLoginView;
import prj.iyinghun.platform.sdk.test.TestRegView;
import prj.iyinghun.platform.sdk.ui.AnnouncementView;
import prj.iyinghun.platform.sdk.ui.ExitWarningView;
import prj.iyinghun.platform.sdk.ui.RealNameView;
import prj.iyinghun.platform.sdk.ui.UpdateView;
import prj.iyinghun.platform.sdk.ui.fragment.BbsFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;

import java.util.Collections;
import java.util.HashMap;

/**
 * The example game: it calls the SDK as a game would and shows what the SDK answers.
 */
public class GameActivity extends Activity {

    TextView log;
    LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        log = new TextView(this);
        buttons.addView(log);
        setContentView(buttons);

        HashMap<String, String> config = new HashMap<>();
        config.put("GameName", "Example Game");
        OUniSDKManager.getInstance().init(this, config);
        OUniSDKManager sdk = OUniSDKManager.getInstance();
        show("OUni init: game " + sdk.getGameName() + " (" + sdk.getGameId() + "), pid " + sdk.getPid()
                + ", full screen " + sdk.getFullScreen());

        addButton("MixSDK auth", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("Screentype", "1");
                params.put("FullScreen", "true");
                params.put("Switch", "true");
                params.put("Pid", "10001");
                params.put("PKey", "mix-demo-key");
                params.put("ChannelKey", "ouni");
                params.put("DeepChannel", "1");
                MixSDK.auth(GameActivity.this, params, new AuthCallBack() {
                    @Override
                    public void onAuthSuccess() {
                        show("MixSDK auth: success, server time " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(MixSDK.getNewTime())));
                    }

                    @Override
                    public void onAuthFailed() {
                        show("MixSDK auth: failed");
                    }
                });
            }
        });

        addButton("MixSDK login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixSDK.login(GameActivity.this, new LoginCallBack() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        show("MixSDK login: " + userInfo.getUserName() + ", token " + userInfo.getToken());
                    }

                    @Override
                    public void onLoginFail() {
                        show("MixSDK login: failed");
                    }

                    @Override
                    public void onLoginCancel() {
                        show("MixSDK login: cancelled");
                    }
                });
            }
        });

        addButton("YH pay", v -> {
            HashMap<String, Object> order = new HashMap<>();
            order.put("amount", 600);
            order.put("product_name", "60 Gems");
            order.put("product_id", "gems.60");
            order.put("product_count", 1);
            order.put("role_id", "role-1");
            order.put("role_name", "Hero");
            order.put("server_id", "s1");
            order.put("notify_url", "http://127.0.0.1:8080/game/notify");
            order.put("cp_order_id", "cp-" + System.currentTimeMillis());
            PayManager.getInstance().startBuy(this, order, (code, data) -> show("YH pay result: " + code + " " + data));
            show("YH pay: started (the SDK's pay screen takes over)");
        });

        addButton("YH heartbeat", v -> {
            HeartBeatManager.getInstance().init(this);
            HeartBeatManager.getInstance().startKickTimer();
            show("YH heartbeat: started (a beat every 5 minutes while a YH user is logged in)");
        });

        addButton("MixSDK pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MixSDK.isLogin()) {
                    show("MixSDK pay: log in first");
                    return;
                }
                PayOrderInfo order = new PayOrderInfo();
                order.setUserName(MixSDK.getUserInfo().getUserName());
                order.setAmount(6);
                order.setOrder("game-" + System.currentTimeMillis());
                order.setPlayerName("Hero");
                order.setPlayerId("role-1");
                order.setProductName("60 gems");
                order.setServerNum("s1");
                order.setExtra("example");
                MixSDK.pay(GameActivity.this, order, new PayCallBack() {
                    @Override
                    public void onPaySuccess() {
                        show("MixSDK pay: paid");
                    }

                    @Override
                    public void onPayFailed() {
                        show("MixSDK pay: not paid");
                    }

                    @Override
                    public void onPayCancel() {
                        show("MixSDK pay: cancelled");
                    }
                });
            }
        });

        addButton("YH test login", v -> {
            new TestLoginView(this).show((code, data) -> show("YH test login: " + code + " " + data));
            show("YH test login: dialog shown");
        });

        addButton("YH test register", v -> {
            new TestRegView(this).show((code, data) -> show("YH test register: " + code + " " + data));
            show("YH test register: dialog shown (a generated account)");
        });

        addButton("YH announcement", v -> {
            AnnouncementView notice = new AnnouncementView(this, 2);
            notice.setContentHtml("<b>Maintenance</b> tonight 2:00 - 4:00.");
            notice.setCallback((code, data) -> show("YH announcement closed: " + code + (code == 2 ? " (update available)" : "")),
                    new JSONObject(Collections.singletonMap("content", Collections.singletonMap("updateUrl", "http://127.0.0.1:8080/yh/update.apk?version=2"))));
            notice.show();
            show("YH announcement: shown (closing it checks for an update)");
        });

        addButton("YH update", v -> {
            ChannelManager.getInstance().init(this);
            new UpdateView(this).show2(0, "Version 2 is out.", "http://127.0.0.1:8080/yh/update.apk?version=2", (code, data) -> show("YH update: " + code));
            show("YH update: prompt shown");
        });

        addButton("YH exit warning", v -> {
            ExitWarningView warning = new ExitWarningView(this);
            warning.setMessage("Your account has logged in on another device.");
            warning.show();
            show("YH exit warning: shown");
        });

        addButton("YH real-name", v -> {
            new RealNameView(this, (code, data) -> show("YH real-name: " + code + " " + data)).show();
            show("YH real-name: form shown");
        });

        addButton("YH hint", v -> {
            HintDialog hint = new HintDialog(this);
            hint.setData("Notice", "You have played for an hour.");
            hint.setOnClick("Later", "OK");
            hint.setOnClickListener(new HintDialog.OnClickListener() {
                public void clickLeft() {
                    hint.dismiss();
                    show("YH hint: later");
                }

                public void clickRight() {
                    hint.dismiss();
                    show("YH hint: ok");
                }
            });
            hint.showDialog();
            show("YH hint: shown");
        });

        addButton("YH hint window", v -> {
            HintDialog hint = new HintDialog(this);
            hint.setData("", "Real-name verification is needed to keep playing.");
            hint.setOnClick("", "OK");
            hint.initUpdateView();
            FloatWindowSmallView window = new FloatWindowSmallView(this, hint);
            hint.setOnClickListener(new HintDialog.OnClickListener() {
                public void clickLeft() {
                }

                public void clickRight() {
                    window.hide();
                    show("YH hint window: ok");
                }
            });
            window.show();
            show("YH hint window: shown");
        });

        addButton("YH Game Spirit", v -> {
            ChannelManager.getInstance().init(this);
            HashMap<String, Object> role = ChannelManager.getInstance().getRole_info();
            role.put("rid", "role-1");
            role.put("rn", "Hero");
            role.put("rl", 50);
            role.put("sid", "s1");
            role.put("sn", "Server 1");
            role.put("vl", 3);
            role.put("uid", prj.iyinghun.platform.sdk.UserInfo.getInstance().getUid());
            GameSpiritFragmentManager spirit = new GameSpiritFragmentManager();
            spirit.setFullScreen(true);
            spirit.show(getFragmentManager(), "gameSpirit");
            show("YH Game Spirit: panel shown");
        });

        addButton("YH SVIP", v -> {
            ChannelManager.getInstance().init(this);
            SvipFragmentManager svip = new SvipFragmentManager();
            svip.setFullScreen(true);
            svip.show(getFragmentManager(), "svip");
            show("YH SVIP: panel shown");
        });

        addButton("YH forum", v -> {
            Bundle page = new Bundle();
            page.putString("url", "http://127.0.0.1:8080/yh/bbs");
            page.putBoolean("isLandscape", false);
            page.putBoolean("isShowBar", true);
            BbsFragmentManager forum = new BbsFragmentManager();
            forum.setBundleInfo(page);
            forum.setFullScreen(true);
            forum.setDialogBackgroundColor(Color.WHITE);
            forum.show(getFragmentManager(), "bbs");
            show("YH forum: page shown");
        });
    }

    void addButton(String label, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(click);
        buttons.addView(button);
    }

    void show(String line) {
        log.append(line + "\n");
    }

    // 悬浮球：登录后在游戏界面显示，离开时隐藏
    @Override
    protected void onResume() {
        super.onResume();
        MixSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MixSDK.onPause(this);
    }
}
