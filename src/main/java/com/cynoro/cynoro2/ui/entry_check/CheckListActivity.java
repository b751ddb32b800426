/*
 * Shows the stored member list as a searchable, scrollable list that opens a member's entry
 * screen. onCreate reads the launch extras, parses the JSON array saved under the members
 * preference key into MemberModel objects, and hands that list and the extras to
 * EntryRecyclerAdapter before the RecyclerView is attached. The action-bar search box then swaps
 * the adapter's list for a filtered copy on every keystroke and puts the full list back when the
 * query is cleared. getDefaults and setDefaults are static helpers over the default
 * SharedPreferences that the scanner screen also calls.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckListActivity extends AppCompatActivity {

    EntryRecyclerAdapter adapter;
    /**
     * Full, unfiltered member list; the search filter only builds new lists from it and never
     * changes it, so clearing the query can always restore it.
     */
    List<MemberModel> entryModel = new ArrayList<>();
    private static final String KEY_PREF_MEMBERS = "KEY_PREF_MEMBERS";
    /**
     * These four values come from the launch extras and are passed on unchanged to the adapter and
     * from there to the entry screen.
     */
    int type = 0;
    String strJs = "";
    String eventStr = "";
    String compId = "";
    String hall = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        Bundle extras = getIntent().getExtras();

        // Without extras the fields keep their defaults (type 0, empty strings); a missing key in
        // present extras gives 0 or null instead.
        if (extras != null) {
            type = extras.getInt("type");
            eventStr = extras.getString("event");
            compId = extras.getString("compId");
            hall = extras.getString("hall");
        }


        // Load the stored members list
        strJs = getDefaults(KEY_PREF_MEMBERS, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The adapter must be built before setupRecyclerView, which attaches whatever the adapter
        // field holds at that moment.
        setClientsDataAdapter();
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_bar_item, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Customize the color of the menu items
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // Get the current icon of the item
            Drawable icon = item.getIcon();

            // If the icon is not null, perform color filtering
            if (icon != null) {
                // Mutating the icon allows us to apply color changes without affecting other instances of the icon
                icon.mutate();

                // Apply a white color filter
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The search field is the action view of the action_search item inflated above, so the
        // menu resource has to keep that item and view type.
        SearchView searchViewAndroidActionBar = (SearchView) searchItem.getActionView();
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchViewAndroidActionBar.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the members by phone or name as the user types
                List<MemberModel> sug = new ArrayList<>();

                // An empty query hands the adapter the original list reference rather than a copy.
                if (newText.isEmpty()) {
                    adapter.entryItem = entryModel;
                    adapter.notifyDataSetChanged();
                } else {
                    // Matching is a case-sensitive substring test on the phone or on "last first",
                    // e.g. last "Ab" and first "Cd" give "Ab Cd", which matches "b C" but not
                    // "ab".
                    for (int i = 0; i < entryModel.size(); i++) {
                        String tel1 = entryModel.get(i).getTel1();
                        String name = entryModel.get(i).getLname() + " " + entryModel.get(i).getFname();

                        if (tel1.contains(newText) || name.contains(newText)) {
                            sug.add(entryModel.get(i));
                        }
                    }
                    // The filtered list replaces the adapter's list outright, so row positions
                    // then index into sug and clicks open the filtered member.
                    adapter.entryItem = sug;
                    adapter.notifyDataSetChanged();
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Handle the back button
        if (id == android.R.id.home) {
            finish(); // close this activity and return to the previous activity
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void setClientsDataAdapter() {
        entryModel = getData();
        adapter = new EntryRecyclerAdapter(entryModel, eventStr, compId, type, hall, this);
    }


    /**
     * An empty stored string gives an empty list; if parsing fails partway, the members added
     * before the failure are kept, e.g. a non-object at index 3 leaves entries 0 to 2.
     */
    private List<MemberModel> getData() {
        List<MemberModel> entryList = new ArrayList<>();
        JSONArray jsa = new JSONArray();

        if (!strJs.isEmpty()) {
            try {
                jsa = new JSONArray(strJs);
                for (int i = 0; i < jsa.length(); i++) {
                    entryList.add(new MemberModel(jsa.getJSONObject(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entryList;
    }

    /**
     * Returns "" when the key was never saved, which is why callers test isEmpty instead of null.
     */
    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getDefaults already sees the value.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }


}
