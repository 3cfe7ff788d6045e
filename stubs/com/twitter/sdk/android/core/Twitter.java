// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android:twitter-core): holds the app's consumer
// key and secret given at initialize.
package com.twitter.sdk.android.core;

public class Twitter {

    private static Twitter instance;

    private final TwitterAuthConfig twitterAuthConfig;

    private Twitter(TwitterConfig config) {
        this.twitterAuthConfig = config.twitterAuthConfig;
    }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return twitterAuthConfig;
    }
}
