/*
 * Static helper for pulling text fields out of org.json objects without null checks at each call
 * site.
 */
package com.braletor.bill;

import org.json.JSONObject;

public class JsonParser {

    /** The value of key as text; "" when the object is null or has no such key. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
