/*
 * Stores attendance in the default shared preferences as a JSON array of month objects, each with
 * a year, a month from 1 to 12 and a days array. Each button reads the whole array, finds or adds
 * today's month, edits its days array in place and saves the whole array; the edit reaches storage
 * only because days comes from the month object inside months. Each save also reruns
 * AttAlarmService's boot handling.
 */
package com.cynoro.cynoro2.ui.attendance;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance: clock in and out, kept in PREF_ATTENDANCE.
 */
public class AttendanceActivity extends AppCompatActivity {

    private static final String PREF_ATTENDANCE = "PREF_ATTENDANCE";
    Spinner specialDaySP;
    EditText otherET;
    RxSharedPreferences rxPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));

        specialDaySP = findViewById(R.id.specialDaySP);
        otherET = findViewById(R.id.otherET);
        specialDaySP.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SpecialDay.values()));

        findViewById(R.id.clockInBtn).setOnClickListener(v -> clockIn());
        findViewById(R.id.clockOutBtn).setOnClickListener(v -> clockOut());
        // A special day is stored with the SpecialDay code as status, no times or location, and
        // the typed text only when Other is chosen.
        findViewById(R.id.specialDayBtn).setOnClickListener(v -> {
            SpecialDay specialDay = (SpecialDay) specialDaySP.getSelectedItem();
            addDay(specialDay.getIntValue(), "", new String[]{"", ""},
                    specialDay == SpecialDay.Other ? otherET.getText().toString() : "");
            Toast.makeText(this, "נשמר: " + specialDay, Toast.LENGTH_LONG).show();
        });
        findViewById(R.id.historyBtn).setOnClickListener(v -> startActivity(new Intent(this, AttendanceHistoryActivity.class)));
        findViewById(R.id.reportBtn).setOnClickListener(v -> startActivity(new Intent(this, SubmitAttendanceActivity.class)));

        // the daily reminder is a notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1300);
        }
    }

    /**
     * Every press adds a new status 0 entry with start time and start location, even when today
     * already has an open one.
     */
    private void clockIn() {
        String now = now();
        addDay(0, now, lastLocation(), "");
        Toast.makeText(this, "נרשמה כניסה " + now, Toast.LENGTH_LONG).show();
    }

    //sets the end time on today's open work entry
    private void clockOut() {
        try {
            JSONArray months = getMonths();
            JSONArray days = new MonthModel(currentMonth(months)).getDays();
            for (int i = 0; i < days.length(); i++) {
                DayModel day = new DayModel(days.getJSONObject(i));
                // Only the first entry with today's date, status 0 and an empty end time is
                // closed, so after two clock-ins the earlier one closes first.
                if (day.getDay() == Calendar.getInstance().get(Calendar.DATE) && day.getStatus() == 0 && day.getEndTime().isEmpty()) {
                    String now = now();
                    String[] loc = lastLocation();
                    // The replacement keeps id, day, start time, start location, note and other,
                    // and adds the end time and end location.
                    days.put(i, new DayModel(day.getId(), day.getDay(), 0, day.getStartTime(), now,
                            day.getStartLocLat(), day.getStartLocLon(), loc[0], loc[1], day.getNote(), day.getOther()).getJsObj());
                    save(months);
                    Toast.makeText(this, "נרשמה יציאה " + now, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Toast.makeText(this, "אין כניסה פתוחה היום", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //adds a day for today to the current month, with the next id of that month
    private void addDay(int status, String startTime, String[] loc, String other) {
        try {
            JSONArray months = getMonths();
            JSONArray days = new MonthModel(currentMonth(months)).getDays();
            // With three days already stored the new entry gets id 4; the day field is today's day
            // of the month.
            days.put(new DayModel(days.length() + 1, Calendar.getInstance().get(Calendar.DATE), status, startTime, "",
                    loc[0], loc[1], "", "", "", other).getJsObj());
            save(months);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray getMonths() throws JSONException {
        String prefAttendance = rxPreferences.getString(PREF_ATTENDANCE, "").get();
        // A missing key gives the empty default and so an empty array; text that is not a JSON
        // array throws, and callers then only print the trace and save nothing.
        return prefAttendance.isEmpty() ? new JSONArray() : new JSONArray(prefAttendance);
    }

    //the stored month of today, added to months when missing
    private JSONObject currentMonth(JSONArray months) throws JSONException {
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < months.length(); i++) {
            JSONObject month = months.getJSONObject(i);
            // Calendar months start at 0, so March is 2 here and is matched against a stored month
            // of 3.
            if (month.getInt("year") == cal.get(Calendar.YEAR) && month.getInt("month") == cal.get(Calendar.MONTH) + 1) {
                return month;
            }
        }
        // The new month starts with an empty days array and is appended to months, so saving
        // months stores it.
        JSONObject month = new MonthModel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, "", 0, "", new JSONArray()).getJsonObject();
        months.put(month);
        return month;
    }

    //saves all months and sets the daily reminder as after a boot
    private void save(JSONArray months) {
        rxPreferences.getString(PREF_ATTENDANCE, "").set(months.toString());
        // Calling onReceive directly runs the receiver's code at once on this thread, with no
        // broadcast sent.
        new AttAlarmService().onReceive(this, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private String now() {
        // Time of day only, 24-hour, in the device's zone; the date lives in the day and month
        // fields.
        return new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    //latitude and longitude of the last known location, "" without permission or location
    private String[] lastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the GPS provider's cached fix is read, which may be old; no new fix is
            // requested and the permission is never asked for here.
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
            }
        }
        return new String[]{"", ""};
    }
}
