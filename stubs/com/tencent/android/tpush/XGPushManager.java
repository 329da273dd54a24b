/*
 * STAND-IN for the push service's client SDK (Tencent XG push, not to be had here). Registration
 * answers with this install's device token (made once, then kept in preferences), as the service
 * would. A message the service pushes is handed in with receiveMessage (the stand-in's own entry,
 * in place of the server) and goes to the callback the app set.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    /** Receives the messages the service pushes. */
    public interface MessageCallback {
        void onTextMessage(String title, String content, String customContent);
    }

    private static MessageCallback messageCallback;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        Log.i("XGPushManager", "registerPush: " + token);
        callback.onSuccess(token, 0);
    }

    public static void setMessageCallback(MessageCallback callback) {
        messageCallback = callback;
    }

    /** The service pushes a message to this device. */
    public static void receiveMessage(String title, String content, String customContent) {
        Log.i("XGPushManager", "message: " + title + " / " + content + " / " + customContent);
        if (messageCallback != null) {
            messageCallback.onTextMessage(title, content, customContent);
        }
    }
}
