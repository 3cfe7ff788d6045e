/*
 * Holds a name plus a JSONObject of string pairs; put returns this for chaining, and get and
 * toString read the same object.
 */
package com.sp.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CPParams {

    private String cp_name;//扩展属性名称cp_name
    private JSONObject object;

    public CPParams(String cp_name) {
        object = new JSONObject();
        this.cp_name = cp_name;
    }

    /**
     * This constructor leaves object null, so only the public constructor gives an instance whose
     * put and get work.
     */
    private CPParams() {
    }

    public JSONObject getCPData() {
        return object;
    }

    public String getCpName() {
        return cp_name;
    }

    public void setCpName(String cp_name) {
        this.cp_name = cp_name;
    }

    public CPParams put(String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    public String get(String key) {
        // optString returns an empty string rather than null for a missing key.
        return object.optString(key);
    }
}
