/*
 * Carries everything a login reports: a numeric status, a message, account and session fields, a
 * timestamp, money and two flags. DSBridgeApi treats status 1 as success and forwards any other
 * status as the failure code. isRegister and setRegister read and write the is_register field
 * under shorter names, while isIs_real_auth keeps the field's name. toString lists every field
 * except resultStr.
 */
package com.sp.sdk.entity;

/**
 * 登录结果 (回调给游戏)
 */
public class LoginResult {

    /**
     * A primitive int, so an unset status reads 0, which DSBridgeApi treats as a failure.
     */
    private int status;
    private String msg;
    private String username;
    private String old_openid;
    private String session_id;
    private String token;
    private long timestamp;
    private int money;
    private boolean is_real_auth;
    private boolean is_register;
    /**
     * Write-only here: setResultStr stores it, but no getter reads it and toString leaves it out.
     */
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOld_openid() {
        return old_openid;
    }

    public void setOld_openid(String old_openid) {
        this.old_openid = old_openid;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isIs_real_auth() {
        return is_real_auth;
    }

    public void setIs_real_auth(boolean is_real_auth) {
        this.is_real_auth = is_real_auth;
    }

    /**
     * Returns is_register under a shorter name; setRegister below writes the same field.
     */
    public boolean isRegister() {
        return is_register;
    }

    public void setRegister(boolean register) {
        this.is_register = register;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    @Override
    public String toString() {
        // Concatenation prints unset strings as null and unset flags as false, for example
        // msg=null and is_register=false.
        return "LoginResult{status=" + status + ", msg=" + msg + ", username=" + username
                + ", old_openid=" + old_openid + ", session_id=" + session_id + ", token=" + token
                + ", timestamp=" + timestamp + ", money=" + money + ", is_real_auth=" + is_real_auth
                + ", is_register=" + is_register + "}";
    }
}
