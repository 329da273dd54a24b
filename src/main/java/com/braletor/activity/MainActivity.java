package com.braletor.activity;

import android.os.Bundle;

import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.unityCall.UnityCallImpl;
import com.braletor.utils.TrackSdkConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: a Unity player activity. At start it shows the Unity view and sets going the plugin
 * loader, billing and the version check. Its set...Listener methods each register what forwards
 * that kind of answer to Unity (UnitySendMessage to UNITY_OBJECT).
 */
public class MainActivity extends UnityPlayerActivity {

    /** The Unity game object that receives every answer. */
    public static final String UNITY_OBJECT = "NativeBridge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("MainActivity--onCreate");
        TrackSdkConfig.getInstance().init(this);
        UserCenterImpl.getInstance().setActivity(this);
        startPluginLoader();
        startBilling();
        startVersionCheck();
        UnityCallImpl.getInstance(this).setCaptureScreenListener(captureScreenListener);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /** Hands one answer to the Unity game. */
    public void sendToUnity(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message == null ? "" : message);
    }

    // ===== plugin loader (issue 4) =====
    // ===== end plugin loader =====

    // ===== version update (issue 3) =====
    // ===== end version update =====

    // ===== billing: login and pay (issue 5) =====
    // ===== end billing =====

    // ===== limits and real name (issue 6) =====
    // ===== end limits =====

    // ===== share, friends, O7 (issue 7) =====
    // ===== end share =====

    // ===== permissions, sensors, map, push, capture (issue 8) =====
    // ===== end permissions =====

    // ===== photo album and crop (issue 9) =====
    // ===== end photo album =====

    // ===== ads (issue 10) =====
    // ===== end ads =====
}
