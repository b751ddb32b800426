/*
 * Exercises how the portal web view handles links and page events: scanned QR codes, YouTube
 * links, WhatsApp sending, GPS sharing as a Waze link, file downloads, page dialogs that store
 * typed values and build partner-site URLs, and the ticket-page share button. The screen and scan
 * helpers build an activity from the intent the web view started and feed it a QR result. locate
 * feeds a GPS fix, and field and fill type into the latest dialog. Each test therefore follows the
 * same path a user's tap would take, using the Web statics open, start, follow, dialog, press,
 * lastUrl, pref and grant.
 */
package com.cynoro.cynoro2.links;

import static com.cynoro.cynoro2.links.Web.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.qr_redere.QRActivity;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.cynoro2.ui.youtube.YoutubeActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Expected WhatsApp text: the coordinates match the fix that locate simulates, followed by two
     * newlines.
     */
    private static final String WAZE = "https://www.waze.com/ul?ll=32.08,34.78&navigate=yes\n\n";

    /**
     * setup() runs create, start and resume, so the returned activity has already handled its
     * intent.
     */
    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static QRActivity scan(Intent intent, String text) {
        QRActivity qr = screen(QRActivity.class, intent);
        // Hands decoded text to the scanner as if the camera had read a QR code; raw bytes and
        // points are not needed.
        qr.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return qr;
    }

    @Test
    public void bottomBarScanOpensPortalCodesWithTheMemberNumbers() {
        grant(Manifest.permission.CAMERA);
        WebViewActivity web = open();
        // Only the first code has the portal host. The other two, one with dclub only in its path,
        // must leave the page alone, so the last URL is the gift page with member number and
        // security appended.
        for (String code : new String[] {"https://dclub.example/gift", "https://elsewhere.example/x", "https://elsewhere.example/dclub"}) {
            web.findViewById(R.id.web_button_qr).performClick();
            // The scanner is started for a result, and receiveResult returns its result intent as
            // if it had finished.
            ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
            QRActivity qr = scan(asked.intent, code);
            assertTrue(qr.isFinishing());
            shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        }
        assertEquals("https://dclub.example/gift/1001/5555", lastUrl(web));
    }

    @Test
    public void outlinkScanOffersTheTextInTheBrowser() {
        grant(Manifest.permission.CAMERA);
        WebViewActivity web = open();
        follow(web, "https://dclub.example/gmaster_qr");
        QRActivity qr = scan(shadowOf(web).getNextStartedActivity(), "shop.example/sale");
        assertEquals("shop.example/sale", shadowOf(dialog()).getMessage());
        press(dialog(), OK);
        assertEquals("https://shop.example/sale", shadowOf(qr).getNextStartedActivity().getDataString());
    }

    @Test
    public void youtubeLinksCueTheVideoOrThePlaylist() {
        WebViewActivity web = open();
        // The video id, or the playlist id, is the route's last path segment.
        follow(web, "https://dclub.example/youtube_api/dQw4w9");
        YoutubeActivity video = screen(YoutubeActivity.class, shadowOf(web).getNextStartedActivity());
        follow(web, "https://dclub.example/youtube_list/PL123");
        YoutubeActivity list = screen(YoutubeActivity.class, shadowOf(web).getNextStartedActivity());
        assertEquals("dQw4w9", ((YouTubePlayerView) video.findViewById(R.id.ytPlayer)).getCuedVideo());
        assertEquals("PL123", ((YouTubePlayerView) list.findViewById(R.id.ytPlayer)).getCuedPlaylist());
        assertEquals("תנאי השימוש של Youtube", ((TextView) video.findViewById(R.id.ytubeTermsTV)).getText().toString());
        // Without an intent the YouTube screen finishes at once.
        assertTrue(screen(YoutubeActivity.class, null).isFinishing());
    }

    @Test
    public void sendWhatsappOpensTheSendLinkAndRefusesNonNumbers() {
        WebViewActivity web = open();
        follow(web, "https://dclub.example/gmaster_whatsapp");
        SendWhatsappActivity send = screen(SendWhatsappActivity.class, shadowOf(web).getNextStartedActivity());
        EditText phone = send.findViewById(R.id.phone);
        ((EditText) send.findViewById(R.id.message)).setText("שלום לכולם");
        // Letters are refused with a toast and nothing starts.
        phone.setText("שלום");
        send.findViewById(R.id.send).performClick();
        assertNull(shadowOf(send).getNextStartedActivity());
        assertEquals("מספר הטלפון אינו תקין", ShadowToast.getTextOfLatestToast());

        // Non-digits are stripped: "+972 (50) 123-4567" becomes 972501234567 in the phone
        // parameter, and the message goes in text.
        phone.setText("+972 (50) 123-4567");
        send.findViewById(R.id.send).performClick();
        Uri link = shadowOf(send).getNextStartedActivity().getData();
        assertEquals("api.whatsapp.com 972501234567 שלום לכולם",
                link.getHost() + " " + link.getQueryParameter("phone") + " " + link.getQueryParameter("text"));
    }

    @Test
    public void shareLocationAsksThePermissionSendsAWazeLinkAndStopCancels() {
        ActivityController<WebViewActivity> screen = start();
        WebViewActivity web = screen.get();
        // Confirming the share dialog requests fine location with code 1200. Earlier starts are
        // cleared, so locate reports only what the fix triggers.
        follow(web, "https://dclub.example/whatsapp_gps/050-1234567");
        press(dialog(), OK);
        assertEquals(1200, shadowOf(web).getLastRequestedPermission().requestCode);
        shadowOf(web).clearNextStartedActivities();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant result of 0 is PERMISSION_GRANTED.
        web.onRequestPermissionsResult(1200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        Uri link = locate(web).getData();
        // The number in the path loses its dash: "050-1234567" becomes 0501234567.
        assertEquals("0501234567 " + WAZE, link.getQueryParameter("phone") + " " + link.getQueryParameter("text"));

        // Without a number in the path the phone parameter is the text "null", as the later
        // assertion shows.
        follow(web, "https://dclub.example/whatsapp_gps");
        press(dialog(), OK);
        // Stopping while waiting for a fix ends the updates, so the next fix starts nothing.
        press(dialog(), OK); // the waiting dialog's stop
        assertNull(locate(web));
        follow(web, "https://dclub.example/whatsapp_gps");
        press(dialog(), OK);
        link = locate(web).getData();
        assertEquals("null " + WAZE, link.getQueryParameter("phone") + " " + link.getQueryParameter("text"));
        // After one link is sent the updates end, so a second fix opens nothing.
        assertNull(locate(web));
        follow(web, "https://dclub.example/whatsapp_gps");
        press(dialog(), OK);
        // Destroying the screen must also stop updates, so a later fix opens nothing.
        screen.pause().stop().destroy(); // leaving the screen ends the updates
        assertNull(locate(web));
    }

    /** A GPS fix a few seconds after the last one; returns what the web view then started. */
    private static Intent locate(WebViewActivity web) {
        // Moving the clock forward and stamping the fix with the new elapsed time makes it newer
        // than any earlier fix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesIntoDownloads() {
        WebViewActivity web = open();
        DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without storage permission nothing is enqueued and permission code 2 is requested. After
        // the grant, the file is enqueued under Download with the name from Content-Disposition,
        // report.pdf.
        shadowOf(view(web)).getDownloadListener().onDownloadStart("https://portal-one.example/file?id=7", "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(2, shadowOf(web).getLastRequestedPermission().requestCode);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://portal-one.example/file?id=7", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals(web.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog's text fields, in order. */
    private static EditText field(int index) {
        // A dialog with one field shows it directly, so any index returns that field; with several
        // fields the index picks a child.
        View fields = shadowOf(dialog()).getView();
        return (EditText) (fields instanceof ViewGroup ? ((ViewGroup) fields).getChildAt(index) : fields);
    }

    private static AlertDialog fill(String... texts) {
        // Types each text into the field at the same index of the latest dialog.
        for (int i = 0; i < texts.length; i++) field(i).setText(texts[i]);
        return dialog();
    }

    @Test
    public void pageDialogsStoreWhatIsTypedAndOpenThePartnerPages() {
        WebViewActivity web = open();
        follow(web, "https://dclub.example/gmaster_congrats");
        // Saving empty fields shows a toast and opens a fresh dialog, so the old one is not
        // reused.
        AlertDialog empty = dialog();
        press(empty, OK);
        assertEquals("Can`t save empty fields", ShadowToast.getTextOfLatestToast());
        assertNotSame(empty, dialog());
        // The two values become id and sn in the partner URL, and reopening the dialog shows them
        // again.
        press(fill("K77", "pw9"), OK);
        assertEquals("https://partner-site.example/?app=start&id=K77&sn=pw9", lastUrl(web));
        follow(web, "https://dclub.example/gmaster_congrats");
        assertEquals("K77 pw9", field(0).getText() + " " + field(1).getText());

        // The studio code is stored under "gmaster_studio" and appended to the studio URL.
        finished(web, "https://dclub.example/gmaster_studio");
        press(fill("S12"), OK);
        assertEquals("https://crm-studio.example/crm/S12 S12", lastUrl(web) + " " + pref("gmaster_studio"));

        // On the partner mb page, the typed username and password are injected into the login form
        // as JavaScript.
        finished(web, "https://partner-site.example/mb");
        press(fill("dana", "pw1"), OK);
        assertTrue(lastUrl(web).contains("$('input[name=username]').val(\"dana\");$('input[name=password]').val(\"pw1\");"));
        // After leaving and reloading the page, the stored credentials are injected again without
        // a dialog.
        view(web).loadUrl("about:blank");
        finished(web, "https://partner-site.example/mb");
        assertTrue(lastUrl(web).contains("val(\"dana\")"));
        // The app=mb page clears the stored credentials and loads the mb page.
        finished(web, "https://partner-site.example/?app=mb");
        assertEquals("", pref("greenbook_mb_username") + pref("greenbook_mb_password"));
        assertEquals("https://partner-site.example/mb", lastUrl(web));
    }

    @Test
    public void ticketPageShareButtonSendsTheLinkBySms() {
        WebViewActivity web = open();
        View share = web.findViewById(R.id.shareWhatsap);
        // On a ticket page, share sends an sms intent with no number and the page URL in its body;
        // other pages hide the button.
        finished(web, "https://portal-one.example/tickets/77");
        share.performClick();
        Intent sms = shadowOf(web).getNextStartedActivity();
        assertEquals("sms: https://portal-one.example/tickets/77", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        finished(web, "https://portal-one.example/home/1001/5555");
        assertEquals(View.GONE, share.getVisibility());
    }
}
