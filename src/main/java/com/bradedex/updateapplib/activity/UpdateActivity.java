/*
 * Shows a full-screen update dialog for the UpdateInfo passed in its intent and drives the
 * download through the VersionUpdate singleton. setData maps the info's link and status to one of
 * four Type states, and showStatus makes the matching view group visible. Button and progress-bar
 * actions go through the same network checks before starting, pausing, continuing or installing.
 * The activity registers as the download listener in onCreate and unregisters in onDestroy. The
 * listener callbacks post their view changes to mHandler, so views are only touched on the main
 * thread.
 */
package com.bradedex.updateapplib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradedex.updateapplib.R;
import com.bradedex.updateapplib.VersionUpdate;
import com.bradedex.updateapplib.domain.UpdateInfo;
import com.bradedex.updateapplib.download.IDownloadListener;
import com.bradedex.updateapplib.view.DownloadProgressBar;

import java.io.File;

/**
 * @描述: 更新App的Activity
 */
public class UpdateActivity extends FragmentActivity implements View.OnClickListener, IDownloadListener {
    private TextView               tv_update_title;  // 更新标题
    private TextView               tv_update_content;// 更新内容
    private View                   layout_cancel_update; // 可以取消更新的布局
    private View                   layout_no_link;   // 更新链接不存在的布局
    private DownloadProgressBar    download_progressbar; // 更新进度条
    private static final String    UPDATE_INFO         = "updateInfo";
    private UpdateInfo             mUpdateInfo;        // 升级信息
    /**
     * The same value serves as the request code and as the result code that onActivityResult
     * accepts as consent to use mobile data.
     */
    private static final int       NO_WIFI_REQUEST_CODE= 10;
    /**
     * Starts false and is set only in onActivityResult. Once set, it stays true for this activity
     * instance, so later starts and resumes skip the no-Wi-Fi tip.
     */
    private boolean                isCanDownloadByMobile;//允许在移动网络中下载
    /**
     * Assigned in downloadFinish before the main-thread post, so install() sees the file even
     * before the UI switches to INSTALL.
     */
    private File                   mApkFile;           // apk的路径
    /**
     * Bound to the main looper so download callbacks can update views. onDestroy clears its queue
     * so no posted update runs after destruction.
     */
    private final Handler          mHandler            = new Handler(Looper.getMainLooper());
    /**
     * Mirrors the last state passed to showStatus. downloadFail uses it to decide whether the
     * progress bar is on screen.
     */
    private Type                   mType               = Type.NORMAL;// 当前的类型

    /**
     * 进度条的监听器
     */
    private final DownloadProgressBar.OnBarListener mOnBarListener = new DownloadProgressBar.OnBarListener() {
        @Override
        public void pause() {
            VersionUpdate.getInstance().stopDownload();
        }

        @Override
        public void continues() {
            // Applies the same connectivity and Wi-Fi checks as updateApp. When the tip screen is
            // shown, resuming happens later through onActivityResult and updateApp.
            if(!NetworkUtils.isConnected()){
                ToastUtils.showShort("请检查网络设置");
                return;
            }
            if (!isCanDownloadByMobile && !NetworkUtils.isWifiConnected()) {
                NoWifiTipActivity.actionStart(UpdateActivity.this, NO_WIFI_REQUEST_CODE);
            } else {
                // The bar is put back to PAUSE before resuming. downloadFail looks for exactly
                // that status to switch the bar to CONTINUE after an error.
                download_progressbar.updateStatus(DownloadProgressBar.Status.PAUSE);
                VersionUpdate.getInstance().continueDownload();
            }
        }

        @Override
        public void install() {
            // If the APK is gone, for example deleted after finishing, the bar is reset and the
            // whole download starts again through updateApp.
            if (mApkFile != null && mApkFile.exists()) {
                AppUtils.installApp(mApkFile);
            } else {
                ToastUtils.showShort("文件不存在，重新下载");
                download_progressbar.updateStatus(DownloadProgressBar.Status.PAUSE);
                updateApp();
            }
        }
    };

