package com.cynoro.cynoro2.entry_check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.entry_check.EntryScannerActivity;
import com.cynoro.cynoro2.ui.entry_check.EventListActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Steps the entry-check tests share: the web screen's start, the way to the scanner, a scan. */
final class Door {

    static final String RIGHTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    static void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** A signed-in member opens the web screen, which asks api_is_scan at start. */
    static ActivityController<WebViewActivity> web(String card, String security) throws Exception {
        TestSupport.startServer();
        // WebViewActivity registers its network receiver once per process (a static flag); statics outlive a test here
        Field filter = WebViewActivity.class.getDeclaredField("filter");
        filter.setAccessible(true);
        filter.set(null, null);
        put("card_number", card);
        put("security_number", security);
        return Robolectric.buildActivity(WebViewActivity.class).setup();
    }

    /** An admin's start, until the halls' rights, the members and the images are cached. */
    static ActivityController<WebViewActivity> admin(String card, String security) throws Exception {
        ActivityController<WebViewActivity> web = web(card, security);
        TestSupport.waitFor(() -> !pref("KEY_PREF_IMAGE_LAST_UPDATE_DATE").isEmpty() && !pref("KEY_PREF_MEMBERS").isEmpty()
                && !pref(RIGHTS + "1").isEmpty() && !pref(RIGHTS + "2").isEmpty());
        return web;
    }

    static void link(WebViewActivity web, String url) {
        TestSupport.followLink(web, url);
    }

    /** The screen the last one started, built from its intent. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A hall's events, as its row in the hall list opens them. */
    static EventListActivity events(String hall) {
        return Robolectric.buildActivity(EventListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EventListActivity.class).putExtra("type", 0).putExtra("hall", hall)).setup().get();
    }

    /** The scanner of the first event shown. */
    static EntryScannerActivity scanner(EventListActivity events) {
        AnimatedExpandableListView list = events.findViewById(R.id.listView);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        return next(EntryScannerActivity.class);
    }

    /** A scan as the camera library hands it over: it stops the preview and drops its handler first. */
    static void scan(ZXingScannerView.ResultHandler scanner, String text) {
        ZXingScannerView camera = ((Activity) scanner).findViewById(R.id.scanner);
        camera.stopCameraPreview();
        camera.setResultHandler(null);
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    /** Whether the scanner's camera hands the next code to it. */
    static boolean scanning(Activity scanner) {
        return ReflectionHelpers.getField(scanner.findViewById(R.id.scanner), "mResultHandler") == scanner;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
