/*
 * Runs the plugin entry by reflection: it takes the loader kept by the last DexLoader.load, loads
 * the entry class and invokes its static init with the caller's Context.
 */
package com.quanorix;

import android.content.Context;

/**
 * Starts the plugin's entry, the user-center SDK, through the plugin's class loader.
 */
public class LoadClass {

    private static final String ENTRY_CLASS = "com.quanorix.Initialization";
    private static final String ENTRY_METHOD = "init";

    /**
     * Loads the entry class by name through d's loader and calls its static init(Context).
     * Throws when the plugin is not loaded or the entry cannot be found or fails.
     */
    public static Class<?> getObject(Context context) throws Exception {
        Class<?> entry = DexLoader.with(context).getLoader().loadClass(ENTRY_CLASS);
        // The target is null because init is static; an exception thrown inside init arrives
        // wrapped in InvocationTargetException.
        entry.getMethod(ENTRY_METHOD, Context.class).invoke(null, context);
        return entry;
    }
}
