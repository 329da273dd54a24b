/*
 * Tests PluginLoader at app launch. It copies the asset plugin into PluginFiles.PLUGIN_DIR under
 * the files folder, records the current plugin name in PluginPrefs, starts Initialization, and
 * tells Unity once, on the main thread, through UnityPlayer.RECEIVED. launch() builds a fresh
 * loader each time and polls for that message. stored() sets up a plugin kept from an earlier run,
 * so the version tests can check which file survives.
 */
package com.quanorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.unityCall.UnityCallImpl;
import com.quanorix.utils.PluginFiles;
import com.quanorix.utils.PluginPrefs;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    private MainActivity app;

    @Test
    public void firstLaunchCopiesAndStartsThePluginAndTellsUnityOnce() throws Exception {
        // Reset so that this launch must start Initialization itself.
        TestSupport.setStatic(Initialization.class, "started", false);
        assertEquals("OnPluginLoadSuccess", launch());
        assertTrue(plugin(PluginFiles.ASSET_PLUGIN).isFile());
        assertEquals(PluginFiles.ASSET_PLUGIN, PluginPrefs.getString(app, PluginFiles.CUR_PLUGIN_KEY));
        assertTrue(Initialization.isStarted());
        PluginLoader.getInstance(app).start();
        // Starting the same loader again and waiting must not send a second success.
        Thread.sleep(300);
        assertEquals(1, TestSupport.received("OnPluginLoadSuccess").size());
    }

    @Test
    public void keepsTheNewestPluginByVersion() throws Exception {
        launch();
        // older, shorter on a common prefix, unparsable: replaced by PluginFiles.ASSET_PLUGIN, old file deleted
        for (String old : new String[]{"quanorix_plugin_0.9.9.jar", "quanorix_plugin_1.0.jar",
                "quanorix_plugin_1..0.jar", "plugin"}) {
            File f = stored(old);
            assertEquals("OnPluginLoadSuccess", launch());
            assertEquals(PluginFiles.ASSET_PLUGIN, PluginPrefs.getString(app, PluginFiles.CUR_PLUGIN_KEY));
            assertTrue(plugin(PluginFiles.ASSET_PLUGIN).isFile());
            // The stored file is removed once the asset plugin replaces it.
            assertFalse(old, f.exists());
        }
        // equal or newer: kept
        for (String kept : new String[]{PluginFiles.ASSET_PLUGIN, "quanorix_plugin_1.0.0.1.jar", "quanorix_plugin_1.1.jar"}) {
            File f = stored(kept);
            assertEquals("OnPluginLoadSuccess", launch());
            // Kept means the prefs still name it and its file remains.
            assertEquals(kept, PluginPrefs.getString(app, PluginFiles.CUR_PLUGIN_KEY));
            assertTrue(kept, f.exists());
        }
    }

    @Test
    public void channelIdsInTheApkMetaInfAreStoredAndReachTheConfig() throws Exception {
        launch();
        // An APK is a zip, so empty entries whose names hold key=value are enough here.
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/jinkebatchpack-channel_id=123"));
            zip.putNextEntry(new ZipEntry("META-INF/jinkebatchpack-distributor_id=7"));
        }
        String real = app.getApplicationInfo().sourceDir;
        // Pointing sourceDir at this zip makes the next launch read these entries.
        app.getApplicationInfo().sourceDir = apk.getPath();
        launch();
        assertEquals("123", PluginPrefs.getString(app, "jinkebatchpack-channel_id"));
        assertEquals("7", PluginPrefs.getString(app, "jinkebatchpack-distributor_id"));
        JSONObject keys = new JSONObject(UnityCallImpl.getInstance(app).getConfigKeys());
        // getConfigKeys gives the ids as numbers, under names without the jinkebatchpack- prefix.
        assertEquals(123, keys.getInt("channel_id"));
        assertEquals(7, keys.getInt("distributor_id"));
        app.getApplicationInfo().sourceDir = real;
        launch();
        // With the real APK, which lacks these entries, the stored ids are cleared to empty.
        assertEquals("", PluginPrefs.getString(app, "jinkebatchpack-channel_id"));
        assertEquals("", PluginPrefs.getString(app, "jinkebatchpack-distributor_id"));
    }

    @Test
    public void failedLoadTellsUnityAndRemovesThePluginForTheNextLaunch() throws Exception {
        launch();
        File bad = plugin(PluginFiles.ASSET_PLUGIN);
        bad.delete();
        bad.mkdir(); // a folder where the plugin should be: the load fails
        assertEquals("OnPluginLoadFail", launch());
        // The failed plugin is deleted, so the next launch copies the asset again.
        assertFalse(bad.exists());
        assertEquals("OnPluginLoadSuccess", launch());
        assertTrue(plugin(PluginFiles.ASSET_PLUGIN).isFile());
    }

    /**
     * Launches the app (first call) or, later, a fresh loader with Unity's listener set as the game
     * does; returns what Unity was told, which must come only when the main looper runs.
     */
    private String launch() throws Exception {
        // Cleared so that getInstance builds a fresh loader.
        TestSupport.setStatic(PluginLoader.class, "instance", null);
        if (app == null) {
            app = TestSupport.start();
        } else {
            // Cleared so that answer() sees only this launch's message.
            UnityPlayer.RECEIVED.clear();
            UnityCallImpl.getInstance(app).setLoaderListener();
            PluginLoader.getInstance(app).start();
        }
        // Polls up to 100 times, 50 ms apart (about 5 s). A message found after sleeping but
        // before idle would have come from another thread.
        for (int i = 0; i < 100; i++) {
            String got = answer();
            if (got != null) {
                return got;
            }
            Thread.sleep(50);
            assertNull("answered off the main thread", answer());
            TestSupport.idle();
        }
        throw new AssertionError("no answer");
    }

    private static String answer() {
        // Locked on the list, since it may be written from another thread while it is read.
        synchronized (UnityPlayer.RECEIVED) {
            for (String[] m : UnityPlayer.RECEIVED) {
                // m[1] is the method name; the first OnPluginLoad message is returned.
                if (m[1].startsWith("OnPluginLoad")) {
                    return m[1];
                }
            }
        }
        return null;
    }

    private File plugin(String name) {
        return new File(app.getFilesDir(), PluginFiles.PLUGIN_DIR + "/" + name);
    }

    /** Makes name the stored plugin, with its file, and removes the copy of PluginFiles.ASSET_PLUGIN. */
    private File stored(String name) throws Exception {
        // The asset copy is deleted, so the launch must decide between it and name.
        plugin(PluginFiles.ASSET_PLUGIN).delete();
        PluginPrefs.putString(app, PluginFiles.CUR_PLUGIN_KEY, name);
        File f = plugin(name);
        f.createNewFile();
        return f;
    }
}
