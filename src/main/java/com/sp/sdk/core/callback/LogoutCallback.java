/*
 * Logout listener with no arguments; it only signals the event.
 */
package com.sp.sdk.core.callback;

public interface LogoutCallback {

    void onResult();
}
