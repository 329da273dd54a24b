/*
 * Holds a process-wide key/value configuration read from the TrackSdkConfig.properties asset. The
 * values are mirrored in a HashMap for get lookups and in a JSONObject for export. getInstance
 * returns a single instance. init must run before the setters or getConfigKeys, which otherwise
 * dereference null fields, and only its first effective call loads the file and opens the "config"
 * SharedPreferences. setChannelId and setDistributorId overwrite entries in both copies.
 * getConfigKeys writes the JSON copy to preferences and reads it back.
 * shouldBradedexLoginOnPlatformFail lets a value in a separate preferences file override the
 * asset's value.
 */
package com.braletor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletor.engine_common.utils.LogUtils;
import com.braletor.main.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSdkConfig {
    /**
     * Static and raw-typed. It is non-null once init has run, and a non-null save is what stops
     * later init calls from reloading.
     */
    private static Map save;
    /**
     * Key names for get. A key returns a real value only if the asset, or one of the setters, put
     * that exact name in save.
     */
    public static final String SINGLE = "single";
    public static final String STORE_NAME = "store_name";
    public static final String EXIT_WINDOW = "exit_window";
    public static final String TARGET_ACTION = "target_action";
    public static final String TARGET_ACTIVITY = "target_activity";
    public static final String BRADEDEX_LIMIT_TAKE_OVER = "bradedex_limit_take_over";
    public static final String LIMIT_TYPE = "limit_type";
    public static final String LIMIT_ALLOW_CHARGE = "limit_allow_charge";
    public static final String IS_OPEN_FULL_SCREEN = "is_open_full_screen";
    public static final String IS_USE_JK_CSS_UI = "is_use_jk_css_ui";
    public static final String MAP_KEY = "map_key";
    public static final String LIB_BILLING_REFLEX_CLASS_NAME = "lib_billing_reflex_class_name";
    public static final String IS_OPEN_FAKE_CHARGE = "is_open_fake_charge";
    public static final String BRADEDEX_LOGIN_ON_PLATFORM_FAIL = "bradedex_login_on_platform_fail";
    /**
     * JSON mirror of save. It stays null if the asset cannot be opened, because it is created only
     * after the properties are loaded.
     */
    private static JSONObject object;

    public static final String PLATFORM_ID = "platform_id";
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String DISTRIBUTOR_ID = "distributor_id";

    private Context context;

    private TrackSdkConfig() {
    }

    /**
     * context is replaced on every call, but pref and both stores are set only on the first call.
     * Since save becomes non-null even when reading fails, a missing asset is never retried and
     * save stays empty.
     */
    public void init(Context context) {
        this.context = context;
        if (save == null) {
            save = new HashMap();
            pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            String name = "TrackSdkConfig.properties";
            try (InputStream s = context.getAssets().open(name)) {
                Properties properties = new Properties();
                properties.load(s);
                Iterator iterator = properties.entrySet().iterator();
                object = new JSONObject();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    save.put(key, value);
                    // The Properties values are Strings, so they serialize quoted. For example,
                    // app_id=7 becomes "app_id":"7".
                    object.put((String) key, value);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String get(String key) {
        // String.valueOf turns a missing key into the four-letter text "null", not a null
        // reference. Only before init does this return null. After setChannelId(5),
        // get(CHANNEL_ID) returns "5".
        return save != null ? String.valueOf(save.get(key)) : null;
    }

    private static final String CONFIG_KEYS = "config_keys";
    private SharedPreferences pref;

    /**
     * 保存key值
     *
     * @param keys keys
     */
    public void saveConfigIds(String keys) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_KEYS, keys);
        // commit writes synchronously, so getConfigKeys can read the value back on the next line.
        editor.commit();
    }

    /**
     * 提供json形式参数
     *
     * @return json
     */
    public String getConfigKeys() {
        // The JSON is written and then read back, so the result equals object.toString(). For
        // example, after setChannelId(3) it contains "channel_id":3 as an unquoted number beside
        // the quoted asset values.
        saveConfigIds(object.toString());
        return pref != null ? pref.getString(CONFIG_KEYS, "") : "";
    }

    public void setChannelId(int id) {
        LogUtils.e("TrackSdkConfig---setChannelId");
        try {
            // Values are stored as Integer in both copies and replace any asset value. They reach
            // preferences only when getConfigKeys next runs.
            save.put(TrackSdkConfig.CHANNEL_ID, id);
            object.put(TrackSdkConfig.CHANNEL_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置分销ID
     */
    public void setDistributorId(int id) {
        LogUtils.e("TrackSdkConfig---setDistributorId");
        try {
            save.put(TrackSdkConfig.DISTRIBUTOR_ID, id);
            object.put(TrackSdkConfig.DISTRIBUTOR_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean shouldBradedexLoginOnPlatformFail() {
        // This uses the Constant.SP preferences, not the "config" file, and the text "null" stands
        // for "absent".
        String isFail = context.getSharedPreferences(Constant.SP, Context.MODE_PRIVATE).getString(BRADEDEX_LOGIN_ON_PLATFORM_FAIL, "null").trim();
        // A stored value wins over the asset once trimmed: " 1 " gives true, and "0" gives false
        // even if the asset says 1. With no stored value, the asset's text decides.
        if (!"null".equals(isFail)) {
            return "1".equals(isFail);
        }
        return "1".equals(get(BRADEDEX_LOGIN_ON_PLATFORM_FAIL));
    }

    private static volatile TrackSdkConfig instance;

    /**
     * Synchronizing the whole method makes the null check and creation atomic. volatile then
     * publishes the instance to other threads.
     */
    public static synchronized TrackSdkConfig getInstance() {
        if (instance == null) {
            instance = new TrackSdkConfig();
        }
        return instance;
    }

}
