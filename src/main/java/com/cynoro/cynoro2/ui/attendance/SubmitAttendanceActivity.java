package com.cynoro.cynoro2.ui.attendance;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and emails the hours report for the previous calendar month, and marks that month
 * submitted in the stored history.
 */
public class SubmitAttendanceActivity extends AppCompatActivity {

    /**
     * Same key as AttendanceHistoryActivity; both screens share one JSON string.
     */
    private static final String PREF_ATTENDANCE = "PREF_ATTENDANCE";
    ImageView submitImg, finishImg;
    EditText carNumb, kilomET;
    EditText submitNote;
    //navigate help
    int currentYear, currentMonth, beforeCurrentYear, beforeCurrentMonth;
    //variable for output of month
    MonthModel monthObject, monthBefore;
    //rx values saved
    RxSharedPreferences rxPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_attendance);

        //rx share preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        rxPreferences = RxSharedPreferences.create(sharedPrefs);

        submitImg = findViewById(R.id.submitImg);
        carNumb = findViewById(R.id.carNumb);
        kilomET = findViewById(R.id.kilomET);
        submitNote = findViewById(R.id.submitNoteET);

        finishImg = findViewById(R.id.finishImg);

        //finish and go back
        finishImg.setOnClickListener(v -> finish());

        submitImg.setOnClickListener(v -> {
            //submit
            prepareMail();

        });


        //get set time / date first
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        currentYear = cal.get(Calendar.YEAR);
        //add 1 to month (zero based), then submit minus 1: report the previous month
        currentMonth = ((cal.get(Calendar.MONTH) + 1) - 1);
        // In January Calendar.MONTH is 0, which gives 0 here and wraps to December of the previous
        // year. In March it gives 2, which is February.
        if (currentMonth == 0) {
            currentMonth = 12;
            currentYear = currentYear - 1;
        }

        //the month before the reported one
        beforeCurrentYear = currentYear;
        // Reporting January gives 0 here, which wraps to December of the year before.
        beforeCurrentMonth = currentMonth - 1;
        if (beforeCurrentMonth == 0) {
            beforeCurrentYear = currentYear - 1;
            beforeCurrentMonth = 12;
        }

        //get the object
        getData();


    }

    /**
     * The month is saved with car number, kilometers and submitted = 1 before the email is built.
     * It stays marked submitted even if sending is cancelled or no mail app is found.
     */
    private void prepareMail() {
        // Days already counted as worked, so several entries on the same day count as one work
        // day.
        List<Integer> workDaysList = new ArrayList<>();
        String carNumberStr, kilomStr, noteStr;

        carNumberStr = carNumb.getText().toString();
        kilomStr = kilomET.getText().toString();
        noteStr = submitNote.getText().toString();

        //addToObject so itll save
        monthObject.setCar_number(carNumberStr);
        monthObject.setKilometers(kilomStr);
        //this is now marked submitted
        monthObject.setSubmitted(1);

        //save in general list.. and save pref
        updateMonthArr();

        //variables for counting the hours passed
        int hoursTotal, minuts, dayCounter, offDay, sickDay, childSickDay, other, i;
        // minuts may grow past 60; it is carried into hoursTotal after all days are added.
        hoursTotal = minuts = dayCounter = offDay = sickDay = childSickDay = other = 0;
        String timeSum;
        Date d1;
        Date d2;

        //הכנת תוכן המייל
        StringBuilder emailBodyBuilder = new StringBuilder();

        StringBuilder emailSubjectBuilder = new StringBuilder();
        // The month is not zero-padded: month 3 gives "<year>/3 - " followed by the title.
        emailSubjectBuilder.append(currentYear).append("/").append(currentMonth).append(" - ").append("דיווח שעות");

        //set first data HEADER to email
        emailBodyBuilder.append("דיווח שעות").append(" ").append(currentYear).append("/").append(currentMonth).append("\n");
        emailBodyBuilder.append("מספר רכב: ").append(carNumberStr).append("\n");
        emailBodyBuilder.append("מספר ק״מ: ").append(kilomStr).append("\n");

        //kilometers driven since the previous month, if it is the same car
        if (monthObject != null && monthBefore != null && monthBefore.car_number.equals(carNumberStr) && !kilomStr.isEmpty() && !monthBefore.getKilometers().isEmpty()) {
        int thisMonthKm = Integer.parseInt(kilomStr);
        int beforeMonthKm = Integer.parseInt(monthBefore.getKilometers());
        // A reading of 15400 this month and 14900 last month gives 500. A lower reading than last
        // month gives a negative number.
        int passed = thisMonthKm - beforeMonthKm;
        emailBodyBuilder.append("ק״מ בחודש זה ").append(passed).append("\n");
        }
        emailBodyBuilder.append("\n");


        //if there is no month data, skip the days
        if (monthObject != null) {
            //and if there are days..
            JSONArray daysArr = monthObject.getDays();//unsorted days arr (from memory , json)
            // Days are sorted ascending by day, then id, so the email lists them in date order.
            // The comparator is the same as on the history screen.
            if (daysArr.length() > 0) {
                //prepare the days array for sorting
                List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                for (i = 0; i < daysArr.length(); i++) {
                    try {
                        jsonValues.add(daysArr.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //sort ascending by day, then by id
                Collections.sort(jsonValues, (a, b) -> {

                            DayModel a1 = new DayModel(a);
                            DayModel b1 = new DayModel(b);

                            if (a1.getDay()>b1.getDay()) {
                                return 1;
                            } else if (a1.getDay()<b1.getDay()) {
                                return -1;

                            } else if (a1.getDay()==b1.getDay()){
                                    if (a1.getId() > b1.getId()) {
                                        return 1;
                                    } else if (a1.getId() < b1.getId()) {
                                        return -1;
                                    }
                                }
                    return 0;
                });


                // Each line is dated with the reported month and year, so day 7 of month 3 prints
                // as "(7/3/<year>) ".
                for (i = 0; i < jsonValues.size(); i++) {

                    DayModel dayObj = new DayModel(jsonValues.get(i));
                    //report/add day date
                    emailBodyBuilder.append("(")
                            .append(dayObj.getDay())
                            .append("/").
                                    append(currentMonth).
                                    append("/")
                            .append(currentYear)
                            .append(") ");

                    // Status 0 is a work day and 1 to 4 are the SpecialDay values. Any other
                    // status prints only the date.
                    if (dayObj.getStatus() == 0) {//if not special day / work day


                        String sTime1 = dayObj.getEndTime();
                        String sTime2 = dayObj.getStartTime();

                        // A work day counts when either time is filled, even if the times then
                        // fail to parse below.
                        if ((!dayObj.getStartTime().isEmpty() || !dayObj.getEndTime().isEmpty()) && !workDaysList.contains(dayObj.getDay())) {
                            //count each worked day only once
                            dayCounter++;
                            workDaysList.add(dayObj.getDay());

                        }

                        try {

                            // Both times use the same pattern, so their difference is end minus
                            // start on the same base date.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                            d2 = format.parse(sTime1);
                            d1 = format.parse(sTime2);


                            //add difference between given start/end to time sum
                            long diff = d2.getTime() - d1.getTime();
                            // Start 08:15:00 and end 11:45:00 give 210 minutes: diffMinutes = 210
                            // % 60 = 30 and diffHours = 3. An end before the start ends on the
                            // next day.
                            if (diff < 0) diff += 24 * 60 * 60 * 1000;
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffHours = diff / (60 * 60 * 1000);
                            //add minutes gotten to total
                            minuts += diffMinutes;
                            hoursTotal += diffHours;

                            //convert to string and add to email TOO hh mm
                            timeSum = " סה״כ " + diffHours + ":" + diffMinutes;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // timeSum must be assigned on both paths. Here the day line shows no
                            // total and adds no hours, though the day was already counted as
                            // worked.
                            timeSum = "";
                        }

                        // Per-day minutes are not padded, so 3 hours 5 minutes shows as "3:5".
                        emailBodyBuilder.append("שעות").append(" ").append(dayObj.getStartTime()).append("-").append(dayObj.getEndTime()).append(timeSum);


                    } else if (dayObj.getStatus() == SpecialDay.Other.getIntValue()) {
                        other++;
                        emailBodyBuilder.append(SpecialDay.Other.toString()).append(" ").append(dayObj.getOther());

                    } else if (dayObj.getStatus() == SpecialDay.DayOff.getIntValue()) {
                        offDay++;
                        emailBodyBuilder.append(SpecialDay.DayOff.toString());

                    } else if (dayObj.getStatus() == SpecialDay.SickDay.getIntValue()) {
                        sickDay++;
                        emailBodyBuilder.append(SpecialDay.SickDay.toString());

                    } else if (dayObj.getStatus() == SpecialDay.ChildSickDay.getIntValue()) {
                        childSickDay++;
                        emailBodyBuilder.append(SpecialDay.ChildSickDay.toString());
                    }


                    //end of line
                    emailBodyBuilder.append("\n");

                    //day note, if exists add as next row
                    if (!dayObj.getNote().isEmpty()) {
                        emailBodyBuilder.append("*הערות:").append(" ").append(dayObj.getNote()).append("\n");
                    }
               }

        }

        }

        //carry whole hours from the minutes total
        hoursTotal+=minuts/60;
        // For example, 130 minutes with hoursTotal 7 becomes 9 hours and 10 minutes.
        minuts= minuts%60;


        String showHourzTotal,showMinutz;
        // Pads to two digits: 9 becomes "09", while 10 or more prints as is, including values over
        // 99.
        if (hoursTotal<10){
            showHourzTotal="0"+hoursTotal;

        }else{
            showHourzTotal=""+hoursTotal;
        }

        if (minuts<10){
            showMinutz="0"+minuts;
        }else{
            showMinutz=""+minuts;
        }

        //add the summary to email
        emailBodyBuilder.append("** ").append(noteStr).append("\n").append("\n");
        // Work days are distinct dates with a time entered. The total is the sum of the per-day
        // differences.
        emailBodyBuilder.append("ימי עבודה: ").append(dayCounter).append(" ").append("סה״כ ").append(showHourzTotal).append(":").append(showMinutz).append("\n");
        emailBodyBuilder.append("ימי חופש: ").append(offDay).append("\n");
        emailBodyBuilder.append("ימי מחלה: ").append(sickDay).append("\n");
        emailBodyBuilder.append("ימי מחלת ילד: ").append(childSickDay).append("\n");
        emailBodyBuilder.append("ימי אחר: ").append(other).append("\n");


        //finally send the email
        sendEmail(emailSubjectBuilder.toString(), emailBodyBuilder.toString());

        // Closes this screen right after starting the chooser; the chosen email app opens on top.
        finish();
    }

    //here edit the months list, and change the object in it with edited obj (at i)
    //or add new month obj to list (if not yet)
    void updateMonthArr() {
        // Same merge as on the history screen, but matching by currentYear and currentMonth.
        String prefAttendance = getPrefAttendance();
        JSONArray newMonthsArray = new JSONArray();

        //first save the month in memory .
        if (prefAttendance.isEmpty()) {
            newMonthsArray.put(monthObject.getJsonObject());
        } else {
            try {
                JSONArray arr = new JSONArray(prefAttendance);
                boolean exists = false;

                // 1. change the original object from the list in memory
                // and set it as the new object
                for (int i = 0; i < arr.length(); i++) {
                    // Every entry for the reported month is replaced by monthObject.
                    if ((arr.getJSONObject(i).getInt("year")) == currentYear && (arr.getJSONObject(i).getInt("month")) == currentMonth) {
                        exists = true;
                        newMonthsArray.put(monthObject.getJsonObject());

                    } else {//if no changes then.. get the original of this i
                        newMonthsArray.put(arr.getJSONObject(i));
                    }
                }
                //that year,month doesnt exist yet (in memory), so add the entire object
                if (!exists) {
                    newMonthsArray.put(monthObject.getJsonObject());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //now finally resave the entire updated arrays and objects
        setPrefAttendance(newMonthsArray.toString());

    }


    //load the reported month and the one before it, and fill in the car number
    private void getData() {

        // May call finish(). The caller's later code still runs, but the screen then closes.
        String prefAttendance = getPrefAttendance();
        if (prefAttendance.isEmpty()) {
            Toast.makeText(this, "אין רשומות לדיווח", Toast.LENGTH_LONG).show();
            finish();

        } else {
            try {
                JSONArray arrr = new JSONArray(prefAttendance);


                // If two entries share the reported year and month, the later one is used, and the
                // same goes for the month before.
                for (int i = 0; i < arrr.length(); i++) {
                    //the key "year" matches the "current year" variable
                    //and the key "month" matches the "current month" variable
                    if ((currentYear == (arrr.getJSONObject(i).getInt("year"))) && (currentMonth == (arrr.getJSONObject(i).getInt("month")))) {


                        monthObject = new MonthModel(arrr.getJSONObject(i));


                    } else if ((beforeCurrentYear == (arrr.getJSONObject(i).getInt("year"))) &&
                            (beforeCurrentMonth == (arrr.getJSONObject(i).getInt("month")))) {

                        //before month
                        monthBefore = new MonthModel(arrr.getJSONObject(i));

                    }

                }

                if (monthObject != null) {
                    // Prefills the car number from the reported month, or else from the previous
                    // month when that one is non-empty.
                    if (monthObject.getCar_number().isEmpty()) {

                        //from month before:
                        if (monthBefore != null && monthBefore.getCar_number() != null && !monthBefore.getCar_number().isEmpty()) {
                            carNumb.setText(monthBefore.car_number);
                        }

                    } else {//month object already has a car number, so use it
                        carNumb.setText(monthObject.car_number);
                    }
                }

                //go out without submission
                if (monthObject == null) {

                    // Without an entry for the reported month there is nothing to report, so the
                    // screen closes.
                    Toast.makeText(this, "אין רשומות לדיווח", Toast.LENGTH_LONG).show();
                    finish();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * @param emailSubject Subject before recipient selection
     * @param emailBody    Content before recipient selection
     */
    private void sendEmail(String emailSubject, String emailBody) {
        // EXTRA_EMAIL takes a String array of recipients.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String[] receivers = new String[1];
        receivers[0] = "attendance@reports.example";


        intent.putExtra(
                Intent.EXTRA_EMAIL,
                receivers // recipients
        );

        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                emailSubject // subject
        );

        intent.putExtra(
                Intent.EXTRA_TEXT,
                emailBody // message text
        );

        // Replaces the text/plain type set above, so the chooser offers email apps for
        // message/rfc822.
        intent.setType("message/rfc822");

        try {
            // always popup UI for user to select the email service
            startActivity(Intent.createChooser(intent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }


    //method return saved history
    public String getPrefAttendance() {
        // Returns "" when nothing is stored; callers treat an empty string as no history.
        return rxPreferences.getString(PREF_ATTENDANCE, "").get();
    }


    //save the updated array into the memory ...
    public void setPrefAttendance(String input) {
        rxPreferences.getString(PREF_ATTENDANCE, "").set(input);
    }


}
