/*
 * Checks how entrances and booking scans reach the server, and what happens when they cannot.
 * TestSupport takes hosts down so the entry screen and booking scanner keep their records in
 * preferences: QUEUE for entrances and postQR for booking scans. A connectivity broadcast or the
 * immediate sync job later sends them and empties the queues. The @After hook brings every host
 * back up, so a failed test leaves none down for the next. The booking scanner is opened the way
 * the portal page opens it, by following its scan_booking link from the web view.
 */
package com.cynoro.cynoro2.entry_check;

import static com.cynoro.cynoro2.entry_check.Door.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.remote.SyncJobImmediate;
import com.cynoro.cynoro2.ui.entry_check.SpesificEntryActivity;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.qr_redere.InOutGoingQrScanerActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.android.volley.NetworkDispatcher;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineQueuesTest {

    /**
     * Preference key holding the JSON array of entrances waiting to be sent.
     */
    private static final String QUEUE = "KEY_PREF_OFFLINE_ENTERACE_LISTS";
    /** Member 110001's entrance to event 301, as the entry screen queues it. */
    private static final String ENTRANCE = "[{\"company_id\":\"12\",\"member_id\":\"110001\",\"event_id\":\"301\",\"entrances\":1}]";

    @After
    public void up() throws Exception {
        TestSupport.hostsUp();
    }

    @Test
    public void bookingScanReportsThePresence() throws Exception {
        // With the hosts up, a known member's booking code shows the recorded-presence text and an
        // unknown one the not-found text. Nothing is left queued under postQR.
        InOutGoingQrScanerActivity scanner = bookingScanner(Door.web("110001", "5501").get());
        scan(scanner, "B9001/110002");
        TestSupport.waitFor(() -> Door.text(scanner, R.id.resultTV).equals("הנוכחות נרשמה"));
        scan(scanner, "B9002/999999");
        TestSupport.waitFor(() -> Door.text(scanner, R.id.resultTV).equals("לא קיים"));
        assertEquals("", pref("postQR"));
    }

    @Test
    public void offlineEntranceAndBookingScanAreSentWhenTheNetworkReturns() throws Exception {
        WebViewActivity web = Door.admin("110001", "5501").get();
        // Reads 110001's used entrances for event 301 before the offline save, to compare after.
        int did = did();
        // With both hosts down, the save and the booking scan cannot reach the server and must be
        // queued.
        TestSupport.hostDown("members.example");
        TestSupport.hostDown("club-api.example");
        scan(Door.scanner(Door.events("1")), "https://portal-one.example/mycard/110001");
        SpesificEntryActivity entry = next(SpesificEntryActivity.class);
        entry.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitFor(entry::isFinishing);
        // The queue holds exactly one entrance, yet the cached did_entrances still rises by one,
        // so the local count is kept even offline.
        assertEquals(ENTRANCE, pref(QUEUE));
        assertEquals(did + 1, did());

        InOutGoingQrScanerActivity booking = bookingScanner(web);
        scan(booking, "B9003/110002");
        TestSupport.waitFor(() -> !pref("postQR").isEmpty());
        // The time field changes with every scan, so it is removed first. The expected literal
        // uses org.json's lenient syntax, and comparing toString forms also requires the same key
        // order, including scaned_by, the scanning member 110001.
        JSONObject record = new JSONArray(pref("postQR")).getJSONObject(0);
        record.remove("time");
        assertEquals(new JSONObject("{booking_id:B9003,module:booking,member_id:'110002',company_id:'12',status:'1',scaned_by:'110001'}").toString(),
                record.toString());

        // With hosts back and members cleared, one connectivity broadcast must empty the entrance
        // queue (""), leave the booking queue as "[]" and reload members.
        TestSupport.hostsUp();
        put("KEY_PREF_MEMBERS", "");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> pref(QUEUE).isEmpty() && pref("postQR").equals("[]") && !pref("KEY_PREF_MEMBERS").isEmpty());
    }

    @Test
    public void afterSignOutAndSignInAgainTheQueueIsSentWhenTheNetworkReturns() throws Exception {
        // The left bottom button asks to sign out. Idling the main looper shows the dialog, and
        // its positive button confirms.
        Door.web("110001", "5501").get().findViewById(R.id.web_button_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("110001");
        ((EditText) login.findViewById(R.id.security)).setText("5501");
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(WebViewActivity.class);
        // The queue is seeded only after signing in again, so the broadcast tests the new
        // session's sending.
        put(QUEUE, ENTRANCE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> pref(QUEUE).isEmpty());
        // Once the queue is empty, a second broadcast must not start another request queue, so the
        // thread count is compared across it.
        long dispatchers = dispatchers();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dispatchers, dispatchers()); // the next broadcast starts no new queue
    }

    /** Volley's network threads alive in the process. */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void syncJobSendsTheQueuedEntrance() throws Exception {
        TestSupport.startServer();
        // card_number names the member for whom the job sends the queue.
        put("card_number", "110001");
        put(QUEUE, ENTRANCE);
        // The creator maps only the "sync_job_immediate" tag to SyncJobImmediate and returns null
        // for any other tag.
        JobManager.create(RuntimeEnvironment.getApplication()).addJobCreator(tag -> tag.equals("sync_job_immediate") ? new SyncJobImmediate() : null);
        int id = new JobRequest.Builder("sync_job_immediate").startNow().build().schedule();
        // The scheduled request is run at once through JobProxy.Common instead of waiting for the
        // platform scheduler. The wait then expects the queue sent and members reloaded.
        new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), id).executeJobRequest(JobManager.instance().getJobRequest(id), null);
        TestSupport.waitFor(() -> pref(QUEUE).isEmpty() && !pref("KEY_PREF_MEMBERS").isEmpty());
    }

    /** The booking scan link, as the portal's page opens it (company 12, status 1). */
    private static InOutGoingQrScanerActivity bookingScanner(WebViewActivity web) {
        // The scanner screen needs the camera, so permission is granted before the link is
        // followed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Door.link(web, "https://dclub.example/scan_booking/booking/12/1");
        return next(InOutGoingQrScanerActivity.class);
    }

    /**
     * Returns did_entrances for member 110001 and event 301 in hall 1's rights, failing the test
     * if no such entry exists.
     */
    private static int did() throws Exception {
        JSONArray rights = new JSONArray(pref(RIGHTS + "1"));
        for (int i = 0; i < rights.length(); i++) {
            JSONObject right = rights.getJSONObject(i);
            if (right.getString("member_id").equals("110001") && right.getString("event_id").equals("301")) {
                return right.getInt("did_entrances");
            }
        }
        throw new AssertionError("no right");
    }
}
