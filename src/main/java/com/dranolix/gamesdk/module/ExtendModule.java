/*
 * Singleton module bound to component type 6, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class ExtendModule extends BaseModule {

    public static final int TYPE = 6;

    private static ExtendModule instance;

    private ExtendModule() {
        super(TYPE);
    }

    public static ExtendModule getInstance() {
        if (instance == null) {
            instance = new ExtendModule();
        }
        return instance;
    }
}
