/*
 * Checks that both config readers, UnityCallImpl.getConfigKeys and the updateapplib
 * TrackSdkConfig, hold exactly the pairs in the TrackSdkConfig.properties asset. It also checks
 * that shouldBradedexLoginOnPlatformFail prefers a value stored in the Constant.SP preferences
 * over the config value.
 */
package com.braletor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.main.Constant;
import com.braletor.unityCall.UnityCallImpl;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackSdkConfigTest {

    @Test
    public void bothConfigsReadTheAssetAndTheStoredLoginOnFailComesFirst() throws Exception {
        MainActivity app = TestSupport.start();
        Properties asset = new Properties();
        asset.load(app.getAssets().open("TrackSdkConfig.properties"));
        JSONObject keys = new JSONObject(UnityCallImpl.getInstance(app).getConfigKeys());
        com.bradedex.updateapplib.bradedex.TrackSdkConfig update =
                com.bradedex.updateapplib.bradedex.TrackSdkConfig.getInstance();
        // Equal counts, plus every asset key matching, mean getConfigKeys holds no extra key.
        assertEquals(asset.size(), keys.length());
        for (String key : asset.stringPropertyNames()) {
            assertEquals(key, asset.getProperty(key), keys.getString(key));
            assertEquals(key, asset.getProperty(key), update.get(key));
        }
        TrackSdkConfig config = TrackSdkConfig.getInstance();
        // A missing key reads as the string "null" here, but as null from the updateapplib reader.
        assertEquals("null", config.get("absent"));
        assertNull(update.get("absent"));

        String key = TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL;
        SharedPreferences sp = app.getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
        assertTrue(config.shouldBradedexLoginOnPlatformFail()); // asset: 1
        sp.edit().putString(key, "0").commit();
        assertFalse(config.shouldBradedexLoginOnPlatformFail());
        // With the config now 0, the stored value still decides, and " 1 " counts as 1 despite its
        // spaces.
        TestSupport.setConfig(key, "0");
        sp.edit().putString(key, " 1 ").commit();
        assertTrue(config.shouldBradedexLoginOnPlatformFail());
        sp.edit().remove(key).commit();
        // With no stored value, the config's 0 applies.
        assertFalse(config.shouldBradedexLoginOnPlatformFail());
    }
}
