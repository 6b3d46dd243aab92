package com.example.game;

import android.app.Application;

import com.norlatro.layout.main.MixSDK;

/**
 * The example game's Application: MixSDK prepares its resource package as early as it can.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MixSDK.onAppCreate(this);
    }
}
