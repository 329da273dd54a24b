/*
 * Downloads a file over HTTP by splitting it into byte ranges fetched in parallel by
 * DownloadThread instances. A worker thread first reads the Content-Length. It then skips the
 * download if a finished APK of that size exists and checks free space. After that it creates one
 * thread per range, seeded with each thread's saved progress. Threads report increments through
 * mDownloadCallback, which sums them, counts finished threads, and renames the temp file once all
 * are done. stopDownload and continueDownload reuse the stored URL and path, so continue only
 * works after a download call.
 */
package com.bradedex.updateapplib.download;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.blankj.utilcode.util.FileUtils;
import com.bradedex.updateapplib.domain.DownloadInfo;
import com.bradedex.updateapplib.http.HttpHelper;
import com.bradedex.updateapplib.util.AppUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述: 下载App
 */
public class DownloadApp {
    /**
     * Used by the one-argument constructor. The other constructor clamps any count into the range
     * 1 to 10.
     */
    private static final int THREAD_COUNT = 5; // 默认下载的线程数,最大为10个线程
    /**
     * Threads write into the save path plus this suffix. The file gets its final name only after
     * every thread has finished.
     */
    private static final String FILE_SUFFIX = ".temp";
    private final int mDownloadThreadCount; // 下载的线程数
    private IDownloadListener mDownloadListener;// 下载监听器
    /**
     * Keyed by thread id. It is cleared before each new split, on stop and on completion, so stale
     * threads are never restarted.
     */
    private final Map<Integer, DownloadThread> mThreadMap = new HashMap<>(); // 下载线程的管理Map
    private String mDownloadUrl;// 下载链接
    private String mSaveFilePath; // 文件保存的地址
    private String mTempSaveFilePath; // 临时文件保存的地址
    /**
     * Taken from Content-Length and reused at completion to report a final progress equal to the
     * full size.
     */
    private long mFileLength;
    /**
     * Guards against overlapping downloads. It is cleared on failure, stop, completion, and when
     * an existing file is reused.
     */
    private boolean isDownloading;//是否正在下载中,判断是否正在下载中
    /**
     * Starts at the sum of the resumed chunks, and each thread's increments are then added on top.
     */
    private long mTotalProgress = 0; // 需要更新的总进度条
    private int mFinishThreadCount = 0; // 完成下载的线程个数

    public DownloadApp(int downloadThreadCount, IDownloadListener downloadListener) {
        // For example, 0 or -3 becomes 1 and 15 becomes 10.
        if (downloadThreadCount <= 0) {
            downloadThreadCount = 1;
        } else if (downloadThreadCount > 10) {
            downloadThreadCount = 10;
        }
        mDownloadThreadCount = downloadThreadCount;
        mDownloadListener = downloadListener;
    }

    public DownloadApp(IDownloadListener downloadListener) {
        this(THREAD_COUNT, downloadListener);
    }

    /**
     * 实现文件下载线程的回调
     */
    private final DownloadThread.DownloadCallback mDownloadCallback = new DownloadThread.DownloadCallback() {
        @Override
        public void onDownloadProgress(long progress) {
            // Each callback carries only the new bytes from one thread. The listener receives the
            // running total across all threads.
            mTotalProgress += progress;
            if (mDownloadListener != null) {
                mDownloadListener.downloadProgress(mTotalProgress);
            }
        }

        @Override
        public void onDownloadFail(Throwable throwable) {
            // A failure in any one thread stops every thread before the error is reported.
            stopDownload();
            if (mDownloadListener != null) {
                mDownloadListener.downloadFail(throwable);
            }
        }

        @Override
        public void onDownloadFinish(int threadId) {
            // Only when the count reaches mDownloadThreadCount is the file treated as complete.
            // With 5 threads, the fifth onDownloadFinish triggers the rename.
            mFinishThreadCount++;
            if(mFinishThreadCount>=mDownloadThreadCount){ //下载结束
                mThreadMap.clear();
                mFinishThreadCount = 0;
                isDownloading = false;
                if(mDownloadListener!=null){
                    if(mFileLength>0){
                        mDownloadListener.downloadProgress(mFileLength);
                    }
                    try {//修改文件的名称
                        File tempFile = new File(mTempSaveFilePath);
                        File apkFile = new File(mSaveFilePath);
                        tempFile.renameTo(apkFile);
                        setDownloadFinish(apkFile);
                        AppUtil.showLog("下载完成");
                    } catch (Exception e) {
                        e.printStackTrace();
                        setDownloadFail(e.getMessage());
                    }
                }
                DownloadThread.deleteTempFile();//下载完之后，存储的进度删除掉
            }
        }
    };

    private String getApkFilePath(String downloadUrl) {
        // Falls back to a fixed file name when the URL gives none.
        String apkNameFromUrl = AppUtil.getApkNameFromUrl(downloadUrl);
        if(TextUtils.isEmpty(apkNameFromUrl)){
            apkNameFromUrl = "jk.apk";
        }
        // The directory under DOWNLOAD_DIR depends on the URL through AppUtil.getDirFromUrl and is
        // created if it is missing.
        String path = AppUtil.DOWNLOAD_DIR + "/" + AppUtil.getDirFromUrl(downloadUrl);
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + apkNameFromUrl;
    }

    /**
     * 下载Apk
     *
     * @param downloadUrl
     */
    public void download(String downloadUrl) {
        download(downloadUrl, getApkFilePath(downloadUrl));
    }

