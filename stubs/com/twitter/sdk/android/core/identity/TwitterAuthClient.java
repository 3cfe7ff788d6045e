// Stand-in for Twitter Kit's identity.TwitterAuthClient (com.twitter.sdk.android:twitter-core). The
// authorize screen is an intent (action ACTION_AUTHORIZE, extra "consumer_key") started for result with
// Twitter's request code 140; the host hands its result to onActivityResult. Result extras read: "token"
// (none, or a result code other than RESULT_OK -> failure), "secret", "user_id" (long), "user_name".
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.stub.AUTHORIZE";
    private static final int REQUEST_CODE = 140;

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getTwitterAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("consumer_key", authConfig.getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
            callback.failure(new TwitterException("Authorize failed."));
        } else {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, data.getStringExtra("secret")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("user_name"))));
        }
    }
}
