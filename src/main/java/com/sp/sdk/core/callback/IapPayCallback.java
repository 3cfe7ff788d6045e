/*
 * Receives a payment result as one string with no status code.
 */
package com.sp.sdk.core.callback;

public interface IapPayCallback {

    void onResult(String result);
}
