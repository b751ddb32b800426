/*
 * Gives tests a signed-in WebViewActivity under Robolectric, plus short helpers around it. start()
 * stores the card number, security number and terms flag before setup(), so they are already
 * present when the activity's lifecycle runs. The other helpers read the activity's preferences,
 * its web view, the web view's client and last loaded URL, and drive alert dialogs. dialog() and
 * press() run the main looper so that posted work is done before a test looks at the result.
 */
package com.cynoro.cynoro2.links;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web view of a signed-in member (card 1001/5555) who accepted the terms, and the links a page sends it. */
final class Web {

    /**
     * Alias for the positive dialog button, meant to be passed to press().
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE;

    /**
     * The preferences must be written before buildActivity(...).setup(), which runs creation,
     * start and resume in one call.
     */
    static ActivityController<WebViewActivity> start() {
        TestSupport.startServer();
        pref("card_number", "1001");
        pref("security_number", "5555");
        pref("Terms_of_use", "true");
        return Robolectric.buildActivity(WebViewActivity.class).setup();
    }

    static WebViewActivity open() {
        return start().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads through the activity's own getDefaults, so tests see the same store and defaults that
     * the activity uses.
     */
    static String pref(String key) {
        return WebViewActivity.getDefaults(key, app());
    }

    static void pref(String key, String value) {
        WebViewActivity.setDefaults(key, value, app());
    }

    static void grant(String permission) {
        shadowOf(app()).grantPermissions(permission);
    }

    static WebView view(WebViewActivity web) {
        return web.findViewById(R.id.webView);
    }

    static WebViewClient client(WebViewActivity web) {
        // The shadow returns the client the activity installed, so tests can call its callbacks
        // directly.
        return shadowOf(view(web)).getWebViewClient();
    }

    static boolean follow(WebViewActivity web, String url) {
        return TestSupport.followLink(web, url);
    }

    /**
     * Calls onPageFinished on the activity's client directly, because the shadow web view never
     * finishes a real page load.
     */
    static void finished(WebViewActivity web, String url) {
        client(web).onPageFinished(view(web), url);
    }

    static String lastUrl(WebViewActivity web) {
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    static AlertDialog dialog() {
        // Runs the main looper first, so a dialog that was posted but not yet shown is the one
        // returned.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the click's posted follow-up work before the test checks what the button did.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
