/*
 * A process-wide singleton that asks a server whether the running app must update and, if so,
 * opens an update screen and relays download events. init stores the activity, base URL and
 * parameters and creates the downloader once. requestUpdate then sends a POST from a new thread.
 * The shared HTTP callback parses the reply, and handleUpdateInfo decides from the time window and
 * version ranges. showUpdateUI then posts to the main looper to start the activity. DownloadApp
 * reports back through this object, which fans each event out to the registered listeners.
 */
package com.bradedex.updateapplib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.bradedex.updateapplib.activity.UpdateActivity;
import com.bradedex.updateapplib.domain.ApiResult;
import com.bradedex.updateapplib.domain.UpdateInfo;
import com.bradedex.updateapplib.domain.UpdateParams;
import com.bradedex.updateapplib.download.DownloadApp;
import com.bradedex.updateapplib.download.IDownloadListener;
import com.bradedex.updateapplib.http.HttpCallback;
import com.bradedex.updateapplib.http.HttpHelper;
import com.bradedex.updateapplib.util.AppUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 版本更新
 */
public class VersionUpdate implements IDownloadListener {
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static VersionUpdate sVersionUpdate = null;
    private Activity mActivity;
    private UpdateCallback mCallback;
    private UICallback mUICallback;
    private String mBaseUrl;

    private String mUpdateUrl;
    /**
     * Stops overlapping checks: set before the worker thread starts, cleared on the success path
     * (in finally), on failure and by release.
     */
    private boolean isRequesting;

    private UpdateParams mUpdateParams;
    private DownloadApp mDownloadApp;

