/*
 * Collects startup values for the game. Only gameId, referer and _server have getters; the other
 * fields are set-only and can be seen again only through toString. toString prints every field in
 * a GameParams{name=value, ...} form, and a string field that was never set prints as null.
 */
package com.sp.sdk.entity;

/**
 * 游戏初始化参数
 */
public class GameParams {

    private String gameId;
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    private int platform;
    /**
     * _server and server are separate fields with their own setters; set_server does not change
     * server, and only _server can be read back.
     */
    private String _server;
    private String server;
    private String device_imei;
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @Override
    public String toString() {
        // String concatenation writes null fields as the text null and ints as decimals, so an
        // unset platform shows as platform=0.
        return "GameParams{gameId=" + gameId + ", referer=" + referer + ", union=" + union
                + ", developerServer=" + developerServer + ", ad_param=" + ad_param + ", platform=" + platform
                + ", _server=" + _server + ", server=" + server + ", device_imei=" + device_imei
                + ", screenOrientation=" + screenOrientation + "}";
    }
}
