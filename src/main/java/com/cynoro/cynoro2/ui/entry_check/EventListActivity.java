/*
 * Shows one hall's events, read from a JSON list stored in default shared preferences, as an
 * animated expandable list grouped by day. onCreate takes the hall and type from the intent
 * extras. It then fills the header list and header-to-events map, choosing by a stored flag:
 * getListData keeps only today's current or next events, or else the nearest later day's first
 * event; getAllListData keeps all of the hall's events. Tapping an event queues a POST whose
 * result stores the hall's member list in preferences, and opens the scanner screen with that
 * event.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends AppCompatActivity {

    /**
     * Preference keys for the stored events JSON and the all-list flag; this class only reads
     * them.
     */
    private static final String KEY_PREF_EVENTS = "KEY_PREF_EVENTS";
    private static final String KEY_PREF_IS_ALL_LIST = "KEY_PREF_IS_ALL_LIST";
    RequestQueue queue;
    AnimatedExpandableListView listView;
    EventListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<EventModel>> listDataChild;
    /**
     * Raw stored events JSON: an array of day objects, each with a "title" day key and an "arr"
     * array of event objects.
     */
    String strJs = "";
    String userAdminID;
    String isAllList = "0";
    /**
     * Passed on unchanged to the scanner screen; 0 when the extra is missing.
     */
    int type = 0;
    private static final String KEY_PREF_HOTELS = "KEY_PREF_HOTELS";
    /**
     * Hall id from the intent; events are kept only when their "hall" string equals it exactly, so
     * a missing extra (null) matches nothing.
     */
    String hall = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        queue = Volley.newRequestQueue(this);

        // Member id sent as "mid" with each member-list request; null when the preference is not
        // set.
        userAdminID = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this))
                .getString("card_number",null).get();

        listView = findViewById(R.id.listView);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            type = bundle.getInt("type");
            hall = bundle.getString("hall");
        }

        // Both reads return an empty string, never null, when the key is absent, so the isEmpty
        // check below cannot throw.
        strJs = getDefaults(KEY_PREF_EVENTS, this);
        
        isAllList = getDefaults(KEY_PREF_IS_ALL_LIST, this);

        // An absent or "0" flag selects the filtered view; any other value lists every event of
        // the hall.
        if (isAllList.isEmpty() || isAllList.equals("0")){
            getListData();
        }else {
            getAllListData();
        }

        // Must follow the list building above, since the adapter keeps references to the header
        // list and map those methods create.
        listAdapter = new EventListAdapter(this, listDataHeader, listDataChild);

        listView.setAdapter(listAdapter);

        // Accordion behaviour: expanding a group collapses the one expanded before, so this
        // listener leaves at most one group open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Keep track of previously expanded group
            int previousGroup = -1;

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                if (listView.isGroupExpanded(position)) {
                    listView.collapseGroupWithAnimation(position);
                } else {
                    listView.expandGroupWithAnimation(position);
                    // previousGroup is -1 until the first expansion, so nothing is collapsed on
                    // that first tap.
                    if (position != previousGroup && previousGroup != -1) {
                        listView.collapseGroupWithAnimation(previousGroup);
                    }
                    previousGroup = position;
                }
                // True consumes the click event
                return true;
            }
        });


        // The member-list request is only queued; the scanner starts at once without waiting for
        // its response. Returning false leaves the click unconsumed.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            try {
                // An empty "eid" is sent, and the hall comes from the intent rather than from the
                // tapped event.
                postGetMembersEventList(new JSONObject().put("mid",userAdminID).put("hid",hall).put("eid","")) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The lookup goes through the tapped group's header, so that header must have an entry
            // in the map or this throws NullPointerException.
            EventModel model = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            Intent intent = new Intent(this, EntryScannerActivity.class);
            intent.putExtra("type", type);
            // The event travels as its JSON text, which EventModel's string constructor can parse
            // back.
            intent.putExtra("event", model.getJsObj().toString());
            intent.putExtra("compId", model.getCompany_id());
            intent.putExtra("hall", hall);
            startActivity(intent);
            return false;
        });

    }

    /**
     * Midnight of a yyyy-MM-dd day in the device time zone, as epoch milliseconds; an unparseable
     * string prints its stack trace and returns 0.
     */
    public long milliseconds(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = 0;
        if (date != null) {
            millis = date.getTime();
        }
        return millis;
    }

    /*
     * Preparing the list data
     */
    private void getListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // Today is formatted to yyyy-MM-dd and parsed back, so millisecondsNow is today's midnight
        // and only strictly later days count as future below.
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String formattedDate = df.format(c);
        long millisecondsNow = milliseconds(formattedDate);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dfh = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String formattedHour = dfh.format(c);
        // minM and minNumber track the earliest day after today that has a timed event in this
        // hall; minNumber is that day's array index, -1 when there is none.
        long minM = -1;
        int minNumber = -1;
        try {
            // An empty or malformed stored string throws here, leaving both collections empty; a
            // bad entry later stops parsing, keeping whatever was added so far.
            JSONArray array = new JSONArray(strJs);
            for (int i = 0; i < array.length(); i++) {
                // Adding child data
                String key = array.getJSONObject(i).getString("title"); //Date key
                List<EventModel> items = new ArrayList<>();
                JSONArray arr = array.getJSONObject(i).getJSONArray("arr");

                // Once set, isAdded ends this day's scan; later events of the day are skipped
                // without being parsed.
                boolean isAdded = false;

                for (int arrIndex = 0; arrIndex < arr.length(); arrIndex++) {
                    if (!isAdded) {
                        JSONObject jsonObject = arr.getJSONObject(arrIndex);

                        // getString throws JSONException if any of these keys is missing, which
                        // ends the whole parse.
                        EventModel model = new EventModel(
                                jsonObject.getString("id"),
                                jsonObject.getString("company_id"),
                                jsonObject.getString("secure_num"),
                                jsonObject.getString("title"),
                                jsonObject.getString("event_date"),
                                jsonObject.getString("time_from"),
                                jsonObject.getString("time_to"),
                                jsonObject.getString("categories"),
                                jsonObject.getString("hall"),
                                jsonObject.getString("private_booking")
                        );

                        System.out.println(model.getHall());
                        if (model.getHall().equals(hall)) {

                            // Events with an empty start time are ignored both for future-day
                            // tracking and for today's selection.
                            if (!model.getTime_from().isEmpty()) {
                                long millis = milliseconds(key);

                                // Compares the day key, not event_date, so any timed event of this
                                // hall on a later day makes that day a candidate.
                                if (millis > millisecondsNow) {
                                    if (minM < 0 || minM > millis) {
                                        minM = millis;
                                        minNumber = i;
                                    }
                                }

                                if (key.equals(formattedDate)) {
                                    String timeTo = model.getTime_to();

                                    // A missing end time counts as one hour after the start.
                                    if (timeTo.isEmpty()) {
                                        timeTo = plusHour(model.getTime_from());
                                    }

                                    // Only today's events are selected. The first unfinished event
                                    // is added; if it starts more than 30 minutes from now the
                                    // scan stops, otherwise the next unfinished event is added too
                                    // and the scan stops. Example at 14:00 with 13:00-15:00 and
                                    // 16:00-17:00: 840 < 900 and 840 > 750 adds the first, then
                                    // 840 < 1020 adds the second and stops.
                                    if (items.isEmpty() && (getMinutsFromStr(formattedHour) < getMinutsFromStr(timeTo))) {
                                        if (getMinutsFromStr(formattedHour) > (getMinutsFromStr(model.getTime_from()) - 30)) {
                                            items.add(model);
                                        } else {
                                            items.add(model);
                                            isAdded = true;
                                        }
                                    } else if (!items.isEmpty() && (getMinutsFromStr(formattedHour) < getMinutsFromStr(timeTo))) {
                                        items.add(model);
                                        isAdded = true;
                                    }
                                }
                            }
                        }
                    }

                }

                // Only today's title can yield events in this loop, so there is at most one header
                // unless the array repeats today's title.
                if (items.size() > 0) {
                    listDataHeader.add(key);
                    listDataChild.put(listDataHeader.get(0), items); // Header, Child data
                }
            }


            // Fallback when nothing remains for today: the earliest later day is scanned as if the
            // time were 00:00.
            if (listDataHeader.size() == 0 && minNumber > -1) {
                String key = array.getJSONObject(minNumber).getString("title"); //Date key
                List<EventModel> items = new ArrayList<>();
                JSONArray arr = array.getJSONObject(minNumber).getJSONArray("arr");

                boolean isAdded = false;

                for (int arrIndex = 0; arrIndex < arr.length(); arrIndex++) {
                    if (!isAdded) {
                        JSONObject jsonObject = arr.getJSONObject(arrIndex);

                        EventModel model = new EventModel(
                                jsonObject.getString("id"),
                                jsonObject.getString("company_id"),
                                jsonObject.getString("secure_num"),
                                jsonObject.getString("title"),
                                jsonObject.getString("event_date"),
                                jsonObject.getString("time_from"),
                                jsonObject.getString("time_to"),
                                jsonObject.getString("categories"),
                                jsonObject.getString("hall"),
                                jsonObject.getString("private_booking")
                        );

                        System.out.println(model.getHall());

                        if (model.getHall().equals(hall)) {

                            if (!model.getTime_from().isEmpty()) {

                                String timeTo = model.getTime_to();

                                if (timeTo.isEmpty()) {
                                    timeTo = plusHour(model.getTime_from());
                                }

                                // With now at 0 minutes, an event ending after 00:00 counts as
                                // unfinished, and only one starting before 00:30 counts as under
                                // way. Example: start 09:00 gives 0 > 510 false, so that event is
                                // added alone and the scan stops.
                                if (items.isEmpty() && (getMinutsFromStr("00:00") < getMinutsFromStr(timeTo))) {
                                    if (getMinutsFromStr("00:00") > (getMinutsFromStr(model.getTime_from()) - 30)) {
                                        items.add(model);
                                    } else {
                                        items.add(model);
                                        isAdded = true;
                                    }
                                } else if (!items.isEmpty() && (getMinutsFromStr("00:00") < getMinutsFromStr(timeTo))) {
                                    items.add(model);
                                    isAdded = true;
                                }
                            }
                        }
                    }

                }

                if (items.size() > 0) {
                    listDataHeader.add(key);
                    listDataChild.put(listDataHeader.get(0), items); // Header, Child data
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Preparing the list data
     */
    private void getAllListData() {
        // Keeps every event of this hall in stored order, with no time filtering; days without one
        // get no header, and each list is keyed by the header just added.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        try {
            JSONArray array = new JSONArray(strJs);
            for (int i = 0; i < array.length(); i++) {
                // Adding child data
                String key = array.getJSONObject(i).getString("title"); //Date key
                List<EventModel> items = new ArrayList<>();
                JSONArray arr = array.getJSONObject(i).getJSONArray("arr");

                for (int arrIndex = 0; arrIndex < arr.length(); arrIndex++) {
                    JSONObject jsonObject = arr.getJSONObject(arrIndex);

                    EventModel model = new EventModel(
                            jsonObject.getString("id"),
                            jsonObject.getString("company_id"),
                            jsonObject.getString("secure_num"),
                            jsonObject.getString("title"),
                            jsonObject.getString("event_date"),
                            jsonObject.getString("time_from"),
                            jsonObject.getString("time_to"),
                            jsonObject.getString("categories"),
                            jsonObject.getString("hall"),
                            jsonObject.getString("private_booking")
                    );

                    System.out.println(model.getHall());

                    if (model.getHall().equals(hall)) {
                        items.add(model);
                    }
                }

                if (items.size() > 0) {
                    listDataHeader.add(key);
                    listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), items); // Header, Child data
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Minutes since midnight from "HH:mm": "09:30" gives 9*60+30 = 570. Text without a colon or
     * with non-numeric parts throws an unchecked exception, which the JSON catch blocks do not
     * handle.
     */
    private int getMinutsFromStr(String hour) {
        String[] vals = hour.split(":");
        return Integer.valueOf(vals[0]) * 60 + Integer.valueOf(vals[1]);
    }

    /**
     * Adds one to the hour and keeps the minutes, zero-padding hours below 10: "07:45" becomes
     * "08:45" and "10:05" becomes "11:05".
     */
    private String plusHour(String hour) {
        String[] vals = hour.split(":");
        int hourInt = Integer.valueOf(vals[0]) + 1;
        if (hourInt < 10) {
            return "0" + hourInt + ":" + vals[1];
        } else {
            return hourInt + ":" + vals[1];
        }
    }

    /**
     * Sends params as UTF-8 JSON, Base64-encoded, in the form field "info" beside "key". A success
     * response with code "0002" stores the returned "list" array under a key suffixed with the
     * current hall; any other response or a parse failure leaves the stored value unchanged.
     */
    void postGetMembersEventList(JSONObject params) {
        byte[] data = params.toString().getBytes(Charset.forName("UTF-8"));
        // Base64.DEFAULT inserts line breaks into longer output, and they are sent inside the form
        // value.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://dclub.example/?app=api_members_events",
                response -> {
                    // Removes this three-character sequence wherever it appears, so a prefixed
                    // body still parses as a JSON object.
                    if (response.contains("\u00ef\u00bb\u00bf")) {
                        response = response.replace("\u00ef\u00bb\u00bf", "");
                    }
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response.toString());
                        String status = obj.getString("status");
                        String code = obj.getString("code");

                        if (status.equals("success") && code.equals("0002")) {
                            JSONArray jsonArray = obj.getJSONArray("list");

                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            setDefaults("KEY_PREF_MEMBER_ENTERACE_LISTS"+hall, jsonArray.toString(), this);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Log.d("Error.Response", error.toString())
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                params.put("info", base64);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Returns an empty string, never null, when the key is absent.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
