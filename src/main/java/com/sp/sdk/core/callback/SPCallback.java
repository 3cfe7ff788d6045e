/*
 * Three-stage listener: login start, typed success result, integer failure code.
 */
package com.sp.sdk.core.callback;

public interface SPCallback<T> {

    void onStartLogin(int status, String msg);

    void onSuccess(int status, T result);

    void onFailure(int errorCode);
}
