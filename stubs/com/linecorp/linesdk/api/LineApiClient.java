// Stand-in for the LINE SDK's api.LineApiClient (com.linecorp.linesdk:linesdk): answers from the token of
// the last successful login (LineLoginApi), which logout() drops.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

public class LineApiClient {

    /** The stand-in's session: the token of the last successful login, set by LineLoginApi. */
    public static LineAccessToken sessionToken;

    LineApiClient() {
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return new LineApiResponse<>(sessionToken);
    }

    public void logout() {
        sessionToken = null;
    }
}
