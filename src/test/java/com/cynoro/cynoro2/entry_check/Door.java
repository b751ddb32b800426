package com.cynoro.cynoro2.entry_check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.entry_check.EntryScannerActivity;
import com.cynoro.cynoro2.ui.entry_check.EventListActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the entry-check tests: sign in, the web screen's start, the way to the scanner. */
final class Door {

    static final String RIGHTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";

    private Door() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, "");
    }

    static void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /** A signed-in member opens the web screen (which asks api_is_scan at start). */
    static ActivityController<WebViewActivity> web(String card, String security) throws Exception {
        TestSupport.startServer();
        // the receiver is registered once per process (a static flag); each test is a new process here
        Field filter = WebViewActivity.class.getDeclaredField("filter");
        filter.setAccessible(true);
        filter.set(null, null);
        put("card_number", card);
        put("security_number", security);
        return Robolectric.buildActivity(WebViewActivity.class).setup();
    }

    /** An admin's start, until halls, rights of both halls, members and images are cached. */
    static ActivityController<WebViewActivity> admin(String card, String security) throws Exception {
        ActivityController<WebViewActivity> web = web(card, security);
        TestSupport.waitFor(() -> !pref("KEY_PREF_IMAGE_LAST_UPDATE_DATE").isEmpty() && !pref("KEY_PREF_MEMBERS").isEmpty()
                && !pref(RIGHTS + "1").isEmpty() && !pref(RIGHTS + "2").isEmpty());
        return web;
    }

    static void link(WebViewActivity web, String url) {
        WebView view = web.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The activity the last screen started, built from the intent it was started with. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A hall's event list (as a hall row opens it), then its first event's scanner. */
    static EventListActivity events(String hall) {
        return Robolectric.buildActivity(EventListActivity.class,
                new Intent(app(), EventListActivity.class).putExtra("type", 0).putExtra("hall", hall)).setup().get();
    }

    static EntryScannerActivity scanner(EventListActivity events) {
        AnimatedExpandableListView list = events.findViewById(R.id.listView);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        return next(EntryScannerActivity.class);
    }

    static void scan(Object scanner, String text) {
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) scanner)
                .handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
