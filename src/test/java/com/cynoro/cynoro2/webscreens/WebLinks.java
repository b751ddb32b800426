package com.cynoro.cynoro2.webscreens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.robolectric.Robolectric;

/** Follows a portal link in the web view and returns the intent of the screen it opens. */
final class WebLinks {

    private WebLinks() {}

    static Intent open(String url) {
        TestSupport.startServer();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return shadowOf(web).getNextStartedActivity();
    }
}
