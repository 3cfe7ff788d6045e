// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk), which cannot be had here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The stand-in keeps no app settings: its login reads everything from the login screen's result.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