    /**
     * Bound to the main looper, so showUpdateUI can start the activity on the main thread
     * whichever thread delivers the HTTP result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by every request. A null or unsuccessful ApiResult counts as "no update" and empties
     * the download directory, while a parse or handling exception is passed to requestFail
     * instead.
     */
    private final HttpCallback mHttpCallback = new HttpCallback() {
        @Override
        public void onSuccess(String content) {
            try {
                AppUtil.showLog(content);
                ApiResult<UpdateInfo> apiResult = GsonUtils.fromJson(
                        content, new TypeToken<ApiResult<UpdateInfo>>() {
                        }.getType());
                AppUtil.showLog(apiResult);
                if (apiResult != null && apiResult.isSuccess()) {
                    //处理版本更新
                    handleUpdateInfo(apiResult.getData());
                } else {
                    if (mCallback != null) {
                        mCallback.setNeedUpdate(false);
                    }
                    //清空下载目录
                    FileUtils.deleteAllInDir(AppUtil.DOWNLOAD_DIR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.requestFail(e);
                }
            } finally {
                // Runs even when handleUpdateInfo or a callback throws, so a failed check never
                // blocks later calls to requestUpdate.
                isRequesting = false;
            }
        }

        @Override
        public void onFail(Throwable t) {
            // Clears the flag before notifying, so the failure callback may call requestUpdate
            // again straight away.
            AppUtil.showLog(t.getMessage());
            isRequesting = false;
            if (mCallback != null) {
                mCallback.requestFail(t);
            }
        }
    };

    private VersionUpdate() {
    }

    public static VersionUpdate getInstance() {
        if (null == sVersionUpdate) {
            synchronized (VersionUpdate.class) {
                if (null == sVersionUpdate) {
                    sVersionUpdate = new VersionUpdate();
                }
            }
        }
        return sVersionUpdate;
    }

    /**
     * Copy-on-write lets listeners register or unregister while a dispatch loop is running,
     * because each loop walks a snapshot.
     */
    private List<IDownloadListener> mDownloadListeners = new CopyOnWriteArrayList<>();

    /**
     * 初始化
     *
     * @param baseUrl    接口域名
     * @param updateParams 参数
     */
    public void init(Activity activity, String baseUrl, UpdateParams updateParams) {
        // A later init replaces the activity, URL and parameters, but the downloader is created
        // only once, so a download already running keeps going.
        mActivity = activity;
        mBaseUrl = baseUrl;
        mUpdateParams = updateParams;
        if (mDownloadApp == null) {
            mDownloadApp = new DownloadApp(this);
        }
    }

    public void registerDownloadListener(IDownloadListener listener) {
        // Duplicates, judged by equals, are ignored, so each listener gets each event once.
        if (listener != null && !mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void unregisterDownloadListener(IDownloadListener listener) {
        if (listener != null) {
            mDownloadListeners.remove(listener);
        }
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.mCallback = callback;
    }

    public void setUICallback(UICallback UICallback) {
        this.mUICallback = UICallback;
    }

    /**
     * 释放资源，不能再使用
     */
    public void release() {
        // Drops a queued UpdateActivity launch so it cannot fire after release. The downloader and
        // callbacks are nulled, so download calls do nothing until init runs again.
        mHandler.removeCallbacksAndMessages(null);
        HttpHelper.disconnect(mUpdateUrl);
        if (mDownloadApp != null) {
            mDownloadApp.stopDownload();
        }
        mDownloadApp = null;
        isRequesting = false;
        mActivity = null;
        mCallback = null;
        mUICallback = null;
    }

    /**
     * 请求更新信息
     */
    public void requestUpdate() {
        requestUpdate(mUpdateParams);
    }

    /**
     * 请求更新信息
     *
     * @param updateParams 更新参数
     */
    private void requestUpdate(UpdateParams updateParams) {
        // With no callback set, a null parameter object ends the call silently.
        if (updateParams == null) {
            if (mCallback != null) {
                mCallback.requestFail(new IllegalArgumentException("更新参数不能为空"));
            }
        } else if (isRequesting) {
            AppUtil.showLog("已经在请求了，无需再请求");
        } else {
            isRequesting = true;
            // The URL is built on the worker thread and kept in mUpdateUrl so release can
            // disconnect it. For example, base B, appId 7 and platformId 3 give
            // B/v2/commonServer/app-config/get-game-mandatory-update-config/7/3.
            new Thread(() -> {
                mUpdateUrl = mBaseUrl + "/v2/commonServer/app-config/get-game-mandatory-update-config/" +
                        updateParams.getAppId() + "/" + updateParams.getPlatformId();
                AppUtil.showLog("正在请求版本更新..." + mUpdateUrl);
                HttpHelper.doPostJson(mUpdateUrl, "", mHttpCallback);
            }).start();
        }
    }

    /**
     * 处理更新信息
     */
    private void handleUpdateInfo(UpdateInfo data) {
        // Null data reports a failure and never calls setNeedUpdate or clears the download
        // directory.
        if (data == null) {
            if (mCallback != null) {
                mCallback.requestFail(new IllegalArgumentException("更新内容不能为空"));
            }
        } else {
            boolean isNeedUpdate = false;
            //判断是否在有效期内
            Long startTime = data.getStartTime();
            Long endTime = data.getEndTime();
            if (startTime != null && endTime != null) {
                long now = System.currentTimeMillis();
                // Start and end are in seconds and are scaled to milliseconds, with both ends
                // inclusive: startTime 1000 and endTime 2000 accept now from 1,000,000 to
                // 2,000,000 ms. If either bound is null, no update is needed.
                if (now >= startTime * 1000 && now <= endTime * 1000) {
                    List<UpdateInfo.VersionCodeInfo> versionCodes = data.getVersionCodes();
                    if (versionCodes != null && versionCodes.size() > 0) {
                        String appVersionName = AppUtils.getAppVersionName();
                        boolean isFind = false;
                        //当前版本严格处于某个区间内时需要更新
                        for (UpdateInfo.VersionCodeInfo c : versionCodes) {
                            // The installed version name is compared against each range's two
                            // bounds in turn.
                            int compareStart = AppUtil.compareVersion(appVersionName, c.getStartVersion());
                            int compareEnd = AppUtil.compareVersion(appVersionName, c.getEndVersion());
                            // A range matches only when compareVersion returns exactly 1 against
                            // the start and exactly -1 against the end. Any other result skips
                            // that range, and the first match ends the loop.
                            if (compareStart == 1 && compareEnd == -1) {
                                isFind = true;
                                break;
                            }
                        }
                        if (isFind) {
                            isNeedUpdate = true;
                        }
                    }
                }
            }
            // The callback hears the decision before any UI starts or files are deleted.
            if (mCallback != null) {
                mCallback.setNeedUpdate(isNeedUpdate);
            }
            if (isNeedUpdate) {
                //显示更新界面
                showUpdateUI(data);
            } else {
                // When no update applies, leftover downloaded files are removed.
                FileUtils.deleteAllInDir(AppUtil.DOWNLOAD_DIR);
            }
        }
    }

    /**
     * 显示更新界面
     */
    private void showUpdateUI(UpdateInfo updateInfo) {
        // mActivity is null after release or before init, so the update screen is reported as a
        // failure rather than started.
        if (mActivity == null) {
            if (mCallback != null) {
                mCallback.requestFail(new IllegalArgumentException("activity参数不能为空"));
            }
        } else if (updateInfo == null) {
            if (mCallback != null) {
                mCallback.requestFail(new IllegalArgumentException("更新信息不能为空"));
            }
        } else {
            mHandler.post(() -> UpdateActivity.actionStart(mActivity, updateInfo));
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        if (mDownloadApp != null) {
            mDownloadApp.stopDownload();
        }
    }

    /**
     * 继续下载
     */
    public void continueDownload() {
        if (mDownloadApp != null) {
            mDownloadApp.continueDownload();
        }
    }

    /**
     * 下载apk
     *
     * @param downloadUrl 下载地址
     */
    public void downloadApk(String downloadUrl) {
        if (mDownloadApp != null) {
            mDownloadApp.download(downloadUrl);
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // The UI listener is told before the download stops.
        if (this.mUICallback != null) {
            this.mUICallback.onCancel();
        }
        stopDownload();
    }

    @Override
    public void downloadFail(Throwable t) {
        // Each event goes to every registered listener in order of registration, and null entries
        // are skipped; the three methods below work the same way.
        for (IDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.downloadFail(t);
            }
        }
    }

    @Override
    public void startDownload(long downloadSize, long contentLen) {
        for (IDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.startDownload(downloadSize, contentLen);
            }
        }
    }

    @Override
    public void downloadProgress(long fraction) {
        for (IDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.downloadProgress(fraction);
            }
        }
    }

    @Override
    public void downloadFinish(File file) {
        for (IDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.downloadFinish(file);
            }
        }
    }

    /**
     * 应用版本升级回调
     */
    public interface UpdateCallback {
        /**
         * Called once per completed check that got data, or with false when the server result is
         * missing or unsuccessful.
         */
        void setNeedUpdate(boolean needUpdate);

        void requestFail(Throwable t);
    }

    /**
     * Told when cancelDownload runs, before the download is stopped.
     */
    public interface UICallback {
        void onCancel();
    }

}
