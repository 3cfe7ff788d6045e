/*
 * Delivers one work order's question and reply records as a KFDetailBean.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.KFDetailBean;

public interface KFDetailCallback {

    void onResult(KFDetailBean bean);
}