    private enum Type {
        NO_LINK, NORMAL, DOWNLOAD, INSTALL
    }

    /**
     * 启动UpdateActivity
     *
     * @param context
     * @param updateInfo
     */
    public static void actionStart(Context context, UpdateInfo updateInfo) {
        // The UpdateInfo travels as a Serializable extra under UPDATE_INFO and is read back with
        // getSerializableExtra in onCreate.
        Intent starter = new Intent(context, UpdateActivity.class);
        starter.putExtra(UPDATE_INFO, updateInfo);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_update);
        // Called after setContentView so the dialog-styled window is stretched to the full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        tv_update_title = findViewById(R.id.tv_update_title);
        tv_update_content = findViewById(R.id.tv_update_content);

        ImageView iv_update_cancel = findViewById(R.id.iv_update_cancel); // 取消
        ImageView iv_update_update = findViewById(R.id.iv_update_update); // 更新
        ImageView iv_update_ok = findViewById(R.id.iv_update_ok); // 确定
        layout_cancel_update = findViewById(R.id.layout_cancel_update);
        layout_no_link = findViewById(R.id.layout_no_link);
        download_progressbar = findViewById(R.id.download_progressbar);
        iv_update_cancel.setOnClickListener(this);
        iv_update_update.setOnClickListener(this);
        iv_update_ok.setOnClickListener(this);
        // Registration here is paired with unregisterDownloadListener in onDestroy. Without that
        // pairing, the singleton would keep calling into a finished activity.
        VersionUpdate.getInstance().registerDownloadListener(this);    //注册下载的监听器
        download_progressbar.setOnBarListener(mOnBarListener);
        // If the extra is missing this is null, setData does nothing, and the layout keeps its
        // inflated state.
        UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra(UPDATE_INFO);
        setData(updateInfo);// 设置传入的数据
    }


    private void setData(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            mUpdateInfo = updateInfo;
            String title = updateInfo.getTitle();
            String description = updateInfo.getDescription();
            String url = updateInfo.getUrl();
            UpdateInfo.Status status = updateInfo.getStatus();
            if (!TextUtils.isEmpty(title)) {
                tv_update_title.setText(title);
            }
            if (!TextUtils.isEmpty(description)) {
                tv_update_content.setText(description);
            }
            // An empty or null URL always gives NO_LINK, whatever the status says.
            if (TextUtils.isEmpty(url)) {
                showStatus(Type.NO_LINK);
            } else {
                // UNLOAD and LOAD_FAIL map to NORMAL, LOADING and PAUSE to DOWNLOAD, and
                // LOAD_SUCCESS to INSTALL. A null status leaves the views as inflated, with mType
                // still NORMAL.
                if (status != null) {
                    Type type = null;
                    switch (status) {
                        case UNLOAD:
                        case LOAD_FAIL:
                            type = Type.NORMAL;
                            break;
                        case LOADING:
                        case PAUSE:
                            type = Type.DOWNLOAD;
                            break;
                        case LOAD_SUCCESS:
                            type = Type.INSTALL;
                            break;
                    }
                    showStatus(type);
                }
            }
        }
    }

    /**
     * Back is ignored, so the dialog can only be left through the cancel or ok buttons, which call
     * exit.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键
    }

    /**
     * 设置显示的状态
     *
     * @param type
     */
    private void showStatus(Type type) {
        // Exactly one group is visible per state. DOWNLOAD and INSTALL share the progress bar and
        // differ only in the bar's own status. INVISIBLE keeps the hidden views' space in the
        // layout.
        mType = type;
        if (layout_cancel_update != null) {
            layout_cancel_update.setVisibility(type == Type.NORMAL ? View.VISIBLE : View.INVISIBLE);
        }
        if (layout_no_link != null) {
            layout_no_link.setVisibility(type == Type.NO_LINK ? View.VISIBLE : View.INVISIBLE);
        }
        if (download_progressbar != null) {
            download_progressbar.setVisibility(type == Type.DOWNLOAD || type == Type.INSTALL ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 退出,取消下载更新
     */
    private void exit() {
        finish();
        VersionUpdate.getInstance().cancelDownload();
    }

    /**
     * 更新App
     */
    private void updateApp() {
        // The checks run in order: any connection, then Wi-Fi or mobile consent. After that an APK
        // link is downloaded in-app, and any other link is opened in a viewer such as the browser.
        if(!NetworkUtils.isConnected()){
            ToastUtils.showShort("请检查网络设置");
            return;
        }
        if (!isCanDownloadByMobile && !NetworkUtils.isWifiConnected()) {
            NoWifiTipActivity.actionStart(UpdateActivity.this, NO_WIFI_REQUEST_CODE);
            return;
        }
        if (mUpdateInfo != null) {
            boolean apkLink = mUpdateInfo.isApkLink();
            String url = mUpdateInfo.getUrl();
            if (apkLink) {
                VersionUpdate.getInstance().downloadApk(url);
            } else {//直接跳转浏览器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal NO_WIFI_REQUEST_CODE. Any other result, such as the user backing
        // out of the tip, leaves the download unstarted.
        if (requestCode == NO_WIFI_REQUEST_CODE && resultCode == NO_WIFI_REQUEST_CODE) {
            isCanDownloadByMobile = true;
            // The bar is set to PAUSE first, the same as in continues, so a later failure can flip
            // it to CONTINUE.
            download_progressbar.updateStatus(DownloadProgressBar.Status.PAUSE);
            updateApp();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_update_cancel) {// 取消
            exit();
        } else if (id == R.id.iv_update_update) {// 更新
            updateApp();
        } else if (id == R.id.iv_update_ok) { // 确定
            exit();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        VersionUpdate.getInstance().unregisterDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void downloadFail(final Throwable throwable) {
        // A throwable with an empty or null message shows no toast. This happens when DownloadApp
        // wraps an exception whose getMessage() was null.
        mHandler.post(() -> {
            String message = throwable.getMessage();
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShort(message);
            }
            // The bar is only touched while it is visible. PAUSE becomes CONTINUE so the user can
            // tap to resume.
            if (mType == Type.DOWNLOAD || mType == Type.INSTALL) {
                DownloadProgressBar.Status status = download_progressbar.getStatus();
                if (status == DownloadProgressBar.Status.PAUSE) {
                    download_progressbar.updateStatus(DownloadProgressBar.Status.CONTINUE);
                }
            }
        });
    }

    @Override
    public void startDownload(final long progress, final long max) {
        // progress holds the bytes already saved by resumed chunks. For example, 300000 of a
        // 1000000 file starts the bar at 30 percent.
        mHandler.post(() -> {
            showStatus(Type.DOWNLOAD);
            download_progressbar.setProgress(progress);
            download_progressbar.setTotalProgress(max);
        });
    }

    /**
     * 累计的进度变化，用于控制进度条的刷新频率
     */
    private long mTempProgress = 0, mLastProgress = 0;

    @Override
    public void downloadProgress(final long progress) {
        // progress is the cumulative total, so the difference from mLastProgress is the new bytes.
        // With 512000 as the threshold, going from 1000000 to 1300000 adds 300000 and posts
        // nothing. Going to 1600000 brings the sum to 600000, which posts an update and resets the
        // sum.
        mTempProgress += progress - mLastProgress;
        if (mTempProgress > 500 * 1024) {
            mTempProgress = 0;
            mHandler.post(() -> {
                showStatus(Type.DOWNLOAD);
                download_progressbar.setProgress(progress);
            });
        }
        mLastProgress = progress;
    }

    @Override
    public void downloadFinish(final File file) {
        mApkFile = file;
        mHandler.post(() -> {
            showStatus(Type.INSTALL);
            // The real file length is used as both progress and total, so the bar shows full even
            // when Content-Length and the file size differ.
            download_progressbar.setProgress(file.length());
            download_progressbar.setTotalProgress(file.length());
            download_progressbar.updateStatus(DownloadProgressBar.Status.INSTALL);
            // The throttle counters are reset so the next download's first delta is measured from
            // zero.
            mTempProgress = 0;
            mLastProgress = 0;
        });
    }

}
