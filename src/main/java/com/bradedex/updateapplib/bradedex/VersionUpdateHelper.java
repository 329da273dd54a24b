/*
 * Starts an update check from the ids in the properties config. It loads TrackSdkConfig, builds
 * UpdateParams from app_id and platform_id, configures the VersionUpdate singleton with a server
 * URL and requests the update. Results come back as Message objects handed straight to a
 * Handler.Callback, and the listener overload only converts those messages. release passes
 * teardown on to the same singleton.
 */
package com.bradedex.updateapplib.bradedex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bradedex.updateapplib.R;
import com.bradedex.updateapplib.VersionUpdate;
import com.bradedex.updateapplib.domain.UpdateParams;
import com.bradedex.updateapplib.util.AppUtil;

public class VersionUpdateHelper {

    /**
     * The same check as the Handler.Callback form below, answering through the listener instead of
     * messages 1011/1012/1013.
     */
    public static void versionUpdate(Activity activity, IUpdateListener listener) {
        // Passes a null baseUrl, so the baseUrl string resource is used as the server URL.
        versionUpdate(activity, null, msg -> {
            if (msg.what == 1011) {
                listener.onCheckResult((Boolean) msg.obj);
            } else if (msg.what == 1012) {
                listener.onCheckFail();
            } else if (msg.what == 1013) {
                listener.onCancel();
            }
            return true;
        });
    }

    /**
     * Returns without calling back at all when no Application is available or either id is missing
     * or empty. A null or empty baseUrl falls back to the baseUrl string resource. The message
     * codes are 1011 with obj set to the need-update flag, 1012 when the request fails and 1013
     * when the UI is cancelled; the last two always carry false.
     */
    public static void versionUpdate(Activity activity, String baseUrl, Handler.Callback callback) {
        AppUtil.showLog("init versionUpdate");
        Context context = AppUtil.getApp();
        if (context == null) {
            return;
        }
        // Reads the properties asset only on the first call; later checks reuse the loaded map.
        TrackSdkConfig.getInstance().init(context);

        String app_id = TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID);
        String platform_id = TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
        if (TextUtils.isEmpty(app_id) || TextUtils.isEmpty(platform_id)) {
            return;
        }

        String serverUrl = TextUtils.isEmpty(baseUrl) ? context.getString(R.string.baseUrl) : baseUrl;
        VersionUpdate.getInstance().init(activity, serverUrl, new UpdateParams(app_id, platform_id));

        VersionUpdate.getInstance().setUpdateCallback(new VersionUpdate.UpdateCallback() {
            @Override
            public void setNeedUpdate(boolean need) {
                Message msg = new Message();
                msg.what = 1011;
                msg.obj = need;
                // handleMessage is called directly rather than posted through a Handler, so it
                // runs on whichever thread VersionUpdate uses for this callback and needs no
                // Looper.
                callback.handleMessage(msg);
            }

            @Override
            public void requestFail(Throwable e) {
                Message msg = new Message();
                msg.what = 1012;
                msg.obj = false;
                callback.handleMessage(msg);
            }
        });
        VersionUpdate.getInstance().setUICallback(new VersionUpdate.UICallback() {
            @Override
            public void onCancel() {
                Message msg = new Message();
                msg.what = 1013;
                msg.obj = false;
                callback.handleMessage(msg);
            }
        });
        VersionUpdate.getInstance().requestUpdate();
    }

    public static void release() {
        VersionUpdate.getInstance().release();
    }

}
