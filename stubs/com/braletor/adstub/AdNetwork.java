/*
 * STAND-IN for the ad network SDK (ads are not rebuilt here). It loads an ad of a kind (banner,
 * interstitial, reward, native, splash) for a page id and an ad id, and shows it as a plain
 * placeholder over the game: a solid box saying "AD", one colour per kind. A tap on the box is a
 * click; the full-screen kinds (interstitial, reward, splash) carry a CLOSE button, and a reward ad
 * gives its reward when the player closes it. Every answer goes to the Listener with the kind, the
 * page id and the ad id. Views are touched, so show, setVisible and close belong on the UI thread.
 */
package com.braletor.adstub;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdNetwork {

    public static final String BANNER = "banner";
    public static final String INTER = "inter";
    public static final String REWARD = "reward";
    public static final String NATIVE = "native";
    public static final String SPLASH = "splash";

    /** Answers given to the Listener. */
    public static final String LOADED = "Loaded";
    public static final String FAILED = "Failed";
    public static final String NOT_READY = "NotReady";
    public static final String SHOWN = "Shown";
    public static final String CLICKED = "Clicked";
    public static final String REWARDED = "Reward";
    public static final String CLOSED = "Closed";

    /** Tag of the CLOSE button inside a full-screen ad's view. */
    public static final String CLOSE_TAG = "ad:close";

    public interface Listener {
        /** msg is the reason of a failure, else null. */
        void onAd(String event, String kind, String pageId, String adId, String msg);
    }

    private static class Ad {
        String kind, pageId, adId, subType;
        int width, height;
        View view;
    }

    private final Activity activity;
    private final Listener listener;
    /** Loaded ads by kind:pageId (isShowing reads it from Unity's thread). */
    private final Map<String, Ad> ads = new ConcurrentHashMap<>();
    private boolean started;

    public AdNetwork(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The tag of the view that shows the ad of this kind for this page. */
    public static String tagOf(String kind, String pageId) {
        return "ad:" + kind + ":" + pageId;
    }

    public void init() {
        started = true;
    }

    /** width/height in pixels; 0 takes the kind's own size (full screen for inter, reward, splash). */
    public void load(String kind, String pageId, String adId, String subType, int width, int height) {
        if (!started) {
            listener.onAd(FAILED, kind, pageId, adId, "ad network not initialised");
            return;
        }
        if (colorOf(kind) == 0) {
            listener.onAd(FAILED, kind, pageId, adId, "unknown ad kind");
            return;
        }
        String key = tagOf(kind, pageId);
        Ad ad = ads.containsKey(key) ? ads.get(key) : new Ad();
        ad.kind = kind;
        ad.pageId = pageId;
        ad.adId = adId;
        ad.subType = subType;
        ad.width = width > 0 ? width : BANNER.equals(kind) ? dp(320) : NATIVE.equals(kind) ? dp(300)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        ad.height = height > 0 ? height : BANNER.equals(kind) ? dp(50) : NATIVE.equals(kind) ? dp(250)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        ads.put(key, ad);
        listener.onAd(LOADED, kind, pageId, adId, null);
    }

    /**
     * Shows the loaded ad over the game. place says where (gravity, margins); a WRAP_CONTENT width or
     * height there takes the ad's size. Null place: banner at the bottom, the others in the centre.
     * A non-empty subType replaces the one it was loaded with.
     */
    public void show(String kind, String pageId, String subType, FrameLayout.LayoutParams place) {
        Ad ad = ads.get(tagOf(kind, pageId));
        if (ad == null) {
            listener.onAd(NOT_READY, kind, pageId, "", "no ad loaded");
            return;
        }
        if (subType != null && !subType.isEmpty()) {
            ad.subType = subType;
        }
        if (place == null) {
            place = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    BANNER.equals(kind) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        }
        if (place.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            place.width = ad.width;
        }
        if (place.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            place.height = ad.height;
        }
        removeView(ad);
        ad.view = makeView(ad);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad.view, place);
        listener.onAd(SHOWN, kind, pageId, ad.adId, null);
    }

    public void setVisible(String kind, String pageId, boolean visible) {
        Ad ad = ads.get(tagOf(kind, pageId));
        if (ad != null && ad.view != null) {
            ad.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether an ad of any kind stands visible for this page. */
    public boolean isShowing(String pageId) {
        for (Ad ad : ads.values()) {
            if (ad.pageId.equals(pageId) && ad.view != null && ad.view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** Closes the shown ad (the game's close: no reward). The ad is used up; load again to show again. */
    public void close(String kind, String pageId) {
        Ad ad = ads.get(tagOf(kind, pageId));
        if (ad != null && ad.view != null) {
            close(ad, false);
        }
    }

    private void close(Ad ad, boolean byPlayer) {
        ads.remove(tagOf(ad.kind, ad.pageId));
        removeView(ad);
        if (byPlayer && REWARD.equals(ad.kind)) {
            listener.onAd(REWARDED, ad.kind, ad.pageId, ad.adId, null);
        }
        listener.onAd(CLOSED, ad.kind, ad.pageId, ad.adId, null);
    }

    private void removeView(Ad ad) {
        if (ad.view != null) {
            ((ViewGroup) ad.view.getParent()).removeView(ad.view);
            ad.view = null;
        }
    }

    private View makeView(final Ad ad) {
        FrameLayout box = new FrameLayout(activity);
        box.setTag(tagOf(ad.kind, ad.pageId));
        box.setBackgroundColor(colorOf(ad.kind));
        box.setOnClickListener(v -> listener.onAd(CLICKED, ad.kind, ad.pageId, ad.adId, null));
        TextView text = new TextView(activity);
        text.setText("AD\n" + ad.kind + (ad.subType == null || ad.subType.isEmpty() ? "" : " " + ad.subType));
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!BANNER.equals(ad.kind) && !NATIVE.equals(ad.kind)) {
            TextView close = new TextView(activity);
            close.setTag(CLOSE_TAG);
            close.setText("CLOSE");
            close.setTextColor(Color.BLACK);
            close.setBackgroundColor(Color.WHITE);
            close.setPadding(dp(12), dp(8), dp(12), dp(8));
            close.setOnClickListener(v -> close(ad, true));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            lp.setMargins(dp(16), dp(16), dp(16), dp(16));
            box.addView(close, lp);
        }
        return box;
    }

    /** One dark colour per kind (white text stays readable on each); 0 for an unknown kind. */
    private static int colorOf(String kind) {
        switch (kind == null ? "" : kind) {
            case BANNER: return Color.rgb(21, 101, 192);   // blue
            case INTER: return Color.rgb(106, 27, 154);    // purple
            case REWARD: return Color.rgb(46, 125, 50);    // green
            case NATIVE: return Color.rgb(191, 54, 12);    // orange-red
            case SPLASH: return Color.rgb(0, 105, 92);      // teal
            default: return 0;
        }
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
