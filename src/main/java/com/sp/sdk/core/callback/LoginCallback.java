/*
 * Single-method login listener; DSBridgeApi treats result status 1 as success.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

public interface LoginCallback {

    void onResult(LoginResult result);
}
