/*
 * STAND-IN for Unity's player (the engine is not rebuilt here). A plain view stands where the game
 * would draw, and UnitySendMessage logs each message and keeps it in RECEIVED, so that the example
 * host and the tests can see what Unity would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> RECEIVED = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(32, 40, 48));
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        RECEIVED.add(new String[]{gameObject, method, message});
    }
}
