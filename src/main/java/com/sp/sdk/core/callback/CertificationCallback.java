/*
 * Callback receiving one integer result code, an age value and a message.
 */
package com.sp.sdk.core.callback;

public interface CertificationCallback {

    void onResult(int code, int age, String msg);
}
