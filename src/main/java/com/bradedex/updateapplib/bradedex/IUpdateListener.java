package com.bradedex.updateapplib.bradedex;

/**
 * Answers of VersionUpdateHelper.versionUpdate(Activity, IUpdateListener), the same as the
 * messages 1011/1012/1013 of the Handler.Callback form. 1011 and 1012 come off the main thread,
 * 1013 on it.
 */
public interface IUpdateListener {
    /** 1011: the check is done; when needUpdate is true the update screen opens. */
    void onCheckResult(boolean needUpdate);

    /** 1012: the request failed (server down, not 200, unreadable answer). */
    void onCheckFail();

    /** 1013: the update screen was cancelled. */
    void onCancel();
}
