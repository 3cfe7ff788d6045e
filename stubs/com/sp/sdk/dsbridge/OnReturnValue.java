// Stand-in for the DSBridge JS bridge's OnReturnValue (com.sp.sdk.dsbridge, a repackaged DSBridge-Android
// that is not in this project): receives what a page handler returned.
package com.sp.sdk.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
