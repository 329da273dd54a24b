/*
 * Turns a plugin file into a class loader and remembers it in a static field, so a later DexLoader
 * from with, such as the one LoadClass makes, reaches the same loader. load must come first; each
 * new load replaces the kept loader for later callers, while classes already loaded stay with the
 * earlier one.
 */
package com.quanorix;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import dalvik.system.DexClassLoader;

/**
 * Loads the plugin file and keeps its class loader for LoadClass.
 */
public class DexLoader {

    /** Kept across calls: LoadClass reaches the plugin through it after the load. */
    private static ClassLoader loader;
    private final Context context;

    private DexLoader(Context context) {
        this.context = context;
    }

    public static DexLoader with(Context context) {
        return new DexLoader(context);
    }

    /**
     * A class loader over the plugin whose parent is the app's, so the plugin sees the app's
     * classes. Throws when the file is not there.
     */
    public ClassLoader load(File file) throws FileNotFoundException {
        // isFile is false both for a missing path and for a folder.
        if (!file.isFile()) {
            throw new FileNotFoundException("plugin not found: " + file);
        }
        // Android 14 refuses to load a dex file that is writable.
        file.setReadOnly();
        // getDir creates this private folder when it does not exist yet.
        String optimizedDir = context.getDir("quanorix_odex", Context.MODE_PRIVATE).getPath();
        // No native-library path is given for the plugin; with the app's loader as parent, lookup
        // asks the app first, so a class present in both resolves to the app's copy.
        loader = new DexClassLoader(file.getPath(), optimizedDir, null, context.getClassLoader());
        return loader;
    }

    /** The loader of the last load(File), null before it. */
    public ClassLoader getLoader() {
        return loader;
    }
}
