/*
 * Drives the ad methods of UnityCallImpl on a started MainActivity and checks both the views added
 * to the window and the OnAd messages sent back to Unity. Each ad view is found by the tag
 * AdNetwork.tagOf builds from its kind and page id, after idling the main looper. heard turns
 * every OnAd message into one line of event, ad type, page id and ad id, so whole sequences
 * compare at once; an empty ad id leaves a trailing space, as in "Loaded banner p1 ".
 */
package com.braletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.braletor.TestSupport;
import com.braletor.adstub.AdNetwork;
import com.braletor.unityCall.UnityCallImpl;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad calls Unity makes through the bridge, answered back to Unity. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void startAds() {
        activity = TestSupport.start();
        unity = UnityCallImpl.getInstance(activity);
        // Ads are initialised once per test, then the received list is cleared so heard only shows
        // what the test's own calls produce.
        unity.initAd();
        UnityPlayer.RECEIVED.clear();
    }

    @Test
    public void bannerLoadsShowsAtItsPlaceAndHides() {
        unity.fetchBannerAd("p1");
        // Position 1 is expected to put the banner at top centre; the margins test below expects
        // position 2 at bottom centre.
        unity.showBannerAd(1, "p1");
        assertEquals(Arrays.asList("Loaded banner p1 ", "Shown banner p1 "), heard());
        View banner = view(AdNetwork.BANNER, "p1");
        assertTrue(banner.isShown());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, place(banner).gravity);
        assertTrue(unity.isOpeningAd("p1"));
        // Hiding the banner also ends isOpeningAd for the page, as the two asserts below require.
        unity.isShowBannerAd(false, "p1");
        assertFalse(banner.isShown());
        assertFalse(unity.isOpeningAd("p1"));
    }

    @Test
    public void bannerMarginsAndPixelPlace() {
        unity.fetchBannerAd("default", "b1", 200, 40);
        // The asserts read the four ints as top, left, right and bottom margins, and the width and
        // height given to fetchBannerAd carry into the layout.
        unity.showBannerAd(2, 1, 2, 3, 4);
        FrameLayout.LayoutParams p = place(view(AdNetwork.BANNER, "default"));
        assertEquals(Arrays.asList(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, 2, 3, 4, 200, 40),
                Arrays.asList(p.gravity, p.topMargin, p.leftMargin, p.rightMargin, p.bottomMargin, p.width, p.height));
        // Two ints place the banner by pixels from the top left corner: 30 becomes the left margin
        // and 50 the top margin.
        unity.showBannerAd(30, 50);
        p = place(view(AdNetwork.BANNER, "default"));
        assertEquals(Arrays.asList(Gravity.TOP | Gravity.LEFT, 30, 50),
                Arrays.asList(p.gravity, p.leftMargin, p.topMargin));
    }

    @Test
    public void interstitialShowsClicksAndClosesWithoutReward() {
        unity.fetchInterAd("p2", "i1", "video");
        unity.showInterAd("p2");
        View ad = view(AdNetwork.INTER, "p2");
        ad.performClick();
        // The close button is a child tagged CLOSE_TAG; clicking it is expected to remove the
        // whole ad view, so the lookup below returns null.
        ad.findViewWithTag(AdNetwork.CLOSE_TAG).performClick();
        assertEquals(Arrays.asList("Loaded inter p2 i1", "Shown inter p2 i1", "Clicked inter p2 i1",
                "Closed inter p2 i1"), heard());
        assertNull(view(AdNetwork.INTER, "p2"));
    }

    @Test
    public void rewardGivesItsRewardWhenClosed() {
        unity.fetchRewardAd("p3", "r1");
        unity.showRewardAd("p3");
        // The reward event comes before the close event; after closing the page has no loaded ad,
        // so a second show answers NotReady with an empty ad id.
        view(AdNetwork.REWARD, "p3").findViewWithTag(AdNetwork.CLOSE_TAG).performClick();
        assertEquals(Arrays.asList("Loaded reward p3 r1", "Shown reward p3 r1", "Reward reward p3 r1",
                "Closed reward p3 r1"), heard());
        unity.showRewardAd("p3");
        assertEquals("NotReady reward p3 ", last());
    }

    @Test
    public void nativeStandsWhereItsLocationSaysAndHides() {
        unity.fetchNativeAd("n1", "a1", "big");
        // The location JSON maps x and y to left and top margins and width and height to the
        // layout size, with top left gravity.
        unity.showNativeAd("n1", "", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        View ad = view(AdNetwork.NATIVE, "n1");
        FrameLayout.LayoutParams p = place(ad);
        assertEquals(Arrays.asList(Gravity.TOP | Gravity.LEFT, 10, 20, 300, 200),
                Arrays.asList(p.gravity, p.leftMargin, p.topMargin, p.width, p.height));
        assertEquals("Shown native n1 a1", last());
        unity.isShowNativeAd("n1", false);
        assertFalse(ad.isShown());
    }

    @Test
    public void genericAdAndSplashShowAndClose() {
        unity.fetchAd(AdNetwork.INTER);
        unity.showAd(AdNetwork.INTER);
        assertTrue(view(AdNetwork.INTER, "default").isShown());
        unity.closeAd(AdNetwork.INTER);
        assertNull(view(AdNetwork.INTER, "default"));
        assertEquals("Closed inter default ", last());
        unity.isOpenSplashAd(true);
        assertTrue(view(AdNetwork.SPLASH, "default").isShown());
        unity.isOpenSplashAd(false);
        assertNull(view(AdNetwork.SPLASH, "default"));
    }

    @Test
    public void notReadyAndFailures() {
        // Showing before any fetch answers NotReady, and fetching by the name video answers Failed
        // for that type.
        unity.showInterAd();
        assertEquals("NotReady inter default ", last());
        unity.fetchAd("video");
        assertEquals("Failed video default ", last());
        // A fresh start without initAd resets the bridge, and a banner fetch then answers Failed.
        activity = TestSupport.start();
        unity = UnityCallImpl.getInstance(activity);
        unity.fetchBannerAd();
        assertEquals("Failed banner default ", last());
    }

    /**
     * Returns null when no view carries the tag, which the close checks rely on.
     */
    private View view(String kind, String pageId) {
        TestSupport.idle();
        return activity.getWindow().getDecorView().findViewWithTag(AdNetwork.tagOf(kind, pageId));
    }

    private static FrameLayout.LayoutParams place(View v) {
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    /**
     * Throws if no OnAd message arrived, since the list is then empty.
     */
    private static String last() {
        List<String> all = heard();
        return all.get(all.size() - 1);
    }

    /** Each OnAd* message Unity got, oldest first, as "Event adType pageId adId". */
    private static List<String> heard() {
        TestSupport.idle();
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.RECEIVED) {
            for (String[] m : UnityPlayer.RECEIVED) {
                // The part after OnAd is the event name, so OnAdShown gives Shown.
                if (m[1].startsWith("OnAd")) {
                    JSONObject o = json(m[2]);
                    out.add(m[1].substring(4) + " " + o.optString("adType") + " " + o.optString("pageId") + " "
                            + o.optString("adId"));
                }
            }
        }
        return out;
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new AssertionError(s, e);
        }
    }
}
