/*
 * Loads a code plugin once per loader instance. start spawns a worker thread, which makes sure a
 * copy of the bundled plugin asset exists under the app's files directory. It replaces an older
 * copy when the bundled file name parses to a higher version, records the chosen name in
 * PluginPrefs, stores the channel and distributor markers found in the APK, and hands the file to
 * DexLoader. The outcome is posted as message 1 or 2 to a main-looper Handler, which on message 1
 * calls LoadClass.getObject and then the listener. setLoaderListener must be called before start,
 * because the handler calls the listener without a null check.
 */
package com.quanorix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quanorix.utils.AssetUtils;
import com.quanorix.utils.PluginFiles;
import com.quanorix.utils.PluginPrefs;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 加载插件
 * 1.首次运行时，把apk的插件包复制到应用apk的私有目录files下
 * 2.apk如果有升级，会检测版本并复制到应用apk的私有目录files下
 */
public class PluginLoader {

    /**
     * Holds the wrapper built in setLoaderListener, not the caller's object.
     */
    private LoaderListener listener;
    // 防止重复加载插件
    private boolean started = false;
    /**
     * Bound to the main looper, so results are delivered on the main thread even though loading
     * runs on a worker thread.
     */
    private Handler handler = new LoadHandler(Looper.getMainLooper());
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static volatile PluginLoader instance = null;

    private PluginLoader(Context context) {
        appContext = context;
    }

