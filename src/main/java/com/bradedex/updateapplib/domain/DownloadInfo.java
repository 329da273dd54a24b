/*
 * Holds one download thread's share of a multi-thread download: its id, the inclusive byte range
 * it fetches, the source URL and the temp file it writes into. DownloadApp builds one per thread
 * when it splits a file.
 */
package com.bradedex.updateapplib.domain;

/**
 * @描述: 下载时的基本信息
 */
public class DownloadInfo {
    /**
     * Ranges from 0 to the thread count minus one. DownloadApp also uses it as the key in its
     * thread map and to look up resumed progress.
     */
    private int mThreadId; // 该下载线程的id
    private int mStartIndex;// 该下载线程开始下载的位置
    /**
     * Inclusive: with a 1000-byte chunk, thread 0 covers 0 to 999. The int indices bound offsets
     * to Integer.MAX_VALUE.
     */
    private int mEndIndex;  // 结束的位置
    private String mDownloadUrl;// 下载链接
    private String mFilePath;   // 文件保存路径

    public DownloadInfo(int threadId, int startIndex, int endIndex, String downloadUrl, String filePath) {
        mThreadId = threadId;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
        mDownloadUrl = downloadUrl;
        mFilePath = filePath;
    }

    public int getThreadId() {
        return mThreadId;
    }

    public void setThreadId(int threadId) {
        mThreadId = threadId;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public void setEndIndex(int endIndex) {
        mEndIndex = endIndex;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "mThreadId=" + mThreadId +
                ", mStartIndex=" + mStartIndex +
                ", mEndIndex=" + mEndIndex +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                '}';
    }
}
