package com.quanorix.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asset copying.
 */
public class b {

    /**
     * Copies the asset to path, creating its folder. A failure is only logged: the load that
     * follows then fails and PluginLoader reports it.
     */
    public static void a(Context context, String assetName, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("LogUtils", "copy asset " + assetName + " to " + path + " fail", e);
        }
    }
}
