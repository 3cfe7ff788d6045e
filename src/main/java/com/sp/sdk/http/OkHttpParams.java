/*
 * Collects form fields as strings in a map; an int is stored through String.valueOf, and putting
 * the same key again replaces its value.
 */
package com.sp.sdk.http;

import java.util.HashMap;

/**
 * 请求参数（表单字段）
 */
public class OkHttpParams {

    private final HashMap<String, String> mParams = new HashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
