/*
 * Checks location, push and local notification calls of the bridge on a MainActivity started per
 * test. Fixes are fed through the shadow LocationManager, and fix returns how many
 * OnLocationChanged messages Unity has had so far, so a count that stops rising shows updates have
 * stopped. Push delivery goes through PushService.deliver, and local notifications are checked on
 * the shadow alarm and notification managers.
 */
package com.braletor.engine_common.SdkImpl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.pushstub.PushService;
import com.braletor.unityCall.UnityCallImpl;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Location, push and local notifications through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LocationPushTest {

    private final MainActivity activity = TestSupport.start();
    private final UnityCallImpl unity = UnityCallImpl.getInstance(activity);
    private final Context app = activity.getApplicationContext();
    private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * Longitude stays at 121.5 so only the latitude tells fixes apart; the count includes this fix
     * if it was delivered.
     */
    private int fix(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(121.5);
        lm.simulateLocation(l);
        return TestSupport.received("OnLocationChanged").size();
    }

    private void start(boolean once) {
        unity.initMap();
        // Only the once flag varies between calls; the mode and other arguments stay at these
        // values.
        unity.startLocation(MapImpl.MODE_DEVICE_SENSORS, true, 0, 0, false, once, false, 0, false, false, false, 0);
    }

    @Test
    public void locationsReachUnityUntilStopped() throws Exception {
        start(false);
        fix(31.25);
        // Two fixes give two messages, and the first carries latitude 31.25 and longitude 121.5.
        assertEquals(2, fix(31.5));
        JSONObject first = new JSONObject(TestSupport.received("OnLocationChanged").get(0));
        assertEquals(31.25, first.getDouble("latitude"), 0);
        assertEquals(121.5, first.getDouble("longitude"), 0);
        unity.stopLocation();
        // After stopLocation a new fix adds nothing, so the count stays at 2.
        assertEquals(2, fix(10));
    }

    @Test
    public void onceModeStopsAndNoProviderFails() {
        start(true);
        fix(1);
        // In once mode the first fix ends updates, so the second leaves the count at 1.
        assertEquals(1, fix(2));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the GPS provider off, starting again is expected to report one OnLocationFailed.
        start(false);
        assertEquals(1, TestSupport.received("OnLocationFailed").size());
    }

    @Test
    public void pushTokenAndMessagesReachUnity() {
        unity.initPush();
        unity.setPushListener();
        unity.registerPush();
        // Registering twice sends the token twice, both the same value.
        unity.registerPush();
        PushService.deliver("Hi", "Back", "{}");
        String token = TestSupport.received("OnPushRegisterSuccess").get(0);
        assertEquals(Arrays.asList(token, token), TestSupport.received("OnPushRegisterSuccess"));
        assertEquals(Arrays.asList("{\"title\":\"Hi\",\"content\":\"Back\",\"customContent\":\"{}\"}"),
                TestSupport.received("OnPushMessage"));
    }

    @Test
    public void localNotificationShowsAtItsTimeAndIsRemoved() {
        // The date, hour and minute are expected to give the trigger time in local time, which the
        // Calendar below rebuilds with zero seconds.
        unity.addLocalNotification("{\"date\":\"20300102\",\"hour\":8,\"min\":5,\"title\":\"Energy\",\"content\":\"Full\"}");
        ShadowAlarmManager am = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(2030, Calendar.JANUARY, 2, 8, 5);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // Firing the alarm is expected to post a notification with the JSON's title and content.
        am.fireAlarm(alarm);
        TestSupport.idle();
        ShadowNotificationManager nm = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full", n.extras.getString(Notification.EXTRA_TEXT));

        // A notification with only a title still schedules an alarm, so exactly one is pending
        // before clearLocalNotifications removes them all.
        unity.addLocalNotification("{\"title\":\"Later\"}");
        assertEquals(1, am.getScheduledAlarms().size());
        unity.clearLocalNotifications();
        assertEquals(0, am.getScheduledAlarms().size());
        unity.cancelAllNotifaction();
        assertEquals(0, nm.getAllNotifications().size());
    }
}
