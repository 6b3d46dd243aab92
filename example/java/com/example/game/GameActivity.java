package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.main.MixSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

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
