/*
 * Reads and writes strings in the private quanorix_plugin preferences file, opening it by name on
 * each call; PluginFiles holds the key names used with it.
 */
package com.quanorix.utils;

import android.content.Context;

/**
 * Strings kept in the plugin's preferences.
 */
public class PluginPrefs {

    private static final String NAME = "quanorix_plugin";

    /** The stored value, "" when absent. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Stores the value at once (PluginLoader writes from its own thread). */
    public static void putString(Context context, String key, String value) {
        // commit blocks until the value is written, and its boolean result is ignored.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
