package com.norlatro.layout.bean;

public class RoleInfo {
    private String roleId;
    private String roleName;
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
}
