/*
 * Builds one text row per entry of the history array in array order, so a clicked position indexes
 * the array directly. Picking a row stores that entry's memberID and memberSec through
 * WebViewActivity.setDefaults before finishing.
 */
package com.cynoro.cynoro2.ui.events_history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The login history handed over in the "history" extra, for the member in "userID". Choosing a
 * login makes that member the current one and returns web_result "home".
 */
public class EventsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        String userID = getIntent().getStringExtra("userID");
        JSONArray history = new JSONArray();
        try {
            // A missing or malformed extra leaves the array empty, so the list shows its empty
            // view.
            history = new JSONArray(getIntent().getStringExtra("history"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            JSONObject obj = history.optJSONObject(i);
            String row = "מספר חבר: " + obj.optString("memberID");
            if (!obj.optString("compName").isEmpty()) row += "\n" + obj.optString("compName");
            if (!obj.optString("name").isEmpty()) row += "\n" + obj.optString("name");
            // date is read as epoch milliseconds; text that does not parse as a long is shown
            // unchanged instead.
            try {
                row += "\n" + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(obj.optString("date"))));
            } catch (NumberFormatException e) {
                row += "\n" + obj.optString("date");
            }
            // The logged-in mark needs a non-empty userID equal to the row's memberID.
            if (!TextUtils.isEmpty(userID) && userID.equals(obj.optString("memberID"))) row += "\n(מחובר)";
            rows.add(row);
        }

        ListView list = findViewById(R.id.historyList);
        list.setEmptyView(findViewById(R.id.historyEmpty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // history is reassigned above, so the listener needs this effectively final copy.
        final JSONArray finalHistory = history;
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                JSONObject obj = finalHistory.getJSONObject(position);
                // getString throws on a missing key and the screen then stays open; card_number is
                // written before memberSec is read.
                WebViewActivity.setDefaults("card_number", obj.getString("memberID"), this);
                WebViewActivity.setDefaults("security_number", obj.getString("memberSec"), this);
                // RESULT_OK with web_result "home" is what the calling screen reads back.
                setResult(RESULT_OK, new Intent().putExtra("web_result", "home"));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
