/*
 * Copies one bundled asset to a file path and reports failure only through the log.
 */
package com.quanorix.utils;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.IOException;

/**
 * Asset copying.
 */
public class AssetUtils {

    /**
     * Copies the asset to path, creating its folder. A failure is only logged: the load that
     * follows then fails and PluginLoader reports it.
     */
    public static void copyAsset(Context context, String assetName, String path) {
        try {
            // open throws when the asset is missing, and a false result means the write itself
            // failed; both cases end in the same kind of log line.
            if (!FileIOUtils.writeFileFromIS(path, context.getAssets().open(assetName))) {
                Log.e("LogUtils", "copy asset " + assetName + " to " + path + " fail");
            }
        } catch (IOException e) {
            Log.e("LogUtils", "copy asset " + assetName + " to " + path + " fail", e);
        }
    }
}
