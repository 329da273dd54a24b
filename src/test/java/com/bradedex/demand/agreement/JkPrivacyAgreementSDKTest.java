/*
 * Robolectric test of the privacy agreement dialog when offline: with no active network the dialog
 * opens with its no-network tip and loads nothing. After the network returns, the refresh button
 * hides the tip and loads the given page, and the close button then dismisses the dialog.
 */
package com.bradedex.demand.agreement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.bradedex.privacy.agreement.R;
import com.braletor.TestSupport;
import com.braletor.unityCall.UnityCallImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The privacy agreement, its views found by the given R's numbers. */
@RunWith(RobolectricTestRunner.class)
public class JkPrivacyAgreementSDKTest {

    @Test
    public void offlineTipThenPageThenClose() {
        var activity = TestSupport.start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored before the refresh.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        UnityCallImpl.getInstance(activity).showPrivacyAgreement("https://example.com/p");
        // Runs posted main-thread work so the dialog is already shown when it is looked up.
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.LawWebView);
        View tip = dialog.findViewById(R.id.noNetWorkTipLy);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Refresh must check the network again rather than reuse the state seen when the dialog
        // opened.
        dialog.findViewById(R.id.refreshBtn).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals("https://example.com/p", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.WebViewClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
