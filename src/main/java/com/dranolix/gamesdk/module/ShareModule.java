/*
 * Singleton module bound to component type 4, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class ShareModule extends BaseModule {

    public static final int TYPE = 4;

    private static ShareModule instance;

    private ShareModule() {
        super(TYPE);
    }

    public static ShareModule getInstance() {
        if (instance == null) {
            instance = new ShareModule();
        }
        return instance;
    }
}
