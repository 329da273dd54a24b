/*
 * Callbacks for the outcome of a screen capture; each receives a path.
 */
package com.braletor.contract;

public interface CaptureScreenListener {
    void onGetCaptureScreenSucceed(String path);

    void onGetCaptureScreenFail(String path);
}
