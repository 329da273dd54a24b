/*
 * Downloads one byte range per thread. run reads the stored progress for its thread id, resumes at
 * startIndex plus that count with a Range request, writes each 8 KB chunk at the matching offset
 * through its own RandomAccessFile, and saves the new count after every write. Progress, failure
 * and finish go to the shared callback under its lock, and each is dropped once stopDownload has
 * set the flag. All ranges keep their counts in one preferences file, keyed by temp file path and
 * thread id, which deleteTempFile clears as a whole.
 */
package com.bradedex.updateapplib.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.CloseUtils;
import com.bradedex.updateapplib.domain.DownloadInfo;
import com.bradedex.updateapplib.util.AppUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one byte range of the file (DownloadInfo start..end, Range header) into the temp file
 * at the same offset. The bytes it has written are stored after each chunk, so that a new thread
 * for the same range resumes after them.
 */
public class DownloadThread extends Thread {
    /** Preferences holding each range's stored progress, keyed by temp file and thread id. */
    private static final String PROGRESS_PREFS = "update_download_progress";
    private final DownloadInfo mDownloadInfo;
    private final DownloadCallback mCallback;
    /**
     * volatile so the read loop and the callback checks on this thread see a stop set from another
     * thread.
     */
    private volatile boolean isStop;
    /**
     * volatile so stopDownload, called from another thread, sees the connection this thread
     * opened.
     */
    private volatile HttpURLConnection mConnection;

    public DownloadThread(DownloadInfo downloadInfo, DownloadCallback callback) {
        mDownloadInfo = downloadInfo;
        mCallback = callback;
    }

    private static SharedPreferences getPrefs() {
        return AppUtil.getApp().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * For example, path P and thread 2 give the key P#2, so two downloads to different temp files
     * never share a count.
     */
    private String getKey(int threadId) {
        return mDownloadInfo.getFilePath() + "#" + threadId;
    }

    /**
     * Bytes of this range already in the temp file (0 if the temp file is gone, e.g. the
     * download directory was emptied).
     */
    public int getLastDownloadProgress(int threadId) {
        if (!new File(mDownloadInfo.getFilePath()).exists()) {
            return 0;
        }
        // Counts are ints, so a single range must stay below 2^31 bytes for its stored progress to
        // be right.
        return getPrefs().getInt(getKey(threadId), 0);
    }

    /**
     * Removes the stored progress of every range (the download is complete).
     */
    public static void deleteTempFile() {
        // clear() removes every key in the file, so the stored progress of every temp file is
        // dropped, not only this thread's.
        getPrefs().edit().clear().apply();
    }

    /**
     * Stops after the chunk being read; what was written stays stored. No callback follows.
     */
    public void stopDownload() {
        // The flag is set before the disconnect, so an exception the disconnect causes in run
        // reaches the catch with isStop already true and produces no onDownloadFail.
        isStop = true;
        // This reads the volatile once, so the null check and the disconnect use the same
        // connection.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void run() {
        int threadId = mDownloadInfo.getThreadId();
        int progress = getLastDownloadProgress(threadId);
        // For example, startIndex 1000 with 300 bytes stored resumes at 1300; the range's end
        // stays the same.
        long start = mDownloadInfo.getStartIndex() + (long) progress;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            // When the stored count already covers the whole range, start is past the end, no
            // request is made, and the range reports finish at once.
            if (start <= mDownloadInfo.getEndIndex()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(mDownloadInfo.getDownloadUrl()).openConnection();
                mConnection = connection;
                // A connect or read that takes longer than 10 s throws, which ends in
                // onDownloadFail.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // An HTTP Range end is inclusive, so bytes=1300-1999 asks for 700 bytes.
                connection.setRequestProperty("Range", "bytes=" + start + "-" + mDownloadInfo.getEndIndex());
                int responseCode = connection.getResponseCode();
                // Only a partial answer holds the asked range; a 200 would be the file from byte 0.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("下载失败--" + responseCode);
                }
                is = connection.getInputStream();
                // Each thread opens its own handle on the shared file in rw mode, which creates
                // the file if it is absent; the ranges don't overlap, so the writes don't collide.
                raf = new RandomAccessFile(mDownloadInfo.getFilePath(), "rw");
                // The seek goes to the resume point, not to startIndex, so new bytes land right
                // after the kept ones.
                raf.seek(start);
                byte[] buffer = new byte[8 * 1024];
                int len;
                // The read comes before the stop check, so a chunk read after a stop is neither
                // written nor counted, and the stored count still matches the file.
                while ((len = is.read(buffer)) != -1 && !isStop) {
                    raf.write(buffer, 0, len);
                    progress += len;
                    // The count is saved only after the chunk is written, so a resume never skips
                    // bytes that were never written.
                    getPrefs().edit().putInt(getKey(threadId), progress).apply();
                    // The callbacks of all threads share the downloader's counters: one at a time.
                    synchronized (mCallback) {
                        if (!isStop) {
                            // The chunk size is passed, not a total, so the receiver adds it to
                            // its own sum.
                            mCallback.onDownloadProgress(len);
                        }
                    }
                }
            }
            // This is also reached when the loop ended because of a stop; the flag check then
            // suppresses the finish.
            synchronized (mCallback) {
                if (!isStop) {
                    mCallback.onDownloadFinish(threadId);
                }
            }
        } catch (Exception e) {
            synchronized (mCallback) {
                if (!isStop) {
                    // Any failure lands here, including the non-206 answer thrown above and
                    // timeouts.
                    mCallback.onDownloadFail(e);
                }
            }
        } finally {
            // CloseUtils.closeIO skips null streams, so this also works when the failure came
            // before they were opened.
            CloseUtils.closeIO(is, raf);
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

    /**
     * Events of one range; called on the download thread.
     */
    public interface DownloadCallback {
        /** progress: the size of the chunk just written. */
        void onDownloadProgress(long progress);

        /**
         * Called at most once per run, and never after a stop.
         */
        void onDownloadFail(Throwable throwable);

        /**
         * The threadId tells the receiver which range ended, since all threads share one callback.
         */
        void onDownloadFinish(int threadId);
    }
}
