/*
 * STAND-IN for the maker's user-center SDK plugin (the service can't be had here). It answers as
 * the service would, locally: logins with a local account, orders and signs through the EventBus,
 * pay answers unpaid, and every report or other service call is logged (tag "Initialization") with
 * its values.
 */
package com.quanorix;

import android.util.Log;

public class Initialization {

    public static final String TAG = "Initialization";

    /** Logs one service call with its values, as the service would receive it. */
    static void log(String call, Object... values) {
        StringBuilder sb = new StringBuilder(call).append('(');
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(values[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    // ===== plugin entry (issue 4) =====
    // ===== end plugin entry =====

    // ===== login, orders, signs, pay (issue 5) =====
    // ===== end login =====

    // ===== real name and play time (issue 6) =====
    // ===== end real name =====

    // ===== reports, share, friends, config (issue 7) =====
    // ===== end reports =====
}
