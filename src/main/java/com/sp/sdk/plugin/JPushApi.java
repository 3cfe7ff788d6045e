// Stand-in for the push service (JPush) that MainSDK registers with when SDK_JPUSH=1: the push library and its
// servers can't be had here, so init only logs that this app registered; no messages ever arrive.
package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

public class JPushApi {

    private JPushApi() {
    }

    private static class SingletonHolder {
        private static final JPushApi INSTANCE = new JPushApi();
    }

    public static JPushApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        Log.i("JPushApi", "push service stand-in: registered " + context.getPackageName());
    }
}
