/*
 * Reads a hall's id and title from one portal JSON object; getString throws JSONException when
 * either key is absent, leaving the caller to handle it.
 */
package com.cynoro.cynoro2.ui.entry_check;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hall from the portal's halls list.
 */
public class HallModel {

    private String id;
    private String title;

    public HallModel(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
