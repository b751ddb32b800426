/*
 * Carries one member's profile as nine text fields and converts it to and from JSON, using the
 * field names as keys. The entrance screen builds it from a JSON string passed in the intent
 * extras and reads the id, the names and the expiry date from it.
 */
package com.cynoro.cynoro2.ui.entry_check;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModel {
    String company_id;
    String secure_num ;
    String id ;
    String categories;
    String fname ;
    String lname ;
    String tel1 ;
    String hotel;
    String expired_date;


    /**
     * The arguments come in a different order from the fields: id first, then secure_num, then
     * company_id, so a call that passes values in field order mixes up the first three.
     */
    public MemberModel(String id, String secure_num, String company_id, String fname, String lname, String tel1, String categories, String hotel, String expired_date){
        this.company_id = company_id;
        this.secure_num = secure_num;
        this.id = id;
        this.categories = categories;
        this.fname = fname;
        this.lname = lname;
        this.tel1 = tel1;
        this.hotel = hotel;
        this.expired_date = expired_date;
    }

    /**
     * Parses the text itself; if it is not valid JSON or a key is missing, parsing stops there,
     * the fields not yet set stay null, and the exception is only printed.
     */
    public MemberModel(String strJs) {
        try {
            JSONObject object = new JSONObject(strJs);
            this.id = object.getString("id");
            this.secure_num = object.getString("secure_num");
            this.company_id = object.getString("company_id");
            this.fname = object.getString("fname");
            this.lname = object.getString("lname");
            this.tel1 = object.getString("tel1");
            this.categories = object.getString("categories");
            this.hotel = object.getString("hotel");
            this.expired_date = object.getString("expired_date");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
    /**
     * Writes the nine keys the string constructor reads, so new MemberModel(getJsObj().toString())
     * restores the same values when none is null; put leaves a null field out, and reading that
     * text back then stops at that key.
     */
    public JSONObject getJsObj(){
        JSONObject object = new JSONObject();
        try {
            object.put("id",id);
            object.put("secure_num",secure_num);
            object.put("company_id",company_id);
            object.put("fname",fname);
            object.put("lname",lname);
            object.put("tel1",tel1);
            object.put("categories",categories);
            object.put("hotel",hotel);
            object.put("expired_date",expired_date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecure_num() {
        return secure_num;
    }

    public void setSecure_num(String secure_num) {
        this.secure_num = secure_num;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
}
