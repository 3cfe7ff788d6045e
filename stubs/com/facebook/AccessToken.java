// Stand-in for the Facebook SDK's AccessToken (com.facebook:facebook-android-sdk): the token a login
// screen handed back, kept as the current one until LoginManager.logOut().
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final long expires;

    /**
     * @param expires expiry time in epoch milliseconds
     */
    public AccessToken(String token, String applicationId, String userId, long expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
