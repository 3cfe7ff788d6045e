// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth): its
// sign-in screen is an intent (action ACTION_SIGN_IN, extras "client_id" and "request_email") that the
// caller starts for result with its own request code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("client_id", options.serverClientId);
        intent.putExtra("request_email", options.requestEmail);
        return intent;
    }

    /**
     * The stand-in keeps no signed-in account (each sign-in goes through the sign-in screen), so there
     * is nothing to clear.
     */
    public void signOut() {
    }
}
