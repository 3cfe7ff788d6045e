// Stand-in for the LINE SDK's api.LineApiClientBuilder (com.linecorp.linesdk:linesdk). The app has one
// LINE channel, so the stand-in's client keeps one session whatever channel id is given.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient();
    }
}
