/*
 * Tests the ticket scanners under Robolectric. The web view link downloads the member's ticket
 * groups into preferences. QrTicketActivity checks a scanned code with the servers, or with the
 * stored list when both are down. QrTicketNoDataBaseActivity only forwards codes. scan() hands a
 * code to a screen's result handler and decodes the toast that comes back into its text plus green
 * or red. Failed sends are kept in per-server queue preferences and retried after a minute, and
 * aMinuteLater() waits for a queue to empty. TestSupport.hostDown makes a host fail, and tearDown
 * restores all hosts.
 */
package com.cynoro.cynoro2.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketActivity;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketNoDataBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The ticket scanners: the groups download from the web view, QrTicketActivity and QrTicketNoDataBaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class QrTicketTest {

    /**
     * Labels that scan() adds after the toast text to give its colour.
     */
    private static final String GREEN = "green", RED = "red";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The scanner screens need the camera permission in order to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Restores every host a test took down, so later tests start with all hosts up.
        TestSupport.hostsUp();
    }

    /** Follows a portal link in the signed-in web view; returns the screen it starts, if any. */
    private Intent followLink(String card, String url) {
        // Writes card, security number and terms flag in one commit, before the link is opened.
        prefs.edit().putString("card_number", card).putString("security_number", "5501").putString("Terms_of_use", "1").commit();
        return TestSupport.openLink(url);
    }

    private <T extends Activity> T open(Class<T> screen, String group) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("group_id", group)).setup().get();
    }

    /** Scans a code and returns the note it brings (text and colour). */
    private static String scan(Activity screen, String code) {
        // The count before the scan lets the wait spot a new toast even when earlier ones were
        // shown.
        int shown = ShadowToast.shownToastCount();
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) screen)
                .handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        View v = ShadowToast.getLatestToast().getView();
        // The colour is read from the toast's card background; any colour other than
        // holo_green_dark is reported as red.
        int colour = ((ColorDrawable) v.findViewById(R.id.cardV).getBackground()).getColor();
        return ((TextView) v.findViewById(R.id.tvMessage)).getText() + " "
                + (colour == v.getResources().getColor(android.R.color.holo_green_dark) ? GREEN : RED);
    }

    private String pref(String key) {
        return prefs.getString(key, "");
    }

    private void storeList(String group, String list) {
        // Replaces all stored groups with a single group that holds the given list JSON.
        prefs.edit().putString("ticket_group_array", "[{\"group_id\":\"" + group + "\",\"list\":" + list + "}]").commit();
    }

    private void aMinuteLater(String queueKey) {
        // 61 seconds passes the one-minute retry, and the wait then requires the queue key to be
        // emptied by a successful send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> pref(queueKey).isEmpty());
    }

    @Test
    public void downloadsTheMembersGroupsThenScansATicketOfOne() throws Exception {
        // The groups link starts no screen (null), and the download runs in the background.
        assertEquals(null, followLink("110001", "https://dclub.example/ticket_group_id/"));
        // A stored post time marks the download as finished.
        TestSupport.waitFor(() -> !pref("ticket_post_time").isEmpty());
        JSONArray groups = new JSONArray(pref("ticket_group_array"));
        assertEquals(2, groups.length());
        assertEquals("501", groups.getJSONObject(0).getString("group_id"));
        assertEquals("502", groups.getJSONObject(1).getString("group_id"));

        Intent next = followLink("110001", "https://dclub.example/ticket_qr/501");
        assertEquals(QrTicketActivity.class.getName(), next.getComponent().getClassName());
        QrTicketActivity screen = Robolectric.buildActivity(QrTicketActivity.class, next).setup().get();
        assertEquals("Group Id: 501", ((TextView) screen.findViewById(R.id.gIdTV)).getText().toString());
        // After the download the indicator for group 501 reads 4.
        assertEquals("4", ((TextView) screen.findViewById(R.id.indicatorTV)).getText().toString());

        assertEquals("אישור " + GREEN, scan(screen, "TK501-0001"));
        // An approved code is written back into the stored list with scanned set to 1.
        assertTrue(pref("ticket_group_array").contains("{\"ticket_code\":\"TK501-0001\",\"scanned\":1}"));
        // The same code scanned a second time is refused with a red note.
        assertEquals("מומש " + RED, scan(screen, "TK501-0001"));
    }

    @Test
    public void updateAddsTheTicketsAddedSinceTheLastUpdate() {
        storeList("504", "[{\"ticket_code\":\"TK504-0001\"}]");
        // The post time key is ticket_post_time followed by the group id; here it is set to
        // yesterday at 00:00:00, so the update fetches what was added since.
        prefs.edit().putString("ticket_post_time504", LocalDate.now().minusDays(1) + " 00:00:00").commit();
        QrTicketActivity screen = open(QrTicketActivity.class, "504");
        TextView count = screen.findViewById(R.id.indicatorTV);
        assertEquals("1", count.getText().toString());

        screen.findViewById(R.id.updateTV).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Update List Finished", ShadowToast.getTextOfLatestToast());
        // The count goes from 1 to 2, and TK504-0004 is among the added tickets.
        assertEquals("2", count.getText().toString());
        assertTrue(pref("ticket_group_array").contains("TK504-0004"));
        // A successful update moves that group's post time to today.
        assertTrue(pref("ticket_post_time504").startsWith(LocalDate.now().toString()));
    }

    @Test
    public void theFirstUpdateOfAGroupIsKept() {
        open(QrTicketActivity.class, "503").findViewById(R.id.updateTV).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A second, fresh screen for group 503 reads 1, so the first update's list was stored and
        // not just shown.
        assertEquals("1", ((TextView) open(QrTicketActivity.class, "503").findViewById(R.id.indicatorTV)).getText().toString());
    }

    @Test
    public void mirrorFailureShowsNoSecondNoteAndIsSentAMinuteLater() throws Exception {
        TestSupport.hostDown("backup.example");
        QrTicketActivity screen = open(QrTicketActivity.class, "501");
        // The main server still answers, so the scan is approved in green even though the backup
        // host is down.
        assertEquals("אישור " + GREEN, scan(screen, "TK501-0002"));
        int shown = ShadowToast.shownToastCount();
        TestSupport.waitFor(() -> !pref("ticket_post_server_B").isEmpty());
        // The code the backup host missed waits in the ticket_post_server_B queue.
        assertEquals("[\"TK501-0002\"]", pref("ticket_post_server_B"));
        // The failed send to the backup adds no toast of its own.
        assertEquals(shown, ShadowToast.shownToastCount());
        TestSupport.hostsUp();
        aMinuteLater("ticket_post_server_B");
        // The main server received the code, so the ticket_post_server_A queue stays empty.
        assertEquals("", pref("ticket_post_server_A"));
    }

    @Test
    public void backupModeShowsTheBannerAndFallsBackToMain() throws Exception {
        QrTicketActivity screen = open(QrTicketActivity.class, "502");
        View banner = screen.findViewById(R.id.redCL), server = screen.findViewById(R.id.serverTV);
        assertEquals(View.GONE, banner.getVisibility());
        // Tapping the server label switches to backup mode and shows the red banner.
        server.performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());

        TestSupport.hostDown("backup.example");
        // With backup mode on and the backup host down, the scan is still approved by falling back
        // to the main server.
        assertEquals("אישור " + GREEN, scan(screen, "TK502-0001"));
        assertEquals("[\"TK502-0001\"]", pref("ticket_post_server_B"));
        assertEquals("", pref("ticket_post_server_A"));

        // A second tap switches back and hides the banner.
        server.performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bothServersDownTheStoredListDecidesAndEachServerGetsTheCode() throws Exception {
        storeList("502", "[{\"ticket_code\":\"TK502-0002\"}]");
        TestSupport.hostDown("main.example");
        TestSupport.hostDown("backup.example");
        QrTicketActivity screen = open(QrTicketActivity.class, "502");
        // With both hosts down the stored list decides, and each note gains a leading " Offline "
        // prefix.
        assertEquals(" Offline אישור " + GREEN, scan(screen, "TK502-0002"));
        assertEquals(" Offline מומש " + RED, scan(screen, "TK502-0002"));
        // A code that is not in the stored list is refused in red.
        assertEquals(" Offline לא קיים " + RED, scan(screen, "TK-UNKNOWN"));
        // Every scan is queued for both servers in order, including refusals and repeats.
        String queued = "[\"TK502-0002\",\"TK502-0002\",\"TK-UNKNOWN\"]";
        TestSupport.waitFor(() -> pref("ticket_post_server_A").equals(queued) && pref("ticket_post_server_B").equals(queued));
    }

    @Test
    public void noValidationScannerShowsTheFirstServersNote() {
        // The no_validation link opens the forwarding-only scanner for group 504.
        Intent next = followLink("110002", "https://dclub.example/ticket_qr_no_validation/504");
        assertEquals(QrTicketNoDataBaseActivity.class.getName(), next.getComponent().getClassName());
        QrTicketNoDataBaseActivity screen = Robolectric.buildActivity(QrTicketNoDataBaseActivity.class, next).setup().get();
        assertEquals("אישור " + GREEN, scan(screen, "TK504-0002"));
    }

    @Test
    public void noValidationScannerQueuesForTheDownServerAndSendsAMinuteLater() throws Exception {
        TestSupport.hostDown("main-server.example");
        QrTicketNoDataBaseActivity screen = open(QrTicketNoDataBaseActivity.class, "504");
        assertEquals("אישור " + GREEN, scan(screen, "TK504-0003"));
        // A failed send to main-server is queued under ticket_post_server_A2, and the other
        // server's queue B2 stays empty.
        assertEquals("[\"TK504-0003\"]", pref("ticket_post_server_A2"));
        assertEquals("", pref("ticket_post_server_B2"));
        TestSupport.hostsUp();
        aMinuteLater("ticket_post_server_A2");
    }

    @Test
    public void noValidationScannerSendsTwoFailedScansInOneBatchAndKeepsACodeQueuedMeanwhile() throws Exception {
        TestSupport.hostDown("main-server.example");
        QrTicketNoDataBaseActivity screen = open(QrTicketNoDataBaseActivity.class, "504");
        // Both scans fail against the down host, so A2 holds TK-N1 and TK-N2.
        scan(screen, "TK-N1");
        scan(screen, "TK-N2");
        TestSupport.hostsUp();
        List<String> batches = new ArrayList<>();
        ((RequestQueue) ReflectionHelpers.getField(screen, "queue")).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                // Records each retry request; a single entry means both queued codes went in one
                // batch.
                batches.add(request.getUrl());
                // a scan that fails while the batch is on its way
                prefs.edit().putString("ticket_post_server_A2", "[\"TK-N1\",\"TK-N2\",\"TK-N3\"]").commit();
            }
        });
        // One minute passes, which triggers the retry of the two queued codes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only the two codes sent in the batch are removed, so the code added while it was on the
        // way stays queued.
        TestSupport.waitFor(() -> pref("ticket_post_server_A2").equals("[\"TK-N3\"]"));
        assertEquals(1, batches.size());
    }

    @Test
    public void noValidationScannerLeavesTheCameraClosedWhenTheReplyComesAfterItPaused() {
        ActivityController<QrTicketNoDataBaseActivity> controller = Robolectric.buildActivity(QrTicketNoDataBaseActivity.class,
                new Intent().putExtra("group_id", "504")).setup();
        View camera = controller.get().findViewById(R.id.scanner);
        // The scan's reply is still pending when the screen pauses and stops on the next line.
        controller.get().handleResult(new Result("TK-P1", null, null, BarcodeFormat.QR_CODE));
        controller.pause().stop();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A reply arriving after pause must not reopen the camera, so the scanner's handler thread
        // stays null.
        assertNull(ReflectionHelpers.getField(camera, "mCameraHandlerThread"));
        controller.restart().resume();
        // Resuming the screen opens the camera again.
        assertNotNull(ReflectionHelpers.getField(camera, "mCameraHandlerThread"));
    }

    @Test
    public void noValidationScannerClosesWithoutAGroup() {
        // Started without a group_id extra, the screen finishes at once; with one it stays open.
        assertTrue(Robolectric.buildActivity(QrTicketNoDataBaseActivity.class).setup().get().isFinishing());
        assertFalse(open(QrTicketNoDataBaseActivity.class, "504").isFinishing());
    }
}
