/*
 * Receives a payment outcome as a PayOrder object in one call.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

public interface PayCallback {

    void onResult(PayOrder order);
}
