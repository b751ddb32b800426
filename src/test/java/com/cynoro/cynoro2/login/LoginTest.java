/*
 * Tests the login flow with Robolectric. They cover app start (an error log reaching analytics,
 * and the daily sync job being scheduled), signing in, field validation, the join button, and the
 * launch that skips login for a stored member unless the screen is opened with showBar. Each test
 * builds LoginActivity, presses buttons through click(), and then checks the stored preferences
 * and the next started intent. WebViewActivity.getDefaults and setDefaults are the shared store
 * between the tests and the screens.
 */
package com.cynoro.cynoro2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.evernote.android.job.JobManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/** App start, sign in, join, and the "showBar" launch of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared store reads and writes go through this application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartLogsToAnalyticsAndSchedulesTheDailySync() {
        // The assertion below passes only if this tagged error log reaches analytics as an event
        // whose CONTENT_TYPE parameter holds the message.
        Timber.tag("Start").e("boom");
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().stream()
                .anyMatch(e -> "boom".equals(e.second.getString(FirebaseAnalytics.Param.CONTENT_TYPE))));
        // Exactly one request with this tag must exist, so app start schedules the sync once and
        // not twice.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_new").size());
    }

    @Test
    public void signInStoresTheMemberAddsToTheHistoryAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("130001");
        ((EditText) login.findViewById(R.id.security)).setText("8001");
        click(login, R.id.login);

        // Joins both stored values with a slash so that one assertion covers the card and the
        // security number.
        assertEquals("130001/8001", WebViewActivity.getDefaults("card_number", app) + "/" + WebViewActivity.getDefaults("security_number", app));
        // The history is stored as a JSON array string, and entry 0 is the record for this
        // sign-in.
        JSONObject record = new JSONArray(WebViewActivity.getDefaults("history_array_data", app)).getJSONObject(0);
        assertEquals("130001/8001", record.getString("memberID") + "/" + record.getString("memberSec"));
        // The date is stored as a string and must parse to a positive long.
        assertTrue(Long.parseLong(record.getString("date")) > 0);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Bitmask test, because other flags may be set as well; CLEAR_TASK means back does not
        // return to the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The home URL ends with the card and security number, in that order.
        assertEquals("https://portal-one.example/home/130001/8001", next.getStringExtra("url"));
    }

    @Test
    public void anEmptyFieldShowsItsErrorUntilTypedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.username);
        EditText security = login.findViewById(R.id.security);
        // Both fields are empty here, and the test expects the username error first.
        click(login, R.id.login);
        assertEquals("שדה חובה", username.getError().toString());
        username.setText("130002");
        // Typing into the field clears its error without another click.
        assertNull(username.getError());
        click(login, R.id.login);
        assertEquals("שדה חובה", security.getError().toString());
        security.setText("8");
        assertNull(security.getError());
        // The last click came before the security field was filled, so validation never passed: no
        // screen started and nothing stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        // getDefaults returns an empty string for a key that was never set.
        assertEquals("", WebViewActivity.getDefaults("card_number", app));
    }

    @Test
    public void joinOpensTheJoinPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.join);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("https://portal-one.example/join/cynoro", next.getStringExtra("url"));
        // Builds the web screen from the join intent to confirm that the url extra is the page it
        // actually loads.
        WebView page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get().findViewById(R.id.webView);
        assertEquals("https://portal-one.example/join/cynoro", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aStoredMemberGoesOnUnlessAnotherIsBeingAdded() {
        // With a member already stored, a plain launch goes straight on to the member's home page.
        WebViewActivity.setDefaults("card_number", "130003", app);
        WebViewActivity.setDefaults("security_number", "8003", app);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("https://portal-one.example/home/130003/8003", shadowOf(start).getNextStartedActivity().getStringExtra("url"));
        // The login screen finishes itself after handing over, so it stays out of the back stack.
        assertTrue(start.isFinishing());

        // The showBar extra marks adding another member, so the stored member does not trigger the
        // skip.
        LoginActivity add = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("showBar", true)).setup().get();
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());
        // The bar shows the up arrow, and pressing it (android.R.id.home) finishes the screen.
        assertTrue((add.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());
    }

    /** Butter Knife's click listener waits for the main looper before it takes the next click. */
    private static void click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
