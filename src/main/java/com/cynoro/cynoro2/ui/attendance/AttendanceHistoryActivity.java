package com.cynoro.cynoro2.ui.attendance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every stored day from every month, newest first, and saves edited days back into their
 * month through AttendanceHistoryInterface.
 */
public class AttendanceHistoryActivity extends AppCompatActivity implements AttendanceHistoryInterface {

    /**
     * Holds the whole history as one JSON array string of month objects. SubmitAttendanceActivity
     * reads and writes the same key, so both values must stay equal.
     */
    private static final String PREF_ATTENDANCE = "PREF_ATTENDANCE";
    ImageView back;
    RecyclerView recyclerView;
    List<AttHistoryModel> items = new ArrayList<>();
    AttHistoryAdapter mAdapter;
    RxSharedPreferences rxPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_history);

        //rx share preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        rxPreferences = RxSharedPreferences.create(sharedPrefs);

        back = findViewById(R.id.finishImg2);
        recyclerView = findViewById(R.id.recyclerV);

        //finish and go back
        back.setOnClickListener(v -> finish());

        // Order matters: setDataAdapter creates mAdapter, and setupRecyclerView then attaches it.
        setDataAdapter();
        setupRecyclerView();


    }

    private void setDataAdapter() {
        //get items
        getData();

        // The activity is passed as the AttendanceHistoryInterface so the adapter can hand edited
        // days back to saveActionGetMonth.
        mAdapter = new AttHistoryAdapter(items, this, this);

        //call adapter to update
        mAdapter.notifyDataSetChanged();

    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false)); //default orientation
        recyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        // "" is the preference default, so an empty string means nothing has been saved yet.
        String prefAttendance = getPrefAttendance();
        if (prefAttendance.isEmpty()) {
            Toast.makeText(this, "אין רשומות", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Each month object supplies year, month, submitted and a days array. A parse
                // error ends the loop at that month, and items added before it stay in the list.
                JSONArray months = new JSONArray(prefAttendance);
                //loop through all
                for (int i = 0; i < months.length(); i++) {
                    MonthModel monthModel = new MonthModel(months.getJSONObject(i));

                    //monthmodel variables
                    int year = monthModel.getYear();
                    int month = monthModel.getMonth();
                    int submitted = monthModel.getSubmitted();
                    JSONArray days = monthModel.getDays();
                    //send to history items(list)
                    dayList(days, year, month, submitted);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //another function to loop the days array (of each obj) and populate list
    private void dayList(JSONArray days, int year, int month, int submitted) {
        // A month with no days adds nothing to the list.
        if (days.length() > 0) {

            //prepare the array for sorting
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            // An entry that is not a JSON object is left out; the other days are still sorted and
            // shown.
            for (int i = 0; i < days.length(); i++) {
                try {
                    jsonValues.add(days.getJSONObject(i)); //get all
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //sort ascending by day, then by id
            Collections.sort(jsonValues, (a, b) -> {

                    // Every comparison parses both objects into DayModel again.
                    DayModel a1 = new DayModel(a);
                    DayModel b1 = new DayModel(b);

                if (a1.getDay() > b1.getDay()) {
                    return 1;

                } else if (a1.getDay() < b1.getDay()) {
                    return -1;


                } else if (a1.getDay() == b1.getDay()) {
                    //check id
                    if (a1.getId() > b1.getId()) {
                        return 1;

                    } else if (a1.getId() < b1.getId()) {
                        return -1;

                    }

                }
                return 0;
            });

            //insert each item at the top so the highest day/id shows first
            for (int i = 0; i < jsonValues.size(); i++) {


                DayModel dayObj = new DayModel(jsonValues.get(i));
                // Each item keeps its month's year, month and submitted value so an edit can be
                // routed back to the right stored month.
                AttHistoryModel newItem = new AttHistoryModel(
                        dayObj.getId(), dayObj.getDay(), dayObj.getStatus(),
                        dayObj.getStartTime(), dayObj.getEndTime(),
                        dayObj.getStartLocLat(), dayObj.getStartLocLon(),
                        dayObj.getEndLocLat(), dayObj.getEndLocLon(),
                        dayObj.getNote(),dayObj.getOther(), year, month, submitted);


                // Every month's items also go to the front, so later months in the stored array
                // end up above earlier ones. For stored months [A, B], B's days are listed first.
                items.add(0, newItem);
            }

        }

    }


    /**
     * Finds the first stored month with this year and month and saves the day into it. It does
     * nothing when no history is stored or no month matches.
     */
    @Override
    public void saveActionGetMonth(DayModel dayObj, int year, int month) {
        String prefAttendance = getPrefAttendance();
        if (prefAttendance.isEmpty() == false) {
            try {
                JSONArray arr = new JSONArray(prefAttendance);
                //find the month object and save the day in it

                for (int i = 0; i < arr.length(); i++) {
                    if (year == (arr.getJSONObject(i).getInt("year")) && month == (arr.getJSONObject(i).getInt("month"))) {
                        saveActionSaveDay(new MonthModel(arr.getJSONObject(i)), dayObj);
                        break;


                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Rebuilds the days array and swaps in dayObj wherever the id matches. Other days keep their
     * order. If no id matches, the array is unchanged and the day is not added.
     */
    private void saveActionSaveDay(MonthModel monthObj, DayModel dayObj) {
        JSONArray setDayArr = new JSONArray();
        JSONArray getDayArr = monthObj.getDays();
        try {

            for (int i = 0; i < getDayArr.length(); i++) {
                // Days are matched by id only, not by day number.
                if (new DayModel(getDayArr.getJSONObject(i)).getId() == dayObj.getId()) {
                    //replace the existing day with the edited one
                    setDayArr.put(dayObj.getJsObj());

                } else {
                    setDayArr.put(getDayArr.getJSONObject(i));
                }
            }

            //set the already updated day array in month
            monthObj.setDays(setDayArr);

            //update the month in the general array
            updateMonthArr(monthObj);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //here edit the months list, and change the object in it with edited obj (at i)
    void updateMonthArr(MonthModel monthObj) {
        // Writes monthObj into the full stored array by year and month, or appends it as a new
        // month.
        String prefAttendance = getPrefAttendance();
        JSONArray newMonthsArray = new JSONArray();

        //first save the month in memory .
        if (prefAttendance.isEmpty()) {
            // With nothing stored yet, the saved array holds only this month.
            newMonthsArray.put(monthObj.getJsonObject());
        } else {
            try {
                JSONArray arr = new JSONArray(prefAttendance);
                boolean exists = false;

                // 1. change the original object from the list in memory
                // and set it as the new object
                for (int i = 0; i < arr.length(); i++) {
                    // Every entry with this year and month is replaced, so duplicate entries all
                    // become copies of monthObj.
                    if ((arr.getJSONObject(i).getInt("year")) == monthObj.getYear() && (arr.getJSONObject(i).getInt("month")) == monthObj.getMonth()) {
                        exists = true;
                        newMonthsArray.put(monthObj.getJsonObject());


                    } else {//if no changes then.. get the original of this i
                        newMonthsArray.put(arr.getJSONObject(i));
                    }
                }
                //that year,month doesnt exist yet (in memory), so add the entire object
                if (!exists) {
                    newMonthsArray.put(monthObj.getJsonObject());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //now finally resave the entire updated arrays and objects
        setPrefAttendance(newMonthsArray.toString());

        mAdapter.notifyDataSetChanged();


    }

    /**
     * Returns the raw JSON string, or "" when nothing has been saved.
     */
    public String getPrefAttendance() {
        return rxPreferences.getString(PREF_ATTENDANCE, "").get();
    }

    public void setPrefAttendance(String input) {
        rxPreferences.getString(PREF_ATTENDANCE, "").set(input);
    }
}
