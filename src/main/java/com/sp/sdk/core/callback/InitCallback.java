/*
 * Reports the initialisation outcome as an integer code and a message.
 */
package com.sp.sdk.core.callback;

public interface InitCallback {

    void onResult(int code, String msg);
}
