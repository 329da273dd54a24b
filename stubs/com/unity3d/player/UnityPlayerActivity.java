/*
 * STAND-IN for Unity's player activity (the engine is not rebuilt here): it creates the player
 * view and shows it full screen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    /**
     * Unlike Unity's activity, this stub passes no lifecycle or input events to the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
