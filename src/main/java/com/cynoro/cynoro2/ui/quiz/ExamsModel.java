package com.cynoro.cynoro2.ui.quiz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exam from the portal's exams_arr. Every field is kept as the text read from the JSON;
 * exams_qs_arr is the questions array's JSON text.
 */
public class ExamsModel {

    private String id;
    private String title;
    private String terms;
    private String clock;
    private String exams_qs_arr;
    private JSONObject modelObject;

    public ExamsModel(JSONObject jsonObject) throws JSONException {
        this.modelObject = jsonObject;
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
        this.terms = jsonObject.getString("terms");
        this.clock = jsonObject.getString("clock");
        this.exams_qs_arr = jsonObject.getString("exams_qs_arr");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTerms() {
        return terms;
    }

    public String getClock() {
        return clock;
    }

    public String getExams_qs_arr() {
        return exams_qs_arr;
    }

    /**
     * The whole exam as JSON text, for an intent extra.
     */
    public String getModelObject() {
        return modelObject.toString();
    }
}
