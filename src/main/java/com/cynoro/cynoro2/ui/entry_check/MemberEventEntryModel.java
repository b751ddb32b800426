/*
 * Holds one member's entrance record for one event within a company: how many entrances are
 * allowed and how many were already used, all kept as text. A record is built from one JSON object
 * of the stored entrance list and turned back into one with the same five keys, so it can be read,
 * changed and written back into that list.
 */
package com.cynoro.cynoro2.ui.entry_check;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEventEntryModel {
    private String company_id, member_id, event_id, can_entrances, did_entrances;

    public MemberEventEntryModel(String company_id, String member_id, String event_id, String can_entrances, String did_entrances) {
        this.company_id = company_id;
        this.member_id = member_id;
        this.event_id = event_id;
        this.can_entrances = can_entrances;
        this.did_entrances = did_entrances;
    }

    /**
     * Reads the five keys in field order; a missing key throws at that point, leaving that field
     * and the ones after it null, and the exception is only printed.
     */
    public MemberEventEntryModel(JSONObject object) {
        try {
            this.company_id = object.getString("company_id");
            this.member_id = object.getString("member_id");
            this.event_id = object.getString("event_id");
            this.can_entrances = object.getString("can_entrances");
            this.did_entrances = object.getString("did_entrances");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the same five keys the JSON constructor reads; org.json's put removes a key whose
     * value is null, so a null field comes back as a missing key.
     */
    public JSONObject getJSObject(){
        JSONObject object = new JSONObject();
        try {
            object.put("company_id",company_id);
            object.put("member_id",member_id);
            object.put("event_id",event_id);
            object.put("can_entrances",can_entrances);
            object.put("did_entrances",did_entrances);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    //getters and setters
    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getCan_entrances() {
        return can_entrances;
    }

    public void setCan_entrances(String can_entrances) {
        this.can_entrances = can_entrances;
    }

    public String getDid_entrances() {
        return did_entrances;
    }

    public void setDid_entrances(String did_entrances) {
        this.did_entrances = did_entrances;
    }
}
