/*
 * Shows a full-screen dialog that loads the given page in a WebView, or shows an offline tip when
 * there is no connection. The load runnable checks the active network, sets which of the three
 * views is visible, and starts the page load only when online. The refresh button runs the same
 * runnable again, and the WebViewClient hides the loading view once a page finishes. Nothing is
 * kept between calls, so each call builds a new dialog.
 */
package com.bradedex.demand.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradedex.privacy.agreement.R;

/**
 * Shows the privacy agreement page full screen in the the_law_webviewa layout: the page in
 * LawWebView with WebViewLoading until it has loaded, noNetWorkTipLy (refreshBtn tries again)
 * while offline, and WebViewClose to close it.
 */
public class JkPrivacyAgreementSDK {

    public static void showPrivacyAgreement(final Activity activity, final String url) {
        // Building and showing a Dialog must happen on the UI thread, so posting here lets callers
        // on any thread use this method.
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.the_law_webviewa);
            final WebView web = dialog.findViewById(R.id.LawWebView);
            final View loading = dialog.findViewById(R.id.WebViewLoading);
            final View noNetwork = dialog.findViewById(R.id.noNetWorkTipLy);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    // This runs for every page that finishes, including later navigation inside
                    // the WebView; the loading view is shown again only by the load runnable.
                    loading.setVisibility(View.GONE);
                }
            });
            // The first show and every refresh tap share this runnable, so a retry checks
            // connectivity again instead of reusing the first answer.
            final Runnable load = () -> {
                NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no network at all, which counts
                // as offline, the same as a network that is present but not connected.
                boolean online = network != null && network.isConnected();
                noNetwork.setVisibility(online ? View.GONE : View.VISIBLE);
                web.setVisibility(online ? View.VISIBLE : View.GONE);
                loading.setVisibility(online ? View.VISIBLE : View.GONE);
                if (online) {
                    web.loadUrl(url);
                }
            };
            dialog.findViewById(R.id.refreshBtn).setOnClickListener(v -> load.run());
            dialog.findViewById(R.id.WebViewClose).setOnClickListener(v -> dialog.dismiss());
            // The visibility is set before show(), so the first frame already shows either the
            // loading view or the offline tip.
            load.run();
            dialog.show();
        });
    }
}
