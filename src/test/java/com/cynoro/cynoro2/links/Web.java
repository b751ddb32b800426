package com.cynoro.cynoro2.links;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web view of a signed-in member (card 1001/5555) who accepted the terms, and the links a page sends it. */
final class Web {

    static WebViewActivity open() {
        TestSupport.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("card_number", "1001").putString("security_number", "5555")
                .putString("Terms_of_use", "true").commit();
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    static WebView view(WebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static WebViewClient client(WebViewActivity activity) {
        return shadowOf(view(activity)).getWebViewClient();
    }

    static boolean follow(WebViewActivity activity, String url) {
        return client(activity).shouldOverrideUrlLoading(view(activity), url);
    }

    static String lastUrl(WebViewActivity activity) {
        return shadowOf(view(activity)).getLastLoadedUrl();
    }

    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
