/*
 * Singleton module bound to component type 2, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class PayModule extends BaseModule {

    public static final int TYPE = 2;

    private static PayModule instance;

    private PayModule() {
        super(TYPE);
    }

    public static PayModule getInstance() {
        if (instance == null) {
            instance = new PayModule();
        }
        return instance;
    }
}
