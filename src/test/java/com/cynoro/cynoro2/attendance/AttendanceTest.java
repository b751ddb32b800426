/*
 * Drives the attendance screens under Robolectric and checks what they write to the
 * PREF_ATTENDANCE preference, a JSON array of month objects that each hold a days array. Each test
 * seeds that preference through store and the month and day builders, acts on a screen, then reads
 * the result back with stored, often comparing it as whole JSON text. Toasts, started activities,
 * alarms and notifications are read from Robolectric shadows. Dates come from the real clock, so
 * expected values are built from today rather than fixed.
 */
package com.cynoro.cynoro2.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.attendance.AttAlarmService;
import com.cynoro.cynoro2.ui.attendance.AttendanceActivity;
import com.cynoro.cynoro2.ui.attendance.AttendanceHistoryActivity;
import com.cynoro.cynoro2.ui.attendance.SubmitAttendanceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created; the expected current month and day below are derived
     * from it.
     */
    private final Calendar today = Calendar.getInstance();

    private JSONArray stored() throws Exception {
        // Call only after something has been stored: the "" default does not parse as a JSON
        // array.
        return new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_ATTENDANCE", ""));
    }

    private void store(JSONArray months) {
        // commit writes synchronously, so a screen built right after this reads the seeded data.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_ATTENDANCE", months.toString()).commit();
    }

    private static JSONObject month(int year, int month, String car, String km, int submitted, JSONObject... days) throws Exception {
        // month is 1-based, as the app stores it; submitted is 1 for a month that has already been
        // reported and 0 otherwise.
        return new JSONObject().put("year", year).put("month", month).put("car_number", car).put("Kilometers", km)
                .put("submitted", submitted).put("days", new JSONArray(Arrays.asList(days)));
    }

    private static JSONObject day(int id, int day, int status, String start, String end, String other) throws Exception {
        // Every day carries the full key set, with empty locations and note, so a stored day can
        // be compared with one built here as text.
        return new JSONObject().put("id", id).put("day", day).put("status", status).put("startTime", start).put("endTime", end)
                .put("startLocLat", "").put("startLocLon", "").put("endLocLat", "").put("endLocLon", "")
                .put("note", "").put("other", other);
    }

    private JSONObject currentMonth() throws Exception {
        // Calendar.MONTH counts from 0, hence the +1; the month starts with empty car number and
        // kilometers and is unsubmitted.
        return month(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, "", "", 0);
    }

    @Test
    public void clockInAndOutFromTheAttendanceScreen() throws Exception {
        // Grants fine location and fixes the last GPS position at 32.08, 34.78; clock-in and
        // clock-out copy it into the day's location fields.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TestSupport.startServer();
        // The member's card, security number and accepted terms are stored before the web screen
        // follows the attendance link.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("card_number", "1001")
                .putString("security_number", "5555").putString("Terms_of_use", "true").commit();
        Intent open = TestSupport.openLink("https://dclub.example/attendance_module");
        assertEquals(AttendanceActivity.class.getName(), open.getComponent().getClassName());
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, open).setup().get();

        // Clocking out before any clock-in today is refused with a toast.
        activity.findViewById(R.id.clockOutBtn).performClick();
        assertEquals("אין כניסה פתוחה היום", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.clockInBtn).performClick();
        JSONObject month = stored().getJSONObject(0);
        // The stored days are put into a fresh current month, so the rest of the record (year,
        // month, empty car and kilometers, submitted 0) is checked in one text comparison.
        assertEquals(currentMonth().put("days", month.get("days")).toString(), month.toString());
        JSONObject day = month.getJSONArray("days").getJSONObject(0);
        // The month's first day gets id 1 and status 0, a work day that has a start time and no
        // end time yet.
        assertEquals(1, day.getInt("id"));
        assertEquals(today.get(Calendar.DATE), day.getInt("day"));
        assertEquals(0, day.getInt("status"));
        assertTrue(day.getString("startTime").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", day.getString("endTime"));
        assertEquals("32.08", day.getString("startLocLat"));
        assertEquals("נרשמה כניסה " + day.getString("startTime"), ShadowToast.getTextOfLatestToast());

        // Clocking in also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        activity.findViewById(R.id.clockOutBtn).performClick();
        day = stored().getJSONObject(0).getJSONArray("days").getJSONObject(0);
        assertTrue(day.getString("endTime").matches("\\d\\d:\\d\\d:\\d\\d"));
        // Clocking out completes day 0 with its end time and end location.
        assertEquals("34.78", day.getString("endLocLon"));
        assertEquals("נרשמה יציאה " + day.getString("endTime"), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.historyBtn).performClick();
        assertEquals(AttendanceHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.reportBtn).performClick();
        assertEquals(SubmitAttendanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNonWorkDayIsAddedWithItsStatusAndText() throws Exception {
        // A day with id 1 already exists, so the added day must take id 2 and come after it.
        store(new JSONArray().put(currentMonth().put("days", new JSONArray().put(day(1, 1, 0, "08:00:00", "16:00:00", "")))));
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.specialDaySP)).setSelection(3);
        ((EditText) activity.findViewById(R.id.otherET)).setText("קורס");
        // Spinner position 3 with free text gives status 4, puts the text in other and leaves no
        // start time.
        activity.findViewById(R.id.specialDayBtn).performClick();

        JSONObject day = stored().getJSONObject(0).getJSONArray("days").getJSONObject(1);
        assertEquals(2, day.getInt("id"));
        assertEquals(today.get(Calendar.DATE), day.getInt("day"));
        assertEquals(4, day.getInt("status"));
        assertEquals("קורס", day.getString("other"));
        assertEquals("", day.getString("startTime"));
    }

    @Test
    public void historyListsNewestFirstAndSavesAnEditIntoItsMonth() throws Exception {
        // With nothing stored, the history screen only shows a toast.
        Robolectric.buildActivity(AttendanceHistoryActivity.class).setup();
        assertEquals("אין רשומות", ShadowToast.getTextOfLatestToast());

        // March 2024 is submitted and April is not; the rows come out newest first: April 3, April
        // 2, March 5.
        store(new JSONArray().put(month(2024, 3, "", "", 1, day(1, 5, 0, "08:00:00", "12:30:00", "")))
                .put(month(2024, 4, "", "", 0, day(1, 2, 0, "08:00:00", "16:15:00", ""), day(2, 3, 4, "", "", "קורס"))));
        RecyclerView list = Robolectric.buildActivity(AttendanceHistoryActivity.class).setup().get().findViewById(R.id.recyclerV);
        // A status-4 day shows its other text; a work day shows its hours and total, so 16:15:00
        // minus 08:00:00 gives 08:15.
        assertEquals("יום ד' 3/4/2024|אחר קורס", row(list, 0));
        assertEquals("יום ג' 2/4/2024|שעות 08:00:00-16:15:00 סה״כ 08:15", row(list, 1));
        assertEquals("יום ג' 5/3/2024|שעות 08:00:00-12:30:00 סה״כ 04:30", row(list, 2));

        // Tapping a day in a submitted month leaves its editor hidden.
        View submitted = list.findViewHolderForAdapterPosition(2).itemView;
        submitted.findViewById(R.id.itemCL).performClick();
        assertEquals(View.GONE, submitted.findViewById(R.id.editCL).getVisibility());

        View item = list.findViewHolderForAdapterPosition(1).itemView;
        item.findViewById(R.id.itemCL).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.editCL).getVisibility());
        // The edit icon opens a time picker for the start and then one for the end: 9:05 and 13:35
        // are stored as 09:05:00 and 13:35:00.
        item.findViewById(R.id.editTimeImg).performClick();
        setTime(9, 5);
        setTime(13, 35);
        // Choosing other with its text makes the work day status 4 and keeps the edited hours.
        item.findViewById(R.id.otherRB).performClick();
        ((EditText) item.findViewById(R.id.otherTextRB)).setText("כנס");
        ((EditText) item.findViewById(R.id.editNoteET)).setText("ישיבה");
        item.findViewById(R.id.saveImgItem).performClick();

        // Index 1 is April, the second stored month; the edit lands on its first day, and day 2
        // stays as it was seeded.
        JSONArray days = stored().getJSONObject(1).getJSONArray("days");
        assertEquals(day(1, 2, 4, "09:05:00", "13:35:00", "כנס").put("note", "ישיבה").toString(), days.getJSONObject(0).toString());
        assertEquals(day(2, 3, 4, "", "", "קורס").toString(), days.getJSONObject(1).toString());
    }

    private static String row(RecyclerView list, int position) {
        // Joins a row's title and subtitle with | so that a whole row can be checked as one
        // string.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.titleItem)).getText() + "|" + ((TextView) item.findViewById(R.id.subTitleItem)).getText();
    }

    private static void setTime(int hour, int minute) {
        // Takes the newest dialog, so each call answers the picker that the previous click opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void monthlyReportMailsLastMonthAndMarksItSubmitted() throws Exception {
        Calendar last = Calendar.getInstance();
        // Moving to day 1 first keeps every later month step on a day that all months have.
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, -1);
        // y and m are last month, the one due for report; the month before it is seeded as
        // submitted, with car 12-345-67 and 14900 km.
        int y = last.get(Calendar.YEAR), m = last.get(Calendar.MONTH) + 1;
        last.add(Calendar.MONTH, -1);
        store(new JSONArray().put(month(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, "12-345-67", "14900", 1))
                .put(month(y, m, "", "", 0, day(1, 5, 0, "08:00:00", "12:30:00", ""), day(2, 6, 2, "", "", ""))));
        SubmitAttendanceActivity activity = Robolectric.buildActivity(SubmitAttendanceActivity.class).setup().get();
        // The car number is prefilled from the earlier month's record.
        assertEquals("12-345-67", ((EditText) activity.findViewById(R.id.carNumb)).getText().toString());
        ((EditText) activity.findViewById(R.id.kilomET)).setText("15400");
        // Typing 15400 km gives 15400 - 14900 = 500 km for the month.
        activity.findViewById(R.id.submitImg).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("ק״מ בחודש זה 500\n"));
        // The report lists the work day 08:00:00 to 12:30:00 with total 4:30, counts one work day
        // totalling 04:30, and counts the status-2 day on its own line.
        assertTrue(text, text.contains("(5/" + m + "/" + y + ") שעות 08:00:00-12:30:00 סה״כ 4:30\n"));
        assertTrue(text, text.contains("ימי עבודה: 1 סה״כ 04:30\n"));
        assertTrue(text, text.contains("ימי מחלה: 1\n"));
        // After sending, last month holds the typed car number and kilometers and submitted 1,
        // with its days left out of the comparison, and the screen finishes.
        assertEquals(month(y, m, "12-345-67", "15400", 1).toString(), stored().getJSONObject(1).put("days", new JSONArray()).toString());
        assertTrue(activity.isFinishing());

        // With only the current month stored there is nothing to report, so the screen finishes at
        // once with a toast.
        store(new JSONArray().put(currentMonth()));
        assertTrue(Robolectric.buildActivity(SubmitAttendanceActivity.class).setup().get().isFinishing());
        assertEquals("אין רשומות לדיווח", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootSetsTheDailyAlarmOnlyOnceDataExists() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A boot with no stored attendance schedules nothing.
        new AttAlarmService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms.getNextScheduledAlarm());

        store(new JSONArray().put(currentMonth()));
        new AttAlarmService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Once data exists, boot sets an alarm at 8:30 that repeats every day.
        assertEquals("8:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void theAlarmRemindsOfTheReportOnTheFirstAndToClockInOnWorkdays() throws Exception {
        int dow = today.get(Calendar.DAY_OF_WEEK);
        // The expected text depends on today: the first of the month gets the report reminder,
        // Friday and Saturday otherwise get nothing, and other days get the clock-in reminder.
        boolean first = today.get(Calendar.DATE) == 1, weekend = dow == Calendar.FRIDAY || dow == Calendar.SATURDAY;
        // today % 28 + 1 is never today's date (28 gives 1, 31 gives 4), so the month has no entry
        // for today.
        store(new JSONArray().put(currentMonth().put("days", new JSONArray().put(day(1, today.get(Calendar.DATE) % 28 + 1, 0, "08:00:00", "", "")))));
        assertEquals(first ? "יש לשלוח דוח מעסיק" : weekend ? null : "זכור להפעיל שעון נוכחות", fireAlarm());

        // A status-1 day for today removes the clock-in reminder; only the first-of-month report
        // reminder remains.
        store(new JSONArray().put(currentMonth().put("days", new JSONArray().put(day(1, today.get(Calendar.DATE), 1, "", "", "")))));
        assertEquals(first ? "יש לשלוח דוח מעסיק" : null, fireAlarm());
    }

    private String fireAlarm() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first ensures the notification read below is the one this firing posts.
        manager.cancelAll();
        new AttAlarmService().onReceive(app, new Intent(app, AttAlarmService.class).putExtra("any_data", 1));
        // When no notification is posted, this returns null.
        if (shadowOf(manager).getAllNotifications().isEmpty()) return null;
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // Tapping the notification opens AttendanceActivity, the last intent in its pending stack.
        assertEquals(AttendanceActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
