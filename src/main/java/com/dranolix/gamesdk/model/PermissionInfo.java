/*
 * Holds one permission name, readable through a getter, with no setter here.
 */
package com.dranolix.gamesdk.model;

/**
 * ouni_permission.info 的一项
 */
public class PermissionInfo {

    private String permission;

    public String getPermission() {
        return permission;
    }
}
