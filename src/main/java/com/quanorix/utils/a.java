package com.quanorix.utils;

/**
 * Names used by PluginLoader for the plugin file and where it is kept.
 */
public class a {

    /** Key in the plugin preferences that holds the file name of the current plugin. */
    public static final String t = "cur_plugin_name";
    /** Folder under the app's files/ that holds the plugin. */
    public static final String v = "quanorix_plugin";
    /** File-name prefix before the version. */
    public static final String w = "quanorix_plugin_";
    /** Text after the version. */
    public static final String x = ".jar";
    /** The plugin this APK ships in its assets: w + version + x. */
    public static final String y = w + "1.0.0" + x;
}
