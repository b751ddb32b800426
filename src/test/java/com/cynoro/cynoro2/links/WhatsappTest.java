package com.cynoro.cynoro2.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WhatsappTest {

    private static final String WAZE = "https://www.waze.com/ul?ll=32.08,34.78&navigate=yes";

    @Test
    public void sendWhatsappOpensTheSendLinkAndRefusesNonNumbers() {
        WebViewActivity web = Web.open();
        Web.follow(web, "https://dclub.example/gmaster_whatsapp");
        SendWhatsappActivity screen = Robolectric.buildActivity(SendWhatsappActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.message)).setText("שלום לכולם");
        ((EditText) screen.findViewById(R.id.phone)).setText("שלום");
        screen.findViewById(R.id.send).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("מספר הטלפון אינו תקין", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.phone)).setText("+972 (50) 123-4567");
        screen.findViewById(R.id.send).performClick();
        Uri link = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("api.whatsapp.com", link.getHost());
        assertEquals("972501234567", link.getQueryParameter("phone"));
        assertEquals("שלום לכולם", link.getQueryParameter("text"));
    }

    @Test
    public void shareLocationAsksThePermissionThenSendsAWazeLinkToTheNumber() {
        WebViewActivity web = Web.open();
        Web.follow(web, "https://dclub.example/whatsapp_gps/050-1234567");
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1200, shadowOf(web).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        web.onRequestPermissionsResult(1200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        locate(web);
        Uri link = shadowOf(web).getNextStartedActivity().getData();
        assertEquals("0501234567", link.getQueryParameter("phone"));
        assertEquals(WAZE + "\n\n", link.getQueryParameter("text"));
    }

    @Test
    public void shareLocationWithoutNumberSendsTheLinkAndStopCancels() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WebViewActivity web = Web.open();
        Web.follow(web, "https://dclub.example/whatsapp_gps");
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        locate(web);
        Intent sent = shadowOf(web).getNextStartedActivity();
        assertNull(sent.getData().getQueryParameter("phone"));
        assertEquals(WAZE + "\n\n", sent.getData().getQueryParameter("text"));

        Web.follow(web, "https://dclub.example/whatsapp_gps");
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        locate(web);
        assertNull(shadowOf(web).getNextStartedActivity());

        Web.follow(web, "https://dclub.example/whatsapp_gps");
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        locate(web);
        assertEquals(WAZE + "\n\n", shadowOf(web).getNextStartedActivity().getData().getQueryParameter("text"));
        assertNull(shadowOf(web).getNextStartedActivity());
        locate(web);
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    private static void locate(WebViewActivity web) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Web.idle();
    }
}
