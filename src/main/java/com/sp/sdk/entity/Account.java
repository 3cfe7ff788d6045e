/*
 * Holds one saved account row: its id, name and password, two type strings, the game id, a login
 * time and a delete flag. The all-argument constructor and the no-argument constructor with
 * setters fill the same eight fields. The getter for isDelete is named getIsDelete rather than
 * isDelete, and the setter is setIsDelete.
 */
package com.sp.sdk.entity;

/**
 * 本地保存的登录账号(greenDAO 实体, 表 ACCOUNT)
 */
public class Account {

    /**
     * Boxed Long, so unlike the primitive fields this one can be null.
     */
    private Long id;
    private String userName;
    private String password;
    /** "1": 已完成登录/注册流程的账号 */
    private String type;
    /** 保存来源: cslogin / csregister */
    private String loginType;
    private int gameId;
    private long loginTime;
    /**
     * A primitive boolean, so an account built with the no-argument constructor starts as false.
     */
    private boolean isDelete;

    public Account() {
    }

    public Account(Long id, String userName, String password, String type, String loginType,
                   int gameId, long loginTime, boolean isDelete) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.type = type;
        this.loginType = loginType;
        this.gameId = gameId;
        this.loginTime = loginTime;
        this.isDelete = isDelete;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
