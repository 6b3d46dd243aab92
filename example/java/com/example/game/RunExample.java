package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * Starts the example game under Robolectric against the stand-in server on 127.0.0.1:8080 (the
 * address the shipped configs name), presses each of its buttons and prints what the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(8080).start();
        try {
            // The player allows the permissions the SDK asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            for (int i = 0; i < game.buttons.getChildCount(); i++) {
                View child = game.buttons.getChildAt(i);
                if (child instanceof Button) {
                    child.performClick();
                    for (int t = 0; t < 50; t++) {
                        Thread.sleep(20);
                        ShadowLooper.idleMainLooper();
                    }
                }
            }
            System.out.println("---- example game ----\n" + game.log.getText());
        } finally {
            server.stop();
        }
    }
}
