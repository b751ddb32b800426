package com.cynoro.cynoro2.entry_check;

import static com.cynoro.cynoro2.entry_check.Door.RIGHTS;
import static com.cynoro.cynoro2.entry_check.Door.app;
import static com.cynoro.cynoro2.entry_check.Door.find;
import static com.cynoro.cynoro2.entry_check.Door.next;
import static com.cynoro.cynoro2.entry_check.Door.pref;
import static com.cynoro.cynoro2.entry_check.Door.put;
import static com.cynoro.cynoro2.entry_check.Door.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryCheckTest {

    @Test
    public void adminStartCachesTheDoorDataAndOpensTheOfflineMenu() throws Exception {
        ActivityController<WebViewActivity> web = Door.admin("110001", "5501");
        assertEquals("true", pref("KEY_PREF_IS_ADMIN_CHECK"));
        assertEquals("0", pref("KEY_PREF_IS_ALL_LIST"));
        assertEquals(2, new JSONArray(pref("KEY_PREF_HALLS")).length());
        assertEquals(4, new JSONArray(pref("KEY_PREF_EVENTS")).length());
        assertEquals(5, new JSONArray(pref("KEY_PREF_MEMBERS")).length());
        assertEquals(3, new JSONArray(pref("KEY_PREF_MEMBERS_IMAGES")).length());
        assertTrue(pref(RIGHTS + "2").contains("\"303\"") && !pref(RIGHTS + "1").contains("\"303\""));

        Door.link(web.get(), "https://dclub.example/offline_admin");
        next(OfflineActivity.class);
        // no network: the button beside the no-network sign opens the same menu
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        web.pause().resume();
        View button = web.get().findViewById(R.id.entryCheckList);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        next(OfflineActivity.class);
    }

    @Test
    public void nonAdminCachesNothingAndOpensNothing() throws Exception {
        ActivityController<WebViewActivity> web = Door.web("110002", "5502");
        TestSupport.waitFor(() -> pref("KEY_PREF_IS_ADMIN_CHECK").equals("false"));
        assertEquals("", pref("KEY_PREF_HALLS") + pref("KEY_PREF_MEMBERS") + pref("KEY_PREF_EVENTS"));
        Door.link(web.get(), "https://dclub.example/offline_admin");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theWayInFromTheOfflineMenuToAMember() throws Exception {
        Door.admin("110001", "5501");
        OfflineActivity menu = org.robolectric.Robolectric.buildActivity(OfflineActivity.class).setup().get();
        menu.findViewById(R.id.checkIn).performClick();
        RecyclerView halls = next(HallListActivity.class).findViewById(R.id.recyclerView);
        assertEquals("אולם ראשי", text(halls.findViewHolderForAdapterPosition(0).itemView, R.id.title));
        halls.findViewHolderForAdapterPosition(0).itemView.performClick();

        EventListActivity events = next(EventListActivity.class);
        AnimatedExpandableListView list = events.findViewById(R.id.listView);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(LocalDate.now().toString(), list.getExpandableListAdapter().getGroup(0));
        EntryScannerActivity scanner = Door.scanner(events);

        scan(scanner, "https://portal-one.example/mycard/999999");
        assertEquals("לא קיים", ShadowToast.getTextOfLatestToast());
        scan(scanner, "TK501-0001");
        assertNull(shadowOf(app()).getNextStartedActivity());
        scan(scanner, "https://portal-one.example/mycard/110002");
        SpesificEntryActivity entry = next(SpesificEntryActivity.class);
        assertEquals("יוסי כהן", text(entry.getWindow().getDecorView(), R.id.nameTV));
        assertEquals("רשאי", text(entry.getWindow().getDecorView(), R.id.entrysTV));

        scanner.findViewById(R.id.searchBtn).performClick();
        CheckListActivity search = next(CheckListActivity.class);
        RecyclerView members = search.findViewById(R.id.recyclerView);
        assertEquals(5, members.getAdapter().getItemCount());
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("052", false);
        assertEquals(2, members.getAdapter().getItemCount());
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("כהן", false);
        assertEquals(1, members.getAdapter().getItemCount());
        TestSupport.waitFor(() -> members.findViewHolderForAdapterPosition(0) != null);
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(next(SpesificEntryActivity.class).getIntent().getStringExtra("member").contains("110002"));
    }

    @Test
    public void eventListShowsAllDatesWithAllListElseTodayOrTheNextDate() throws Exception {
        Door.admin("110004", "5504");
        assertEquals("1", pref("KEY_PREF_IS_ALL_LIST"));
        AnimatedExpandableListView all = Door.events("1").findViewById(R.id.listView);
        assertEquals(3, all.getExpandableListAdapter().getGroupCount());
        all.performItemClick(null, 0, 0);
        all.performItemClick(null, 2, 0);
        assertFalse(all.isGroupExpanded(0));
        assertTrue(all.isGroupExpanded(1));

        put("KEY_PREF_IS_ALL_LIST", "0");
        AnimatedExpandableListView next = Door.events("2").findViewById(R.id.listView);
        assertEquals(LocalDate.now().plusDays(2).toString(), next.getExpandableListAdapter().getGroup(0));
        assertEquals("הרצאה (18:00-20:00)", ((TextView) next.getExpandableListAdapter().getChildView(0, 0, true, null, next)).getText().toString());
    }

    @Test
    public void memberEntryStatusesCounterAndSave() throws Exception {
        Door.admin("110001", "5501");
        EntryScannerActivity scanner = Door.scanner(Door.events("1"));
        assertEquals("פג תוקף", status(entry(scanner, "110003")));
        assertEquals("לא רשאי", status(entry(scanner, "110004")));
        SpesificEntryActivity noneLeft = entry(scanner, "110005");
        assertEquals("רשאי", status(noneLeft));
        assertEquals(View.GONE, noneLeft.findViewById(R.id.saveBtn).getVisibility());

        // two doors open the same member: plus/minus stay within 1..can_entrances (3)
        SpesificEntryActivity door1 = entry(scanner, "110002");
        SpesificEntryActivity door2 = entry(scanner, "110002");
        for (int i = 0; i < 3; i++) door1.findViewById(R.id.plusBtn).performClick();
        assertEquals("3", text(door1.getWindow().getDecorView(), R.id.counterTV));
        door1.findViewById(R.id.minusBtn).performClick();
        door2.findViewById(R.id.plusBtn).performClick();
        door1.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitFor(door1::isFinishing);
        TestSupport.waitFor(() -> pref(RIGHTS + "1").contains("\"member_id\":\"110002\",\"event_id\":\"301\",\"can_entrances\":\"3\",\"did_entrances\":\"2\""));
        door2.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitFor(() -> status(door2).equals("לא רשאי"));
        assertEquals(View.GONE, door2.findViewById(R.id.saveBtn).getVisibility());
        assertFalse(door2.isFinishing());
    }

    @Test
    public void minuteTickRefreshesMembersRightsAndImages() throws Exception {
        Door.admin("110001", "5501");
        EventListActivity events = Door.events("1");
        TestSupport.waitFor(() -> true);
        put("KEY_PREF_MEMBERS", "[]");
        EntryScannerActivity scanner = Door.scanner(events);
        scan(scanner, "https://portal-one.example/mycard/110002");
        assertEquals("לא קיים", ShadowToast.getTextOfLatestToast());
        for (int tick = 0; tick < 2; tick++) {
            put(RIGHTS + "1", "");
            put("KEY_PREF_MEMBERS_IMAGES", "");
            put("KEY_PREF_IMAGE_LAST_UPDATE_DATE", "");
            app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            TestSupport.waitFor(() -> !pref(RIGHTS + "1").isEmpty() && !pref("KEY_PREF_IMAGE_LAST_UPDATE_DATE").isEmpty());
            assertEquals(3, new JSONArray(pref("KEY_PREF_MEMBERS_IMAGES")).length());
            assertFalse(pref(RIGHTS + "1").contains("\"303\""));
        }
        scan(scanner, "https://portal-one.example/mycard/110002");
        next(SpesificEntryActivity.class);
    }

    private static SpesificEntryActivity entry(EntryScannerActivity scanner, String id) {
        scan(scanner, "https://portal-one.example/mycard/" + id);
        return next(SpesificEntryActivity.class);
    }

    private static String status(SpesificEntryActivity entry) {
        return text(entry.getWindow().getDecorView(), R.id.entrysTV);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
