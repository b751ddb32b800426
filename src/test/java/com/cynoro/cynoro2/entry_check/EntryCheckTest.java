/*
 * Drives the entry-check screens end to end under Robolectric, with each test signing in through
 * Door and then checking what was cached or shown. An admin sign-in fills preferences with events,
 * member images and per-hall rights (keyed RIGHTS plus a hall number). Tests walk from the web
 * view or the offline menu through the hall and event lists to the scanner and a member's entry
 * screen. Stored state is read back with pref and overwritten with put before a screen reads it.
 * The entry helper opens a member's entry screen from a scanned card link, and dispatchers counts
 * live Volley network threads, so a test can prove a second screen starts no new request queue.
 */
package com.cynoro.cynoro2.entry_check;

import static com.cynoro.cynoro2.entry_check.Door.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.entry_check.CheckListActivity;
import com.cynoro.cynoro2.ui.entry_check.EntryScannerActivity;
import com.cynoro.cynoro2.ui.entry_check.EventListActivity;
import com.cynoro.cynoro2.ui.entry_check.HallListActivity;
import com.cynoro.cynoro2.ui.entry_check.OfflineActivity;
import com.cynoro.cynoro2.ui.entry_check.SpesificEntryActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh simulated application, so preferences and started-activity
 * records do not leak from one test into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryCheckTest {

    @Test
    public void adminStartCachesTheDoorDataAndOpensTheOfflineMenu() throws Exception {
        // The controller is kept so the test can pause and resume the web view later, after
        // connectivity is cut.
        ActivityController<WebViewActivity> web = Door.admin("110001", "5501");
        // Joining the two values into one string checks both at once: admin-check must be true and
        // all-list must be "0".
        assertEquals("true/0", pref("KEY_PREF_IS_ADMIN_CHECK") + "/" + pref("KEY_PREF_IS_ALL_LIST"));
        assertEquals(4, new JSONArray(pref("KEY_PREF_EVENTS")).length());
        assertEquals(3, new JSONArray(pref("KEY_PREF_MEMBERS_IMAGES")).length());
        // Event 303 must sit under hall 2's rights but not hall 1's, so rights are kept per hall
        // rather than merged.
        assertTrue(pref(RIGHTS + "2").contains("\"303\"") && !pref(RIGHTS + "1").contains("\"303\""));

        // next is used to take the screen that the link must have started, here the offline menu.
        Door.link(web.get(), "https://dclub.example/offline_admin");
        next(OfflineActivity.class);
        // Setting no active network simulates going offline, and pause then resume lets the web
        // view react on resume. After that the offline entry-check button must be visible and must
        // also open the offline menu.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        web.pause().resume();
        View button = web.get().findViewById(R.id.entryCheckList);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        next(OfflineActivity.class);
    }

    @Test
    public void nonAdminCachesNothingAndOpensNothing() throws Exception {
        // The admin flag is written asynchronously after sign-in, so the test waits for "false"
        // before checking the caches.
        ActivityController<WebViewActivity> web = Door.web("110002", "5502");
        TestSupport.waitFor(() -> pref("KEY_PREF_IS_ADMIN_CHECK").equals("false"));
        // The three values joined must equal "", so halls, members and events are each empty.
        assertEquals("", pref("KEY_PREF_HALLS") + pref("KEY_PREF_MEMBERS") + pref("KEY_PREF_EVENTS"));
        Door.link(web.get(), "https://dclub.example/offline_admin");
        // Without the admin flag, the offline_admin link must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theWayInFromTheOfflineMenuToAMember() throws Exception {
        Door.admin("110001", "5501");
        // setup() runs create, start and resume before the check-in button is clicked.
        Robolectric.buildActivity(OfflineActivity.class).setup().get().findViewById(R.id.checkIn).performClick();
        RecyclerView halls = next(HallListActivity.class).findViewById(R.id.recyclerView);
        assertEquals("אולם ראשי", ((TextView) halls.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText());
        halls.findViewHolderForAdapterPosition(0).itemView.performClick();
        EventListActivity events = next(EventListActivity.class);
        // With all-list "0", hall 1 shows one group whose key is today's date in LocalDate's ISO
        // form, e.g. 2024-05-01.
        ExpandableListAdapter today = ((AnimatedExpandableListView) events.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals(1, today.getGroupCount());
        assertEquals(LocalDate.now().toString(), today.getGroup(0));
        EntryScannerActivity scanner = Door.scanner(events);

        // An unknown card number gives the not-found toast, and the scanner must keep scanning
        // after it.
        scan(scanner, "https://portal-one.example/mycard/999999");
        assertEquals("לא קיים", ShadowToast.getTextOfLatestToast());
        assertTrue(scanning(scanner));
        // A code that is not a card link opens nothing and leaves the scanner scanning.
        scan(scanner, "TK501-0001");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(scanning(scanner));
        SpesificEntryActivity entry = entry(scanner, "110002");
        // Name and status are joined with "/" so one assertion checks both, and the profile image
        // must have been set from the cached images.
        assertEquals("יוסי כהן/רשאי", text(entry, R.id.nameTV) + "/" + text(entry, R.id.entrysTV));
        assertNotNull(((ImageView) entry.findViewById(R.id.profileImg)).getDrawable());

        scanner.findViewById(R.id.searchBtn).performClick();
        CheckListActivity search = next(CheckListActivity.class);
        RecyclerView members = search.findViewById(R.id.recyclerView);
        assertEquals(5, members.getAdapter().getItemCount());
        SearchView query = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing false to setQuery filters without submitting. Five members narrow to two on the
        // phone digits "052" and to one on a name.
        query.setQuery("052", false);
        assertEquals(2, members.getAdapter().getItemCount());
        query.setQuery("כהן", false);
        assertEquals(1, members.getAdapter().getItemCount());
        // The filtered row may not be laid out yet, so the test waits for its view holder before
        // clicking it.
        TestSupport.waitFor(() -> members.findViewHolderForAdapterPosition(0) != null);
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The clicked row hands the member's record to the entry screen in the "member" extra, so
        // it contains the member number.
        assertTrue(next(SpesificEntryActivity.class).getIntent().getStringExtra("member").contains("110002"));
    }

    @Test
    public void eventListShowsEveryDateWithAllListElseTodayOrTheNextDate() throws Exception {
        // For admin 110004 the all-list setting shows every date, so hall 1 lists three date
        // groups.
        Door.admin("110004", "5504");
        AnimatedExpandableListView all = Door.events("1").findViewById(R.id.listView);
        assertEquals(3, all.getExpandableListAdapter().getGroupCount());
        // Clicks use flat list positions. After clicking group 0 and then position 2, group 1 must
        // be open and group 0 closed, so opening one date closes the other.
        all.performItemClick(null, 0, 0);
        all.performItemClick(null, 2, 0);
        assertFalse(all.isGroupExpanded(0));
        assertTrue(all.isGroupExpanded(1));

        // With all-list "0", hall 2's first group is two days from today, i.e. the next date with
        // events when today has none.
        put("KEY_PREF_IS_ALL_LIST", "0");
        AnimatedExpandableListView next = Door.events("2").findViewById(R.id.listView);
        assertEquals(LocalDate.now().plusDays(2).toString(), next.getExpandableListAdapter().getGroup(0));
        // A child row shows the event title followed by its start and end times in parentheses.
        assertEquals("הרצאה (18:00-20:00)", ((TextView) next.getExpandableListAdapter().getChildView(0, 0, true, null, next)).getText());
    }

    @Test
    public void memberEntryStatusesCounterAndSave() throws Exception {
        Door.admin("110001", "5501");
        EntryScannerActivity scanner = Door.scanner(Door.events("1"));
        // Members 110003, 110004 and 110005 each map to a different status text shown in entrysTV.
        assertEquals("פג תוקף", text(entry(scanner, "110003"), R.id.entrysTV));
        assertEquals("לא רשאי", text(entry(scanner, "110004"), R.id.entrysTV));
        SpesificEntryActivity noneLeft = entry(scanner, "110005");
        assertEquals("רשאי", text(noneLeft, R.id.entrysTV));
        // 110005 is allowed entry yet gets no save button, the case the next test ties to having
        // no entrances left.
        assertEquals(View.GONE, noneLeft.findViewById(R.id.saveBtn).getVisibility());

        // two doors open the same member (3 entrances): the counter stays within 1..3
        SpesificEntryActivity door1 = entry(scanner, "110002");
        // The count taken before opening the second screen must match afterwards, so a second
        // entry screen for the same member starts no extra request queue.
        long dispatchers = dispatchers();
        SpesificEntryActivity door2 = entry(scanner, "110002");
        assertEquals(dispatchers, dispatchers());
        // Three plus clicks leave the counter at 3, the member's entrance limit for this event.
        for (int i = 0; i < 3; i++) door1.findViewById(R.id.plusBtn).performClick();
        assertEquals("3", text(door1, R.id.counterTV));
        // door1 goes down to 2 while door2 raises its own separate counter.
        door1.findViewById(R.id.minusBtn).performClick();
        door2.findViewById(R.id.plusBtn).performClick();
        door1.findViewById(R.id.saveBtn).performClick();
        // door1's save must close it and store did_entrances 2 of can_entrances 3 for event 301 in
        // hall 1's rights.
        TestSupport.waitFor(() -> door1.isFinishing()
                && pref(RIGHTS + "1").contains("\"110002\",\"event_id\":\"301\",\"can_entrances\":\"3\",\"did_entrances\":\"2\""));
        // door2 saves after door1's write. It must switch to the not-allowed status, hide save and
        // stay open instead of recording its count.
        door2.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitFor(() -> text(door2, R.id.entrysTV).equals("לא רשאי"));
        assertEquals(View.GONE, door2.findViewById(R.id.saveBtn).getVisibility());
        assertFalse(door2.isFinishing());
    }

    @Test
    public void theCounterAndSaveKeepToTheEntrancesLeft() throws Exception {
        Door.admin("110001", "5501");
        EntryScannerActivity scanner = Door.scanner(Door.events("1"));
        // Hall 1's rights are replaced. Member 110001 may enter 3 times and used 1, leaving 2;
        // member 110002 used 2 of 1, leaving none.
        put(RIGHTS + "1", "[" + right("110001", 3, 1) + "," + right("110002", 1, 2) + "]");
        SpesificEntryActivity twoLeft = entry(scanner, "110001");
        // Three plus clicks stop at 2, the entrances left (3 - 1).
        for (int i = 0; i < 3; i++) twoLeft.findViewById(R.id.plusBtn).performClick();
        assertEquals("2", text(twoLeft, R.id.counterTV));
        assertEquals(View.GONE, entry(scanner, "110002").findViewById(R.id.saveBtn).getVisibility());
    }

    /**
     * Builds one rights entry for company 12 and event 301, with the numbers written as JSON
     * strings as in the cached data.
     */
    private static String right(String member, int can, int did) {
        return "{\"company_id\":\"12\",\"member_id\":\"" + member + "\",\"event_id\":\"301\",\"can_entrances\":\"" + can
                + "\",\"did_entrances\":\"" + did + "\"}";
    }

    /** Volley's network threads alive now. */
    private static long dispatchers() {
        // Each started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
        // count means no queue was started in between.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void minuteTickRefreshesMembersTheHallsRightsAndImages() throws Exception {
        Door.admin("110001", "5501");
        EventListActivity events = Door.events("1");
        // With the members cache emptied, scanning 110002 gives the not-found toast until a tick
        // reloads members.
        put("KEY_PREF_MEMBERS", "[]");
        EntryScannerActivity scanner = Door.scanner(events);
        scan(scanner, "https://portal-one.example/mycard/110002");
        assertEquals("לא קיים", ShadowToast.getTextOfLatestToast());
        // Each tick clears hall 1's rights and the image update date, so the wait below sees both
        // refilled by that tick. Every tick must still leave three images and keep event 303 out
        // of hall 1.
        for (int tick = 0; tick < 3; tick++) {
            put(RIGHTS + "1", "");
            // the second tick merges the images into those kept
            if (tick != 1) put("KEY_PREF_MEMBERS_IMAGES", "");
            put("KEY_PREF_IMAGE_LAST_UPDATE_DATE", "");
            // ACTION_TIME_TICK is the system's once-a-minute broadcast, sent here by hand.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            TestSupport.waitFor(() -> !pref(RIGHTS + "1").isEmpty() && !pref("KEY_PREF_IMAGE_LAST_UPDATE_DATE").isEmpty());
            assertEquals(3, new JSONArray(pref("KEY_PREF_MEMBERS_IMAGES")).length());
            assertFalse(pref(RIGHTS + "1").contains("\"303\""));
        }
        // After the ticks, 110002 must open an entry screen again, which shows the members list
        // was reloaded too.
        entry(scanner, "110002");
    }

    /**
     * Scans the member's card link with the given number and returns the entry screen it must
     * start.
     */
    private static SpesificEntryActivity entry(EntryScannerActivity scanner, String id) {
        scan(scanner, "https://portal-one.example/mycard/" + id);
        return next(SpesificEntryActivity.class);
    }
}
