// Stand-in for the Facebook SDK's login.widget.LoginButton (com.facebook:facebook-android-sdk): a plain
// button for layouts.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in button starts no login of its own (the host starts it through LoginManager),
     * so the permissions it would ask for are not kept.
     */
    public void setReadPermissions(String... permissions) {
    }
}
