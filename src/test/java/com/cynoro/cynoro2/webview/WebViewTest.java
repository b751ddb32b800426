/*
 * Runs WebViewActivity and the screens around it under Robolectric against the portal server and
 * its backup hosts. Signing in means writing the card and security numbers through
 * WebViewActivity's static preference helpers, or typing them into the login screen. The web
 * screen is then built from WebViewActivity.newIntent. The shadow WebView loads nothing, so page
 * finishes and back/forward history are pushed by hand, and the main looper is idled after each
 * click. Work the app posts in the background is checked by polling the server's own lists through
 * its stub_state request.
 */
package com.cynoro.cynoro2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.events_history.EventsActivity;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/** The main web screen, the login history it opens, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * The context passed to WebViewActivity's static preference helpers and to newIntent, so the
     * test and the screen see the same stored values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs the server answering before any screen or helper posts to it.
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Brings back any host a test took down, so a failing fallback test does not leave later
        // tests' server checks failing.
        TestSupport.hostsUp();
    }

    @Test
    public void loadsTheHandedPageThenHomeShowsTheCardAndSignsOut() {
        signIn("110003", "5503");
        WebViewActivity web = start("https://portal-one.example/news");
        WebView webView = web.findViewById(R.id.webView);
        // The page handed to newIntent is loaded first, rather than the member's home.
        assertEquals("https://portal-one.example/news", lastUrl(web));
        click(web, R.id.web_button_home);
        // For a signed-in member, home is the card number and then the security number, appended
        // to the host path.
        String home = "https://portal-one.example/home/110003/5503";
        assertEquals(home, lastUrl(web));
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_button_card).getVisibility());
        // Each visited page is pushed into the shadow's history by hand, so the arrow buttons
        // below have entries to move between.
        shadowOf(webView).pushEntryToHistory(home);

        click(web, R.id.web_button_card);
        String card = "https://portal-one.example/mycard/110003/5503";
        assertEquals(card, lastUrl(web));
        shadowOf(webView).pushEntryToHistory(card);
        click(web, R.id.web_button_left);
        assertEquals(home, webView.getUrl());
        click(web, R.id.web_button_right);
        assertEquals(card, webView.getUrl());

        // The first left returns to home. The second, with nothing before it, brings up the
        // sign-out dialog, whose positive button confirms.
        click(web, R.id.web_button_left);
        click(web, R.id.web_button_left);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both numbers must be cleared, so their concatenation has to be empty.
        assertEquals("", WebViewActivity.getDefaults("card_number", app) + WebViewActivity.getDefaults("security_number", app));
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutAMemberCardAndHomeAreHiddenAndNoToTheTermsCloses() {
        WebViewActivity web = start(null);
        assertEquals(View.INVISIBLE, web.findViewById(R.id.web_button_card).getVisibility());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.web_button_home).getVisibility());
        // Firing the page finish brings up the terms dialog. With no member signed in, answering
        // no must finish the screen.
        finishPage(web);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void serverCheckFallsBackInOrderAndTheDomainFollows() throws Exception {
        signIn("110003", "5503");
        // With the main host down, the server check must settle on the first backup and store it
        // as pref_domain.
        TestSupport.hostDown("portal-one.example");
        WebViewActivity web = start(null);
        TestSupport.waitFor(() -> "https://backup-one.example".equals(domain()));
        // Lets pending checks finish first, so the home click below loads from the domain just
        // asserted.
        settle();
        click(web, R.id.web_button_home);
        assertEquals("https://backup-one.example/home/110003/5503", lastUrl(web));
        settle();

        TestSupport.hostDown("backup-one.example");
        // A home click starts a new server check. Once the domain has moved to the second backup,
        // the next click loads home from it.
        click(web, R.id.web_button_home);
        TestSupport.waitFor(() -> "https://backup-two.example".equals(domain()));
        click(web, R.id.web_button_home);
        assertEquals("https://backup-two.example/home/110003/5503", lastUrl(web));
        settle();

        TestSupport.hostsUp();
        click(web, R.id.web_button_home);
        // With every host up, the check empties pref_domain, and the next home click goes back to
        // the main portal.
        TestSupport.waitFor(() -> domain().isEmpty());
        click(web, R.id.web_button_home);
        assertEquals("https://portal-one.example/home/110003/5503", lastUrl(web));
    }

    @Test
    public void termsAreAskedOnceAndYesIsPosted() throws Exception {
        // A member made fresh for this run, so no terms approval from an earlier test can be on
        // it.
        String[] member = newMember();
        signIn(member[0], member[1]);
        WebViewActivity web = start(null);
        finishPage(web);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The approval is posted in the background, so the test polls the server's member list
        // until this member carries terms_approved.
        TestSupport.waitFor(() -> stubFind("members", "id", member[0]).has("terms_approved"));

        // A second page finish must not ask again: the latest dialog must still be the one already
        // answered.
        finishPage(web);
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theNewPushTokenIsPostedAndKept() throws Exception {
        String[] member = newMember();
        // A random token, so the lookup below can only match this test's post.
        String token = "tok-" + UUID.randomUUID();
        // The token arrives before any member is signed in. The test expects it to be posted with
        // the member's id once the web screen starts with that member.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        signIn(member[0], member[1]);
        start(null);
        TestSupport.waitFor(() -> stubFind("push_tokens", "token", token).optString("member_id").equals(member[0]));
    }

    @Test
    public void historyListsLoginsAndChoosingOneLoadsItsHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "120001", "7001");
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("showBar", true)).setup().get();
        typeAndLogin(login, "120002", "7002");

        WebViewActivity web = start(null);
        // The web screen catches the history link and opens the events screen for a result.
        TestSupport.followLink(web, "https://dclub.example/history_memb");
        Intent history = shadowOf(web).getNextStartedActivityForResult().intent;
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, history).setup().get();
        ListView list = events.findViewById(R.id.historyList);
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow login order, and only the last login, 120002, is marked as the member
        // currently signed in.
        assertFalse(((String) list.getAdapter().getItem(0)).contains("(מחובר)"));
        assertTrue(((String) list.getAdapter().getItem(1)).matches("(?s).*120002.*\\(מחובר\\)"));

        // Choosing row 0 finishes the history screen with a result. Handing that result back to
        // the web screen must load home for card 120001.
        shadowOf(list).performItemClick(0);
        assertTrue(events.isFinishing());
        shadowOf(web).receiveResult(history, Activity.RESULT_OK, shadowOf(events).getResultIntent());
        assertEquals("https://portal-one.example/home/120001/7001", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyHistorySaysSo() {
        // A fresh Robolectric application has no saved logins, so the empty-history text must be
        // shown.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        TextView empty = events.findViewById(R.id.historyEmpty);
        assertTrue(empty.isShown() && empty.getText().toString().equals("אין היסטוריית כניסות"));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheWebScreen() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("אירוע חדש", "נפתחה הרשמה"));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("אירוע חדש", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("נפתחה הרשמה", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent inside the notification's PendingIntent. Building an
        // activity from it checks that it really opens the web screen.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), opens.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(WebViewActivity.class, opens).setup().get());
    }

    // ---- helpers ----

    private void signIn(String card, String sec) {
        // Skips the login screen by writing the same keys that getDefaults reads back.
        WebViewActivity.setDefaults("card_number", card, app);
        WebViewActivity.setDefaults("security_number", sec, app);
    }

    private static void typeAndLogin(LoginActivity login, String card, String sec) {
        ((TextView) login.findViewById(R.id.username)).setText(card);
        ((TextView) login.findViewById(R.id.security)).setText(sec);
        login.findViewById(R.id.login).performClick();
        // Idling runs the work the login click posted before the next screen is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewActivity start(String url) {
        // A null URL starts the screen without a handed page.
        return Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.newIntent(app, url)).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, so its effects can be asserted right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishPage(WebViewActivity web) {
        WebView webView = web.findViewById(R.id.webView);
        // Calls the screen's own WebViewClient, since Robolectric's WebView never loads pages and
        // so never finishes one itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastUrl(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private String domain() {
        return WebViewActivity.getDefaults("pref_domain", app);
    }

    /** Lets the server checks still under way answer. */
    private static void settle() {
        // A plain 1500 ms wall-clock wait, written as a waitFor condition.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A member of this test's own, made through the portal's phone login: {id, security number}. */
    private static String[] newMember() throws Exception {
        // A random mobile number, so each call makes a new member instead of finding an old one.
        // 10000000 plus 0 to 89999998 always gives an eight-digit tail after 05.
        JSONObject made = stub("phone_login", "comp_id=12&mobile=05" + (10000000 + (int) (Math.random() * 89999999)));
        return new String[] {made.getString("memberID"), made.getString("memberSec")};
    }

    /** The item of a list the stub keeps whose key has that value (empty when none). */
    private static JSONObject stubFind(String list, String key, String value) {
        try {
            // Fetches the whole list and scans it here. When nothing matches, an empty object is
            // returned, so callers can use has or optString without null checks.
            JSONArray items = stub("stub_state", "list=" + list).getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
            }
            return new JSONObject();
        } catch (Exception e) {
            // Checked failures become an AssertionError, so callers such as waitFor lambdas need
            // no throws clause.
            throw new AssertionError(e);
        }
    }

    private static JSONObject stub(String app, String form) throws Exception {
        // Always posts to the main host, whatever pref_domain holds. The request name goes in the
        // query and the form goes in the body.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://portal-one.example/?app=" + app).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // With the \A delimiter, Scanner returns the whole reply body as a single token.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
