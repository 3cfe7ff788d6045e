/*
 * Delivers a whole work-order list, a KFListBean, in one call.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.KFListBean;

public interface KFCallback {

    void onResult(KFListBean bean);
}
