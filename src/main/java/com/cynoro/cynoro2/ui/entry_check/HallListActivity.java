/*
 * Lists halls from a JSON array stored in default shared preferences under the halls key, one
 * HallModel per element, in a vertical RecyclerView. onCreate reads the stored text, parses it,
 * wraps the models in a HallsRecyclerAdapter and then attaches that adapter; this order matters
 * because the adapter must exist before the RecyclerView is set up. Row taps are handled by the
 * adapter, and the action bar's up arrow closes the screen.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallListActivity extends AppCompatActivity {

    private static final String KEY_PREF_MEMBERS = "KEY_PREF_MEMBERS";
    private static final String KEY_PREF_EVENTS = "KEY_PREF_EVENTS";
    private static final String KEY_PREF_MEMBER_ENTERACE_LISTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";
    private static final String KEY_PREF_HALLS = "KEY_PREF_HALLS";

    HallsRecyclerAdapter adapter;
    List<HallModel> models = new ArrayList<>();
    String strJs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_list);

        // Read before setClientsDataAdapter, which parses this text.
        strJs = getDefaults(KEY_PREF_HALLS,this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setClientsDataAdapter();
        // Set up the RecyclerView
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, returning to the screen below it in the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void setClientsDataAdapter() {
        models = getData();
        adapter = new HallsRecyclerAdapter(models,this);
    }

    /**
     * Keeps stored order. An empty or malformed string yields an empty list, and a bad element
     * stops parsing while keeping the elements before it.
     */
    private List<HallModel> getData() {
        List<HallModel> mData = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strJs);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                mData.add(new HallModel(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mData;
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string, never null, when the key is absent.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }
}
