// Stand-in for the LINE SDK's auth.LineLoginApi (com.linecorp.linesdk:linesdk). The login screen is an
// intent (action ACTION_LOGIN, extras "channel_id" and "scopes") that the caller starts for result with
// its own request code; its result's extra "access_token" makes a SUCCESS (and becomes the session of
// LineApiClient), no token makes a CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;

import java.util.ArrayList;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.stub.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        intent.putStringArrayListExtra("scopes", scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("access_token");
        if (TextUtils.isEmpty(token)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("LINE Login canceled"));
        }
        LineAccessToken accessToken = new LineAccessToken(token);
        LineApiClient.sessionToken = accessToken;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(accessToken), null);
    }
}
