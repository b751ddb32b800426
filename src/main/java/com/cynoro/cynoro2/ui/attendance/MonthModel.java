/*
 * Holds one month of attendance records as kept in the preferences JSON: year, month, car number,
 * kilometer reading, a submitted flag and the raw day objects. The JSONObject constructor reads a
 * stored month, and getJsonObject writes it back under the same keys. This round trip keeps the
 * format that the activities search by "year" and "month". Days stay as an unparsed JSONArray, and
 * setDays replaces the whole array at once.
 */
package com.cynoro.cynoro2.ui.attendance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthModel {

    //fields
    int year;
    int month;
    String car_number;
    String Kilometers;

    int submitted;
    JSONArray days;

    /**
     * Parameter order differs from field order: kilometers comes before the submitted flag, and
     * the car number comes after it.
     */
    public MonthModel(int year, int month, String kilometers, int isSubmitted, String car_number, JSONArray days) {
        this.year = year;
        this.month = month;
        this.Kilometers = kilometers;
        this.submitted = isSubmitted;
        this.car_number = car_number;
        this.days = days;
    }

    public MonthModel(JSONObject obj) {
        // A missing or mistyped key stops reading at that key and is only logged, so the fields
        // after it keep their defaults; for example, a record without "Kilometers" leaves
        // submitted at 0 and days null.
        try {
            //general fields
            this.year = obj.getInt("year");
            this.month = obj.getInt("month");

            this.car_number = obj.getString("car_number");
            this.Kilometers = obj.getString("Kilometers");
            this.submitted = obj.getInt("submitted");
            this.days = obj.getJSONArray("days");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //method return this object as JSON object
    public JSONObject getJsonObject() {

        JSONObject temp1 = new JSONObject();

        try {
            temp1.put("year", this.year);
            temp1.put("month", this.month);
            temp1.put("car_number", this.car_number);
            temp1.put("Kilometers", this.Kilometers);
            temp1.put("submitted", this.submitted);
            temp1.put("days", this.days);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp1;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public String getKilometers() {
        return Kilometers;
    }

    public void setKilometers(String kilometers) {
        Kilometers = kilometers;
    }

    public int getSubmitted() {
        return submitted;
    }

    public void setSubmitted(int submitted) {
        this.submitted = submitted;
    }

    public JSONArray getDays() {
        return days;
    }

    public void setDays(JSONArray days) {
        this.days = days;
    }
}
