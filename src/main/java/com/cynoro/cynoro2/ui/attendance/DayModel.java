/*
 * Converts one attendance day between its eleven fields and a JSON object. AttendanceActivity
 * builds instances from stored days to find and close an open entry and writes new ones with
 * getJsObj; AttHistoryModel uses the field constructor to produce the same JSON.
 */
package com.cynoro.cynoro2.ui.attendance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day as stored in a month's days array. The key names in the JSON constructor and in
 * getJsObj must match. Times are HH:mm:ss; a time or location not set is "". Status 0 is a work
 * day, other values are SpecialDay codes.
 */
public class DayModel {

    int id;
    int day;
    int status;
    String startTime;
    String endTime;
    String startLocLat;
    String startLocLon;
    String endLocLat;
    String endLocLon;
    String note;
    String other;

    public DayModel(int id, int day, int status, String startTime, String endTime,
                    String startLocLat, String startLocLon, String endLocLat, String endLocLon,
                    String note, String other) {
        this.id = id;
        this.day = day;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startLocLat = startLocLat;
        this.startLocLon = startLocLon;
        this.endLocLat = endLocLat;
        this.endLocLon = endLocLon;
        this.note = note;
        this.other = other;
    }

    /**
     * opt reads never throw: a missing or non-numeric number becomes 0 and a missing string
     * becomes "", so a partial object still loads, e.g. {"day":5} gives id 0, status 0 and all
     * times empty.
     */
    public DayModel(JSONObject obj) {
        this.id = obj.optInt("id");
        this.day = obj.optInt("day");
        this.status = obj.optInt("status");
        this.startTime = obj.optString("startTime");
        this.endTime = obj.optString("endTime");
        this.startLocLat = obj.optString("startLocLat");
        this.startLocLon = obj.optString("startLocLon");
        this.endLocLat = obj.optString("endLocLat");
        this.endLocLon = obj.optString("endLocLon");
        this.note = obj.optString("note");
        this.other = obj.optString("other");
    }

    /**
     * Putting a null string removes the key instead of storing null, so a day with a null note is
     * written without "note" and reads back as "".
     */
    public JSONObject getJsObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("day", day);
            obj.put("status", status);
            obj.put("startTime", startTime);
            obj.put("endTime", endTime);
            obj.put("startLocLat", startLocLat);
            obj.put("startLocLon", startLocLon);
            obj.put("endLocLat", endLocLat);
            obj.put("endLocLon", endLocLon);
            obj.put("note", note);
            obj.put("other", other);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, which these fixed keys and
            // int or string values never give, so this only logs.
            e.printStackTrace();
        }
        return obj;
    }

    public int getId() {
        return id;
    }

    public int getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartLocLat() {
        return startLocLat;
    }

    public String getStartLocLon() {
        return startLocLon;
    }

    public String getEndLocLat() {
        return endLocLat;
    }

    public String getEndLocLon() {
        return endLocLon;
    }

    public String getNote() {
        return note;
    }

    public String getOther() {
        return other;
    }
}
