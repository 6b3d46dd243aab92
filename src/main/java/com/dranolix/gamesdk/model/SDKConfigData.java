/*
 * Wraps a string map of config keys; getString returns null for an absent key.
 */
package com.dranolix.gamesdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * ouni_config.info 的键值
 */
public class SDKConfigData {

    private Map<String, String> configs = new HashMap<>();

    public void setConfigs(Map<String, String> configs) {
        // Keeps the caller's map itself, so later put and remove change that map, and a null map
        // makes the other methods throw NullPointerException.
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public void remove(String key) {
        configs.remove(key);
    }
}
