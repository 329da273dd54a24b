/*
 * Wraps one org.json object that each toJson call adds to and then returns, so calls chain;
 * fromJson is a separate Gson parse.
 */
package com.braletor.lib_billing.common.util;

import com.braletor.engine_common.utils.LogUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object by chained toJson(key, value) calls; toString gives its text. A null value
 * leaves the key out.
 */
public class JsonUtils {

    private final JSONObject json = new JSONObject();

    public JsonUtils toJson(String key, Object value) {
        try {
            // org.json drops the key when the value is null and throws on a null key or a
            // non-finite number; that error is only logged and the chain goes on.
            json.put(key, value);
        } catch (JSONException e) {
            LogUtils.e("JsonUtils--toJson " + key + ": " + e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Malformed text makes Gson throw; null text gives null.
        return new Gson().fromJson(json, cls);
    }
}
