package com.example.game;

import android.app.Activity;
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

import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.statistics.HeartBeatManager;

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
}