    /**
     * Double-checked locking. The volatile instance field makes the unsynchronized first check see
     * a fully constructed object.
     */
    public static PluginLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader(context);
                }
            }
        }
        return instance;
    }

    public void setLoaderListener(final LoaderListener listener) {
        // Each callback's exceptions are caught and logged here. As a result, an exception thrown
        // by the caller's onLoadSuccess never reaches the catch in LoadHandler.
        this.listener = new LoaderListener() {
            @Override
            public void onLoadSuccess() {
                try {
                    listener.onLoadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LogUtils", "error occur onLoadSuccess :" + e);
                }
            }

            @Override
            public void onLoadFail() {
                try {
                    listener.onLoadFail();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LogUtils", "error occur onLoadFail :" + e);
                }
            }
        };
    }

    public synchronized void start() {
        if (started) {
            Log.e("LogUtils", "plugin has already been inited!!!");
            return;
        }
        Log.e("LogUtils", "start loading plugin");
        // Set before the thread starts and never reset. A second start, even after a failed load,
        // only logs and returns.
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPlugin();
            }
        }).start();
    }

    /**
     * 加载分包
     */
    private void loadPlugin() {

        String pluginDir = appContext.getFilesDir().getPath() + File.separator + PluginFiles.PLUGIN_DIR;
        // Empty on first run, which forces the copy below.
        String curFileName = PluginPrefs.getString(appContext, PluginFiles.CUR_PLUGIN_KEY);
        boolean needCopyNewPlugin = false;
        //检测存放分包的目录是否存在，如果当前分包为空/或者不存在则需要复制
        File curPluginFile = new File(pluginDir + File.separator + curFileName);
        if (TextUtils.isEmpty(curFileName) || !curPluginFile.exists()) {
            needCopyNewPlugin = true;
        }
        //如果没有替换插件，或者插件版本比之前低则不需要更新插件
        boolean hasNewerPlugin = false;
        if (!needCopyNewPlugin) {
            // True only when PluginFiles.ASSET_PLUGIN parses to a strictly higher version than
            // curFileName. An unparsable current name also counts as higher.
            hasNewerPlugin = isNewerVersion(curFileName, PluginFiles.ASSET_PLUGIN);
        }
        //复制插件
        if (needCopyNewPlugin || hasNewerPlugin)// 有新插件或者同一个插件包里分包有更新了
        {
            PluginPrefs.putString(appContext, PluginFiles.CUR_PLUGIN_KEY,
                    PluginFiles.ASSET_PLUGIN);
            AssetUtils.copyAsset(appContext, PluginFiles.ASSET_PLUGIN,
                    pluginDir + File.separator + PluginFiles.ASSET_PLUGIN);
            // A strictly newer version is required to get here, and equal names parse to equal
            // versions. So curFileName differs from PluginFiles.ASSET_PLUGIN, and the deleted file
            // is not the path passed to copyAsset above.
            if (!needCopyNewPlugin && hasNewerPlugin && curPluginFile.exists()) {
                curPluginFile.delete();
            }
        }
        //渠道包
        readChannelFromMetaInf();
        //当前版本
        curFileName = PluginPrefs.getString(appContext, PluginFiles.CUR_PLUGIN_KEY);
        try {
            File pluginFile = new File(pluginDir, curFileName);
            DexLoader.with(appContext)
                    .load(pluginFile);
            // Sent only if DexLoader.load returns without throwing.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LogUtils", "load plugin fail, cause:" + e);
            // The failure is posted before the file is deleted, so the listener may run on the
            // main thread while deletion is still pending here.
            handler.sendEmptyMessage(2);
            try {
                // Removing the file that failed to load makes curPluginFile.exists() false on the next
                // run, which forces a fresh copy.
                File pluginFile = new File(pluginDir, curFileName);
                if (pluginFile.exists()) {
                    pluginFile.delete();
                }
            } catch (Exception ignored) {
                Log.i("LogUtils", "try delete current plugin, but error : " + e.getCause());
                ignored.printStackTrace();
            }

        }
    }

    /**
     * 比较两个插件文件名中的版本号，plugName 的版本更高时返回 true；
     * 当前插件版本无法解析时也返回 true
     */
    private boolean isNewerVersion(String currentVersionPlugName, String plugName) {
        // Compares element by element. For example, [1,2] vs [1,3] gives true at index 1, [1,2] vs
        // [1,2,0] gives true by length, and equal arrays give false.
        int[] curVersions = parseVersion(currentVersionPlugName);
        int[] newVersions = parseVersion(plugName);
        // The current version is checked first, so if both names fail to parse the result is still
        // true.
        if (curVersions == null) {
            return true;
        }
        if (newVersions == null) {
            return false;
        }
        int index = 0;
        int limit = Math.min(curVersions.length, newVersions.length);
        while (index < limit) {
            if (curVersions[index] != newVersions[index]) {
                if (newVersions[index] > curVersions[index]) {
                    return true;
                } else {
                    return false;
                }
            }
            index++;
        }
        // When all shared positions are equal, the longer array counts as newer, so [1,2,0] vs
        // [1,2] gives false.
        return newVersions.length > curVersions.length;
    }

    private int[] parseVersion(String versionStr) {

        Log.i("LogUtils", "LoadDex: Manager: getVersion:"+versionStr);
        int startPos = versionStr.indexOf(PluginFiles.PLUGIN_SUFFIX);
        // Only the length of PluginFiles.PLUGIN_PREFIX is used. The version is the text between
        // that many leading characters and the first PluginFiles.PLUGIN_SUFFIX, with no check that
        // the name starts with PluginFiles.PLUGIN_PREFIX.
        int offset = PluginFiles.PLUGIN_PREFIX.length();
        // At least one character must lie between the prefix length and the first suffix
        // occurrence.
        if (startPos < 0 || offset >= startPos) {
            return null;
        }
        String version = versionStr.substring(offset, startPos);
        // The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "1.2." yields [1,2], while "1..2" contains an empty part and returns null.
        String sp[] = version.split("\\.");
        int intVersion[] = new int[sp.length];
        for (int i = 0; i < sp.length; i++) {
            try {
                intVersion[i] = Integer.parseInt(sp[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return intVersion;
    }

    // Read channel name from META-INF folder

    /**
     * 设置渠道 ID和分销ID
     */
    private void readChannelFromMetaInf() {
        String channel_id = null;
        String distributor_id = null;
        // Opens the installed APK as a zip and scans the names of all entries. The value is the
        // remainder of an entry name after the '='.
        try (ZipFile apk = new ZipFile(appContext.getApplicationInfo().sourceDir)) {
            for (Enumeration<?> entries = apk.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // If several entries match, the last one in enumeration order wins.
                if (entry.getName().startsWith("META-INF/jinkebatchpack-channel_id=")) {
                    channel_id = entry.getName().substring("META-INF/jinkebatchpack-channel_id=".length());
                }
                if (entry.getName().startsWith("META-INF/jinkebatchpack-distributor_id=")) {
                    distributor_id = entry.getName().substring("META-INF/jinkebatchpack-distributor_id=".length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LogUtils", "readChannelFromMETAINF fail", e);
        }
        // Absent markers or an unreadable APK become "", so putString always receives a non-null value.
        if (TextUtils.isEmpty(channel_id)) {
            channel_id = "";
        }
        if (TextUtils.isEmpty(distributor_id)) {
            distributor_id = "";
        }
        // Both keys are written on every run, so a marker that is no longer present replaces an
        // earlier value with "".
        PluginPrefs.putString(appContext, "jinkebatchpack-channel_id", channel_id);
        PluginPrefs.putString(appContext, "jinkebatchpack-distributor_id", distributor_id);
    }

    private class LoadHandler extends Handler {
        LoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * On message 1, an exception thrown by LoadClass.getObject turns success into onLoadFail.
         * Listener exceptions are already absorbed by the wrapper.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        LoadClass.getObject(appContext);
                        listener.onLoadSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("LogUtils", "init tracksdk fail, cause:" + e);
                        listener.onLoadFail();
                    }
                    break;
                case 2:
                    listener.onLoadFail();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
