package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranolix.gamesdk.manager.OUniSDKManager;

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
    }

    void show(String line) {
        log.append(line + "\n");
    }
}
