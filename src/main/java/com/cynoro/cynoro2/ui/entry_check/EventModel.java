/*
 * Holds one event as ten string fields that map one-to-one onto JSON keys of the same names.
 * EventListActivity builds instances with the field-by-field constructor, and getJsObj turns one
 * back into JSON for passing between screens, where the string constructor can rebuild it. No
 * value is checked or converted; times stay as text in the "HH:mm" form that EventListActivity
 * parses.
 */
package com.cynoro.cynoro2.ui.entry_check;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModel {

    private String id;

    private String company_id;
    private String secure_num;

    private String title;
    private String event_date;

    private String time_from;

    private String time_to;
    private String categories;

    private String hall;

    /**
     * Parameter order matches the key order used by the string constructor and getJsObj; all
     * values are stored as given, nulls included.
     */
    public EventModel(String id, String company_id, String secure_num, String title, String event_date, String time_from, String time_to, String categories
    , String hall, String private_booking) {
        this.id = id;
        this.company_id = company_id;
        this.secure_num = secure_num;
        this.title = title;
        this.event_date = event_date;
        this.time_from = time_from;
        this.time_to = time_to;
        this.categories = categories;
        this.hall = hall;
        this.private_booking = private_booking;
    }

    public String getPrivate_booking() {
        return private_booking;
    }

    public void setPrivate_booking(String private_booking) {
        this.private_booking = private_booking;
    }

    /**
     * Declared after its accessors but set by both constructors like the other fields.
     */
    private String private_booking;

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    /**
     * Reads each key in turn; if the text is not a JSON object or a key is missing, the exception
     * is printed and that field and every later one stay null.
     */
    public EventModel(String jsStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsStr);
            this.id = jsonObject.getString("id");
            this.company_id = jsonObject.getString("company_id");
            this.secure_num = jsonObject.getString("secure_num");
            this.title = jsonObject.getString("title");
            this.event_date = jsonObject.getString("event_date");
            this.time_from = jsonObject.getString("time_from");
            this.time_to = jsonObject.getString("time_to");
            this.categories = jsonObject.getString("categories");
            this.hall = jsonObject.getString("hall");
            this.private_booking = jsonObject.getString("private_booking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new object with the same keys the string constructor reads. JSONObject.put with a
     * null value removes the key, so a null field is left out, and parsing the result back stops
     * at that key.
     */
    public JSONObject getJsObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("company_id", this.company_id);
            jsonObject.put("secure_num", this.secure_num);
            jsonObject.put("title", this.title);
            jsonObject.put("event_date", this.event_date);
            jsonObject.put("time_from", this.time_from);
            jsonObject.put("time_to", this.time_to);
            jsonObject.put("categories", this.categories);
            jsonObject.put("hall", this.hall);
            jsonObject.put("private_booking", this.private_booking);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getSecure_num() {
        return secure_num;
    }

    public void setSecure_num(String secure_num) {
        this.secure_num = secure_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getTime_from() {
        return time_from;
    }

    public void setTime_from(String time_from) {
        this.time_from = time_from;
    }

    public String getTime_to() {
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
}
