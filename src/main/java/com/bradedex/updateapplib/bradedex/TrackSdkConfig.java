/*
 * Loads key/value pairs from the TrackSdkConfig.properties asset into a process-wide map on the
 * first init call, and also stores them as one JSON object string in the private "config" shared
 * preferences. get answers from that in-memory map, while getConfigKeys and getConfigValue read
 * back from preferences and return an empty string before init. init must run first, because it is
 * the only place pref is assigned, so saveConfigIds depends on it.
 */
package com.bradedex.updateapplib.bradedex;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class TrackSdkConfig {

    public static final String STORE_NAME = "store_name";
    public static final String CHANNEL_ID = "channel_id";
    public static final String APP_ID = "app_id";
    public static final String PLATFORM_ID = "platform_id";
    public static final String SINGLE = "single";
    public static final String APP_KEY = "app_key";
    private static final String CONFIG_KEYS = "config_keys";

    private static TrackSdkConfig instance;
    /**
     * Static and shared by every caller; its being non-null is also what makes init run only once.
     */
    private static Map save;
    private SharedPreferences pref;

    private TrackSdkConfig() {

    }

    public static synchronized TrackSdkConfig getInstance() {
        if (instance == null) {
            instance = new TrackSdkConfig();
        }
        return instance;
    }

    public void init(Context context) {
        // Once save exists, later calls return at once, even when the asset could not be read, so
        // a failed load leaves an empty map that is never reloaded.
        if (save == null) {
            save = new HashMap();
            pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            String fileName = "TrackSdkConfig.properties";
            try (InputStream in = context.getAssets().open(fileName)) {
                Properties properties = new Properties();
                properties.load(in);
                Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
                JSONObject object = new JSONObject();
                while (iterator.hasNext()) {
                    Map.Entry<Object, Object> entry = iterator.next();
                    save.put(entry.getKey(), entry.getValue());
                    // The String cast holds because Properties.load only produces string keys and
                    // values.
                    object.put((String) entry.getKey(), entry.getValue());
                }
                saveConfigIds(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String get(String key) {
        // Returns null before init or for a key that the asset does not define.
        return save != null ? (String) save.get(key) : null;
    }

    public void saveConfigIds(String keys) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_KEYS, keys);
        editor.apply();
    }

    public String getConfigKeys() {
        return pref == null ? "" : pref.getString(CONFIG_KEYS, "");
    }

    public String getConfigValue(String key) {
        return pref == null ? "" : pref.getString(key, "");
    }
}
