/*
 * Receives a result as a single string, with no code.
 */
package com.sp.sdk.core.callback;

public interface NativeCallback {

    void onResult(String result);
}
