/*
 * Checks the user-center calls of the bridge by reading three places: log lines under
 * Initialization.TAG, events posted to EventBus, and messages Unity received. setUp starts
 * MainActivity, registers a listener that records each bus event as its id and data, and clears
 * the log, so each test sees only its own calls. The other tests inspect intents, dialogs, views
 * and shadows for sharing, device info, web pages, market and restart, vibration, the floating
 * view and the log file.
 */
package com.braletor.engine_common.SdkImpl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.braletor.R;
import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.engine_common.event.EventBus;
import com.braletor.unityCall.UnityCallImpl;
import com.quanorix.Initialization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The user center through Unity's bridge: reports, share, device and web page, event routing. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterImplTest {

    /**
     * Filled by the EventBus listener from setUp, one "id data" string per post.
     */
    private final List<String> bus = new ArrayList<>();
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() {
        activity = TestSupport.start();
        unity = UnityCallImpl.getInstance(activity);
        // The lambda writes into this test instance's list, so only events from this test's calls
        // are compared.
        EventBus.getInstance().register((id, data) -> bus.add(id + " " + data));
        ShadowLog.clear();
    }

    /** The calls the user-center stand-in logged, e.g. "stepEnd(2, intro, 30)". */
    private List<String> reports() {
        TestSupport.idle();
        return ShadowLog.getLogsForTag(Initialization.TAG).stream().map(i -> i.msg).collect(Collectors.toList());
    }

    @Test
    public void reportsArriveWithTheirValues() {
        // These static values are what getHotUpdateConfig and getABTestVersion are expected to
        // send to Unity.
        Initialization.hotUpdateConfig = "{\"v\":3}";
        Initialization.abTestVersion = "B";
        unity.customizeEvent(7);
        unity.stepEnd(2, "intro", 30);
        unity.paySuccess(9, "r1", 12, 3, 4, "gem", 600, "CNY", "o-1", "vivo", 60);
        unity.getHotUpdateConfig(12);
        unity.getABTestVersion();
        assertEquals(asList("customizeEvent(7)", "stepEnd(2, intro, 30)",
                "paySuccess(9, r1, 12, 3, 4, gem, 600, CNY, o-1, vivo, 60)",
                "getHotUpdateConfig(12)", "getABTestVersion()"), reports());
        // Of these calls only customizeEvent is expected to post, under id 1012 with its argument
        // as event_id.
        assertEquals(asList("1012 {\"event_id\":7}"), bus);
        assertEquals(asList("{\"v\":3}"), TestSupport.received("OnHotUpdateConfig"));
        assertEquals(asList("B"), TestSupport.received("OnABTestVersion"));
    }

    @Test
    public void shareOpensTheSheetAndResultsReachUnity() throws Exception {
        File image = File.createTempFile("shot", ".png", activity.getCacheDir());
        unity.setOnShareListener();
        // Type 1 with an image path is expected to open a chooser around a send intent whose text
        // is the fourth and sixth arguments joined by a newline, with the image attached as a
        // stream.
        unity.share(1, "Title", "https://t.example", "Play", image.getPath(), "https://g.example", "s", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play\nhttps://g.example", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each share reports success to Unity as JSON naming its platform; the system share also
        // carries its type.
        unity.twitterShare("hi", "", "https://x.example");
        Initialization.friendList = "[{\"id\":\"f1\"}]";
        unity.getFriendList();
        assertEquals(asList("{\"platform\":\"system\",\"type\":1,\"status\":\"success\"}",
                "{\"platform\":\"twitter\",\"status\":\"success\"}"), TestSupport.received("OnShareResult"));
        assertEquals(asList("[{\"id\":\"f1\"}]"), TestSupport.received("OnFriendList"));
    }

    @Test
    public void customizeEventRouting() {
        List<String> calls = new ArrayList<>();
        List<String> posts = new ArrayList<>();
        // Ids 142 to 145 are expected to be logged as adCustomizeEvent and the rest as
        // customizeEvent, while every id posts the same kind of bus event.
        for (int id = 141; id <= 146; id++) {
            unity.customizeEvent(id);
            calls.add((id < 142 || id > 145 ? "customizeEvent(" : "adCustomizeEvent(") + id + ")");
            posts.add("1012 {\"event_id\":" + id + "}");
        }
        unity.customizeEvent(145, "{\"b\":2}");
        // With a JSON argument the id is merged in as event_id and replaces one already there, so
        // 3 becomes 7.
        unity.customizeEvent(7, "{\"a\":1,\"event_id\":3}");
        // A string that is not JSON is still logged but posts nothing to the bus.
        unity.customizeEvent(8, "not json");
        // Empty strings are expected to be logged as null, as the last expected call shows.
        unity.o7AddEventPoint("e", "g", "p1", "p2", "", "42", "p5", "", "d", false);
        calls.addAll(asList("adCustomizeEvent(145, {\"b\":2})", "customizeEvent(7, {\"a\":1,\"event_id\":3})",
                "customizeEvent(8, not json)", "addO7Event(e, g, p1, p2, null, 42, p5, null, d, false)"));
        posts.addAll(asList("1012 {\"b\":2,\"event_id\":145}", "1012 {\"a\":1,\"event_id\":7}"));
        assertEquals(calls, reports());
        assertEquals(posts, bus);
    }

    @Test
    public void deviceInfoAndWebPage() throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        JSONObject phone = new JSONObject(unity.getPhoneMessages());
        assertEquals(Build.MODEL, phone.getString("model"));
        assertEquals(dm.widthPixels, phone.getInt("screen_width"));
        assertEquals("{\"has_notch\":false}", unity.getPhoneNotchInfo());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        JSONObject notch = new JSONObject(unity.getPhoneNotchInfo());
        assertEquals(120, notch.getInt("notch_width"));
        assertEquals(80, notch.getInt("safe_inset_top"));

        unity.goToWeb("https://example.com/n");
        WebView web = activity.findViewById(R.id.web_page_view);
        assertEquals("https://example.com/n", shadowOf(web).getLastLoadedUrl());
        View page = (View) web.getParent();
        // The page is expected to take the full screen height; the close button removes it, so the
        // web view can no longer be found.
        assertEquals(dm.heightPixels, page.getLayoutParams().height);
        page.findViewById(R.id.web_page_close).performClick();
        assertNull(activity.findViewById(R.id.web_page_view));
    }

    @Test
    public void webDialogMarketAndRestart() {
        unity.goToWebDialog("https://example.com/d", 50);
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/d", shadowOf((WebView) dialog.findViewById(R.id.web_page_view)).getLastLoadedUrl());
        // Passing 50 is expected to make the dialog half the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.web_page_close).performClick();
        assertFalse(dialog.isShowing());

        unity.gotoMarket();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        unity.restartApp();
        // Restart is expected to launch MainActivity again and finish the current one.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrateFloatViewAndLogFile() {
        unity.startVibrate(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // With END gravity the ints become rightMargin 10 and topMargin 20, per the assert below.
        unity.setFloatViewLocation(Gravity.END | Gravity.TOP, 10, 20);
        unity.showFloatView();
        TestSupport.idle();
        // The float view is taken as the last child added to the content view.
        View button = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(asList(Gravity.END | Gravity.TOP, 10, 20), asList(lp.gravity, lp.rightMargin, lp.topMargin));
        // The one-argument form changes only the gravity of the view already shown, and hiding
        // sets it GONE rather than removing it.
        unity.setFloatViewLocation(Gravity.BOTTOM);
        unity.hiddenFloatView();
        TestSupport.idle();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        assertEquals(View.GONE, button.getVisibility());

        // With logging on and a limit of 300, twenty calls leave a file that is non-empty yet no
        // larger than 300 bytes.
        unity.setLogFileEnable(true, 300);
        for (int i = 0; i < 20; i++) {
            unity.startVibrate(i);
        }
        unity.setLogFileEnable(false, 0);
        File log = new File(activity.getFilesDir(), "log.txt");
        assertTrue(log.length() > 0 && log.length() <= 300);
    }
}
