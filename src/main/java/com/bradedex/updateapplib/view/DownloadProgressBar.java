/*
 * A compound view that shows download progress as "downloaded/total" sizes, a percentage and a
 * 0–100 bar, plus one of three action icons (pause, continue, install). setProgress and
 * setTotalProgress store byte counts and redraw through updateProgress. updateProgress can also
 * change the shared mStatus field. mStatus decides which icon is visible in updateStatus and which
 * taps onClick forwards to the optional OnBarListener.
 */
package com.bradedex.updateapplib.view;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradedex.updateapplib.R;
import com.bradedex.updateapplib.util.AppUtil;

public class DownloadProgressBar extends FrameLayout implements View.OnClickListener {

    private TextView tv_download_size;
    private TextView tv_download_precent;
    private ProgressBar progressBar;
    private ImageView iv_download_pause;
    private ImageView iv_download_continue;
    private ImageView iv_download_install;


    /**
     * Byte counts that are passed straight to Formatter.formatFileSize; updateProgress clamps
     * negative values to 0.
     */
    private long mProgress = 0;
    private long mTotalProgress = 0;

    /**
     * Starts as PAUSE, so the constructor shows the pause icon first.
     */
    private Status mStatus = Status.PAUSE;


    public DownloadProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public DownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_download_progressbar, this, true);
        tv_download_size = findViewById(R.id.tv_download_size);
        tv_download_precent = findViewById(R.id.tv_download_precent);
        progressBar = findViewById(R.id.progress_bar);
        iv_download_pause = findViewById(R.id.iv_download_pause);
        iv_download_continue = findViewById(R.id.iv_download_continue);
        iv_download_install = findViewById(R.id.iv_download_install);


        //绑定监听事件  暂停  安装 继续
        iv_download_pause.setOnClickListener(this);
        iv_download_continue.setOnClickListener(this);
        iv_download_install.setOnClickListener(this);


        // The bar works in whole percent because updateProgress only ever passes 0–100.
        progressBar.setMax(100);
        // This must run after the icon lookups above, because updateStatus changes their
        // visibility.
        updateStatus(mStatus);
    }

    /**
     * Each setter redraws at once; if progress is set before the total, the view shows 0% until a
     * non-zero total arrives.
     */
    public void setProgress(long progress) {
        mProgress = progress;
        updateProgress();
    }

    public void setTotalProgress(long totalProgress) {
        mTotalProgress = totalProgress;
        updateProgress();
    }


    private void updateProgress() {
        if (mProgress < 0) {
            mProgress = 0;
        }
        if (mTotalProgress < 0) {
            mTotalProgress = 0;
        }
        Application application = AppUtil.getApp();
        String sizeProgress = Formatter.formatFileSize(application, mProgress);//转换单位
        String sizetCount = Formatter.formatFileSize(application, mTotalProgress);
        StringBuilder builder = new StringBuilder();
        builder.append(sizeProgress).append("/").append(sizetCount);
        tv_download_size.setText(builder.toString());

        // A zero total (not yet known) shows 0% and forces PAUSE, which also hides the install
        // icon.
        if (mTotalProgress == 0) {
            tv_download_precent.setText("0%");
            progressBar.setProgress(0);
            updateStatus(Status.PAUSE);
        } else {
            int progressLong;
            if (mProgress <= mTotalProgress) {//计算百分比
                // For example, 512 of 2048 gives 0.25 * 100 = 25; the int cast truncates, so 2047
                // of 2048 shows 99.
                progressLong = (int) ((mProgress * 1.0f / mTotalProgress) * 100);
            } else {
                // Only progress beyond the total switches to INSTALL; progress equal to the total
                // shows 100% but leaves the status unchanged.
                progressLong = 100;
                updateStatus(Status.INSTALL);
            }

            tv_download_precent.setText(progressLong + "%");
            progressBar.setProgress(progressLong);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_download_install) {
            if (mOnBarListener != null) {
                mOnBarListener.install();
            }

        } else if (id == R.id.iv_download_pause) {
            // A pause tap acts only in PAUSE: it swaps to the continue icon before notifying the
            // listener.
            if (mStatus == Status.PAUSE) {
                updateStatus(Status.CONTINUE);
                if (mOnBarListener != null) {
                    mOnBarListener.pause();
                }
            }
        } else if (id == R.id.iv_download_continue) {
            // A continue tap notifies the listener only in CONTINUE and does not change the status
            // itself.
            if (mStatus == Status.CONTINUE) {
                if (mOnBarListener != null) {
                    mOnBarListener.continues();
                }
            }
        }
    }

    public enum Status {
        PAUSE,//暂停状态
        CONTINUE,//重新下载状态
        INSTALL//安装状态
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Makes exactly one icon visible; the others use INVISIBLE rather than GONE, so the layout
     * keeps their space.
     */
    public void updateStatus(Status status) {
        mStatus = status;
        iv_download_pause.setVisibility(status == Status.PAUSE ? VISIBLE : INVISIBLE);
        iv_download_continue.setVisibility(status == Status.CONTINUE ? VISIBLE : INVISIBLE);
        iv_download_install.setVisibility(status == Status.INSTALL ? VISIBLE : INVISIBLE);

    }

    /**
     * Optional; while null, taps only switch icons.
     */
    private OnBarListener mOnBarListener;

    public void setOnBarListener(OnBarListener onBarListener) {
        mOnBarListener = onBarListener;
    }

    public interface OnBarListener {
        void pause();

        void continues();

        void install();
    }
}