    /**
     * 多线程下载文件
     *
     * @param downloadUrl  下载的链接
     * @param saveFilePath 保存的地址
     */
    private void download(final String downloadUrl, final String saveFilePath) {
        // A second call during a download is only logged. The running download keeps its original
        // URL and path.
        if (isDownloading) {
            AppUtil.showLog("正在下载中，无需重复调用");
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            setDownloadFail("下载链接不能为空");
            return;
        }
        if (TextUtils.isEmpty(saveFilePath)) {
            setDownloadFail("文件路径不能为空");
            return;
        }
        // Saved so continueDownload can restart the same URL into the same file.
        mDownloadUrl = downloadUrl;
        mSaveFilePath = saveFilePath;
        mTempSaveFilePath = saveFilePath + FILE_SUFFIX;
        // Set before the worker starts, so a call arriving while the connection is still opening
        // is already rejected.
        isDownloading = true;
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    int contentLength = connection.getContentLength();// 获取内容长度
                    mFileLength = contentLength;
                    // getContentLength gives -1 when the header is absent. A zero or unknown size
                    // fails here, because the split needs the length.
                    if (contentLength <= 0) {
                        setDownloadFail("无法获取文件大小，下载失败");
                        return;
                    }

                    File file = new File(saveFilePath);
                    String suffix = saveFilePath.substring(saveFilePath.length()-4);
                    // 如果文件存在，并且文件本地大小和网络大小相等，说明文件已经下载完成了
                    if (file.exists() && file.length() == contentLength && ".apk".equals(suffix)) {
                        AppUtil.showLog("文件已存在，进行安装");
                        setDownloadFinish(file);// 已经下完成了
                        isDownloading = false;
                        return;
                    }
                    mThreadMap.clear();
                    Application app = AppUtil.getApp();
                    long sdAvailableSize = FileUtils.getFsAvailableSize(AppUtil.DOWNLOAD_DIR);
                    // Requires the file size plus a 10 MB margin. A 30 MB APK needs at least 40 MB
                    // free in DOWNLOAD_DIR.
                    if(sdAvailableSize<contentLength+1024*1024*10){
                        setDownloadFail("手机空间不足，当前需要" + Formatter.formatFileSize(app, contentLength) + "进行更新");
                        return;
                    }
                    /**
                     * 拆分线程来分段下载,最后一个线程下载剩余的全部内容
                     */
                    int childSize = contentLength / mDownloadThreadCount;
                    long progressAll = 0;
                    // With 1000003 bytes and 5 threads, childSize is 200000. Thread 0 gets 0 to
                    // 199999, and thread 4 gets 800000 to 1000002, so it takes the 3 leftover
                    // bytes.
                    for (int i = 0; i < mDownloadThreadCount; i++) {
                        int threadId = i;
                        int startIndex = threadId * childSize;
                        int endIndex = (threadId + 1) * childSize - 1;
                        if (threadId == mDownloadThreadCount - 1) {
                            endIndex = contentLength - 1;
                        }
                        DownloadInfo downloadInfo = new DownloadInfo(threadId, startIndex, endIndex, downloadUrl, mTempSaveFilePath);
                        DownloadThread downloadThread = new DownloadThread(downloadInfo, mDownloadCallback);
                        mThreadMap.put(threadId, downloadThread);
                        // 支持断点续传
                        int lastDownloadProgress = downloadThread.getLastDownloadProgress(threadId);
                        // Saved progress from an earlier stopped run is summed, so the bar resumes
                        // from where it was instead of from zero.
                        progressAll+=lastDownloadProgress;
                    }
                    mTotalProgress = progressAll;
                    AppUtil.showLog("开始下载");
                    if (mDownloadListener != null) {
                        // Reported before any thread starts, so the listener gets the starting
                        // totals ahead of the first progress increment.
                        mDownloadListener.startDownload(progressAll, contentLength);
                    }
                    // Threads are started only after the map is fully built, so a fast failure or
                    // stop sees every thread.
                    for(Map.Entry<Integer,DownloadThread> entry: mThreadMap.entrySet()){
                        if(entry!=null){
                            DownloadThread downloadThread = entry.getValue();
                            if(downloadThread!=null){
                                downloadThread.start();
                            }
                        }
                    }
                } else {
                    setDownloadFail("下载失败--" + responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setDownloadFail(e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        thread.start();
    }

    /**
     * 停止下载,停止掉线程
     */
    public void stopDownload() {
        if(mThreadMap.size()>0){
            AppUtil.showLog("停止下载");
        }
        HttpHelper.disconnect(mDownloadUrl);
        // Clearing the flag lets continueDownload call download again without being rejected as a
        // duplicate.
        isDownloading = false;
        for(Map.Entry<Integer,DownloadThread> entry: mThreadMap.entrySet()){
            DownloadThread downloadThread = entry.getValue();
            if(downloadThread!=null){
                downloadThread.stopDownload();
            }
        }
        // The map and finished count are reset so the next download builds fresh threads and
        // counts completions from zero.
        mThreadMap.clear();
        mFinishThreadCount = 0;
    }

    /**
     * 继续下载
     */
    public void continueDownload() {
        AppUtil.showLog("继续下载");
        // Before any download has been requested, the stored URL is null, so this reports the
        // empty-link failure through setDownloadFail.
        download(mDownloadUrl, mSaveFilePath);
    }

    /**
     * 设置文件下载完成
     *
     * @param file
     */
    private void setDownloadFinish(File file) {
        if (mDownloadListener != null) {
            mDownloadListener.downloadFinish(file);
        }
    }

    /**
     * 下载失败的提示
     *
     * @param msg
     */
    private void setDownloadFail(String msg) {
        // Every failure message is wrapped in an IllegalArgumentException. A null message, for
        // example from an exception's getMessage(), reaches the listener as an exception without a
        // message.
        isDownloading = false;
        if (mDownloadListener != null) {
            mDownloadListener.downloadFail(new IllegalArgumentException(msg));
        }
    }


}
