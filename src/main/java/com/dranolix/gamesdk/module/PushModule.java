/*
 * Singleton module bound to component type 3, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class PushModule extends BaseModule {

    public static final int TYPE = 3;

    private static PushModule instance;

    private PushModule() {
        super(TYPE);
    }

    public static PushModule getInstance() {
        if (instance == null) {
            instance = new PushModule();
        }
        return instance;
    }
}
