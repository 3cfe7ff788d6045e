/*
 * Mutable holder of server and role details plus a dataType number. Every field has both a getter
 * and a setter except gameName, which can be set but not read back here. level is kept as text,
 * for example "35" rather than 35.
 */
package com.sp.sdk.entity;

/**
 * 游戏角色信息 (由游戏通过 setGameData 提交)
 */
public class GameData {

    private String serverid;
    private String serverName;
    private String roleId;
    private String roleName;
    private String level;
    private String gameName;
    /**
     * A primitive int, so it reads 0 until setDataType is called.
     */
    private int dataType;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
