/*
 * Checks bridge methods that touch the Android system: screenshot results, runtime permissions,
 * the gravity sensor and the Unity view size. Robolectric shadows grant permissions, record
 * requested permissions and started activities, and feed sensor events, while results reach Unity
 * as the messages TestSupport.received reads.
 */
package com.braletor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.braletor.TestSupport;
import com.braletor.unityCall.UnityCallImpl;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Permissions, sensors and the view size through the bridge on a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SystemBridgeTest {

    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * JUnit makes a new instance for each test, so these initialisers give every test its own
     * started activity.
     */
    private final MainActivity activity = TestSupport.start();
    private final UnityCallImpl unity = UnityCallImpl.getInstance(activity);

    @Test
    public void captureResultReachesUnity() throws Exception {
        String shot = File.createTempFile("shot", ".png").getPath();
        // The first path names a file that exists and is expected to succeed; the second adds x,
        // names a missing file and is expected to fail.
        unity.getCaptureCompleted(shot);
        unity.getCaptureCompleted(shot + "x");
        assertEquals(Arrays.asList(shot), TestSupport.received("OnCaptureScreenSucceed"));
        assertEquals(Arrays.asList(shot + "x"), TestSupport.received("OnCaptureScreenFail"));
    }

    @Test
    public void permissionsAreCheckedAskedAndManaged() {
        shadowOf(activity.getApplication()).grantPermissions(FINE);
        // Answers are the strings true and false, not booleans.
        assertEquals("true", unity.checkPermissionGranted(FINE));
        assertEquals("false", unity.checkPermissionGranted(READ));

        unity.requestPermission(READ);
        TestSupport.idle();
        // The request code is read back from the shadow so the result below matches the request
        // the bridge actually made.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(code, new String[]{READ}, new int[]{-1}); // the user refuses
        assertEquals(Arrays.asList("{\"permission\":\"" + READ + "\",\"granted\":false}"),
                TestSupport.received("OnRequestPermissionResult"));

        // Opening permission management is expected to start the settings screen for this app's
        // package.
        unity.setPermissionsManagement();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void sensorValuesReachUnity() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sm).addSensor(gravity);
        unity.setSensorListener();
        unity.startGravitySensor();
        // The three values reach Unity joined by commas in axis order.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[]{0.5f, -1f, 9.5f}).build());
        assertEquals(Arrays.asList("0.5,-1.0,9.5"), TestSupport.received("OnGravitySensorChanged"));
    }

    @Test
    public void unityViewSizeIsSetAndRead() {
        unity.setUnityPlayerViewWidth(200);
        unity.setUnityPlayerViewHeight(150);
        activity.getUnityPlayer().getView().requestLayout(); // the size counts from the next layout pass
        TestSupport.idle();
        assertEquals(200, unity.getUnityPlayerViewWidth());
        assertEquals(150, unity.getUnityPlayerViewHeight());
    }
}
