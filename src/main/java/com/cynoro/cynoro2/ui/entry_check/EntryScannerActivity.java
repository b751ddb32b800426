/*
 * Scans member cards with the camera and opens the entry screen for the member whose id follows
 * "mycard/" in the scanned text. Ids are matched against a member list parsed from preferences,
 * which a minute-tick receiver keeps refreshing: each tick posts requests for the members list,
 * the hall's entrance lists and a paged member-image sync, and the responses replace or merge into
 * preferences. Every request goes through one Volley queue and sends a Base64-encoded JSON payload
 * as the "info" form field. The isDownloadImgs flag stops a new image sync from starting while
 * pages of an earlier one are still being fetched.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.Result;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    int type = 0;
    String eventStr = "";
    String compId = "";
    String hall = "";
    View backBtn;
    View searchBtn;
    /**
     * Read from the "card_number" preference and sent as "mid" in every request; it is null when
     * nothing is stored.
     */
    String userAdminId;
    String strJs;
    /**
     * List used by getSpesificMember; replaced after each successful members refresh so later
     * scans see the new data.
     */
    List<MemberModel> entryModels = new ArrayList<>();
    private static final String KEY_PREF_MEMBERS = "KEY_PREF_MEMBERS";
    /**
     * The hall value is appended to this key, so each hall keeps its own entrance list.
     */
    private static final String KEY_PREF_MEMBER_ENTERACE_LISTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";
    BroadcastReceiver updateDataBroadcastReceiver;
    private final static String KEY_PREF_MEMBERS_IMAGES = "KEY_PREF_MEMBERS_IMAGES";
    private RequestQueue queue;
    /**
     * True from the moment an image sync starts until a handled outcome ends it; ticks skip a new
     * sync while it is set.
     */
    boolean isDownloadImgs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_scanner);

        // Instantiate the request queue
        queue = Volley.newRequestQueue(this);

        RxSharedPreferences rxPreferences;
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        userAdminId = rxPreferences.getString("card_number", null).get();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            type = extras.getInt("type");
            eventStr = extras.getString("event");
            compId = extras.getString("compId");
            hall = extras.getString("hall");
        }

        // strJs must be set before getData, which parses that field rather than taking an
        // argument.
        strJs = CheckListActivity.getDefaults(KEY_PREF_MEMBERS, this);
        // Members are read from preferences here, and again after each refresh from
        // postGetMembersList.
        entryModels = getData();


        // Create a BroadcastReceiver to listen for the TIME_TICK intent
        updateDataBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                /**
                 * Post get member request
                 */
                try {
                    // The members list and the hall's entrance lists are requested on every tick,
                    // independently of the image sync.
                    postGetMembersList(new JSONObject().put("mid", userAdminId));
                    postGetMembersEventList(new JSONObject().put("mid", userAdminId).put("hid", hall).put("eid", ""));

                    Calendar calendar = Calendar.getInstance();
                    Date time = calendar.getTime();

                    // dateNow is taken before the first page is requested and passed down every
                    // page, so the stored sync date is the time the run began.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String dateNow = sdf.format(time);

                    String lastUpdate = CheckListActivity.getDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", EntryScannerActivity.this);
                    // When no sync date has been stored yet, a fixed all-zero timestamp is sent in
                    // its place as "up_to_date".
                    if (lastUpdate.isEmpty()) {
                        lastUpdate = "0000-00-00 00:00:00";
                    }


                    // A tick arriving while earlier pages are still downloading starts no second
                    // run.
                    if (!isDownloadImgs) {
                        // update the member list images from here
                        postGetMemberImagesList(new JSONObject().put("mid", userAdminId).put("up_to_date", lastUpdate).put("count", 0), dateNow, 0);
                    }

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Register the BroadcastReceiver to run once a minute - every minute to download all members
        registerReceiver(updateDataBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        mScannerView = findViewById(R.id.scanner);
        backBtn = findViewById(R.id.web_button_left);
        searchBtn = findViewById(R.id.searchBtn);
        backBtn.setOnClickListener(v -> finish());
        searchBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, CheckListActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("event", eventStr);
            intent.putExtra("compId", compId);
            intent.putExtra("hall", hall);
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        // An existing receiver is registered again; only when none exists is a new one built, and
        // that one also uploads scans stored under the offline key before the regular refresh.
        if (updateDataBroadcastReceiver != null) {
            registerReceiver(updateDataBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } else {
            // Create a BroadcastReceiver to listen for the TIME_TICK intent
            updateDataBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    /**
                     * Post get member request
                     */
                    try {
                        String offlineEnteranceListsStr = CheckListActivity.getDefaults("KEY_PREF_OFFLINE_ENTERACE_LISTS", EntryScannerActivity.this);
                        String lastUpdate = CheckListActivity.getDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", EntryScannerActivity.this);
                        JSONArray offlineLists = new JSONArray(offlineEnteranceListsStr);

                        if (!offlineEnteranceListsStr.isEmpty()) {
                            // Stored offline scans are sent first; postEntryBackToOnline clears
                            // them only after the server answers with code "0002".
                            postEntryBackToOnline(offlineLists, EntryScannerActivity.this, userAdminId);
                        }

                        postGetMembersList(new JSONObject().put("mid", userAdminId));
                        postGetMembersEventList(new JSONObject().put("mid", userAdminId).put("hid", hall).put("eid", ""));

                        Calendar calendar = Calendar.getInstance();
                        Date time = calendar.getTime();

                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String dateNow = sdf.format(time);

                        if (lastUpdate.isEmpty()) {
                            lastUpdate = "0000-00-00 00:00:00";
                        }

                        if (!isDownloadImgs) {
                            // update the member list images from here
                            postGetMemberImagesList(new JSONObject().put("mid", userAdminId).put("up_to_date", lastUpdate).put("count", 0), dateNow, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Register the BroadcastReceiver to run once a minute - every minute to download all members
            registerReceiver(updateDataBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause so other screens, such as the entry screen opened after
        // a scan, can use it.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (updateDataBroadcastReceiver != null) {
            // Ticks are not handled while the activity is stopped; onResume registers the receiver
            // again.
            unregisterReceiver(updateDataBroadcastReceiver);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Open the entry screen of the scanned member card

        String crd = rawResult.getText();

        if (crd != null && !crd.isEmpty()) {

            // For text ".../mycard/123" the split gives two parts and "123" is looked up; text
            // ending in "mycard/" yields one part, because split drops trailing empties, so no
            // member is found.
            if (crd.contains("mycard/")) {
                MemberModel specMember = null;
                String[] userInfo = crd.split("mycard/");

                if (userInfo.length > 1) {
                    specMember = getSpesificMember(userInfo[1]);
                }

                if (specMember != null) {
                    Intent intent = new Intent(EntryScannerActivity.this, SpesificEntryActivity.class);
                    intent.putExtra("member", specMember.getJsObj().toString());
                    intent.putExtra("event", eventStr);
                    intent.putExtra("compId", compId);
                    intent.putExtra("type", type);
                    intent.putExtra("hall", hall);
                    startActivity(intent);
                    // The entry screen pauses this one, and onResume starts the camera again.
                    return;

                } else {
                    // Unknown ids show a toast, while text without "mycard/" is ignored silently;
                    // both then resume scanning below.
                    Toast.makeText(EntryScannerActivity.this, "לא קיים", Toast.LENGTH_LONG).show();
                }
            }
        }
        // The scanner stopped its preview and dropped its handler before handing over this
        // result, so scanning goes on only when both are given back.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Returns the first member whose id equals memberId exactly, or null when there is none. The
     * search is linear over the list loaded at creation.
     */
    private MemberModel getSpesificMember(String memberId) {

        for (int i = 0; i < entryModels.size(); i++) {
            if (entryModels.get(i).getId().equals(memberId)) {
                return entryModels.get(i);
            }
        }
        return null;
    }


    /**
     * Same parsing as CheckListActivity.getData: empty input gives an empty list, and a parse
     * error keeps the members read before it.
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
     * On success with code "0002" the members array replaces the stored list and the in-memory
     * list; any other reply leaves both as they were, and network errors are only logged.
     */
    void postGetMembersList(JSONObject object) {

        String base64 = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/?app=api_members",
                response -> {

                    // Strip a UTF-8 byte order mark read as Latin-1
                    if (response.contains("ï»¿")) {
                        response = response.replace("ï»¿", "");
                    }

                    try {

                        JSONObject jsData = new JSONObject(response);

                        String status = jsData.getString("status");
                        String code = jsData.getString("code");

                        if (status.equals("success") && code.equals("0002")) {
                            String lists = jsData.getJSONArray("members").toString();
                            WebViewActivity.setDefaults(KEY_PREF_MEMBERS, lists, this);
                            // Keeping the raw string in strJs lets getData rebuild entryModels
                            // without reading storage back.
                            strJs = lists;
                            entryModels = getData();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    Log.d("Error.Response", error.toString());
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_MEMBERS_API_KEY");
                params.put("info", base64);
                return params;
            }
        };

        queue.add(postRequest);
    }

    void postGetMemberImagesList(JSONObject object, String dateNow, int count) {

        // Set before the request is queued so ticks arriving during the round trip see a sync in
        // progress.
        isDownloadImgs = true;

        String base64 = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/?app=api_members_images",
                response -> {

                    // Strip a UTF-8 byte order mark read as Latin-1
                    if (response.contains("ï»¿")) {
                        response = response.replace("ï»¿", "");
                    }

                    try {

                        JSONObject jsData = new JSONObject(response);

                        String status = jsData.getString("status");
                        String code = jsData.getString("code");

                        if (status.equals("success") && code.equals("0002")) {
                            String lists = jsData.getJSONArray("members").toString();
                            JSONArray dLists = new JSONArray(lists);

                            String savedImagesStr = CheckListActivity.getDefaults(KEY_PREF_MEMBERS_IMAGES, this);
                            JSONArray membersList = new JSONArray();
                            if (!savedImagesStr.isEmpty()) {
                                membersList = new JSONArray(savedImagesStr);
                            }

                            // With nothing saved yet, the downloaded page is stored as it is
                            // instead of being merged.
                            if (savedImagesStr.isEmpty() || membersList.length() == 0) {
                                // Save this to defaults
                                WebViewActivity.setDefaults(KEY_PREF_MEMBERS_IMAGES, lists, this);

                                // A page of fewer than 50 entries ends the run, e.g. 120 new
                                // images arrive as pages 0, 1 and 2 with 50, 50 and 20 entries,
                                // and only after page 2 is the date stored and the flag cleared.
                                if (dLists.length() < 50) {
                                    // Update date updated for sync
                                    WebViewActivity.setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dateNow, this);
                                    isDownloadImgs = false;
                                } else {
                                    // if count results is 50 or more then lets download the next page from server
                                    int nextCount = count + 1;


                                    // The same request object is changed and reused, so "mid" and
                                    // "up_to_date" stay fixed across pages and only "count" moves.
                                    object.put("count", nextCount);
                                    // update the member list images from here
                                    postGetMemberImagesList(object, dateNow, nextCount);
                                }

                            } else {
                                // Update defaults and concat the new lists arrays
                                // this logic is simple and linear

                                boolean isNotExist = true;
                                // Each downloaded entry updates the image of the saved entry with
                                // the same id, or is appended when none matches, e.g. saved ids 1
                                // and 2 plus downloaded ids 2 and 3 give ids 1, 2 and 3 with id
                                // 2's image replaced.
                                for (int i = 0; i < dLists.length(); i++) {
                                    for (int j = 0; j < membersList.length(); j++) {
                                        if (membersList.getJSONObject(j).getString("id").equals(dLists.getJSONObject(i).getString("id"))) {
                                            // exist in defaults - so lets just update
                                            membersList.getJSONObject(j).put("image", dLists.getJSONObject(i).getString("image"));
                                            isNotExist = false;
                                            break;
                                        }
                                    }
                                    if (isNotExist) {
                                        membersList.put(dLists.getJSONObject(i));
                                    }
                                    // Reset for the next downloaded entry, since a match for one
                                    // entry says nothing about the next.
                                    isNotExist = true;
                                }

                                if (lists.length() > 0) {
                                    // The whole merged array is written back each page, so pages
                                    // fetched so far are stored even if a later page fails.
                                    WebViewActivity.setDefaults(KEY_PREF_MEMBERS_IMAGES, membersList.toString(), this);

                                    if (dLists.length() < 50) {
                                        // if count results is less than 50 then - means that it is last page - and progress can ended
                                        // Update date updated for sync
                                        WebViewActivity.setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dateNow, this);
                                        isDownloadImgs = false;
                                    } else {
                                        // if count results is 50 or more then lets download the next page from server
                                        int nextCount = count + 1;

                                        object.put("count", nextCount);
                                        // update the member list images from here
                                        postGetMemberImagesList(object, dateNow, nextCount);
                                    }

                                } else {
                                    isDownloadImgs = false;
                                    WebViewActivity.setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dateNow, this);
                                }
                            }

                        } else {
                            // Each handled outcome that queues no further page clears the flag,
                            // including the error and parse-failure handlers below; otherwise
                            // later ticks would never start another sync.
                            isDownloadImgs = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isDownloadImgs = false;
                    }
                },
                error -> {
                    Log.d("Error.Response", error.toString());
                    error.printStackTrace();
                    isDownloadImgs = false;
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_MEMBERS_API_KEY");
                params.put("info", base64);
                return params;
            }
        };

        // Replaces Volley's default policy with an initial timeout of 0 and the library's default
        // retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /**
     * Stores the returned "list" array per hall, e.g. hall "5" is saved under
     * KEY_PREF_MEMBER_ENTERACE_LISTS5; an empty "eid" is sent with the request.
     */
    void postGetMembersEventList(JSONObject object) {

        String base64 = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/?app=api_members_events",
                response -> {

                    // Strip a UTF-8 byte order mark read as Latin-1
                    if (response.contains("ï»¿")) {
                        response = response.replace("ï»¿", "");
                    }

                    try {

                        JSONObject jsData = new JSONObject(response);

                        String status = jsData.getString("status");
                        String code = jsData.getString("code");

                        if (status.equals("success") && code.equals("0002")) {
                            String lists = jsData.getJSONArray("list").toString();
                            WebViewActivity.setDefaults(KEY_PREF_MEMBER_ENTERACE_LISTS + hall, lists, this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    Log.d("Error.Response", error.toString());
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_EVENTS_API_KEY");
                params.put("info", base64);
                return params;
            }
        };

        queue.add(postRequest);
    }

    /**
     * Wraps the stored scans as {"scans": [...]} and posts them; only a reply with code "0002"
     * clears the offline key, so after any other reply or a network error the same scans are sent
     * again on the next tick.
     */
    void postEntryBackToOnline(JSONArray lists, Context context, String mid) {

        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("scans", lists);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String base64 = Base64.encodeToString(jsObj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/?app=api_members_events_update_ol",
                response -> {

                    // Strip a UTF-8 byte order mark read as Latin-1
                    if (response.contains("ï»¿")) {
                        response = response.replace("ï»¿", "");
                    }

                    try {

                        JSONObject jsData = new JSONObject(response);

                        String code = jsData.getString("code");

                        if (code.equals("0002")) {

                            WebViewActivity.setDefaults("KEY_PREF_OFFLINE_ENTERACE_LISTS", "", context);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    Log.d("Error.Response", error.toString());
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_ENTRANCE_OL_API_KEY");
                params.put("info", base64);
                return params;
            }
        };

        queue.add(postRequest);
    }

}
