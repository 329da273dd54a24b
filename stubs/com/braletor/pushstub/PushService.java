/*
 * STAND-IN for the push service's client (no push service is to be had here). Registration answers
 * with this install's token, made once and then kept in preferences. A message the service pushes
 * is handed in with deliver (in place of the server) and goes to the message callback the app set.
 * Registration always succeeds here.
 */
package com.braletor.pushstub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushService {

    /** The answer to register. */
    public interface RegisterCallback {
        void onSuccess(String token);

        void onFail(int errCode, String msg);
    }

    /** Receives the messages the service pushes. */
    public interface MessageCallback {
        void onMessage(String title, String content, String customContent);
    }

    private static MessageCallback messageCallback;

    public static void register(Context context, RegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        Log.i("PushService", "register: " + token);
        callback.onSuccess(token);
    }

    public static void setMessageCallback(MessageCallback callback) {
        messageCallback = callback;
    }

    /** The service pushes a message to this device. */
    public static void deliver(String title, String content, String customContent) {
        Log.i("PushService", "message: " + title + " / " + content + " / " + customContent);
        if (messageCallback != null) {
            messageCallback.onMessage(title, content, customContent);
        }
    }
}
