package com.quanorix;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import dalvik.system.DexClassLoader;

/**
 * Loads the plugin file and keeps its class loader for LoadClass.
 */
public class d {

    /** Kept across calls: LoadClass reaches the plugin through it after the load. */
    private static ClassLoader loader;
    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context);
    }

    /**
     * A class loader over the plugin whose parent is the app's, so the plugin sees the app's
     * classes. Throws when the file is not there.
     */
    public ClassLoader a(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException("plugin not found: " + file);
        }
        // Android 14 refuses to load a dex file that is writable.
        file.setReadOnly();
        String optimizedDir = context.getDir("quanorix_odex", Context.MODE_PRIVATE).getPath();
        loader = new DexClassLoader(file.getPath(), optimizedDir, null, context.getClassLoader());
        return loader;
    }

    /** The loader of the last a(File), null before it. */
    public ClassLoader a() {
        return loader;
    }
}
