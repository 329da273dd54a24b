/*
 * Callbacks for a plugin load that succeeded or failed; neither carries any data.
 */
package com.quanorix;

/**
 * The result of PluginLoader.start, given on the main thread.
 */
public interface LoaderListener {

    void onLoadSuccess();

    void onLoadFail();
}
