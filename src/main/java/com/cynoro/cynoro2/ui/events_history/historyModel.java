/*
 * Holds one login's details and writes them as a JSON object whose keys differ from the field
 * names: apiNum becomes memberID, apiSec memberSec, comp_name compName, comp_id compID, type
 * social, sid socialKey and phone number. EventsActivity reads memberID, memberSec, compName, name
 * and date back from that form.
 */
package com.cynoro.cynoro2.ui.events_history;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login of the login history, as getJsonObj writes it into the stored history array.
 */
public class historyModel {

    private String apiNum;
    private String apiSec;
    private String name;
    private String email;
    private String comp_name;
    private String comp_id;
    private String type;
    private String sid;
    private String phone;
    /**
     * EventsActivity shows date as a date when it holds epoch milliseconds and as raw text
     * otherwise.
     */
    private String date;

    public historyModel(String apiNum, String apiSec, String name, String email, String comp_name, String comp_id,
                        String type, String sid, String phone, String date) {
        this.apiNum = apiNum;
        this.apiSec = apiSec;
        this.name = name;
        this.email = email;
        this.comp_name = comp_name;
        this.comp_id = comp_id;
        this.type = type;
        this.sid = sid;
        this.phone = phone;
        this.date = date;
    }

    /**
     * A null field removes its key rather than storing null; apiNum, apiSec and date have no
     * getters and leave only through this object.
     */
    public JSONObject getJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("memberID", apiNum);
            obj.put("memberSec", apiSec);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("compName", comp_name);
            obj.put("compID", comp_id);
            obj.put("social", type);
            obj.put("socialKey", sid);
            obj.put("number", phone);
            obj.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getCompID() {
        return comp_id;
    }

    public String getSocial() {
        return type;
    }

    public String getSocialKey() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber() {
        return phone;
    }
}
