/*
 * Read-only pair of a component type number and a class name; neither field has a setter.
 */
package com.dranolix.gamesdk.model;

/**
 * ouni_module.info 的一项：组件类型与类名
 */
public class PlugnConfig {

    private int type;
    private String plugnName;

    public int getType() {
        return type;
    }

    public String getPlugnName() {
        return plugnName;
    }
}
