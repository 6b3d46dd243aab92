/*
 * Game role with id, name, level and server. When none is set, UserManager.getCurrentUser returns
 * a fresh empty RoleInfo, so callers see null ids and level 0 rather than a null object.
 */
package com.norlatro.layout.bean;

public class RoleInfo {
    private String roleId;
    private String roleName;
    /**
     * Plain int; an unset role reads 0.
     */
    private int level;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getLevel() {
        return level;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
