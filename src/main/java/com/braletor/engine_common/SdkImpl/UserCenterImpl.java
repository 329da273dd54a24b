package com.braletor.engine_common.SdkImpl;

import android.app.Activity;

import com.quanorix.Initialization;

/**
 * The user center as UnityCallImpl sees it. Platform work (device info, web pages, sensors, the
 * album, ...) is done here with Android's own API; service calls go to the user-center SDK
 * (com.quanorix.Initialization).
 */
public class UserCenterImpl {

    private static volatile UserCenterImpl instance;
    private Activity activity;

    public static UserCenterImpl getInstance() {
        if (instance == null) {
            synchronized (UserCenterImpl.class) {
                if (instance == null) {
                    instance = new UserCenterImpl();
                }
            }
        }
        return instance;
    }

    /** The activity that platform work runs on; MainActivity sets itself at start. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    // ===== login and purchase (issue 5) =====
    // ===== end login and purchase =====

    // ===== reports and platform work (issue 7) =====
    // ===== end reports =====

    // ===== sensors (issue 8) =====
    // ===== end sensors =====

    // ===== photo album (issue 9) =====
    // ===== end photo album =====
}
