// Stand-in for Twitter Kit's DefaultLogger (com.twitter.sdk.android:twitter-core). The stand-in writes no
// log of its own, so the level is not kept.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
