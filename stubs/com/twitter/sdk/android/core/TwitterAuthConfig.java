// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android:twitter-core). Only the consumer
// key is kept: the stand-in's authorize screen names the app by it and signs nothing with the secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
