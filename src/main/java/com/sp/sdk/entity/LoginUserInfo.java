/*
 * Holds the login response: a status code, message, session id, timestamp and registration flag,
 * plus a nested user record with name, token, phone, id card, socket host and port. Apart from
 * old_openid, every field has only a getter, so the values are filled from outside this class.
 */
package com.sp.sdk.entity;

/**
 * 登录接口返回的用户信息
 */
public class LoginUserInfo {

    private int status;
    private String msg;
    private String session_id;
    private long timestamp;
    private boolean is_register;
    private UserBean user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRegister() {
        return is_register;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String username;
        private String token;
        private String phone;
        private String id_card;
        /**
         * Host and port are both kept as strings, so a caller must join or parse them itself
         * before opening a socket.
         */
        private String wss_host;
        private String wss_port;
        private String old_openid;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getId_card() {
            return id_card;
        }

        public String getWss_host() {
            return wss_host;
        }

        public String getWss_port() {
            return wss_port;
        }

        public String getOld_openid() {
            return old_openid;
        }

        /**
         * This is the only setter in the class, so old_openid is the one user field that code can
         * change after the object is filled.
         */
        public void setOld_openid(String old_openid) {
            this.old_openid = old_openid;
        }
    }
}
