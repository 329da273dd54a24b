/*
 * Callback contract for one APK download. Events arrive on download threads, so an implementation
 * has to post to the main thread before it touches views.
 */
package com.bradedex.updateapplib.download;

import java.io.File;

/**
 * Events of an APK download. They come from the download threads, not the main thread.
 */
public interface IDownloadListener {
    void downloadFail(Throwable t);

    /** downloadSize: bytes already stored from an earlier run; contentLen: the whole file. */
    void startDownload(long downloadSize, long contentLen);

    /** progress: bytes of the file downloaded so far. */
    void downloadProgress(long progress);

    /** file: the complete APK. */
    void downloadFinish(File file);
}
