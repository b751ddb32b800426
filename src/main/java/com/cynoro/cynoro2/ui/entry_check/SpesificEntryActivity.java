/*
 * Shows whether one member may enter an event in one hall and records the entrances used. onCreate
 * reads the member and event from the intent extras, and the hall's entrance list and the member
 * images from shared preferences. entrysTypeSetup then shows the not-registered or expired status,
 * or the allowed status with as many controls as entrances remain. Saving posts one scan: a
 * success code refreshes the hall's list from the server, a refusal code hides the controls, and a
 * network error queues the scan and adds the count to the local list.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpesificEntryActivity extends AppCompatActivity {

    /**
     * Scans that could not be sent collect under this key as a JSON array of scan objects.
     */
    private static final String KEY_PREF_OFFLINE_ENTERACE_LISTS = "KEY_PREF_OFFLINE_ENTERACE_LISTS";
    private static final String KEY_PREF_MEMBERS_IMAGES = "KEY_PREF_MEMBERS_IMAGES";
    /**
     * Used with the hall appended, so each hall has its own stored entrance list; onCreate,
     * updateOfflineLeftEntrys and postGetMembersEventList all build the same composed key.
     */
    private static final String KEY_PREF_MEMBER_ENTERACE_LISTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";

    String event ="", compId = "";
    int type = 0;
    /**
     * Text of the hall's entrance list as read in onCreate; it is not reloaded, so the lookup and
     * the local update both work from this copy.
     */
    String strJs = "";
    String membersImages = "";
    MemberEventEntryModel memberEntry;
    MemberModel model;
    EventModel eventModel;
    String hall = "";


    String userAdminID;
    private static RequestQueue queue;
    TextView ind1, ind2, title,name,entrys, counter;
    ImageView profileImg;
    Button plus, minus, save, back;
    EditText roomNum;
    /**
     * Number of entrances sent on save. The buttons keep it between 1 and the entrances left.
     */
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spesific_entry);
        profileImg = findViewById(R.id.profileImg);
        name = findViewById(R.id.nameTV);
        entrys = findViewById(R.id.entrysTV);
        counter = findViewById(R.id.counterTV);
        plus = findViewById(R.id.plusBtn);
        minus = findViewById(R.id.minusBtn);
        save = findViewById(R.id.saveBtn);
        title = findViewById(R.id.title);
        roomNum = findViewById(R.id.roomNum);
        ind1 = findViewById(R.id.ind1);
        ind2 = findViewById(R.id.ind2);
        back = findViewById(R.id.backBtn);

        back.setOnClickListener(v -> finish());

        // One queue serves every opening of this screen; Volley keeps only the application context
        if (queue == null) queue = Volley.newRequestQueue(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        RxSharedPreferences rxPreferences = RxSharedPreferences.create(preferences);
        // The value is null when no card number is saved; it is sent later as mid when the hall's
        // list is refreshed.
        Preference<String> idPreferencesNumber = rxPreferences.getString("card_number", null);
        userAdminID =  idPreferencesNumber.get();

        ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // The member extra must be JSON text that MemberModel parses; hall picks which stored
        // entrance list is read next.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            model = new MemberModel(bundle.getString("member"));
            event = bundle.getString("event");
            compId = bundle.getString("compId");
            type = bundle.getInt("type");
            hall = bundle.getString("hall");
            eventModel = new EventModel(event);
        }
        strJs = getDefaults(KEY_PREF_MEMBER_ENTERACE_LISTS+hall, this);
        membersImages = getDefaults(KEY_PREF_MEMBERS_IMAGES, this);

        entrysTypeSetup();
    }

    /**
     * Parses a yyyy-MM-dd date as local midnight and returns its epoch milliseconds, or 0 when the
     * text can't be parsed, so two dates compare by day only.
     */
    public long milliseconds(String date)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d = null;
        try {
            d = f.parse(date);
            return (d != null) ? d.getTime(): 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void entrysTypeSetup() {
        roomNum.setVisibility(View.GONE);
        entrys.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        name.setText(model.getFname() +" "+model.getLname());
        // The stored value is split at commas and the second piece decoded, so it must hold a
        // header and a comma before the Base64 payload, as a data URI does.
        String imgStr = imageForID(model.getId());
        if (imgStr != null && !imgStr.isEmpty()) {
            byte[] imageBytes = Base64.decode(imgStr.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            profileImg.setImageBitmap(bitmap);
        }

        // A null record means the member has no entry for this event and company in the hall's
        // list.
        memberEntry = getMemberEntryModel();
        if (memberEntry == null){
            //Show NOT Registered status
            entrys.setText("לא רשאי");
            entrys.setBackgroundColor(getResources().getColor(R.color.design_default_color_error));
            save.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            counter.setVisibility(View.GONE);
            return;
        }
        String expired_date = model.expired_date;
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String cur_date = s.format(currentTime);
        // An empty expiry, or one containing the zero date, means no expiry. Both sides are
        // midnight values, so a card that expires today still passes; an expiry that can't be
        // parsed gives 0, which is below today's value and so counts as expired.
        if (!expired_date.isEmpty() && !expired_date.contains("0000-00-00")){
            if (milliseconds(expired_date) < milliseconds(cur_date)){
                //show out of date status
                entrys.setText("פג תוקף");
                entrys.setBackgroundColor(getResources().getColor(R.color.design_default_color_error));
                save.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                minus.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                counter.setVisibility(View.GONE);
                return;
            }
        }

        String private_booking = eventModel.getPrivate_booking();
        int can_entrances = Integer.valueOf(memberEntry.getCan_entrances());
        int did_entrances = Integer.valueOf(memberEntry.getDid_entrances());

        // For example 5 allowed and 3 used leave 2, so plus, minus and save all show and plus
        // stops at a count of 2.
        int entrancesLeft = can_entrances - did_entrances;

        // Unless the event's private_booking flag is exactly "1", the stored counts no longer
        // decide what is shown, and the screen takes the one-left branch below.
        if (!private_booking.equals("1")) entrancesLeft = 1;
        // With 0 left, or fewer when more were used than allowed, only the status text remains.
        // With 1 left, save shows without the counter, so 1 is posted. Any other value keeps every
        // control.
        if (entrancesLeft <= 0) {
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            counter.setVisibility(View.GONE);
        }else if (entrancesLeft == 1){
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            counter.setVisibility(View.GONE);
        }
        entrys.setText("רשאי");
        plus.setOnClickListener(v -> {
            // The limit is the entrances left, read again on each tap.
            int def = Integer.valueOf(memberEntry.getCan_entrances()) - Integer.valueOf(memberEntry.getDid_entrances());
            if (count < def){
                count += 1;
                counter.setText(String.valueOf(count));
            }
        });
        minus.setOnClickListener(v -> {
            if (count > 1){
                count -= 1;
                counter.setText(String.valueOf(count));
            }
        });
        // Builds one scan with the current count; postEntry wraps it and decides from the reply
        // whether the screen closes.
        save.setOnClickListener(v -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("company_id", compId);
                jsonObject.put("member_id", model.getId());
                jsonObject.put("event_id", eventModel.getId());
                jsonObject.put("entrances", count);

                postEntry(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void hotelTypeSetup() {
    }

    /**
     * Checks the whole list and keeps the last record matching event, company and member, so a
     * later duplicate wins. With nothing stored, getDefaults yields an empty string, which
     * JSONArray rejects, so the result is null; a record that fails mid-scan ends the loop with
     * any earlier match kept.
     */
    private MemberEventEntryModel getMemberEntryModel() {
        MemberEventEntryModel model = null;
        try {
            JSONArray arr = new JSONArray(strJs);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.getString("event_id").equals(eventModel.getId()) &&
                        obj.getString("company_id").equals(compId) &&
                        obj.getString("member_id").equals(this.model.getId())){
                    model = new MemberEventEntryModel(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns the image text of the first record whose id matches, or an empty string. Along the
     * way ind1 gets the number of stored images, and ind2 gets 1 for a match with data, 0 for a
     * match with an empty image, and n when the list is empty, unreadable or has no match.
     */
    private String imageForID(String id) {
        String base64 = "";
        if (membersImages.isEmpty()) {
            ind2.setText("n");
            return base64;
        }
        try {
            JSONArray array = new JSONArray(membersImages);
            ind1.setText(array.length()+"");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (id.equals(obj.getString("id"))) {
                    base64 = obj.getString("image");
                    ind2.setText(base64.isEmpty() ? "0" : "1");
                    return base64;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ind2.setText("n");
        return base64;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used for the server's refusal codes: hides every control and leaves only the given status
     * text, with the background colour unchanged.
     */
    void hideViewShowTitle(String str){
        plus.setVisibility(View.GONE);
        minus.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        counter.setVisibility(View.GONE);
        entrys.setText(str);
        return;
    }


    /**
     * Rebuilds the hall's list in its original order, adding count to the used entrances of each
     * record matching event, company and member, and stores it under the same key. For example, a
     * record with 2 used and a count of 3 is saved with 5. It starts from strJs, so anything
     * stored under that key since onCreate is replaced; if parsing fails nothing is stored.
     */
    private void updateOfflineLeftEntrys(){
        JSONArray array = new JSONArray();
        try {
            JSONArray arr = new JSONArray(strJs);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.getString("event_id").equals(eventModel.getId()) &&
                        obj.getString("company_id").equals(compId) &&
                        obj.getString("member_id").equals(model.getId())){
                    MemberEventEntryModel model = new MemberEventEntryModel(obj);
                    int dids = Integer.valueOf(model.getDid_entrances()) + count;
                    model.setDid_entrances(dids+"");
                    obj = model.getJSObject();
                }
                array.put(obj);
            }
            setDefaults(KEY_PREF_MEMBER_ENTERACE_LISTS+hall, array.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the scan as {"scans":[scan]}, Base64-encoded from UTF-8 JSON, in the form field info
     * next to the key field.
     */
    void postEntry(JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("scans", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String encodedData =  Base64.encodeToString(jsonObjectData.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://members.example/?app=api_members_events_update_ol",
                response -> {
                    // Removes every occurrence of this character sequence before parsing, since
                    // org.json rejects text that doesn't start with JSON.
                    if (response.contains("\u00ef\u00bb\u00bf")) response = response.replace("\u00ef\u00bb\u00bf","");
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String code = obj.getString("code");
                        // Code 0002 accepts the scan: the hall's list is fetched again with this
                        // card number and an empty event id, and the screen closes without
                        // waiting; the queue is static, so the refresh still runs and stores its
                        // result.
                        if (code.equals("0002")){
                            postGetMembersEventList(new JSONObject()
                                    .put("mid",userAdminID)
                                    .put("hid",hall)
                                    .put("eid",""));
                            finish();
                        }
                        else if (code.equals("0004")){
                            hideViewShowTitle("לא רשאי");
                        } else if (code.equals("0005")) {
                            hideViewShowTitle("לא רשאי");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {

            Log.d("Error.Response", error.toString());
            // keep the scan for later sending and update the local entry count
            String str = getDefaults(KEY_PREF_OFFLINE_ENTERACE_LISTS, this);
            JSONArray offlineArr = new JSONArray();
            if (!str.isEmpty()) {
                try {
                    offlineArr = new JSONArray(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            offlineArr.put(jsonObject);
            setDefaults(KEY_PREF_OFFLINE_ENTERACE_LISTS,offlineArr.toString(),this);
            // Counts the entrances locally, so the next check of this member sees them used before
            // the scan reaches the server.
            updateOfflineLeftEntrys();
            finish();

        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_ENTRY_UPDATE_API_KEY");
                params.put("info", encodedData);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Fetches the entrance list for the hall named in data and, on status success with code 0002,
     * stores its list array under this hall's key, the one onCreate reads; other replies and
     * errors leave the stored list unchanged.
     */
    void postGetMembersEventList(JSONObject data) {
        final String encodedData =  Base64.encodeToString(data.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://members.example/?app=api_members_events",
                response -> {
                    if (response.contains("\u00ef\u00bb\u00bf")) response = response.replace("\u00ef\u00bb\u00bf","");
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String code = obj.getString("code");
                        if (status.equals("success") && code.equals("0002")){
                            JSONArray arr = obj.getJSONArray("list");
                            String strjs = arr.toString();
                            setDefaults(KEY_PREF_MEMBER_ENTERACE_LISTS+hall, strjs, this);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            Log.d("Error.Response", error.toString());
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_MEMBERS_EVENTS_API_KEY");
                params.put("info", encodedData);
                return params;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Same request pattern as the entrance-list fetch, but on success it stores the members array
     * under KEY_PREF_MEMBERS.
     */
    void postGetMembersList(JSONObject data) {
        final String encodedData =  Base64.encodeToString(data.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://members.example/?app=api_members",
                response -> {
                    if (response.contains("\u00ef\u00bb\u00bf")) response = response.replace("\u00ef\u00bb\u00bf","");
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String code = obj.getString("code");
                        if (status.equals("success") && code.equals("0002")){
                            JSONArray arr = obj.getJSONArray("members");
                            String strjs = arr.toString();
                            setDefaults("KEY_PREF_MEMBERS", strjs, this);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            Log.d("Error.Response", error.toString());
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_MEMBERS_API_KEY");
                params.put("info", encodedData);
                return params;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Yields an empty string when the key isn't stored, which is why callers test with isEmpty.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later getDefaults in the same process already sees the new value.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
