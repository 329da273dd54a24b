/*
 * Shared helpers that reset the static state Unity's bridge keeps, launch MainActivity under
 * Robolectric and read back what UnityPlayer.RECEIVED recorded. Tests call start first, may change
 * loaded config through setConfig, and read results through received, which drains the main looper
 * first so posted work has run. Static fields are reached by reflection, and any reflection
 * failure becomes an AssertionError so the test fails at once.
 */
package com.braletor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braletor.activity.MainActivity;
import com.braletor.unityCall.UnityCallImpl;
import com.braletor.utils.TrackSdkConfig;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared by the tests: start the app as Android does, set config values, read what Unity got. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts MainActivity (the launcher) and lets its start-up run; Unity's bridge then uses it. */
    public static MainActivity start() {
        // Clears the cached bridge instance so nothing from an earlier test survives in it.
        setStatic(UnityCallImpl.class, "unityCall", null);
        // Received messages are shared static state; clearing here keeps each test's counts to its
        // own start.
        UnityPlayer.RECEIVED.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets one value of the loaded TrackSdkConfig.properties (the app reads it after start). */
    @SuppressWarnings("unchecked")
    public static void setConfig(String key, String value) {
        try {
            ((Map<Object, Object>) getStatic(TrackSdkConfig.class, "save")).put(key, value);
            ((JSONObject) getStatic(TrackSdkConfig.class, "object")).put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The messages Unity received for one method, oldest first. */
    public static List<String> received(String method) {
        idle();
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.RECEIVED) {
            // Each entry is an array whose index 1 is the method name and index 2 the message;
            // index 0 is not read here.
            for (String[] m : UnityPlayer.RECEIVED) {
                if (m[1].equals(method)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    public static Object getStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
