/*
 * Wraps a string map. getInt parses a value and throws NumberFormatException when the key is
 * missing or the text is not a number.
 */
package com.sp.sdk.entity;

import java.util.Map;

/**
 * plugin_config.properties 中的SDK配置
 */
public class ConfigParams {

    private Map<String, String> params;

    public ConfigParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(params.get(key));
    }
}
