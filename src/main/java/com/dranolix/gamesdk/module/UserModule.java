/*
 * Singleton module bound to component type 1, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class UserModule extends BaseModule {

    public static final int TYPE = 1;

    private static UserModule instance;

    private UserModule() {
        super(TYPE);
    }

    public static UserModule getInstance() {
        if (instance == null) {
            instance = new UserModule();
        }
        return instance;
    }
}
