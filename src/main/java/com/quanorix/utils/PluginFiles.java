package com.quanorix.utils;

/**
 * Names used by PluginLoader for the plugin file and where it is kept.
 */
public class PluginFiles {

    /** Key in the plugin preferences that holds the file name of the current plugin. */
    public static final String CUR_PLUGIN_KEY = "cur_plugin_name";
    /** Folder under the app's files/ that holds the plugin. */
    public static final String PLUGIN_DIR = "quanorix_plugin";
    /** File-name prefix before the version. */
    public static final String PLUGIN_PREFIX = "quanorix_plugin_";
    /** Text after the version. */
    public static final String PLUGIN_SUFFIX = ".jar";
    /** The plugin this APK ships in its assets: PLUGIN_PREFIX + version + PLUGIN_SUFFIX. */
    public static final String ASSET_PLUGIN = PLUGIN_PREFIX + "1.0.0" + PLUGIN_SUFFIX;
}
