/*
 * Singleton module bound to component type 5, created on the first getInstance call; its component
 * stays null until init.
 */
package com.dranolix.gamesdk.module;

public class StatisticsModule extends BaseModule {

    public static final int TYPE = 5;

    private static StatisticsModule instance;

    private StatisticsModule() {
        super(TYPE);
    }

    public static StatisticsModule getInstance() {
        if (instance == null) {
            instance = new StatisticsModule();
        }
        return instance;
    }
}
