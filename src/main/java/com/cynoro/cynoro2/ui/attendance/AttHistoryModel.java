/*
 * Flat record of one attendance day together with the year, month and submitted value of its
 * month, used for history rows. getDayJsObj turns the day fields back into the JSON form DayModel
 * writes, so an edited row can be put into a month's days array. The setters change only this
 * object; stored data changes only when a caller writes that JSON back.
 */
package com.cynoro.cynoro2.ui.attendance;

import org.json.JSONObject;

/**
 * One row of the attendance history: a stored day with the year, month and submitted flag of
 * the month it belongs to.
 */
public class AttHistoryModel {

    /**
     * No getter exposes id; it leaves this object only through getDayJsObj, so an edited row keeps
     * the id it was read with.
     */
    private int id;
    private int day;
    private int status;
    private String startTime;
    private String endTime;
    private String startLocLat;
    private String startLocLon;
    private String endLocLat;
    private String endLocLon;
    private String note;
    private String other;
    private int year;
    private int month;
    private int submitted;

    public AttHistoryModel(int id, int day, int status, String startTime, String endTime,
                           String startLocLat, String startLocLon, String endLocLat, String endLocLon,
                           String note, String other, int year, int month, int submitted) {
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
        this.year = year;
        this.month = month;
        this.submitted = submitted;
    }

    /**
     * The day as DayModel stores it in its month.
     */
    public JSONObject getDayJsObj() {
        // Year, month and submitted are left out because they belong to the month object, not to a
        // day entry; a null string field leaves its key out of the JSON.
        return new DayModel(id, day, status, startTime, endTime, startLocLat, startLocLon,
                endLocLat, endLocLon, note, other).getJsObj();
    }

    public int getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getSubmitted() {
        return submitted;
    }
}
