/*
 * Receives an exit outcome as an integer code plus a message.
 */
package com.sp.sdk.core.callback;

public interface ExitListener {

    void onExit(int code, String msg);
}
