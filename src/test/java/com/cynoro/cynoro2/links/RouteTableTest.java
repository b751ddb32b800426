/*
 * Follows the portal routes one by one in a single web view and checks that each opens exactly the
 * expected screen, with the extras the route carries, or opens nothing. opens follows PORTAL plus
 * the route, compares the started intent's class name using the route as the failure message, and
 * requires that nothing else started; opensNothing requires no start at all. Map links, tel links,
 * the admin-only offline route and a scheme no app handles are covered too.
 */
package com.cynoro.cynoro2.links;

import static com.cynoro.cynoro2.links.Web.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.attendance.AttendanceActivity;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;
import com.cynoro.cynoro2.ui.chat.ChatActivity;
import com.cynoro.cynoro2.ui.entry_check.OfflineActivity;
import com.cynoro.cynoro2.ui.events_history.EventsActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;
import com.cynoro.cynoro2.ui.gshot.gShotActivity;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.qr_redere.InOutGoingQrScanerActivity;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketActivity;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketNoDataBaseActivity;
import com.cynoro.cynoro2.ui.quiz.MainQuizList;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouteTableTest {

    private static final String PORTAL = "https://dclub.example/";

    private static Intent opens(WebViewActivity web, String route, Class<?> screen) {
        follow(web, PORTAL + route);
        Intent intent = shadowOf(web).getNextStartedActivity();
        // A null intent compares null with the class name, so the failure names the route instead
        // of throwing.
        assertEquals(route, screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        assertNull(route, shadowOf(web).getNextStartedActivity());
        return intent;
    }

    private static void opensNothing(WebViewActivity web, String route) {
        follow(web, PORTAL + route);
        assertNull(route, shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void everyOtherRouteOpensItsScreenWithItsExtras() {
        ActivityController<WebViewActivity> controller = start();
        WebViewActivity web = controller.get();

        // The first gshot request only asks for the camera with code 10102, and that start is
        // cleared once access is granted.
        follow(web, PORTAL + "gshot");
        assertEquals(10102, shadowOf(web).getLastRequestedPermission().requestCode);
        shadowOf(web).clearNextStartedActivities();
        grant(Manifest.permission.CAMERA);
        // Without a path segment imgName is the empty string.
        assertEquals("", opens(web, "gshot", gShotActivity.class).getStringExtra("imgName"));
        assertEquals("selfie1", opens(web, "gshot/selfie1", gShotActivity.class).getStringExtra("imgName"));

        opens(web, "quiz", MainQuizList.class);
        assertEquals("1001", opens(web, "history_memb", EventsActivity.class).getStringExtra("userID"));
        assertTrue(opens(web, "add_memb", LoginActivity.class).getBooleanExtra("showBar", false));
        // All five segments become extras. Four segments, or none, open nothing.
        Intent chat = opens(web, "chat/club/77/1001/5555/12", ChatActivity.class);
        for (String key : new String[] {"room_module=club", "room_id=77", "member_id=1001", "member_sec=5555", "company_id=12"}) {
            assertEquals(key, key.split("=")[0] + "=" + chat.getStringExtra(key.split("=")[0]));
        }
        opensNothing(web, "chat/club/77/1001");
        opensNothing(web, "chat/");
        assertEquals(PORTAL + "scan_booking/booking/31",
                opens(web, "scan_booking/booking/31", InOutGoingQrScanerActivity.class).getStringExtra("url"));
        opens(web, "attendance_module", AttendanceActivity.class);
        assertEquals("504", opens(web, "ticket_qr/504", QrTicketActivity.class).getStringExtra("group_id"));
        assertEquals("505", opens(web, "ticket_qr_no_validation/505", QrTicketNoDataBaseActivity.class).getStringExtra("group_id"));
        // With no saved calculations the route opens the calculator; once calculatorArr holds one,
        // it opens the list.
        opens(web, "calculator", FuelCalculatorActivity.class);
        pref("calculatorArr", "[{\"km\":\"100\"}]");
        opens(web, "calculator", CalculatorListActivity.class);
        opens(web, "car_accident", CarAccidentActivity.class);

        // A foreign host is handed to another app with the same URL.
        follow(web, "https://www.google.com/maps?q=club");
        assertEquals("https://www.google.com/maps?q=club", shadowOf(web).getNextStartedActivity().getDataString());
        // follow returns true for a handled link, and tel links open with ACTION_VIEW.
        assertTrue(follow(web, "tel:0501234567"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:0501234567", dial.getAction() + " " + dial.getDataString());

        // Admin-check is false for this member, so offline_admin opens nothing until the flag is
        // set and a resume reloads it.
        TestSupport.waitFor(() -> pref("KEY_PREF_IS_ADMIN_CHECK").equals("false"));
        opensNothing(web, "offline_admin");
        pref("KEY_PREF_IS_ADMIN_CHECK", "true");
        controller.pause().resume();
        opens(web, "offline_admin", OfflineActivity.class);

        // With activity checking on, starting an intent that nothing resolves throws. The test
        // still requires follow to return true without an exception escaping.
        shadowOf(app()).checkActivities(true); // no app on the device handles this scheme
        assertTrue(follow(web, "unknown-scheme:0501234567"));
    }
}
